/*
 * Asks whether the user is an EU resident and collects optional consents, then returns the answers
 * to the caller as result extras. onCreate reads two intent flags that decide which consent rows
 * exist, styles the Yes/No choices, builds the linked agreement text and routes every click to
 * onClick. Each click updates selection or checkbox state and then calls updateViews. updateViews
 * recomputes row visibility, whether the continue button is enabled, and its colours from
 * canContinue. The result is set either by the continue button or, with all answers false and
 * NO_RESPONSE true, by the back button.
 */
package com.welsanix.sky.grabsdk.legal;

import app.analytics.AnalyticsTracker;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusEndUserLiscenceAgreement;
import com.welsanix.sky.grabsdk.StyledTextView;

import sdk.core.common.internal.R;
import app.store.ViewUtils;
import java.lang.ref.WeakReference;

public class CursusEULegalNoticeActivity extends CursusActivityBase implements View.OnClickListener
{

    /**
     * Intent input keys. Both default to true when absent, so both consent rows show.
     */
    public static String SHOW_RECEIVE_INFORMATION_NAME = "CursusEULegalNoticeActivity.SHOW_RECEIVE_INFORMATION_NAME";
    public static String SHOW_LOCATION_PERMISSION_NAME = "CursusEULegalNoticeActivity.SHOW_LOCATION_PERMISSION_NAME";
    public static String IS_EU_RESIDENT_NAME = "CursusEULegalNoticeActivity.IS_EU_RESIDENT_NAME";
    /**
     * Result extra keys: the residency answer, the two checkbox states, and a flag set only when
     * the user backs out.
     */
    public static String GAVE_PERMISSION_NAME = "CursusEULegalNoticeActivity.GAVE_PERMISSION_NAME";
    public static String RECEIVE_INFORMATION_NAME = "CursusEULegalNoticeActivity.RECEIVE_INFORMATION_NAME";
    public static String NO_RESPONSE = "CursusEULegalNoticeActivity.NO_RESPONSE";

    /**
     * Default link targets, used when the preferences hold no override under the matching key.
     */
    public static String PRIVACY_POLICY_URL = "https://legal-docs.example/airportinformation/privacypolicy/PrivacyPolicy.html";
    public static String EULA_URL = "https://legal-docs.example/airportinformation/eula/MobileApplicationEndUserLicenseAgreement.html";

    /**
     * Lets the link click handlers reach this activity to start the document viewer.
     */
    public WeakReference<CursusEULegalNoticeActivity> activityReference;

    public StyledTextView yesTextView;
    public StyledTextView noTextView;
    public CheckBox givePermissionCheckBox;
    public StyledTextView givePermissionTextView;
    public CheckBox receiveInformationCheckBox;
    public StyledTextView receiveInformationTextView;
    public StyledTextView agreementTextView;
    public Button continueButton;
    public boolean showReceiveInformation = true;
    public boolean showLocationPermission = true;

    /**
     * Clicking the checkbox flips its own state before onClick runs, so that state is read as is.
     * Clicking the label flips the checkbox manually. Either way, the check icon is then swapped
     * to match.
     */
    private void toggleGivePermission(View view)
    {
        boolean isChecked;

        if (view == givePermissionCheckBox)
        {
            isChecked = givePermissionCheckBox.isChecked();
        }
        else
        {
            isChecked = !givePermissionCheckBox.isChecked();
            givePermissionCheckBox.setChecked(isChecked);
        }

        if (isChecked)
        {
            givePermissionCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
        }
        else
        {
            givePermissionCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
        }
    }

    /**
     * Same pattern as toggleGivePermission, for the information checkbox and its label.
     */
    private void toggleReceiveInformation(View view)
    {
        boolean isChecked;

        if (view == receiveInformationCheckBox)
        {
            isChecked = receiveInformationCheckBox.isChecked();
        }
        else
        {
            isChecked = !receiveInformationCheckBox.isChecked();
            receiveInformationCheckBox.setChecked(isChecked);
        }

        if (isChecked)
        {
            receiveInformationCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
        }
        else
        {
            receiveInformationCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
        }
    }

    /**
     * Only rows enabled by the intent flags are in viewsToShow. Rows hidden with GONE in onCreate
     * are never touched here, so they stay gone. Listed rows are visible only while Yes is
     * selected; INVISIBLE keeps their space so the layout does not jump.
     */
    private void updateViews()
    {
        View[] viewsToShow;

        if (showReceiveInformation && showLocationPermission)
        {
            viewsToShow = new View[]
                    {
                            givePermissionCheckBox,
                            givePermissionTextView,
                            receiveInformationCheckBox,
                            receiveInformationTextView
                    };
        }
        else if (showReceiveInformation)
        {
            viewsToShow = new View[]
                    {
                            receiveInformationCheckBox,
                            receiveInformationTextView
                    };
        }
        else if (showLocationPermission)
        {
            viewsToShow = new View[]
                    {
                            givePermissionCheckBox,
                            givePermissionTextView
                    };
        }
        else
        {
            viewsToShow = new View[] {};
        }

        for (View view : viewsToShow)
        {
            view.setVisibility(yesTextView.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        // The enabled state is set before the colours because the colour choice below reads
        // isEnabled.
        if (canContinue())
        {
            continueButton.setEnabled(true);
        }
        else
        {
            continueButton.setEnabled(false);
        }

        // A style colour of 0 means unset and falls back to the green resource. The stroke is a
        // darker shade of the fill, and a disabled button gets gray for both.
        int grabContinueButtonBackgroundColor = StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor();

        if (grabContinueButtonBackgroundColor == 0)
        {
            grabContinueButtonBackgroundColor = getResources().getColor(R.color.primaryColor_green);
        }

        int grabContinueButtonStrokeColor = ViewUtils.darkenColor(grabContinueButtonBackgroundColor);

        if (!continueButton.isEnabled())
        {
            grabContinueButtonBackgroundColor = getResources().getColor(R.color.radio_button_gray);
            grabContinueButtonStrokeColor = getResources().getColor(R.color.radio_button_gray);
        }

        continueButton.setBackground(ViewUtils.createStateListDrawable(
                grabContinueButtonBackgroundColor,
                grabContinueButtonBackgroundColor,
                grabContinueButtonStrokeColor,
                grabContinueButtonStrokeColor,
                getResources().getColor(R.color.grab_text_light_gray),
                getResources().getColor(R.color.grab_text_light_gray),
                ViewUtils.dpToPxRounded(this, 3.0F),
                0));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * No is always enough. Yes needs the permission box checked unless that row is GONE, meaning
     * it was turned off by the intent. The information checkbox never gates continuing. For
     * example, Yes with the permission row shown but unchecked returns false; nothing selected
     * also returns false.
     */
    private boolean canContinue()
    {
        if (noTextView.isSelected())
        {
            return true;
        }
        else if (yesTextView.isSelected())
        {
            if (givePermissionCheckBox.getVisibility() == View.GONE)
            {
                return true;
            }
            else if (givePermissionCheckBox.isChecked())
            {
                return true;
            }
        }

        return false;
    }

    private void setupAgreementText()
    {
        // The builder and agreementText hold the same resource text, so positions found in the
        // plain string are valid for the spans set on the builder.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.eu_legal_notice_description));
        String agreementText = getResources().getString(R.string.eu_legal_notice_description);

        final String[][] clickSpanStrings =
                {
                        {
                                getResources().getString(R.string.eu_legal_notice_description_span1),
                                ""
                        },
                        {
                                getResources().getString(R.string.eu_legal_notice_description_span2),
                                ""
                        }
                };

        SharedPreferences defaultPreferences = GrabPrefs.getDefaultPreferences();
        // Stored preference URLs win over the built-in defaults. They are read once here and
        // captured by the span click handlers.
        final String actualPrivacyPolicyUrl = GrabPrefs.getString(defaultPreferences, GrabPrefs.privacyPolicyUrlKey, PRIVACY_POLICY_URL);
        final String actualEulaUrl = GrabPrefs.getString(defaultPreferences, GrabPrefs.eulaUrlKey, EULA_URL);

        for (String[] clickSpanString : clickSpanStrings)
        {
            int stringStartIndex = agreementText.indexOf(clickSpanString[0]);

            // A phrase not found (-1), or one starting at index 0, gets no link.
            if (stringStartIndex > 0)
            {
                final String linkUrl = clickSpanString[1];
                final String[] span = clickSpanString;

                // The first span opens the licence agreement, the second the privacy policy.
                URLSpan clickableSpan = new URLSpan(linkUrl)
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The phrase is matched against the resource text again at click time to
                        // decide which document to open. The analytics call is wrapped so a
                        // tracking failure cannot stop the viewer from opening.
                        if (span[0].equalsIgnoreCase(getResources().getString(R.string.eu_legal_notice_description_span1)))
                        {
                            try
                            {
                                new AnalyticsTracker().trackEvent(CursusEULegalNoticeActivity.this, "28", "");
                            }
                            catch (Exception e)
                            {

                            }

                            Intent intent = new Intent(activityReference.get(), CursusEndUserLiscenceAgreement.class);
                            intent.putExtra("webURL", actualEulaUrl);
                            activityReference.get().startActivity(intent);
                        }
                        else
                        {
                            try
                            {
                                new AnalyticsTracker().trackEvent(CursusEULegalNoticeActivity.this, "29", "");
                            }
                            catch (Exception e)
                            {

                            }

                            Intent intent = new Intent(activityReference.get(), CursusEndUserLiscenceAgreement.class);
                            intent.putExtra("webURL", actualPrivacyPolicyUrl);
                            activityReference.get().startActivity(intent);
                        }
                    }
                };

                // The span covers exactly the phrase length, starting at the position found above.
                spannableStringBuilder.setSpan(clickableSpan,
                        stringStartIndex, stringStartIndex + clickSpanString[0].length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        agreementTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what makes the URLSpan clicks reach onClick. Without it, the links
        // are only styled text.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0)
        {
            agreementTextView.setLinkTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null)
        {
            // The flags must be read before the views are built, because updateViews and the GONE
            // handling below depend on them.
            showReceiveInformation = intent.getBooleanExtra(SHOW_RECEIVE_INFORMATION_NAME, true);
            showLocationPermission = intent.getBooleanExtra(SHOW_LOCATION_PERMISSION_NAME, true);
        }

        setContentView(R.layout.activity_eu_legal_notice);
        activityReference = new WeakReference<CursusEULegalNoticeActivity>(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan(getString(R.string.eu_legal_notice)));
        showBottomNavigation(findViewById(R.id.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The drawable is tinted when a selection colour is configured. The checkboxes set their
        // icons by resource id in the toggle methods.
        Drawable checkImage = getResources().getDrawable(R.drawable.icon_checkout_check);

        if (StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0)
        {
            checkImage.setColorFilter(StoreSdk.getGrabStyles().getMenuOptionSelectionColor(), PorterDuff.Mode.SRC_IN );
        }

        yesTextView = (StyledTextView)findViewById(R.id.activity_eu_legal_notice_yesTextView);
        noTextView = (StyledTextView)findViewById(R.id.activity_eu_legal_notice_noTextView);
        // Both choices start gray and unselected. onClick recolours them with the accent colour
        // once one is chosen.
        yesTextView.setTextColor(getResources().getColor(R.color.cursus_gray));
        noTextView.setTextColor(getResources().getColor(R.color.cursus_gray));

        int grabContinueButtonBackgroundColor = StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor();

        if (grabContinueButtonBackgroundColor == 0)
        {
            grabContinueButtonBackgroundColor = getResources().getColor(R.color.primaryColor_green);
        }

        // Yes and No share one state-list background with the continue colour as an accent, so the
        // selected choice is marked by its background as well as its text colour.
        yesTextView.setBackground(ViewUtils.createStateListDrawable(
                getResources().getColor(R.color.background_gray_light),
                getResources().getColor(R.color.store_item_unavailable_gray),
                getResources().getColor(R.color.grab_text_light_gray),
                getResources().getColor(R.color.cursus_gray),
                0,
                0,
                getResources().getColor(R.color.cursus_white),
                grabContinueButtonBackgroundColor,
                ViewUtils.dpToPxRounded(this, 3.0F),
                ViewUtils.dpToPxRounded(this, 1.0F)));

        noTextView.setBackground(ViewUtils.createStateListDrawable(
                getResources().getColor(R.color.background_gray_light),
                getResources().getColor(R.color.store_item_unavailable_gray),
                getResources().getColor(R.color.grab_text_light_gray),
                getResources().getColor(R.color.cursus_gray),
                0,
                0,
                getResources().getColor(R.color.cursus_white),
                grabContinueButtonBackgroundColor,
                ViewUtils.dpToPxRounded(this, 3.0F),
                ViewUtils.dpToPxRounded(this, 1.0F)));

        givePermissionCheckBox = (CheckBox)findViewById(R.id.activity_eu_legal_notice_chkGivePermission);
        givePermissionTextView = (StyledTextView)findViewById(R.id.activity_eu_legal_notice_txtGivePermission);
        receiveInformationCheckBox = (CheckBox)findViewById(R.id.activity_eu_legal_notice_chkReceiveInformation);
        receiveInformationTextView = (StyledTextView)findViewById(R.id.activity_eu_legal_notice_txtReceiveInformation);
        agreementTextView = (StyledTextView)findViewById(R.id.activity_eu_legal_notice_agreementTextView);
        // Must run after agreementTextView is assigned, because it writes into that view.
        setupAgreementText();
        continueButton = (Button)findViewById(R.id.activity_eu_legal_notice_continueButton);

        // All interactive views share this activity as their listener, and onClick tells them
        // apart by identity.
        View[] viewsToSetListenerOn =
                {
                        yesTextView,
                        noTextView,
                        givePermissionCheckBox,
                        givePermissionTextView,
                        receiveInformationCheckBox,
                        receiveInformationTextView,
                        continueButton
                };

        for (View view : viewsToSetListenerOn)
        {
            view.setOnClickListener(this);
        }

        // Runs before the GONE calls. With nothing selected yet, the listed rows are only made
        // INVISIBLE here.
        updateViews();

        if (!showReceiveInformation)
        {
            receiveInformationCheckBox.setVisibility(View.GONE);
            receiveInformationTextView.setVisibility(View.GONE);
        }

        if (!showLocationPermission)
        {
            givePermissionCheckBox.setVisibility(View.GONE);
            givePermissionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Backing out always reports RESULT_CANCELED, with every answer false and NO_RESPONSE
        // true, so the caller can tell a dismissal from a real No.
        Intent intent = new Intent();
        intent.putExtra(IS_EU_RESIDENT_NAME, false);
        intent.putExtra(GAVE_PERMISSION_NAME, false);
        intent.putExtra(RECEIVE_INFORMATION_NAME, false);
        intent.putExtra(NO_RESPONSE, true);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view == yesTextView)
        {
            // Selecting one choice deselects the other, so at most one of Yes and No is selected.
            // Clicking an already selected choice changes nothing.
            if (!yesTextView.isSelected())
            {
                yesTextView.setSelected(!yesTextView.isSelected());
                noTextView.setSelected(!yesTextView.isSelected());
            }
        }
        else if (view == noTextView)
        {
            if (!noTextView.isSelected())
            {
                noTextView.setSelected(!noTextView.isSelected());
                yesTextView.setSelected(!noTextView.isSelected());
            }
        }
        else if (view == givePermissionCheckBox || view == givePermissionTextView)
        {
            toggleGivePermission(view);
        }
        else if (view == receiveInformationCheckBox || view == receiveInformationTextView)
        {
            toggleReceiveInformation(view);
        }
        else if (view == continueButton)
        {
            // The result code is recomputed from canContinue, and all three answers are sent
            // regardless of which rows were shown.
            Intent intent = new Intent();
            intent.putExtra(IS_EU_RESIDENT_NAME, yesTextView.isSelected());
            intent.putExtra(GAVE_PERMISSION_NAME, givePermissionCheckBox.isChecked());
            intent.putExtra(RECEIVE_INFORMATION_NAME, receiveInformationCheckBox.isChecked());
            setResult(canContinue() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
            finish();
        }

        // Text colours follow selection: the chosen option uses the continue colour (green when
        // the style has none), and the other uses gray.
        if (view == yesTextView || view == noTextView)
        {
            int grabContinueButtonBackgroundColor = StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor();

            if (grabContinueButtonBackgroundColor == 0)
            {
                grabContinueButtonBackgroundColor = getResources().getColor(R.color.primaryColor_green);
            }

            int notSelectedColor = getResources().getColor(R.color.cursus_gray);
            yesTextView.setTextColor(yesTextView.isSelected() ? grabContinueButtonBackgroundColor : notSelectedColor);
            noTextView.setTextColor(noTextView.isSelected() ? grabContinueButtonBackgroundColor : notSelectedColor);
        }

        // Runs after every click, including continue, so visibility and the button state always
        // reflect the latest selection.
        updateViews();
    }
}
