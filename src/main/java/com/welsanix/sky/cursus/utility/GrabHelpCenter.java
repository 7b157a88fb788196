/*
 * Shows a help screen with three buttons that open support web pages, links to the license
 * agreement and privacy policy, and a version label. Each action logs an analytics event and then
 * fires an ACTION_VIEW intent. The two policy links go through openLinkPreference, which lets a
 * stored preference replace the built-in address. onActivityResult only writes log lines, and only
 * for results that carry this class's requestCode.
 */
package com.welsanix.sky.cursus.utility;

import app.analytics.AnalyticsTracker;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

import app.store.GrabPrefs;
import android.util.Log;

public class GrabHelpCenter extends CursusActivityBase implements View.OnClickListener {

    /**
     * onActivityResult compares incoming results against this code and ignores all others.
     */
    public final int requestCode = 123;

    // Debug TAG ----------------------------
    public static final String TAG = "GrabHelpCenter";

    /**
     * Feedback configuration whose only override returns a fixed request subject.
     */
    public ZendeskFeedbackConfiguration feedbackConfig = new BaseZendeskFeedbackConfiguration() {
        @Override
        public String getRequestSubject() {
            return "Skyfare Help and Feedback";
        }
    };

    public static Context activityContext;
    public FragmentActivity activity;

    public Toolbar toolbar3;
    public ImageView helpIcon;
    public Button faqButton;
    public Button openTicketButton;
    public Button viewTicketsButton;
    public StyledTextView versionText;
    public StyledTextView eulaText;
    public StyledTextView privacyText;

    /**
     * Default license address, used when no preference value is stored under eulaUrlKey.
     */
    public static final String eulaUrl = "https://docs.example/appinfo/eula/MobileApplicationEndUserLicenseAgreement.html";

    public static final String privacyPolicyUrl = "https://docs.example/appinfo/privacypolicy/PrivacyPolicy.html";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK means the request was submitted. RESULT_CANCELED with data carries an error
        // reason in extra_error_reason, while without data it means the user backed out; other
        // result codes log nothing.
        if (requestCode == this.requestCode) {

            switch (resultCode) {
                case RESULT_OK:
                    Log.d(TAG, "ContactZendeskActivity - Request submitted");
                    break;
                case RESULT_CANCELED:

                    if (data != null) {
                        String error = data.getStringExtra("extra_error_reason");
                        Log.d(TAG, "ContactZendeskActivity - Error: '" + error + '\'');
                    } else {
                        Log.d(TAG, "ContactZendeskActivity - OnBackPressed User cancelled");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // One listener serves the three buttons registered in onCreate, told apart by view id; any
        // other id does nothing.
        switch (v.getId()) {

            case R.id.grab_FAQ:

                // A logging failure is caught, so the page still opens.
                try {
                    AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
                    firebaseAnalytics.logEvent(this, "25", "");
                }
                catch (Exception ex){
                    // Ignore logging
                    String msg = ex.getLocalizedMessage();
                }

                Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/support/solutions"));
                startActivity(openLink);

                break;

            case R.id.open_help_ticket:

                // Each case logs its own event and then opens its page with ACTION_VIEW.
                try {
                    AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
                    firebaseAnalytics.logEvent(this, "26", "");
                }
                catch (Exception ex){
                    // Ignore logging
                    String msg = ex.getLocalizedMessage();
                }

                Intent openTicketLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/support/tickets/new"));
                startActivity(openTicketLink);

                break;

            case R.id.view_my_help_tickets:

                try {
                    AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
                    firebaseAnalytics.logEvent(this, "27", "");
                }
                catch (Exception ex){
                    // Ignore logging
                    String msg = ex.getLocalizedMessage();
                }

                Intent ticketsLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/support/home"));
                startActivity(ticketsLink);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before binding views if the base setup has already finished the activity.
        if (isFinishing())
            return;

        // Initialize
        activityContext = this;
        activity = this;
        setContentView(R.layout.activity_help_center);

        // Create action bar, the toolbar must be created after setting the content view--------------------------
        // Toolbar Definition
        toolbar3 = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar3);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Add Title to action bar
        getSupportActionBar().setTitle(createTitleSpan("Help Center"));

        // Bottom navigation
        View bottom_menu = (View)findViewById(R.id.common_bottom_navigation);
        showBottomNavigation(bottom_menu);

        // Back navigation icon
        toolbar3.setNavigationIcon(getBackIcon());
        // The back arrow closes this screen and returns to the previous one.
        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpIcon = (ImageView)findViewById(R.id.helpIcon);
        // mutate gives this drawable its own state, so the gray tint stays local to the help icon.
        Drawable drawable = helpIcon.getDrawable().mutate();
        int productNameColor = getResources().getColor(R.color.cursus_gray);
        drawable.setColorFilter(productNameColor, PorterDuff.Mode.SRC_IN);

        faqButton = (Button)findViewById(R.id.grab_FAQ);
        faqButton.setOnClickListener(this);

        openTicketButton = (Button)findViewById(R.id.open_help_ticket);
        openTicketButton.setOnClickListener(this);

        viewTicketsButton = (Button)findViewById(R.id.view_my_help_tickets);
        viewTicketsButton.setOnClickListener(this);

        versionText = (StyledTextView)findViewById(R.id.activity_help_center_version);
        // The version label is built from a fixed string, not read from the package.
        versionText.setText(String.format("Skyfare v%s", "1.1.33"));

        eulaText = (StyledTextView)findViewById(R.id.activity_help_center_eula);
        eulaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
                firebaseAnalytics.logEvent(GrabHelpCenter.this, "28", "");

                // Opens the stored license address, or eulaUrl when none is stored.
                openLinkPreference(GrabPrefs.eulaUrlKey, eulaUrl);
            }
        });

        privacyText = (StyledTextView) findViewById(R.id.activity_help_center_privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
                firebaseAnalytics.logEvent(GrabHelpCenter.this, "29", "");

                // Opens the stored privacy address, or privacyPolicyUrl when none is stored.
                openLinkPreference(GrabPrefs.privacyPolicyUrlKey, privacyPolicyUrl);
            }
        });

        // Log the view of this screen -----------------
        try {
            AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
            // Screen-view logging failures are swallowed so the screen still loads.
            firebaseAnalytics.logEvent(this, "24", "");
        }
        catch (Exception ex){
            // Ignore logging
        }
    }

    // Opens the URL stored under the given preference key, falling back to the default
    private void openLinkPreference(String key, String defaultValue){

        // getString returns defaultValue when the key has no stored value, so a saved address
        // overrides the constant; for example, with no entry under privacyPolicyUrlKey,
        // privacyPolicyUrl is opened.
        String urlValue = GrabPrefs.getDefaultPreferences().getString(key, defaultValue);

        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
        startActivity(openLink);
    }
}
