// Stand-in for the help-desk SDK (com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration):
// configuration only; nothing is sent.
package com.zendesk.sdk.feedback;

public interface ZendeskFeedbackConfiguration {
    String getRequestSubject();
}
