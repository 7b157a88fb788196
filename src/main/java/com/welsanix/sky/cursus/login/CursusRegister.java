/*
 * Runs the account sign-up screen. Every edit to the name, email, phone or password fields goes
 * through refreshFormState, which shows the phone options, the password area and the footer one
 * step at a time, and enables the create button once the agreement box is ticked. A Facebook login
 * can fill in the form and take the place of the password, with the Facebook user id kept in
 * fbToken. Pressing create first proves the phone number with a text-message code; a chain of
 * static callback classes that all point back at this activity carries that step, then an optional
 * promotion check, then account creation or linking. After that the session is saved, message
 * preferences are pushed and a promotion may be attached to a stored cart, while image and country
 * picks come back through onActivityResult.
 */
package com.welsanix.sky.cursus.login;

import app.analytics.AnalyticsTracker;
import app.store.CursusAccountRequests;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusCreateAccountRequest;
import com.welsanix.sky.grabsdk.CursusEndUserLiscenceAgreement;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.welsanix.sky.grabsdk.countryselector.CountrySelectorActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;

import app.ui.imagepicker.FacebookHelper;
import app.ui.imagepicker.ImagePicker;
import app.verification.ui.PhoneVerificationDialog;
import app.store.AirportUtils;
import app.store.CardExpiryValidator;
import app.store.CartStorage;
import app.store.Callback;
import app.store.EditPromptDialog;
import app.store.GrabPrefs;
import app.store.OrderApi;
import app.store.Promotion;
import app.store.PromotionDialog;
import app.store.PromotionService;
import app.store.Result;
import app.store.ViewUtils;
import app.security.UserSession;
import app.booking.BookingDetails;
import d.e.a.b.country.Country;
import d.e.a.b.phone.PhoneNumberTextWatcher;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the create-account and promo-code buttons; onClick dispatches
 * on the view id, so any other view given this listener does nothing.
 */
public class CursusRegister extends CursusActivityBase implements View.OnClickListener {

    /**
     * Non-empty only after a Facebook login or a restored bundle, and then it holds the Facebook
     * user id. Every choice between password signup and Facebook linking tests it with
     * isNullOrEmpty, so null and empty both mean no Facebook account.
     */
    public String fbToken;

    /**
     * Returned by getPrivacyPolicyUrl and passed as the webURL extra when the privacy link in the
     * agreement text is tapped. It is public, static and not final, so any code can reassign it.
     */
    public static String PRIVACY_POLICY_URL = "https://mobileweb.example/airportinformation/privacypolicy/PrivacyPolicy.html";
    /**
     * Set to this activity in onCreate. The static getAppContext hands it to Picasso, the country
     * picker intent and the session calls made from callbacks that have no activity reference of
     * their own.
     */
    public static Context appContext;
    /**
     * Dereferenced when starting the Facebook login, when opening the agreement screens and by
     * PromoCodeCallback for the promotion dialog.
     */
    public WeakReference<CursusRegister> selfRef;
    /**
     * Receives the activity results the Facebook SDK needs. onActivityResult forwards every
     * request code except the two image codes and the country code, and both login callbacks are
     * registered on this one manager.
     */
    public CallbackManager callbackManager;

    public EditText firstNameField, lastNameField, emailField, passwordField, retypePasswordField, phoneField, promoCodeField;

    public View contentContainer;
    public ScrollView mainScroll;

    public Button fbLoginButton;

    /**
     * Recomputed in onResume from the stored logged-in flag; it is true until then.
     */
    public boolean isLoggedOut = true;
    /**
     * Set only when a restored bundle supplied a token. registerWithPromotion then treats the
     * login like a first login and skips the returning-user preference merge.
     */
    public boolean isFacebookSignup = false;

    public CheckBox eulaCheckBox, smsCheckBox, pushCheckBox;
    public StyledTextView eulaText, smsLabel, pushLabel;
    public Button createAccountButton;

    /**
     * Keeps the country picker's result apart, in onActivityResult, from the two image request
     * codes and from the codes passed on to Facebook.
     */
    public static final int COUNTRY_SELECT_REQUEST_CODE = 1796;
    /**
     * Never null once onCreate has built it from the locale. Its countryCode drives phone
     * validation, the formatting watcher, the dial prefix and every verification and account
     * request.
     */
    public Country selectedCountry;
    public StyledTextView phonePrefixText;
    public ImageView countryFlagImage;
    public LinearLayout countrySelectView;

    public View phoneOptionsArea, passwordArea, footerArea;
    public StyledTextView passwordRequirementsText;

    public FragmentActivity activity;
    public Button addPhotoButton;
    public ImagePicker photoPicker;
    /**
     * Each ScaleDrawable gets level 1 right after loading, because a ScaleDrawable at level 0
     * draws nothing.
     */
    public ScaleDrawable checkDrawable, crossDrawable, photoCircleDrawable, checkCircleDrawable;
    /**
     * Filled by the background Picasso load after an image is picked. Null means no photo: the
     * add-photo icon stays, uploadProfilePhoto sends nothing and createAccountRequest saves an
     * empty image.
     */
    public Bitmap profileBitmap;
    public Uri profileImageUri;

    /**
     * The open code-entry dialog, or null. VerificationCallback creates it, CodeSubmitCallback
     * marks and closes it, and the cancel path clears it.
     */
    public PhoneVerificationDialog verificationDialog;
    /**
     * validatedPhone and validatedCountry hold the last phone and country whose code the server
     * accepted. promoCode holds that accepted verification code, not the promo field, and
     * submitRegistration compares all three with the form to decide whether to send a new text.
     * appliedPromoCode records the code chosen in the promo dialog.
     */
    public String validatedPhone, validatedCountry, promoCode, appliedPromoCode = "";

    /**
     * Kept so the exact instance can be removed when a new country replaces it.
     */
    public TextWatcher phoneTextWatcher = null;
    /**
     * Shared by the two name fields, the email field and both password fields; every finished edit
     * reruns the whole form evaluation.
     */
    public TextWatcher formTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshFormState();
        }
    };

    /**
     * Lets the base watcher format the number for its country first, then re-evaluates the form so
     * the phone mark and the later areas follow the new text. The country code is fixed at
     * construction, so a new instance is needed when the country changes.
     */
    public class PhoneInputWatcher extends PhoneNumberTextWatcher {
        public PhoneInputWatcher(String countryCode) {
            super(countryCode);
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            refreshFormState();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10 && requestCode != 11 && requestCode != CursusRegister.COUNTRY_SELECT_REQUEST_CODE) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                // The result intent can be null even on RESULT_OK, so its URI is only read when
                // the intent exists.
                Uri sourceUri = data != null ? data.getData() : null;
                if (ViewUtils.hasDisplayName(this, sourceUri)) {
                    photoPicker.confirmImage(sourceUri);
                }
            } else if (requestCode == 11) {
                Uri sourceUri = ViewUtils.getStoredFileUri(this);
                if (ViewUtils.hasDisplayName(this, sourceUri)) {
                    photoPicker.confirmImage(sourceUri);
                }
            } else if  (requestCode == COUNTRY_SELECT_REQUEST_CODE) {
                if (data != null) {
                    Locale currentLocale = ViewUtils.getCurrentLocale(this);
                    String countryCode = data.getStringExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY");
                    selectedCountry = new Country();
                    selectedCountry.countryCode = countryCode;
                    // The name comes from the device locale, not from the picked code; only the
                    // code, dial code and example number follow the picked country.
                    selectedCountry.name = currentLocale.getDisplayCountry();
                    // getCountryCodeForRegion gives the calling code, so "GB" gives 44 and the
                    // prefix below reads "+44". An unknown region gives 0.
                    selectedCountry.dialCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
                    // getExampleNumber returns null for regions without metadata, and then the
                    // hint ends in an empty example.
                    if (PhoneNumberUtil.getInstance().getExampleNumber(selectedCountry.countryCode) != null) {
                        selectedCountry.exampleNumber = PhoneNumberUtil.getInstance().format(PhoneNumberUtil.getInstance().getExampleNumber(selectedCountry.countryCode), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    } else {
                        selectedCountry.exampleNumber = "";
                    }
                    phonePrefixText.setText(new StringBuilder("+").append(selectedCountry.dialCode).toString());
                    phoneField.setHint(new StringBuilder("Mobile: ").append(selectedCountry.exampleNumber).toString());
                    // The old country's watcher is detached before the programmatic setText, so
                    // that text never passes through it. refreshFormState is called explicitly
                    // once the new watcher is attached.
                    phoneField.removeTextChangedListener(phoneTextWatcher);
                    try {
                        // Only the digits are re-parsed under the new region and written back in
                        // national format. A parse failure is printed and leaves the text as
                        // typed.
                        String phoneDigits = PhoneNumberUtil.normalizeDigitsOnly(phoneField.getText().toString());
                        Phonenumber.PhoneNumber phone = PhoneNumberUtil.getInstance().parse(phoneDigits, countryCode);
                        String formattedPhone = PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        phoneField.setText(formattedPhone);
                        // setText puts the cursor at the start, so it is moved back to the end for
                        // continued typing.
                        phoneField.setSelection(phoneField.getText().length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The new watcher is bound to the new country so later keystrokes are
                    // formatted and validated for it.
                    phoneTextWatcher = new PhoneInputWatcher(selectedCountry.countryCode);
                    phoneField.addTextChangedListener(phoneTextWatcher);
                    countryFlagImage.setImageDrawable(selectedCountry.getFlagDrawable(this));
                    refreshFormState();
                }
            }
        }
    }


    /**
     * Recomputes every validity flag from the current text and turns them into five visibility
     * flags in order. Valid names, email and phone show the phone options and then either the
     * footer (Facebook) or the password area. A valid password then shows the retype field, and a
     * matching retype shows the footer. Each area fades only when its visibility must change.
     */
    private void refreshFormState() {
        boolean isValidFirstName = CardExpiryValidator.isFirstNameValid(firstNameField);
        boolean isValidLastName = CardExpiryValidator.isLastNameValid(lastNameField);
        boolean isValidEmail = CardExpiryValidator.isEmailValid(emailField);
        // Reads selectedCountry, so that must be set before any watcher fires; onCreate builds it
        // before attaching watchers.
        boolean isValidPhone = CardExpiryValidator.isPhoneValid(phoneField.getText().toString(), selectedCountry.countryCode);
        boolean isValidPass = CardExpiryValidator.isPasswordValid(passwordField);
        boolean isValidPassConf = CardExpiryValidator.passwordsMatch(retypePasswordField, passwordField);
        boolean isLoggedInFb = !StringUtils.isNullOrEmpty(fbToken);

        boolean showFooter = false,
                showPhone = false,
                showPassword = false,
                showPasswordConf = false,
                showPasswordReq = false;

        // Valid fields get the check mark through showFieldError; invalid ones lose any icon.
        if (isValidFirstName) {
            showFieldError(firstNameField);
        } else {
            clearFieldError(firstNameField);
        }
        if (isValidLastName) {
            showFieldError(lastNameField);
        } else {
            clearFieldError(lastNameField);
        }
        if (isValidEmail) {
            showFieldError(emailField);
        } else {
            clearFieldError(emailField);
        }
        if (isValidPass) {
            showFieldError(passwordField);
        } else {
            clearFieldError(passwordField);
        }
        if (isValidPassConf) {
            showFieldError(retypePasswordField);
        } else {
            clearFieldError(retypePasswordField);
        }

        // The phone has three states: a check when valid, no icon when empty, and a red cross when
        // non-empty but invalid. Typing a single digit, for example, shows the cross.
        if (phoneField.getText().length() > 0 && isValidPhone) {
            phoneField.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
            phoneField.setCompoundDrawablePadding(0);
        } else if(phoneField.getText().length() == 0) {
            phoneField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            phoneField.setCompoundDrawablesWithIntrinsicBounds(null, null, crossDrawable, null);
            phoneField.setCompoundDrawablePadding(0);
        }

        // A Facebook signup needs no password, so it goes straight to the footer
        if (isValidFirstName && isValidLastName && isValidEmail && isValidPhone) {
            showPhone = true;
            if (isLoggedInFb) {
                showFooter = true;
            } else {
                showPassword = true;
            }
        }


        // Trace for a password signup with every field valid and a matching retype: showPhone,
        // showPassword, showPasswordConf and showFooter become true and showPasswordReq false. For
        // a Facebook signup showPassword stays false, so this else sets showPasswordReq while
        // showFooter is already true.
        if (showPassword && isValidPass) {
            showPasswordConf = true;
            showFooter = isValidPassConf;
        } else {
            showPasswordReq = true;
        }

        // Phone options area
        if (showPhone && phoneOptionsArea.getVisibility() != View.VISIBLE) {
            showView(phoneOptionsArea);
        } else if(!showPhone && phoneOptionsArea.getVisibility() != View.GONE){
            fadeOutView(phoneOptionsArea);
        }

        // Password area
        if (showPassword && passwordArea.getVisibility() != View.VISIBLE) {
            // The requirements text is passed as the scroll target, so the screen moves to it once
            // the password area appears.
            fadeInView(passwordArea, passwordRequirementsText);
        } else if(!showPassword && passwordArea.getVisibility() != View.GONE) {
            fadeOutView(passwordArea);
        }

        // Footer area
        if (showFooter && footerArea.getVisibility() != View.VISIBLE) {
            showView(footerArea);
        } else if(!showFooter && footerArea.getVisibility() != View.GONE){
            fadeOutView(footerArea);
        }

        // Re-enter valid password only
        if (showPasswordConf && retypePasswordField.getVisibility() != View.VISIBLE) {
            showView(retypePasswordField);
        } else if(!showPasswordConf && retypePasswordField.getVisibility() != View.GONE){
            fadeOutView(retypePasswordField);
        }

        // Password requirements
        if (showPasswordReq && passwordRequirementsText.getVisibility() != View.VISIBLE) {
            showView(passwordRequirementsText);
        } else if(!showPasswordReq && passwordRequirementsText.getVisibility() != View.GONE) {
            fadeOutView(passwordRequirementsText);
        }

        // Check for EULA when in footer
        if (footerArea.getVisibility() == View.VISIBLE) {
            createAccountButton.setEnabled(eulaCheckBox.isChecked());
        }
    }

    /**
     * Puts the check mark at the end of the field with no gap between text and icon.
     */
    private void showFieldError(EditText field) {
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        field.setCompoundDrawablePadding(0);
    }

    /**
     * Removes every compound drawable, including a check or cross set earlier.
     */
    private void clearFieldError(EditText field) {
        field.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Fades a view in without scrolling to anything.
     */
    private void showView(View view) {
        fadeInView(view, null);
    }

    private void scrollToView(final View view) {
        // Scroll if view is not visible
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Rect scrollBounds = new Rect();
                mainScroll.getDrawingRect(scrollBounds);
                int[] coords = new int[2];
                view.getLocationInWindow(coords);
                int top = coords[1];
                int bottom = top + view.getHeight();
                if (scrollBounds.top < top && scrollBounds.bottom > bottom) {
                    return;
                }

                int scrollY = top;
                if (scrollBounds.top < top) {
                    if (scrollBounds.bottom <= bottom) {
                        scrollY = bottom;
                    } else {
                        scrollY = 0;
                    }
                }
                mainScroll.smoothScrollTo(0, scrollY);
            }
        });
    }

    /**
     * Alpha is zeroed before the view becomes visible, so it never appears at full opacity, and
     * then it animates to 1 over 300 ms. sourceView, when given, is scrolled into view right after
     * the fade starts.
     */
    private void fadeInView(final View view, View sourceView) {
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1.0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        if(sourceView != null) {
            scrollToView(sourceView);
        }
    }

    /**
     * The view stays visible while it fades over 300 ms and only becomes GONE when the animation
     * ends, so until then its visibility still reads VISIBLE to refreshFormState.
     */
    private void fadeOutView(final View view) {
        view.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing after the base setup, no views or listeners are
        // bound.
        if(isFinishing()){
            return;
        }

        // Default the phone country to the current locale
        Locale currentLocale = ViewUtils.getCurrentLocale(this);
        // For example, a locale of en_US gives "US", dial code 1, the prefix "+1" and a national
        // example number as the hint.
        String countryCode = currentLocale.getCountry();
        selectedCountry = new Country();
        selectedCountry.countryCode = countryCode;
        selectedCountry.name = currentLocale.getDisplayCountry();
        selectedCountry.dialCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
        if (PhoneNumberUtil.getInstance().getExampleNumber(selectedCountry.countryCode) != null) {
            selectedCountry.exampleNumber = PhoneNumberUtil.getInstance().format(PhoneNumberUtil.getInstance().getExampleNumber(selectedCountry.countryCode), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } else {
            selectedCountry.exampleNumber = "";
        }

        appContext = this;
        selfRef = new WeakReference<>(this);
        activity = this;

        setContentView(R.layout.activity_register_account);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Create a Grab Account"));
        showBottomNavigation(findViewById(R.id.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());

        // close button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must exist before the login button handler and the callback registration below, and
        // before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        contentContainer = (View)findViewById(R.id.activity_register_account_content_container);
        mainScroll  = (ScrollView) findViewById(R.id.register_account_main_scroll);
        fbLoginButton = (Button) findViewById(R.id.fb_login_button);
        addPhotoButton = (Button)findViewById(R.id.register_account_add_photo);

        photoCircleDrawable = (ScaleDrawable) getResources().getDrawable(R.drawable.icon_photo_circle_scaled);
        photoCircleDrawable.setLevel(1);
        checkCircleDrawable = (ScaleDrawable) getResources().getDrawable(R.drawable.icon_check_circle_scaled);
        checkCircleDrawable.setLevel(1);
        // For a chosen image, a background thread loads it through Picasso as a 60 dp square with
        // centre crop, because Picasso's blocking get cannot run on the main thread. The icon
        // update, or the failure alert after an IOException, is posted back to the UI thread.
        photoPicker = new ImagePicker(this, false, new ImagePicker.ImageCallback() {
            @Override
            public void onImageChosen(boolean result, final Uri image) {
                if (result) {
                    Thread saveThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                profileBitmap = Picasso.with(getAppContext()).load(image).resize(ViewUtils.dpToPxRounded(getAppContext(), 60.0F), ViewUtils.dpToPxRounded(getAppContext(), 60.0F)).centerCrop().placeholder(R.drawable.settings_profile_with_padding).error(R.drawable.settings_profile_with_padding).get();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePhotoIcon();
                                    }
                                });
                            } catch (IOException e) {
                                profileBitmap = null;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert("Failed to save profile image.  Please try again.");
                                    }
                                });
                            }
                        }
                    });
                    saveThread.start();
                }
            }
        });
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPicker.showSourceDialog();
            }
        });
        fbLoginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks only for email read permission. The result arrives through
                        // onActivityResult and callbackManager at the callback registered below.
                        LoginManager.getInstance().logInWithReadPermissions((Activity) selfRef.get(), Arrays.asList("email"));
                    }
                }
        );

        checkDrawable  = (ScaleDrawable)getResources().getDrawable(R.drawable.icon_check_scaled);
        checkDrawable.setLevel(1);
        // A non-zero style colour tints the check; zero falls back to the app's green. mutate
        // gives this drawable its own state, so the tint does not reach other users of the same
        // resource.
        if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
            checkDrawable.mutate().setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(), PorterDuff.Mode.SRC_IN);
        } else {
            checkDrawable.mutate().setColorFilter(getResources().getColor(R.color.primaryColor_green), PorterDuff.Mode.SRC_IN);
        }

        crossDrawable  = (ScaleDrawable)getResources().getDrawable(R.drawable.icon_cross_scaled);
        crossDrawable.setLevel(1);
        crossDrawable.mutate().setColorFilter(getResources().getColor(R.color.primaryColor_red), PorterDuff.Mode.SRC_IN);


        // Facebook login callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                    showFacebookEmailDialog();
                } else {
                    fetchFacebookProfile();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                logoutFacebook();
                showFacebookEmailError();
            }
        });

        firstNameField = (EditText) findViewById(R.id.firstNameBox);
        // Only the name, email and password fields use the shared watcher; the phone field gets
        // the country-aware watcher further down.
        firstNameField.addTextChangedListener(formTextWatcher);
        lastNameField  = (EditText) findViewById(R.id.lastNameBox);
        lastNameField.addTextChangedListener(formTextWatcher);
        emailField     = (EditText) findViewById(R.id.emailBox);
        emailField.addTextChangedListener(formTextWatcher);
        passwordRequirementsText = (StyledTextView) findViewById(R.id.txtPasswordRequirements);
        passwordField  = (EditText) findViewById(R.id.passwordBox);
        passwordField.addTextChangedListener(formTextWatcher);
        retypePasswordField = (EditText) findViewById(R.id.retypePasswordBox);
        retypePasswordField.addTextChangedListener(formTextWatcher);
        phoneField     = (EditText) findViewById(R.id.phoneBox);
        createAccountButton = (Button) findViewById(R.id.createAccountButton);
        eulaText = (StyledTextView) findViewById(R.id.EULABlackArea);
        promoCodeField    = (EditText) findViewById(R.id.txtPromoCode);

        eulaCheckBox = (CheckBox) findViewById(R.id.agreeToEULAArea);
        // A CheckBox toggles itself before its click listener runs, so isChecked already holds the
        // new state here. The listener applies it again, swaps the icon and refreshes the form so
        // the create button follows.
        eulaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                dismissKeyboard(checkBox);
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    checkBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
                } else {
                    checkBox.setChecked(true);
                    checkBox.setButtonDrawable(R.drawable.icon_checkout_check);
                }
                refreshFormState();
            }
        });
        smsCheckBox = (CheckBox) findViewById(R.id.agreeToSMS);
        // Same toggle handling as the agreement box, but without a form refresh, because the SMS
        // choice plays no part in the visibility rules.
        smsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissKeyboard(smsCheckBox);
                if (!smsCheckBox.isChecked()) {
                    smsCheckBox.setChecked(false);
                    smsCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
                } else {
                    smsCheckBox.setChecked(true);
                    smsCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
                }
            }
        });

        smsLabel = (StyledTextView) findViewById(R.id.SMSBlackArea);
        // Tapping the label does not toggle the box, so the label flips it and swaps the icon
        // itself.
        smsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!smsCheckBox.isChecked()) {
                    smsCheckBox.setChecked(true);
                    smsCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
                } else {
                    smsCheckBox.setChecked(false);
                    smsCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
                }
            }
        });

        pushCheckBox = (CheckBox) findViewById(R.id.chkAllowPushNotifications);
        pushCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissKeyboard(pushCheckBox);
                if (!pushCheckBox.isChecked()) {
                    pushCheckBox.setChecked(false);
                    pushCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
                } else {
                    pushCheckBox.setChecked(true);
                    pushCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
                }
            }
        });

        pushLabel = (StyledTextView) findViewById(R.id.txtAllowPushNotifications);
        // Mirrors the SMS label: the text flips the push checkbox and its icon.
        pushLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pushCheckBox.isChecked()) {
                    pushCheckBox.setChecked(true);
                    pushCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
                } else {
                    pushCheckBox.setChecked(false);
                    pushCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
                }
            }
        });

        // Brings up a numeric keyboard while the field still accepts the spaces and punctuation
        // the formatter inserts.
        phoneField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneTextWatcher = new PhoneInputWatcher(selectedCountry.countryCode);
        phoneField.addTextChangedListener(phoneTextWatcher);

        countrySelectView = (LinearLayout) findViewById(R.id.register_account_country_select_view);
        // Opens the picker with the current code preselected; the answer comes back under
        // COUNTRY_SELECT_REQUEST_CODE.
        countrySelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent countrySelectIntent = new Intent(getAppContext(), CountrySelectorActivity.class);
                countrySelectIntent.putExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY", selectedCountry.countryCode);
                startActivityForResult(countrySelectIntent, COUNTRY_SELECT_REQUEST_CODE);
            }
        });
        phoneField.setHint(new StringBuilder("Mobile: ").append(selectedCountry.exampleNumber).toString());
        phonePrefixText = (StyledTextView) findViewById(R.id.register_account_phone_prefix);
        phonePrefixText.setText(new StringBuilder("+").append(selectedCountry.dialCode).toString());
        countryFlagImage = (ImageView) findViewById(R.id.register_account_country_select_img);
        countryFlagImage.setImageDrawable(selectedCountry.getFlagDrawable(this));

        phoneOptionsArea = findViewById(R.id.phoneOptionsArea);
        passwordArea = findViewById(R.id.passwordArea);
        footerArea = findViewById(R.id.footerArea);


        createAccountButton.setOnClickListener(this);
        Bundle tempPrePopVer = getResolvedBundle(savedInstanceState);
        // The assignment inside the condition sets fbToken to the stored token, or to empty when
        // the bundle lacks one; with no bundle fbToken stays null. Either empty case skips the
        // prefill and leaves isFacebookSignup false.
        if (tempPrePopVer != null && !StringUtils.isNullOrEmpty(fbToken = tempPrePopVer.getString("fbToken", ""))) {
            isFacebookSignup = true;
            fillFacebookFields(tempPrePopVer.getString("firstName", ""), tempPrePopVer.getString("lastName", ""), tempPrePopVer.getString("email", ""));
        }
        // These run after every view is bound, since each reads fields set above; the final
        // refresh sets the starting visibility.
        updateLoginButtons();
        updatePhotoIcon();
        setupEulaLinks();
        refreshFormState();
    }

    /**
     * Turns two fixed ranges of the agreement string into clickable spans. Characters 15 to 41
     * open the agreement screen, and 46 to 60 open the same screen with the privacy URL. The
     * offsets are hard-coded, so a changed string resource needs new offsets. Each tap logs an
     * analytics event whose failure is ignored.
     */
    private void setupEulaLinks() {
        SpannableStringBuilder eulaSpannable = new SpannableStringBuilder(getString(R.string.register_account_EULA));
        eulaSpannable.setSpan(new URLSpan(""){
            @Override
            public void onClick(View widget) {
                try {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logEvent(CursusRegister.this, "28", "");
                } catch (Exception e) {
                }
                Intent showTermsIntent = new Intent(selfRef.get(), CursusEndUserLiscenceAgreement.class);
                selfRef.get().startActivity(showTermsIntent);
            }
        }, 15 ,41, 18);
        eulaSpannable.setSpan(new URLSpan(""){
            @Override
            public void onClick(View widget) {
                try {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logEvent(CursusRegister.this, "29", "");
                } catch (Exception e) {
                }
                Intent showTermsIntent = new Intent(selfRef.get(), CursusEndUserLiscenceAgreement.class);
                showTermsIntent.putExtra("webURL", getPrivacyPolicyUrl());
                selfRef.get().startActivity(showTermsIntent);
            }
        }, 46, 60, 18);
        eulaText.setText(eulaSpannable, TextView.BufferType.SPANNABLE);
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap on the text outside the links flips the agreement box and its icon, then refreshes
        // the form exactly as the box itself does.
        eulaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!eulaCheckBox.isChecked()) {
                    eulaCheckBox.setChecked(true);
                    eulaCheckBox.setButtonDrawable(R.drawable.icon_checkout_check);
                } else {
                    eulaCheckBox.setChecked(false);
                    eulaCheckBox.setButtonDrawable(R.drawable.icon_checkout_uncheck);
                }
                refreshFormState();
            }
        });

    }

    /**
     * Moves focus to the container so no field keeps it, then hides the soft keyboard using the
     * tapped box's window token.
     */
    private void dismissKeyboard(CheckBox checkBox) {
        contentContainer.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(checkBox.getWindowToken(), 0);
    }

    /**
     * Skips empty values so text the user already typed is kept. Each setText fires the shared
     * watcher and with it a form refresh.
     */
    private void fillFacebookFields(String firstName, String lastName, String email) {
        if(!StringUtils.isNullOrEmpty(firstName))
            firstNameField.setText(firstName);
        if(!StringUtils.isNullOrEmpty(lastName))
            lastNameField.setText(lastName);
        if(!StringUtils.isNullOrEmpty(email))
            emailField.setText(email);
    }

    /**
     * Returns whatever onCreate stored last; before any onCreate it is null.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_POLICY_URL;
    }

    @Override
    public void onResume() {
        super.onResume();

        String hasLoggedIn = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.hasLoggedInKey);
        isLoggedOut = StringUtils.isNullOrEmpty(hasLoggedIn) || hasLoggedIn.length() <= 1 ? true : false;

        if (UserSession.isSignedIn(this)) {
            finish();
        }
    }

    /**
     * With no Facebook token both buttons share the row and the photo button has weight 1. Once
     * linked, the Facebook button is GONE and the photo button's weight rises to 2.
     */
    private void updateLoginButtons() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addPhotoButton.getLayoutParams();
        if (StringUtils.isNullOrEmpty(fbToken)) {
            fbLoginButton.setVisibility(View.VISIBLE);
            params.weight = 1;
        } else {
            fbLoginButton.setVisibility(View.GONE);
            params.weight = 2;
        }
        addPhotoButton.setLayoutParams(params);
    }

    /**
     * Asks the Graph API for the current token's id, link, email and names. A non-empty email
     * fills the form, stores the Facebook id in fbToken and refreshes the buttons, icon and form.
     * No email logs out with an explanation. getString throws for a missing key, so a missing name
     * also lands in the inner catch, which logs out and shows a generic alert; a null body is
     * ignored.
     */
    private void fetchFacebookProfile() {
        FacebookSdk.sdkInitialize(appContext);
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            response.toString();
                            JSONObject responseObj = response.getJSONObject();
                            if (responseObj != null) {
                                try {
                                    if (responseObj.getString("email") != null && !StringUtils.isNullOrEmpty(responseObj.getString("email"))) {
                                        String userEmail = responseObj.getString("email");
                                        String firstName = responseObj.getString("first_name");
                                        String lastName = responseObj.getString("last_name");
                                        fbToken = responseObj.getString("id");
                                        fillFacebookFields(firstName, lastName, userEmail);
                                        updateLoginButtons();
                                        updatePhotoIcon();
                                        refreshFormState();
                                    } else {
                                        logoutFacebook();
                                        showFacebookEmailError();
                                    }
                                } catch (Exception e) {
                                    logoutFacebook();
                                    e.getMessage();
                                    showAlert("An error occurred");
                                }
                            }

                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,link,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Used by the retry dialog. It registers another callback on the same manager, where denial,
     * cancel and error all log out, and then asks again for the email permission.
     */
    private void loginWithFacebook() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                    logoutFacebook();
                    showFacebookEmailError();
                } else {
                    fetchFacebookProfile();
                }
            }

            @Override
            public void onCancel() {
                logoutFacebook();
            }

            @Override
            public void onError(FacebookException exception) {
                logoutFacebook();
                showFacebookEmailError();
            }
        });
        loginManager.logInWithReadPermissions(activity, Arrays.asList("email"));
    }

    /**
     * Clears both the helper's stored login and the SDK session, then redraws the login button.
     */
    private void logoutFacebook() {
        FacebookHelper.logout(appContext);
        LoginManager.getInstance().logOut();
        fbLoginButton.invalidate();
    }

    /**
     * The left button ("No") only closes the dialog; the right button ("Yes") closes it and starts
     * the login again.
     */
    private void showFacebookEmailDialog() {
        final EditPromptDialog emailDialog = new EditPromptDialog(this, StoreSdk.getBrandName(), "We need your Facebook email to login… Allow us to access email?  If you prefer not to grant access to your Facebook email account, please create a Grab account.", "No", "Yes");
        emailDialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });
        emailDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
                loginWithFacebook();
            }
        });
        emailDialog.show();
    }

    private void showFacebookEmailError() {
        showAlert("We couldn't find your Facebook login email. Please create a Grab account instead.");
    }

    /**
     * A check circle shows once either a Facebook account is linked or a photo was loaded;
     * otherwise the add-photo circle shows.
     */
    private void updatePhotoIcon() {
        if (StringUtils.isNullOrEmpty(fbToken) && profileBitmap == null) {
            addPhotoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, photoCircleDrawable, null);
        } else {
            addPhotoButton.setCompoundDrawablesWithIntrinsicBounds(null, null, checkCircleDrawable, null);
        }
    }

    /**
     * Sends the encoded bitmap under the email read from UserSession, so it must run after
     * saveUserWithTokens. Without a bitmap nothing is sent, and the response is ignored.
     */
    private void uploadProfilePhoto() {
        if(profileBitmap != null) {
            String encodedImage = ImagePicker.encodeBitmap(profileBitmap);
            CursusAccountRequests req = new CursusAccountRequests();
            req.saveAccountImage(activity, UserSession.getEmail(this), encodedImage, true, new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                }
            });
        }
    }

    /**
     * Parses the number after keeping only dialable characters and formats it internationally; a
     * parse failure returns empty. For example, "2015550123" with "US" gives "+1 201-555-0123".
     */
    private String formatInternationalPhone(String rawNumber, String countryCode) {
        String formattedPhone = "";
        Phonenumber.PhoneNumber phone = null;
        try {
            phone = PhoneNumberUtil.getInstance().parse(PhoneNumberUtil.normalizeDiallableCharsOnly(rawNumber), countryCode);
        } catch (NumberParseException e) {

        }
        if (phone != null) {
            formattedPhone = PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        return formattedPhone;
    }

    /**
     * First link of the verification chain. When the send request succeeds it shows the code
     * dialog with the number in international form, and gives it a listener that reaches back to
     * this callback's register, phone, country, requests and email. A failed send only shows an
     * alert.
     */
    public static class VerificationCallback implements Callback<Result<JSONObject>> {
        private CursusRegister register;
        private String phone;
        private String email;
        private String countryCode;
        private CursusAccountRequests requests;

        public VerificationCallback(CursusRegister register, String phone, String countryCode, CursusAccountRequests requests, String email) {
            this.register = register;
            this.phone = phone;
            this.countryCode = countryCode;
            this.requests = requests;
            this.email = email;
        }

        @Override
        public void accept(Result<JSONObject> result) {
            if (result.exception == null) {
                String formattedPhone = register.formatInternationalPhone(phone, countryCode);
                register.verificationDialog = PhoneVerificationDialog.newInstance(formattedPhone);
                register.verificationDialog.show(register.getSupportFragmentManager(), "textVerificationDialog");
                register.verificationDialog.setListener(new VerificationDialogListener(this));
            } else {
                register.showAlert("An error occurred attempting to create the account.");
            }
        }
    }

    public static class VerificationDialogListener implements PhoneVerificationDialog.VerificationListener {
        private VerificationCallback callback;

        /**
         * Holds the callback so every dialog event reuses the same email, country and phone that
         * the text was sent for.
         */
        public VerificationDialogListener(VerificationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCodeEntered(String code) {
            // Validates against the same email, country and phone the text went to; the entered
            // code also travels to CodeSubmitCallback for storing.
            callback.requests.validateVerificationSms(callback.register, callback.email, callback.countryCode, callback.phone, code, true, new CodeSubmitCallback(this, code));
        }

        @Override
        public void onResendRequested() {
            // Sends a new text to the same number; the dialog stays open for the next code.
            callback.requests.sendVerificationSms(callback.register, callback.email, callback.countryCode, callback.phone, true,  new ResendCodeCallback(this));
        }

        @Override
        public void onCancelled() {
            // Guarded because the dialog field may already have been cleared by a successful
            // submit.
            if (callback.register.verificationDialog != null) {
                callback.register.verificationDialog.dismiss();
                callback.register.verificationDialog = null;
            }
        }

    }

    /**
     * On success it records the phone, country and code in the register, marks the code valid,
     * closes the dialog and calls submitRegistration again, which now finds a verified match and
     * moves on. A rejected code leaves the dialog open and marked invalid; a request error does
     * the same and also shows an alert.
     */
    public static class CodeSubmitCallback implements Callback<Result<JSONObject>> {
        private VerificationDialogListener listener;
        private String code;

        public CodeSubmitCallback(VerificationDialogListener listener, String code) {
            this.listener = listener;
            this.code = code;
        }

        @Override
        public void accept(Result<JSONObject> result) {
            if (result.exception == null) {
                if (result.data.optBoolean("success")) {
                    listener.callback.register.validatedPhone = listener.callback.phone;
                    listener.callback.register.validatedCountry = listener.callback.countryCode;
                    listener.callback.register.promoCode = code;
                    listener.callback.register.verificationDialog.updateCodeValidity(true);
                    listener.callback.register.verificationDialog.dismiss();
                    listener.callback.register.verificationDialog = null;
                    listener.callback.register.submitRegistration();
                } else {
                    listener.callback.register.verificationDialog.updateCodeValidity(false);
                }
            } else {
                listener.callback.register.verificationDialog.updateCodeValidity(false);
                listener.callback.register.showAlert("An error occurred attempting to validate the code.");
            }
        }
    }

    /**
     * Receives the resend response; nothing in the register or the dialog changes, and any failure
     * while reading it is ignored.
     */
    public static class ResendCodeCallback implements Callback<Result<JSONObject>> {
        private VerificationDialogListener listener;

        public ResendCodeCallback(VerificationDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void accept(Result<JSONObject> result) {
            try {
                result.data.getString("validationCodeMobile");
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Reads the form once. It either starts verification or, when this phone and country are
     * already verified, revalidates the stored code and continues. The local promoCode read from
     * the promo field shadows the field of the same name, so inside the callback it means the
     * typed promotion, while this.promoCode is the stored verification code.
     */
    private void submitRegistration() {
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String confPassword = retypePasswordField.getText().toString();
        // Formatting is stripped, so "(201) 555-0123" becomes "2015550123"; that is the form
        // compared with validatedPhone and sent to the server.
        String phone = phoneField.getText().toString().replaceAll("[^0-9]","");
        String countryCode = selectedCountry.countryCode;
        boolean agreedEULA = eulaCheckBox.isChecked();
        boolean agreedSMS = smsCheckBox.isChecked();
        boolean agreedNotifications = pushCheckBox.isChecked();
        String promoCode = promoCodeField.getText().toString().trim();

        CursusAccountRequests requests = new CursusAccountRequests();
        // A new verification text is sent unless this phone and country were already verified
        if (StringUtils.isNullOrEmpty(validatedPhone)
                || !validatedPhone.equalsIgnoreCase(phone)
                || StringUtils.isNullOrEmpty(validatedCountry)
                || !validatedCountry.equalsIgnoreCase(countryCode)
                || StringUtils.isNullOrEmpty(this.promoCode)) {
            // For example, after verifying 2015550123, editing the number to 2015550124 fails the
            // comparison and a new text is sent.
            requests.sendVerificationSms(this, email, countryCode, phone, true, new VerificationCallback(this, phone, countryCode, requests, email));
        } else {
            // The second pass after a good code sends the stored code again. Only when that
            // succeeds does the account request or promo check go out.
            requests.validateVerificationSms(this, email, countryCode, phone, this.promoCode, true, new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                    if (result.exception == null) {
                        // An empty promo field goes straight to account creation (password) or
                        // linking (Facebook), each with an empty promotion id; a typed code is
                        // checked first.
                        if (StringUtils.isNullOrEmpty(promoCode)) {
                            if (StringUtils.isNullOrEmpty(fbToken)) {
                                // Just the main create account
                                createAccountRequest(email, firstName, lastName, password, phone, countryCode, "", agreedSMS, agreedNotifications);
                            } else {
                                // Attach current Facebook account
                                registerAccount(email, firstName, lastName, fbToken, phone, countryCode, "", agreedSMS, agreedNotifications);
                            }
                        } else {
                            // Check new promo code
                            checkPromoCode(promoCode, email);
                        }
                    } else {
                        showAlert("An error occurred attempting to validate the code.");
                    }
                }
            });
        }
    }

    /**
     * Rejects empty codes, and codes with characters AirportUtils treats as unsafe, before any
     * request. Otherwise the server checks the code and PromoCodeCallback finishes registration.
     */
    private void checkPromoCode(String promoCode, String email) {
        CursusAccountRequests req = new CursusAccountRequests();

        if (!promoCode.equals("") && !AirportUtils.containsUnsafeChars(promoCode)) {
            req.validatePromotion(this, email, promoCode, "", true, true, new PromoCodeCallback(this, promoCode));
        } else {
            showAlert(getString(R.string.enter_valid_promo_code));
        }
    }

    /**
     * An "exception" value of length 0 or 1 counts as no error; a longer value is shown. Only the
     * first entry of promotions is used, and without one, or if parsing fails, registration stops
     * with an alert. When showPromotionDialogWithListener returns true, the dialog's dismissal
     * continues through PromoDismissListener; when it returns false, registration continues at
     * once with the same form values. A missing "exception" key throws, and the outer catch shows
     * its message.
     */
    public static class PromoCodeCallback implements Callback<Result<JSONObject>> {
        private CursusRegister register;
        private String promoCode;

        public PromoCodeCallback(CursusRegister register, String promoCode) {
            this.register = register;
            this.promoCode = promoCode;
        }

        @Override
        public void accept(Result<JSONObject> result) {
            try {
                if (result.exception == null) {
                    if (result.data.getString("exception") == null || result.data.getString("exception").length() <= 1) {
                        Promotion promotion = null;

                        try {
                            JSONArray promotionList = result.data.getJSONArray("promotions");
                            if (promotionList != null && promotionList.length() > 0) {
                                JSONObject jsonPromotion = promotionList.getJSONObject(0);
                                promotion = Promotion.fromJson(jsonPromotion);
                            }
                        } catch (Exception ex) {

                        }

                        if (promotion != null) {
                            if (!PromotionDialog.showPromotionDialogWithListener(register.selfRef.get(), promotion, new PromoDismissListener(this))) {
                                String firstName = register.firstNameField.getText().toString();
                                String lastName = register.lastNameField.getText().toString();
                                String email = register.emailField.getText().toString().trim();
                                String password = register.passwordField.getText().toString();
                                String phone = register.phoneField.getText().toString().replaceAll("[^0-9]","");
                                String countryCode = register.selectedCountry.countryCode;
                                boolean agreedEULA = register.eulaCheckBox.isChecked();
                                boolean agreedSMS = register.smsCheckBox.isChecked();
                                boolean agreedNotifications = register.pushCheckBox.isChecked();

                                if (StringUtils.isNullOrEmpty(register.fbToken)) {
                                    register.createAccountRequest(email, firstName, lastName, password, phone, countryCode, promoCode, agreedSMS, agreedNotifications);
                                } else {
                                    register.registerAccount(email, firstName, lastName, register.fbToken, phone, countryCode, promoCode, agreedSMS, agreedNotifications);
                                }
                            }
                        } else {
                            register.showAlert("Failed to validate promotion code.");
                        }
                    } else {
                        register.showAlert(result.data.getString("exception"));
                    }
                } else {
                    register.showAlert(result.exception.getMessage());
                }
            } catch (Exception ex) {
                register.showAlert(ex.getMessage());
            }
        }

    }

    /**
     * Continues registration when the promotion dialog closes. It reads the form again at that
     * moment and creates or links the account with the validated code.
     */
    static public class PromoDismissListener implements DialogInterface.OnDismissListener {
        private PromoCodeCallback callback;

        public PromoDismissListener(PromoCodeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            String firstName = callback.register.firstNameField.getText().toString();
            String lastName = callback.register.lastNameField.getText().toString();
            String email = callback.register.emailField.getText().toString().trim();
            String password = callback.register.passwordField.getText().toString();
            String phone = callback.register.phoneField.getText().toString().replaceAll("[^0-9]","");
            String countryCode = callback.register.selectedCountry.countryCode;
            boolean agreedEULA = callback.register.eulaCheckBox.isChecked();
            boolean agreedSMS = callback.register.smsCheckBox.isChecked();
            boolean agreedNotifications = callback.register.pushCheckBox.isChecked();

            if (StringUtils.isNullOrEmpty(callback.register.fbToken)) {
                callback.register.createAccountRequest(email, firstName, lastName, password, phone, countryCode, callback.promoCode, agreedSMS, agreedNotifications);
            } else {
                callback.register.registerAccount(email, firstName, lastName, callback.register.fbToken, phone, countryCode, callback.promoCode, agreedSMS, agreedNotifications);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Promotion code button
            case R.id.addPromoCode:
                String email = emailField.getText().toString().trim();
                if (email.length() >= 7 && AirportUtils.isEmailAddress(email)) {
                    final PromotionDialog dialog = new PromotionDialog(this, email, this, "", true, false);
                    dialog.promptForCode();
                    dialog.setListener(new PromotionDialog.PromotionListener() {
                        @Override
                        public void onHelp() {

                        }

                        @Override
                        public void onPromoApplied(String promotionCode, Promotion promotion) {
                            appliedPromoCode = promotion.getPromotionCode();
                            dialog.showPromotion(promotion);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    showAlert("Please enter valid email address before entering Promo Code.");
                }
                break;
            case R.id.createAccountButton:
                submitRegistration();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photoPicker.launchCamera();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    photoPicker.launchGallery();
                }
                break;
        }
    }


    /**
     * Runs after signup. Only a stored cart with items and no promotion is touched, and both
     * callers pass the account email as the argument. The first returned promotion is set on the
     * cart and saved, then the tax-fee call either stores the upsale item id or removes the
     * promotion again. Each of these paths ends in the thank-you alert, while an exception while
     * reading the list is caught and shows nothing.
     */
    private void applyCartPromotion(String promoCode) {
        final GrabCart cart = CartStorage.loadCart();
        if (cart != null && cart.getOrderItems().size() > 0 && cart.getPromotion() == null) {
            PromotionService promoService = new PromotionService();
            promoService.fetchCustomerPromotions(activity, promoCode, cart.getStoreWaypointID(), true, new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                    if (result.exception == null) {
                        try {
                            JSONArray promotionList = result.data.getJSONArray("promotions");
                            Promotion promotion = null;
                            if (promotionList != null && promotionList.length() > 0) {
                                JSONObject jsonPromotion = promotionList.getJSONObject(0);
                                promotion = Promotion.fromJson(jsonPromotion);
                                cart.setPromotion(promotion);
                                CartStorage.saveCart(cart);
                                OrderApi orderApi = new OrderApi();
                                orderApi.getCartTaxFee(activity, cart, new Callback<Result<JSONObject>>() {
                                    @Override
                                    public void accept(Result<JSONObject> result) {
                                        if (result.exception == null) {
                                            cart.setUpsaleInventoryItemID(result.data.optString("upsaleInventoryItemID"));
                                            CartStorage.saveCart(cart);
                                        } else {
                                            cart.setPromotion(null);
                                            CartStorage.saveCart(cart);
                                        }
                                        showAlertOptionalFinish(String.format("Thank you, %s, for joining Grab!", UserSession.getFirstName(getAppContext())), true);
                                    }
                                });
                            } else {
                                showAlertOptionalFinish(String.format("Thank you, %s, for joining Grab!", UserSession.getFirstName(getAppContext())), true);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        showAlertOptionalFinish(String.format("Thank you, %s, for joining Grab!", UserSession.getFirstName(getAppContext())), true);
                    }
                }
            });
        } else {
            showAlertOptionalFinish(String.format("Thank you, %s, for joining Grab!", UserSession.getFirstName(appContext)), true);
        }
    }

    /**
     * Sends the password signup. An "exception" longer than one character is shown and nothing is
     * saved. Otherwise, in order: an analytics event, the session saved from the response and its
     * tokens, preferences pushed from the saved profile, the photo upload, the device-to-email
     * link, and finally the cart promotion and thank-you once the session counts as signed in.
     */
    private void createAccountRequest(final String email, final String firstName, final String lastName, final String password, final String phone, final String phoneCountry, final String promotionAppDisplayID, final boolean smsChecked, final boolean pushChecked) {
        CursusAccountRequests request = new CursusAccountRequests();
        CursusCreateAccountRequest accountReq = new CursusCreateAccountRequest();
        accountReq.setEmail(email);
        accountReq.setPassword(password);
        accountReq.setFirstName(firstName);
        accountReq.setLastName(lastName);
        accountReq.setMobilePhone(phone);
        accountReq.setPromotionAppDisplayID(promotionAppDisplayID);
        accountReq.setMobilePhoneCountry(phoneCountry);
        request.createCustomerAccount(this, accountReq, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                try {
                    if (result.exception == null) {
                        JSONObject response = result.data;
                        // getString throws if "exception" is absent, which the outer catch turns
                        // into an alert.
                        if (response.getString("exception").length() > 1) {
                            showAlert(response.getString("exception"));
                        } else {
                            String pushToken = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);
                            // The photo is stored in the session as an encoded string, or empty
                            // when none was picked.
                            String customerImage = profileBitmap != null ? ImagePicker.encodeBitmap(profileBitmap) : "";

                            // analytics: user registered
                            try {
                                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                analyticsTracker.logEvent(CursusRegister.this, "19", "");
                            } catch (Exception e) {
                            }

                            // Grab account creation
                            UserSession.saveUserWithTokens(getAppContext(), response.getString("firstName"), response.getString("lastName"), response.getString("email"), response.getString("facebookUserID"), customerImage,
                                    response.getString("mobilePhone"), response.getString("phoneCountry"), response.getString("friendShareCode"), pushChecked, smsChecked, response.getString("accessToken"), response.getString("tokenSecret"), response.optBoolean("isAirEmployee", false));
                            // Read back from UserSession after saving, so the preference call
                            // sends what was actually stored.
                            BookingDetails userProfile = UserSession.getUserProfile(getAppContext());
                            syncUserSession(userProfile, pushToken);

                            uploadProfilePhoto();

                            // link the tracked device to the account email
                            try {
                                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                JSONObject deviceInfo = analyticsTracker.getDeviceInfo(activity);
                                CursusAccountRequests req = new CursusAccountRequests();
                                req.updateTrackEmail(activity, response.getString("email"),
                                        deviceInfo.getString("deviceUniqueKey"),
                                        deviceInfo.getString("customerID"),
                                        new Callback<Result<JSONObject>>() {
                                            @Override
                                            public void accept(Result<JSONObject> result) {
                                            }
                                        });
                            } catch (Exception e) {
                            }

                            // The cart step, and so the thank-you alert, only follows when the
                            // save above left the session signed in.
                            if(UserSession.isSignedIn(getAppContext())) {
                                applyCartPromotion(response.getString("email"));
                            }
                        }
                    } else {
                        showAlert(result.exception.getMessage());
                    }
                } catch (Exception ex) {
                    showAlert(ex.getMessage());
                }
            }
        });
    }

    /**
     * Passes false for checkMessagePrefs, so a returning account's preferences come from the
     * checkboxes.
     */
    private void registerAccount(String email, String firstName, String lastName, String fbToken, String phone, String phoneCountry, String promotionAppDisplayID, boolean smsChecked, boolean pushChecked) {
        registerWithPromotion(email, firstName, lastName, fbToken, phone, phoneCountry, promotionAppDisplayID, smsChecked, pushChecked, false);
    }

    /**
     * Links or signs in with the Facebook id through authenticateFacebook. On success it saves the
     * session from the form values plus the returned tokens. It sets hasLoggedInKey to "true", so
     * onResume sees a login, and asks for the home screen to refresh. An error result, a long
     * "exception" or a missing key logs out of Facebook and shows an alert.
     */
    private void registerWithPromotion(final String email, final String firstName, final String lastName, final String fbToken, final String phone, final String phoneCountry, final String promotionAppDisplayID, final boolean smsChecked, final boolean pushChecked, final boolean checkMessagePrefs) {
        CursusAccountRequests request = new CursusAccountRequests();

        request.authenticateFacebook(activity, email, firstName, lastName, fbToken, phone, promotionAppDisplayID, phoneCountry, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception == null) {
                    try {
                        JSONObject loginResponse = result.data;
                        if (loginResponse.getString("exception").length() > 1) {
                            logoutFacebook();
                            showAlert(loginResponse.getString("exception"));
                        } else {
                            String customerImage = loginResponse.getString("customerImage");
                            String pushToken = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);

                            // analytics: user registered
                            try {
                                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                analyticsTracker.logEvent(CursusRegister.this, "19", "");
                            } catch (Exception e) {
                            }

                            // Grab account creation
                            UserSession.saveUserWithTokens(getAppContext(), firstName, lastName, email, fbToken, customerImage, phone, phoneCountry, loginResponse.getString("friendShareCode"), pushChecked, smsChecked, loginResponse.getString("accessToken"), loginResponse.getString("tokenSecret"), loginResponse.optBoolean("isAirEmployee", false));
                            SharedPreferences defaultPrefs = GrabPrefs.getDefaultPreferences();
                            SharedPreferences.Editor editor = defaultPrefs.edit();
                            editor.putString(GrabPrefs.hasLoggedInKey, "true");
                            editor.putBoolean(GrabPrefs.refreshHomeActivityOnResumeKey, true);
                            editor.apply();

                            // link the tracked device to the account email
                            try {
                                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                JSONObject deviceInfo = analyticsTracker.getDeviceInfo(activity);
                                CursusAccountRequests req = new CursusAccountRequests();
                                req.updateTrackEmail(activity, email,
                                        deviceInfo.getString("deviceUniqueKey"),
                                        deviceInfo.getString("customerID"),
                                        new Callback<Result<JSONObject>>() {
                                            @Override
                                            public void accept(Result<JSONObject> result) {
                                            }
                                        });
                            } catch (Exception e) {
                            }

                            // getBoolean throws when initialLogin is absent, ending in the catch
                            // below. A first login, or a signup restored from a bundle, saves the
                            // checkbox preferences and applies any cart promotion. Otherwise the
                            // account's message list gets an entry for this device's push token,
                            // preferences are saved and the screen closes.
                            boolean onInitLogin = loginResponse.getBoolean("initialLogin");
                            if (onInitLogin || isFacebookSignup) {
                                updateMessagePreferences(smsChecked, pushChecked, pushToken, email);
                                if(UserSession.isSignedIn(getAppContext())) {
                                    applyCartPromotion(email);
                                }
                            } else {
                                JSONArray messageList = loginResponse.getJSONArray("messagePreference");
                                JSONObject pushPrefs = new JSONObject();
                                pushPrefs.put("messageType", "NOTIFICATION");
                                pushPrefs.put("messageDelivery", "Android:" + pushToken);
                                messageList.put(pushPrefs);

                                // With checkMessagePrefs, SMS and push come from the server list
                                // instead of the checkboxes. Push is on for any token longer than
                                // one character, or for a NOTIFICATION entry whose delivery, with
                                // any "android:" prefix removed, equals the token ignoring case;
                                // "Android:AbC" matches the token "abc". The loop stops once both
                                // are found.
                                if (checkMessagePrefs) {
                                    boolean hasPushAlready = false;
                                    boolean hasSMSAlready = false;
                                    hasPushAlready = pushToken != null && pushToken.length() > 1;

                                    for (int i = 0; i < messageList.length(); i++) {
                                        String messageType = messageList.getJSONObject(i).getString("messageType");
                                        if (messageType.equalsIgnoreCase("SMS")) {
                                            hasSMSAlready = true;
                                        } else if (messageType.equalsIgnoreCase("NOTIFICATION")) {
                                            String deviceToken = messageList.getJSONObject(i).getString("messageDelivery");
                                            if (deviceToken.toLowerCase().contains("android:")) {
                                                deviceToken = deviceToken.toLowerCase().replace("android:", "");
                                            }
                                            if (deviceToken.equalsIgnoreCase(pushToken)) {
                                                hasPushAlready = true;
                                            }
                                        }
                                        if (hasPushAlready && hasSMSAlready) {
                                            break;
                                        }
                                    }

                                    updateMessagePreferences(hasSMSAlready, hasPushAlready, pushToken, email);
                                } else {
                                    updateMessagePreferences(smsChecked, pushChecked, pushToken, email);
                                }
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        logoutFacebook();
                        e.getMessage();
                        showAlert("An error occured");
                    }
                } else {
                    logoutFacebook();
                    showAlert("An error occured");
                }
            }
        });
    }

    /**
     * Sends the saved profile to saveMessagePreference in the slots updateMessagePreferences uses
     * for email, SMS and push: the label, then isEnabled and isSelected as "true" or "false". A
     * null push token is sent as empty, and the response is ignored.
     */
    private void syncUserSession(BookingDetails userData, String pushToken) {
        CursusAccountRequests request = new CursusAccountRequests();
        request.saveMessagePreference(this, userData.getLabel(), userData.isEnabled() ? "true" : "false", userData.isSelected() ? "true" : "false",
                pushToken == null ? "" : pushToken, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
            }
        });
    }

    /**
     * Turns the two choices into "true" or "false" strings and sends them with the email and push
     * token, a null token becoming empty; the response is ignored.
     */
    private void updateMessagePreferences(boolean smsChecked, boolean pushChecked, String pushToken, String email) {
        CursusAccountRequests request = new CursusAccountRequests();
        request.saveMessagePreference(this, email, smsChecked ? "true" : "false", pushChecked ? "true" : "false",
                pushToken == null ? "" : pushToken, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
            }
        });
    }
}
