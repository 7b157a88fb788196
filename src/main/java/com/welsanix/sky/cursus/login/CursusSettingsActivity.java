/*
 * Shows and edits the signed-in user's profile: name, email, phone with country, profile picture,
 * notification and employee checkboxes, and a token-based receipt login toggle. onCreate binds the
 * views and wires the listeners, then populateProfile fills them from the profile stored in
 * UserSession and, for Facebook-linked profiles, fetches a picture in the background. Saving
 * validates the inputs and then takes one of two paths. Facebook-linked accounts go through a
 * Facebook authentication request. Other accounts first upload a newly picked picture if there is
 * one. Both paths then reach sendAccountRequest, which posts message preferences and the account
 * update, stores the server's reply with UserSession.saveUser and finishes. The employee checkbox
 * calls promotion services and may reprice the stored cart, while country choice and image picking
 * come back through onActivityResult and onRequestPermissionsResult.
 */
package com.welsanix.sky.cursus.login;

import app.analytics.AnalyticsTracker;
import app.store.CursusAccountRequests;
import app.store.StringUtils;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusCreateAccountRequest;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.welsanix.sky.grabsdk.countryselector.CountrySelectorActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.squareup.picasso.Picasso;

import app.ui.imagepicker.FacebookHelper;
import app.ui.imagepicker.ImagePicker;
import app.store.AirportUtils;
import app.store.CardExpiryValidator;
import app.store.CartStorage;
import app.store.Callback;
import app.store.ConcurReceiptCallback;
import app.store.OrderApi;
import app.store.Promotion;
import app.store.PromotionDialog;
import app.store.PromotionService;
import app.store.Result;
import app.store.TokenManager;
import app.store.ViewUtils;
import app.security.UserSession;
import app.booking.BookingDetails;
import d.e.a.b.country.Country;
import d.e.a.b.phone.PhoneNumberTextWatcher;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the save button, the profile picture, the three
 * checkboxes and the login area, and onClick dispatches on the view id.
 */
public class CursusSettingsActivity extends CursusActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public EditText firstNameBox;
    public EditText lastNameBox;
    public TextView emailBox;
    public EditText phoneBox;
    public Button createAccountButton;
    public StyledTextView addPromoCodeText;
    public CheckBox textNotificationsCheckbox;
    public CheckBox pushNotificationsCheckbox;
    public CheckBox employeeCheckBox;
    /**
     * Profile loaded from UserSession by populateProfile. onClick compares the edited fields
     * against it for analytics, and its hasNumber() decides whether saving and picture picking
     * take the Facebook-linked path.
     */
    public BookingDetails customerInfo = null;
    public CircleImageView profileImage;
    public ImageView nameIcon;
    public ImageView phoneIcon;
    public ImageView emailIcon;
    public RelativeLayout concurButtonArea;
    /**
     * Static reference to the most recently created instance, set at the start of onCreate.
     * Picasso loads, validation alerts and the saveUser calls inside network callbacks read it
     * through getAppContext.
     */
    public static Context appContext;
    public StyledTextView concurLoginButton;
    public Button saveChangesButton;
    /**
     * Decoded from the stored image string in populateProfile. It is null when that string is null
     * or empty, or when decoding throws.
     */
    public Bitmap profileBitmap = null;
    public FragmentActivity fragmentActivity;
    /**
     * Set only when the image picker reports a successful choice. On save it decides whether the
     * drawable in profileImage is uploaded before the account update.
     */
    public boolean hasNewPicture = false;
    public ImagePicker imagePicker;
    public StyledTextView versionTextView;
    /**
     * Changed only through setSelectedCountry, which also swaps the phone formatter. Its
     * countryCode is sent with the phone number and used to validate it.
     */
    public Country selectedCountry = null;

    public ImageView countryFlagImage = null;
    public TextView countryCallCodeText = null;
    /**
     * Held so the previous formatter can be detached before a new one is attached, which keeps
     * exactly one watcher on phoneBox.
     */
    public PhoneNumberTextWatcher phoneTextWatcher = null;

    /**
     * The camera and storage codes are matched in onRequestPermissionsResult. The country selector
     * code is matched in onActivityResult, where picker results arrive under the literal codes 10
     * and 11.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;
    public static final int REQUEST_STORAGE_PERMISSION = 2;
    public static final int REQUEST_COUNTRY_SELECTOR = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity during super.onCreate, nothing is
        // bound and none of the later view lookups run.
        if (isFinishing()) {
            return;
        }
        // Assigned before any view work because the picker callback, populateProfile and
        // validateInputs all read the static context.
        appContext = this;
        setContentView(R.layout.activity_setttings);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        fragmentActivity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Settings"));
        showBottomNavigation(findViewById(R.id.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The picker reports through this callback. A successful URI is loaded into profileImage
        // at 60dp by 60dp, center-cropped, with the default profile drawable as placeholder and
        // error image.
        imagePicker = new ImagePicker(this, new ImagePicker.ImageCallback() {
            @Override
            public void onImageChosen(boolean success, Uri picturePath) {
                try {
                    // Any exception from analytics logging is swallowed, so a tracking failure
                    // cannot stop the picture from being applied.
                    AnalyticsTracker p = new AnalyticsTracker();
                    p.logEvent(CursusSettingsActivity.this, "66", "");
                } catch (Exception e) {
                }

                if (success) {
                    Picasso.with(getAppContext())
                            .load(picturePath)
                            .resize(ViewUtils.dpToPxRounded(getAppContext(), 60.0F), ViewUtils.dpToPxRounded(getAppContext(), 60.0F))
                            .centerCrop()
                            .placeholder(R.drawable.settings_profile_with_padding)
                            .error(R.drawable.settings_profile_with_padding)
                            .into(CursusSettingsActivity.this.profileImage);
                    // The flag is set before Picasso finishes loading asynchronously. The save
                    // path later encodes whatever drawable profileImage holds at that moment.
                    hasNewPicture = true;
                }
            }
        });

        nameIcon = (ImageView) findViewById(R.id.nameIcon);
        phoneIcon = (ImageView) findViewById(R.id.phoneIcon);
        emailIcon = (ImageView) findViewById(R.id.emailIcon);
        profileImage = (CircleImageView) findViewById(R.id.grabOrFacebookImage);
        // Tapping the picture reaches onClick, which opens the source dialog only for profiles
        // that are not Facebook-linked.
        profileImage.setOnClickListener(this);

        firstNameBox = (EditText) findViewById(R.id.firstNameBox);
        lastNameBox = (EditText) findViewById(R.id.lastNameBox);
        emailBox = (TextView) findViewById(R.id.emailBox);
        phoneBox = (EditText) findViewById(R.id.phoneBox);
        createAccountButton = (Button) findViewById(R.id.createAccountButton);
        addPromoCodeText = (StyledTextView) findViewById(R.id.addPromoCode);
        concurButtonArea = (RelativeLayout) findViewById(R.id.concorButtonArea);
        concurLoginButton = (StyledTextView) findViewById(R.id.concorLoginButton);
        saveChangesButton = (Button) findViewById(R.id.saveChangesButton);
        saveChangesButton.setOnClickListener(this);

        textNotificationsCheckbox = (CheckBox) findViewById(R.id.textNotificationsCheckbox);
        textNotificationsCheckbox.setOnClickListener(this);

        pushNotificationsCheckbox = (CheckBox) findViewById(R.id.pushNotificationsCheckbox);
        pushNotificationsCheckbox.setOnClickListener(this);

        employeeCheckBox = (CheckBox) findViewById(R.id.employeeCheckBox);
        employeeCheckBox.setOnClickListener(this);

        versionTextView = (StyledTextView) findViewById(R.id.versionTextView);

        // Sets a numeric input type for the keyboard. The text itself is still rewritten by the
        // country phone formatter attached in setSelectedCountry.
        phoneBox.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Opens the country list and passes the current country code under the same extra key that
        // onActivityResult reads back, so the selector receives the current choice.
        findViewById(R.id.selectCountryContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getApplicationContext(), CountrySelectorActivity.class);
                if (getSelectedCountry() != null) {
                    intent.putExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY", getSelectedCountry().countryCode);
                }
                CursusSettingsActivity.this.startActivityForResult(intent, REQUEST_COUNTRY_SELECTOR);
            }
        });
        countryFlagImage = (ImageView) findViewById(R.id.country_flag_img);
        countryCallCodeText = (TextView) findViewById(R.id.country_callcode_textview);

        // mutate() gives each icon its own drawable state, so the gray tint does not change other
        // views that share the same drawable resource.
        nameIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.grab_text_dark_gray), PorterDuff.Mode.SRC_IN);
        phoneIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.grab_text_dark_gray), PorterDuff.Mode.SRC_IN);
        emailIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.grab_text_dark_gray), PorterDuff.Mode.SRC_IN);

        concurButtonArea.setOnClickListener(this);

        // Must run after every view above is bound, because it writes to all of them and
        // setSelectedCountry touches phoneBox, the flag image and the call-code text.
        populateProfile();

        try {
            AnalyticsTracker p = new AnalyticsTracker();
            p.logEvent(this, "16", "");
        } catch (Exception e) {
        }
    }

    private Country getSelectedCountry() {
        return selectedCountry;
    }

    public void unregisterCurrentActivity() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every return to the foreground, so the settings screen closes once the
        // session reports no signed-in user.
        if (!UserSession.isSignedIn(this)) {
            finish();
        }
    }


    /**
     * Builds the version caption. For example, a version name of 2.4 yields v2.4, and an empty or
     * missing name yields an empty string.
     */
    private String getAppVersionLabel() {
        String version = ViewUtils.getAppVersionName(getApplicationContext());
        if (!StringUtils.isEmpty(version)) {
            return StringUtils.concat("v", version);
        }
        return "";
    }

    private void populateProfile() {
        // Every call reloads the stored profile and rewrites all fields. A refresh after an
        // employee-status change therefore replaces any unsaved edits on screen.
        customerInfo = UserSession.getUserProfile(this);

        // The profile getters are used as they stand: getCode fills the first name, getDescription
        // the last name, getLabel the email and getStartDate the phone.
        firstNameBox.setText(customerInfo.getCode());
        lastNameBox.setText(customerInfo.getDescription());
        emailBox.setText(customerInfo.getLabel());
        versionTextView.setText(getAppVersionLabel());
        setPhoneText(customerInfo.getStartDate());
        // getEndDate holds the stored phone country code. Country.findByCode may return null for
        // an unknown code, which leaves the locale fallback below to act.
        if (!StringUtils.isEmpty(customerInfo.getEndDate())) {
            setSelectedCountry(Country.findByCode(customerInfo.getEndDate()));
        }
        // If didn't set a country, prepopulate country if we know it.
        if (getSelectedCountry() == null) {
            // For example, with no stored code and a device locale country of US, findByCode is
            // called with US. If that also fails, setSelectedCountry(null) clears the flag and
            // formats by the locale country.
            Locale locale = ViewUtils.getCurrentLocale(this);
            setSelectedCountry(Country.findByCode(locale.getCountry()));
        }
        // Each checkbox icon is set explicitly by updateCheckboxDrawable after setChecked, so the
        // icon matches the checked state loaded from the profile.
        pushNotificationsCheckbox.setChecked(customerInfo.isSelected());
        updateCheckboxDrawable(pushNotificationsCheckbox);
        textNotificationsCheckbox.setChecked(customerInfo.isEnabled());
        updateCheckboxDrawable(textNotificationsCheckbox);
        employeeCheckBox.setChecked(customerInfo.isChecked());
        updateCheckboxDrawable(employeeCheckBox);

        // Decoding is wrapped so that a malformed stored image only clears profileBitmap instead
        // of stopping the screen from loading.
        try {
            if (customerInfo.getAmount() != null && !customerInfo.getAmount().equals("")) {
                profileBitmap = FacebookHelper.decodeBitmap(customerInfo.getAmount());
            } else {
                profileBitmap = null;
            }
        } catch (Exception e) {
            profileBitmap = null;
        }

        concurButtonArea.setOnClickListener(this);
        refreshConcurLabel();

        // For Facebook-linked profiles, a Graph request for the large picture of the current user
        // runs asynchronously. Its result replaces the image set synchronously at the end of this
        // method.
        if (customerInfo.hasNumber()) {
            FacebookSdk.sdkInitialize(appContext);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "picture.type(large)");

            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response != null) {
                                try {
                                    JSONObject json = response.getJSONObject();
                                    if (json.has("picture")) {
                                        // Reads picture.data.url from the response. A missing key,
                                        // or a null JSON body, throws into the catch, and the
                                        // profile image is then left as it was.
                                        String imageUrl = json.getJSONObject("picture").getJSONObject("data").getString("url");
                                        // Volley's ImageLoader listener writes the downloaded
                                        // bitmap into profileImage. Passing 0 for both resource
                                        // ids sets no default or error image.
                                        StoreSdk.getImageLoaderShared().get(imageUrl, ImageLoader.getImageListener(CursusSettingsActivity.this.profileImage, 0, 0));
                                    }
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                }
                            }
                        }
                    });
            request.executeAsync();
        }
        // Shows the stored image when one exists and the bundled placeholder otherwise. Empty is
        // tested case-insensitively, which has the same effect as an exact empty check.
        if (customerInfo.getAmount() != null && !customerInfo.getAmount().equalsIgnoreCase("")) {
            profileImage.setImageBitmap(FacebookHelper.decodeBitmap(customerInfo.getAmount()));
        } else {
            profileImage.setImageResource(R.drawable.settings_profile_with_padding);
        }
    }

    private void setPhoneText(String newText) {
        phoneBox.setText(newText);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The label follows whether TokenManager holds a refresh token. It is refreshed after a
     * successful login and after tokens are cleared.
     */
    private void refreshConcurLabel() {
        if (TokenManager.getInstance().hasUserRefreshToken()) {
            concurLoginButton.setText("LOGOUT OF CONCUR");
        } else {
            concurLoginButton.setText("LOGIN WITH CONCUR");
        }
    }

    /**
     * Builds a custom login dialog from an inflated layout. The right button submits the
     * credentials and the left one dismisses the dialog.
     */
    private void showConcurLoginDialog() {
        View content = (View) LayoutInflater.from(this).inflate(
                R.layout.concur_login_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(content);

        final StyledTextView rightButton = (StyledTextView) content.findViewById(R.id.rightButton);
        final StyledTextView leftButton = (StyledTextView) content.findViewById(R.id.leftButton);
        final EditText emailInput = (EditText) content.findViewById(R.id.inputEmailTextBox);
        final EditText passwordInput = (EditText) content.findViewById(R.id.inputPasswordTextBox);

        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();

                // The entered email and password go to TokenManager.login as typed, with no
                // trimming or validation here.
                TokenManager.getInstance().login(email,
                        password, new ConcurReceiptCallback() {
                            @Override
                            public void onResult(String error) {
                                // A null or empty error string means success: the label is updated
                                // and the dialog closes. Any other string is shown as an alert
                                // while the dialog stays open for another attempt.
                                if (error == null || error.equals("")) {
                                    TokenManager.getInstance().hasUserRefreshToken();
                                    refreshConcurLabel();
                                    dialog.dismiss();
                                } else {
                                    CursusSettingsActivity.this.showAlert(error);
                                }
                            }
                        });
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any code other than RESULT_OK are ignored, so a cancelled picker or
        // selector leaves the current state unchanged.
        if (resultCode == RESULT_OK) {
            // Request 10 takes the picked URI from the result intent, which may be null when no
            // intent is returned. hasDisplayName then decides whether the URI is accepted or the
            // invalid-picture dialog is shown.
            if (requestCode == 10) {
                Uri pathUri = null;
                if (data != null) {
                    pathUri = data.getData();
                }

                if (ViewUtils.hasDisplayName(this, pathUri)) {
                    imagePicker.confirmImage(pathUri);
                } else {
                    showInvalidPictureDialog(false);
                }
            }
            if (requestCode == 11) {
                // Request 11 reads the URI from the file location ViewUtils stores, not from the
                // intent, and applies the same display-name check before confirming the image.
                Uri pathUri = ViewUtils.getStoredFileUri(this);
                if (ViewUtils.hasDisplayName(this, pathUri)) {
                    imagePicker.confirmImage(pathUri);
                } else {
                    showInvalidPictureDialog(false);
                }
            }
            if (requestCode == REQUEST_COUNTRY_SELECTOR) {
                if (data != null) {
                    // The country code comes back under the same key used when launching the
                    // selector. An unknown code leaves the current country in place.
                    final String countryCode = data.getStringExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY");
                    final Country country = Country.findByCode(countryCode);
                    if (country != null) {
                        setSelectedCountry(country);
                    }
                }
            }
        }
    }

    private String stripLeadingZeros(String inputString) {
        if ((StringUtils.isEmpty(inputString))) {
            return "";
        }
        StringBuilder sb = new StringBuilder(inputString);
        while (sb.length() > 0 && sb.charAt(0) == '0') {
            sb.delete(0, 1);
        }
        return sb.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Refreshes the icon for any of the three checkboxes whose checked state changes.
        switch (buttonView.getId()) {
            case R.id.textNotificationsCheckbox:
            case R.id.pushNotificationsCheckbox:
            case R.id.employeeCheckBox:
                updateCheckboxDrawable((CheckBox) buttonView);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // password is never assigned on this screen, so it is always empty. validateInputs then
        // skips the length rule, and sendAccountRequest sends an empty password. Because the
        // variable is never reassigned, the anonymous callbacks can capture it; reassigning it
        // would stop them from compiling.
        String firstName = "";
        String lastName = "";
        String email = "";
        String password = "";
        String mobilePhone = "";

        switch (v.getId()) {
            case R.id.saveChangesButton: {
                firstName = firstNameBox.getText().toString();
                lastName = lastNameBox.getText().toString();
                email = emailBox.getText().toString();
                email = email.trim();
                mobilePhone = phoneBox.getText().toString();
                // Keeps digits only, so a formatted entry such as (555) 123-4567 becomes
                // 5551234567. The stripped digits are what gets sent.
                mobilePhone = mobilePhone.replaceAll("[^0-9]", "");

                // The selected country's code is sent together with the phone number.
                String mobilePhoneCountry = getSelectedCountry().countryCode;

                // Logs an analytics event with the old and new phone values when the digits differ
                // from the stored phone, ignoring case.
                if (!mobilePhone.equalsIgnoreCase(customerInfo.getStartDate())) {
                    //Analytics
                    try {
                        AnalyticsTracker p = new AnalyticsTracker();
                        p.logEvent(this, "18", "Old:" + customerInfo.getStartDate() + " - New:" + mobilePhone);
                    } catch (Exception e) {
                    }
                }

                // Logs a name-change event when either name differs from the stored one, again
                // ignoring case.
                if (!firstName.equalsIgnoreCase(customerInfo.getCode()) || !lastName.equalsIgnoreCase(customerInfo.getDescription())) {
                    //Analytics
                    try {
                        AnalyticsTracker p = new AnalyticsTracker();
                        p.logEvent(this, "17", "Old:" + customerInfo.getDescription() + ", " + customerInfo.getCode() + " - New:" + lastName + ", " + firstName);
                    } catch (Exception e) {
                    }
                }

                // Validation receives the raw box text with its formatting, not the stripped
                // digits computed above.
                if (validateInputs(firstName, lastName, email, password, phoneBox.getText().toString())) {

                    // Facebook-linked accounts re-authenticate with the customer number and the
                    // new details. The final copies let the anonymous callback capture the values.
                    if (customerInfo.hasNumber()) {
                        final String newMobilePhone = mobilePhone;
                        final String newFirstName = firstName;
                        final String newLastName = lastName;
                        final String newEmail = email;
                        final String newMobilePhoneCountry = mobilePhoneCountry;

                        CursusAccountRequests accountRequests = new CursusAccountRequests();

                        accountRequests.authenticateFacebook(fragmentActivity, newEmail, newFirstName, newLastName, customerInfo.getNumber(), newMobilePhone, null, newMobilePhoneCountry, true, new Callback<Result<JSONObject>>() {
                            @Override
                            public void accept(Result<JSONObject> result) {
                                if (result.exception == null) {
                                    JSONObject jsonObject = result.data;
                                    try {
                                        // getString throws when the exception key is missing, and
                                        // the catch then shows that message. A value longer than
                                        // one character is treated as a server error.
                                        String errorString = jsonObject.getString("exception");
                                        if (errorString.length() > 1) {
                                            showAlert(errorString);
                                        } else {
                                            // Starts the regular account update, which saves and
                                            // finishes on its own. This path also saves the user
                                            // from the authentication reply and finishes at once.
                                            CursusSettingsActivity.submitAccount(CursusSettingsActivity.this, newEmail, newFirstName, newLastName, password, newMobilePhone, newMobilePhoneCountry);
                                            UserSession.saveUser(CursusSettingsActivity.getAppContext(),
                                                    jsonObject.getString("firstName"),
                                                    jsonObject.getString("lastName"),
                                                    jsonObject.getString("email"),
                                                    jsonObject.getString("facebookUserID"),
                                                    jsonObject.getString("customerImage"),
                                                    jsonObject.getString("mobilePhone"),
                                                    jsonObject.getString("phoneCountry"),
                                                    jsonObject.getString("friendShareCode"),
                                                    pushNotificationsCheckbox.isChecked(),
                                                    textNotificationsCheckbox.isChecked(),
                                                    employeeCheckBox.isChecked());

                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.getMessage();
                                        showAlert(e.getMessage());
                                    }
                                } else {
                                    CursusSettingsActivity.this.showAlert("There was an error updating your preferences.");
                                }
                            }
                        });
                    } else {
                        final String newMobilePhone = mobilePhone;
                        final String newFirstName = firstName;
                        final String newLastName = lastName;
                        final String newEmail = email;
                        final String newMobilePhoneCountry = mobilePhoneCountry;

                        CursusAccountRequests accountRequests = new CursusAccountRequests();
                        // For other accounts with a newly picked picture, the current drawable is
                        // Base64-encoded and uploaded first. The account update is then sent
                        // whatever the upload result.
                        if (hasNewPicture) {
                            Drawable profileDrawable = profileImage.getDrawable();
                            String base64Image = ImagePicker.encodeDrawable(profileDrawable);

                            accountRequests.saveAccountImage(fragmentActivity, UserSession.getEmail(CursusSettingsActivity.this), base64Image, true, new Callback<Result<JSONObject>>() {
                                @Override
                                public void accept(Result<JSONObject> result) {
                                    CursusSettingsActivity.submitAccount(CursusSettingsActivity.this, newEmail, newFirstName, newLastName, password, newMobilePhone, newMobilePhoneCountry);
                                }
                            });
                        } else {
                            sendAccountRequest(newEmail, newFirstName, newLastName, password, newMobilePhone, newMobilePhoneCountry);
                        }
                    }
                }
                break;
            }
            case R.id.concorButtonArea: {
                // Acts as a toggle: with a refresh token present it logs out by clearing tokens,
                // and otherwise it opens the login dialog.
                if (TokenManager.getInstance().hasUserRefreshToken()) {
                    TokenManager.getInstance().clearTokens();
                    refreshConcurLabel();
                } else {
                    showConcurLoginDialog();
                }
                break;
            }
            case R.id.grabOrFacebookImage: {
                // Facebook-linked profiles get their picture from the Graph request, so the picker
                // opens only for other accounts.
                if (!customerInfo.hasNumber()) {
                    imagePicker.showSourceDialog();
                }
                break;
            }
            case R.id.textNotificationsCheckbox:
                updateCheckboxDrawable((CheckBox) v);
                break;
            case R.id.pushNotificationsCheckbox:
                updateCheckboxDrawable((CheckBox) v);
                break;
            case R.id.employeeCheckBox:
                // By the time the click arrives the checkbox has already toggled. Unchecked means
                // the user asked to remove the status, and checked means they asked to add it.
                // Both paths flip the box back on failure or cancel.
                CheckBox checkBox = (CheckBox) v;
                if(!checkBox.isChecked()){
                    removeEmployeeStatus(checkBox);
                }else{
                    addEmployeeStatus(checkBox);
                }
                break;
        }

    }

    private void removeEmployeeStatus(final CheckBox checkBox) {
        // The activity is held weakly for the request, and get() is cast to FragmentActivity for
        // the service call.
        final WeakReference<Context> appContextRef = new WeakReference(this);
        PromotionService promotionService = new PromotionService();
        promotionService.removeEmployeePromotion(((FragmentActivity) appContextRef.get()), UserSession.getEmail(this), true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                // Success requires both no transport exception and a true success flag in the
                // reply. Anything else shows an alert and flips the checkbox back.
                if (result.exception == null && result.data.optBoolean("success")) {
                    final GrabCart cart = CartStorage.loadCart();
                    // Only a saved cart with items and an applied promotion is repriced. The
                    // promotion is dropped, and the tax and fee request recomputes the cart.
                    if (cart != null && cart.getOrderItems().size() > 0) {
                        if (cart.getPromotion() != null) {
                            final Promotion temp = cart.getPromotion();
                            cart.setPromotion(null); //need to refresh!
                            OrderApi orderApi = new OrderApi();
                            orderApi.getCartTaxFee((Context) appContextRef.get(), cart, new Callback<Result<JSONObject>>() {
                                @Override
                                public void accept(Result<JSONObject> result) {
                                    // On success the returned upsale item id is stored in the
                                    // cart. On failure the removed promotion is put back. Either
                                    // way the cart is saved.
                                    if (result.exception == null) {
                                        JSONObject jsonObject = result.data;
                                        String upsaleInventoryItemID = jsonObject.optString("upsaleInventoryItemID");
                                        cart.setUpsaleInventoryItemID(upsaleInventoryItemID);
                                        CartStorage.saveCart(cart);
                                    } else {
                                        cart.setPromotion(temp);
                                        CartStorage.saveCart(cart);
                                    }
                                }
                            });
                        }
                    }

                    // The employee flag is cleared and the screen repopulated right away, without
                    // waiting for the cart repricing to finish.
                    UserSession.setAirEmployee(CursusSettingsActivity.this, false);
                    CursusSettingsActivity.this.refreshProfile(CursusSettingsActivity.this);
                } else {
                    showAlert("Failed to remove employee status");
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
    }

    /**
     * Chooses the check or uncheck icon from the current state, because the icon is set in code
     * rather than by the checkbox itself.
     */
    private void updateCheckboxDrawable(CheckBox checkBox) {
        if (!checkBox.isChecked()) {
            checkBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
        } else {
            checkBox.setButtonDrawable(R.drawable.icon_checkout_check);
        }
    }

    /**
     * Static forwarder to the private sendAccountRequest, used from the save callbacks.
     */
    public static void submitAccount(final CursusSettingsActivity activity, final String email, final String firstName,
                              final String lastName, final String password, final String mobilePhone, final String countryCode) {
        activity.sendAccountRequest(email, firstName, lastName, password, mobilePhone, countryCode);
    }

    private void addEmployeeStatus(final CheckBox checkBox) {
        final WeakReference<Context> finalAppContext = new WeakReference(this);
        // Opens the promotion dialog to ask for an employee code for the signed-in email. The
        // outcome arrives through the listener set below.
        PromotionDialog promotionDialog = new PromotionDialog(this, UserSession.getEmail(this), this, "", true, true);
        promotionDialog.promptForCode();
        promotionDialog.setListener(new PromotionDialog.PromotionListener() {
            @Override
            public void onPromoApplied(String promoDisplayID, final Promotion promotion) {
                // A non-null promotion marks the user as an employee. If the saved cart has items
                // and no promotion yet, the promotion is applied and the cart is repriced.
                if (promotion != null) {
                    final GrabCart cart = CartStorage.loadCart();
                    if (cart != null && cart.getOrderItems().size() > 0) {
                        if (cart.getPromotion() == null){
                            cart.setPromotion(promotion);
                            OrderApi orderApi = new OrderApi();
                            orderApi.getCartTaxFee((Context) finalAppContext.get(), cart, new Callback<Result<JSONObject>>() {
                                @Override
                                public void accept(Result<JSONObject> result) {
                                    // On success the upsale item id is stored. On failure an alert
                                    // is shown and the promotion is removed again. Either way the
                                    // cart is saved.
                                    if (result.exception == null) {
                                        JSONObject jsonObject = result.data;
                                        String upsaleInventoryItemID = jsonObject.optString("upsaleInventoryItemID");
                                        cart.setUpsaleInventoryItemID(upsaleInventoryItemID);
                                        CartStorage.saveCart(cart);
                                    } else {
                                        showAlert("Adding promotion failed");
                                        cart.setPromotion(null);
                                        CartStorage.saveCart(cart);
                                    }
                                }
                            });
                        }
                    }
                    // The flag is saved and the screen repopulated even when no cart was repriced.
                    // populateProfile then reloads the checkbox state from the stored profile.
                    UserSession.setAirEmployee(CursusSettingsActivity.this, true);
                    CursusSettingsActivity.refreshProfile(CursusSettingsActivity.this);
                } else {
                    // A null promotion means the code was not accepted, so the checkbox returns to
                    // unchecked.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void onHelp() {
                // The help action opens the staff-discount help page in an external viewer through
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://helpdesk.example/support/solutions/articles/staff-discount");
                intent.setData(uri);
                CursusSettingsActivity.this.startActivity(intent);
            }

            @Override
            public void onCancel() {
                // Cancelling the code prompt undoes the check the user just made.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    /**
     * Static entry point that re-runs populateProfile, discarding unsaved edits on the screen.
     */
    public static void refreshProfile(final CursusSettingsActivity activity) {
        activity.populateProfile();
    }

    /**
     * The rules are checked in order and the first failure shows its alert and returns false.
     * Names need at least 3 characters and no unsafe characters, so a first name of Al fails. The
     * email needs at least 7 characters and must pass the address check after trimming.
     */
    private boolean validateInputs(String firstName, String lastName, String email, String password, String mobilePhone) {
        if (firstName.length() < 3 || AirportUtils.containsUnsafeChars(firstName)) {
            AirportUtils.showAlert("Please provide a valid first name", appContext);
            unregisterCurrentActivity();
            return false;
        }

        if (lastName.length() < 3 || AirportUtils.containsUnsafeChars(lastName)) {
            AirportUtils.showAlert("Please provide a valid last name", appContext);
            unregisterCurrentActivity();
            return false;
        }

        if (email.length() < 7 || !AirportUtils.isEmailAddress((CharSequence) email.trim())) {
            AirportUtils.showAlert("Please provide a valid email address", appContext);
            unregisterCurrentActivity();
            return false;
        }

        // The password rule applies only when a password was given, so the empty password from
        // this screen passes it.
        if (password.length() != 0 && !AirportUtils.isValidPassword(password)) {
            AirportUtils.showAlert("Password must contain at least one letter, one number, and be at least 8 characters long.", appContext);
            unregisterCurrentActivity();
            return false;
        }

        if (AirportUtils.containsUnsafeChars(password)) {
            AirportUtils.showAlert("Please provide a valid password.", appContext);
            unregisterCurrentActivity();
            return false;
        }

        // The phone is checked against the selected country's code, using the text as typed in the
        // box.
        if (!CardExpiryValidator.isValidMobileNumber(mobilePhone, getSelectedCountry().countryCode)) {
            AirportUtils.showAlert("Please enter a valid mobile number", appContext);
            unregisterCurrentActivity();
            return false;
        }

        unregisterCurrentActivity();
        return true;
    }

    /**
     * isImage chooses between the picture and video message strings. The single neutral button
     * closes the dialog.
     */
    private void showInvalidPictureDialog(final boolean isImage) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.invalid_picture_title))
                .setMessage(this.getResources().getString(isImage ? R.string.invalid_picture_message : R.string.invalid_video_message))
                .setNeutralButton(this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void sendAccountRequest(String email, String firstName, String lastName, String password, String mobilePhone, String mobilePhoneCountry) {
        CursusAccountRequests accountRequests = new CursusAccountRequests();
        // The stored push token is sent with the message preferences. A missing token is sent as
        // an empty string.
        String gcmToken = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);

        try {
            // Each notification choice is logged as ON or OFF. Any exception from logging is
            // swallowed, so it cannot stop the requests below.
            boolean textOn = textNotificationsCheckbox.isChecked();
            boolean pushOn = pushNotificationsCheckbox.isChecked();

            AnalyticsTracker p = new AnalyticsTracker();
            if (pushOn) {
                p.logEvent(this, "52", "ON");
            } else {
                p.logEvent(this, "52", "OFF");
            }

            if (textOn) {
                p.logEvent(this, "51", "ON");
            } else {
                p.logEvent(this, "51", "OFF");
            }
        } catch (Exception e) {
        }

        // The preferences are sent as the strings true and false. The empty callback ignores the
        // reply, so this request is independent of the account update that follows.
        accountRequests.saveMessagePreference(this,
                email, textNotificationsCheckbox.isChecked() ? "true" : "false", pushNotificationsCheckbox.isChecked() ? "true" : "false", gcmToken != null ? gcmToken : "", false,
                new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> result) {

                    }
                });

        // The update reuses the create-account request shape with an empty promotion display id.
        CursusCreateAccountRequest createAccountRequest = new CursusCreateAccountRequest();
        createAccountRequest.setEmail(email);
        createAccountRequest.setPassword(password);
        createAccountRequest.setFirstName(firstName);
        createAccountRequest.setLastName(lastName);
        createAccountRequest.setMobilePhone(mobilePhone);
        createAccountRequest.setPromotionAppDisplayID("");
        createAccountRequest.setMobilePhoneCountry(mobilePhoneCountry);


        accountRequests.updateCustomerAccount(this, createAccountRequest, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception == null) {
                    JSONObject jsonObject = result.data;
                    try {
                        String errorString = jsonObject.getString("exception");
                        // An exception field longer than one character is shown as an alert.
                        // Otherwise every field of the reply, together with the current checkbox
                        // states, is saved to UserSession before the activity finishes.
                        if (errorString.length() > 1) {
                            showAlert(errorString);
                        } else {
                            UserSession.saveUser(getAppContext(),
                                    jsonObject.getString("firstName"),
                                    jsonObject.getString("lastName"),
                                    jsonObject.getString("email"),
                                    jsonObject.getString("facebookUserID"),
                                    jsonObject.getString("customerImage"),
                                    jsonObject.getString("mobilePhone"),
                                    jsonObject.getString("phoneCountry"),
                                    jsonObject.getString("friendShareCode"),
                                    pushNotificationsCheckbox.isChecked(),
                                    textNotificationsCheckbox.isChecked(),
                                    employeeCheckBox.isChecked());
                            finish();
                        }
                    } catch (Exception e) {
                        // A missing field in the reply makes getString throw, and the generic
                        // error alert is shown instead of saving.
                        CursusSettingsActivity.this.showAlert("There was an error updating your preferences.");
                    }
                }
            }
        });
    }

    // Calls the private two-StringBuilder method "a" of PhoneNumberUtil through reflection.
    private int invokeReflectedMethod(StringBuilder st1, StringBuilder st2) {
        try {
            Method method = PhoneNumberUtil.class.getDeclaredMethod("a", StringBuilder.class, StringBuilder.class);
            method.setAccessible(true);
            return (int) method.invoke(PhoneNumberUtil.getInstance(), st1, st2);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void setSelectedCountry(final Country country) {
        // The field is updated before the formatter is rebuilt, so validation and saving use the
        // new country right away.
        selectedCountry = country;

        // Setup the textwatcher to apply this country's phone number formatting.
        if (phoneTextWatcher != null) {
            // The old watcher is detached first so that two formatters never rewrite the same
            // text.
            phoneBox.removeTextChangedListener(phoneTextWatcher);
        }
        // A null country falls back to the device locale's country for formatting.
        phoneTextWatcher = new PhoneNumberTextWatcher(
                country == null ? ViewUtils.getCurrentLocale(this).getCountry() : country.countryCode);
        phoneBox.addTextChangedListener(phoneTextWatcher);
        // Reformats the text already in the box, so the stored phone shown by populateProfile
        // takes the new country's layout at once.
        phoneTextWatcher.reformat(phoneBox);

        countryFlagImage.setImageDrawable(country == null ? null : country.getFlagDrawable(this));
        // Shows a plus sign before the dial code, so a dial code of 44 displays as +44. Both the
        // flag and the code are cleared when the country is null.
        countryCallCodeText.setText(country == null ? "" : StringUtils.newBuilder("+").append(country.dialCode).toString());
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result for the camera or storage request continues. A denial or an
        // empty result array does nothing.
        if ((requestCode == REQUEST_CAMERA_PERMISSION || requestCode == REQUEST_STORAGE_PERMISSION) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera permission launches the camera, and the storage permission launches the
            // gallery.
            if (requestCode == REQUEST_CAMERA_PERMISSION) {
                imagePicker.launchCamera();
            } else {
                imagePicker.launchGallery();
            }
        }
    }
}
