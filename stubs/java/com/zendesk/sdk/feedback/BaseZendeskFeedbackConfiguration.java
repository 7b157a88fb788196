// Stand-in for the help-desk SDK (com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration): the
// configuration base that apps extend for their request subject; configuration only.
package com.zendesk.sdk.feedback;

public abstract class BaseZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {
}
