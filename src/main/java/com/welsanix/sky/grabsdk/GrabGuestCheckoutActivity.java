package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.CursusAccountRequests;
import app.store.StringUtils;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.commonclasses.MarketingOptInData;
import com.welsanix.sky.grabsdk.countryselector.CountrySelectorActivity;
import com.welsanix.sky.grabsdk.legal.CursusEULegalNoticeActivity;

import app.store.AirportUtils;
import app.store.AppResources;
import app.store.Callback;
import app.store.CardExpiryValidator;
import app.store.CartStorage;
import app.store.CompletionListener;
import app.store.ErrorCallback;
import app.store.OrderApi;
import app.store.OrderHistory;
import app.store.Promotion;
import app.store.PromotionDialog;
import app.store.Result;
import app.store.ResultCallback;
import app.store.SessionListener;
import app.store.ViewUtils;
import app.store.WebServiceRequest;
import d.e.a.b.country.Country;
import d.e.a.b.legal.LegalNoticeUtils;
import app.orderconfirmation.OrderConfirmationDialog;
import d.e.a.b.cursus.PartnerLoginRequests;
import app.security.UserSession;
import d.e.a.b.phone.PhoneNumberTextWatcher;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OrderConfirmationDialog back and place-order listener, so the dialog opened by
 * showOrderConfirmation reports straight back into onBack and onPlaceOrder.
 */
public class GrabGuestCheckoutActivity extends CursusActivityBase implements OrderConfirmationDialog.BackListener,
        OrderConfirmationDialog.PlaceOrderListener {

    /**
     * FIELDS
     */

    public static String privacyPolicyUrl = "https://host.example/airportinformation/privacypolicy/PrivacyPolicy.html";
    /**
     * Fallback licence page for setupEulaLinks, used only when the preferences hold no value under
     * eulaUrlKey.
     */
    public static String eulaUrl = "https://host.example/airportinformation/eula/MobileApplicationEndUserLicenseAgreement.html";

    /**
     * Request code for the country picker; onActivityResult uses it to route the picked code into
     * setCountry.
     */
    public final static int COUNTRY_SELECTOR_REQUEST_CODE = 1796;
    /**
     * Request code for the legal notice; onActivityResult uses it to accept the EULA and resume
     * submitGuestDetails without asking again.
     */
    public final static int EULA_REQUEST_CODE = 1797;

    public Context context;
    /**
     * Phone country for the form: its code drives the phone watcher, phone validation, legal
     * notice check and the saved mobile country, and its dial code and example number fill the
     * prefix label and hint. It is built from the locale in onCreate and rebuilt by setCountry.
     */
    public Country countryInfo;

    // UI
    public View contentContainer;
    public Button loginWithButton;
    public StyledTextView contactInfoLabel;
    public StyledTextView promoLabel;
    public ImageView countryFlagImage;
    public StyledTextView phonePrefixLabel;
    public EditText firstNameBox;
    public EditText lastNameBox;
    public EditText emailBox;
    public EditText phoneBox;

    public LinearLayout saveInfoArea;
    public CheckBox saveInfoCheckBox;
    public StyledTextView saveInfoText;

    public StyledTextView poweredByText;
    public ImageView poweredByImage;
    public EditText promoCodeBox;
    public StyledTextView eulaTextArea;
    public Button continueButton;
    public LinearLayout countrySelectView;
    /**
     * Weak handle to this activity, read by the country picker click, the EULA and privacy link
     * handlers and onCreate when starting intents or loading resources.
     */
    public WeakReference<GrabGuestCheckoutActivity> selfRef;
    /**
     * Loaded from CartStorage at the end of onCreate; every path that reads it runs later, from a
     * user action or a callback.
     */
    public GrabCart cart;
    /**
     * Tinted check and cross marks placed at the right end of the edit boxes by
     * updateValidationState; the cross is used only for the phone box.
     */
    public ScaleDrawable checkDrawable;
    public ScaleDrawable crossDrawable;

    /**
     * Partner login that arrived while another activity was current; onResume replays it and
     * loginPartner clears it, so it runs once.
     */
    public CursusPartnerLoginRequest pendingLoginRequest;

    /**
     * Held so setCountry can detach the current watcher before reformatting the number and attach
     * one bound to the new country.
     */
    public TextWatcher phoneWatcher = null;

    /**
     * Error panel shown by displayOrderError in place of mainScroll and the Continue button; the
     * retry handler swaps them back.
     */
    public LinearLayout errorLayout;

    public ScrollView mainScroll;

    public TextView errorText;

    public Button retryButton;
    public Button backToRestaurantsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during super.onCreate, in which
        // case none of the views are set up.
        if (isFinishing()) {
            return;
        }
        context = this;
        // Starts the phone country from the device locale; for a region like "US" the library
        // gives dial code 1, so the prefix label reads "+1".
        Locale locale = ViewUtils.getCurrentLocale(this);
        String countryCode = locale.getCountry();
        countryInfo = new Country();
        countryInfo.countryCode = countryCode;
        countryInfo.name = locale.getDisplayCountry();
        countryInfo.dialCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
        // When the library has no example number for the region the hint falls back to "Mobile: "
        // with nothing after it.
        if (PhoneNumberUtil.getInstance().getExampleNumber(countryInfo.countryCode) != null) {
            countryInfo.exampleNumber = PhoneNumberUtil.getInstance().format(PhoneNumberUtil.getInstance().getExampleNumber(countryInfo.countryCode),
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } else {
            countryInfo.exampleNumber = "";
        }

        selfRef = new WeakReference<GrabGuestCheckoutActivity>(this);

        setContentView(AppResources.Layout.activity_guest_checkout);

        // The toolbar field is assigned inside the call, so the later navigation icon and click
        // setup use the same view.
        setSupportActionBar(toolbar = findViewById(AppResources.Id.app_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(
                createTitleSpan("Guest Checkout"));

        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));

        toolbar.setNavigationIcon( getBackIcon());
        // The toolbar's up arrow just finishes the screen, without touching the cart or the form.
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GrabGuestCheckoutActivity.this.finish();
            }
        });

        // A ScaleDrawable draws nothing at level 0, so the level is set to 1 to make the mark
        // visible.
        checkDrawable = (ScaleDrawable) getResources().getDrawable(
                AppResources.DrawableIds.icon_check_scaled);
        checkDrawable.setLevel(1);
        // A style colour of 0 means none was configured, so the check falls back to the green
        // resource colour; mutate keeps the tint from changing other users of the same drawable
        // resource.
        if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
            checkDrawable.mutate().setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(),
                    PorterDuff.Mode.SRC_IN);
        } else {
            checkDrawable.mutate().setColorFilter(
                    getResources().getColor(AppResources.Color2.primaryColor_green), PorterDuff.Mode.SRC_IN);
        }

        // The cross always uses the red resource colour, with the same level and mutate handling
        // as the check mark.
        crossDrawable = (ScaleDrawable) getResources().getDrawable(
                AppResources.DrawableIds.icon_cross_scaled);
        crossDrawable.setLevel(1);
        crossDrawable.mutate().setColorFilter(getResources()
                .getColor(AppResources.Color2.primaryColor_red), PorterDuff.Mode.SRC_IN);

        Drawable check = selfRef.get().getResources().getDrawable(
                AppResources.DrawableIds.icon_checkout_check);
        if (StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0) {
            check.setColorFilter(StoreSdk.getGrabStyles().getMenuOptionSelectionColor(), PorterDuff.Mode.SRC_IN);
        }

        contentContainer = findViewById(AppResources.Id.activity_guest_checkout_content_container);

        promoLabel = findViewById(AppResources.Id.guest_checkout_promo_label);
        contactInfoLabel = findViewById(AppResources.Id.guest_checkout_contact_info_label);
        // A highlighted colour of 0 leaves the layout's own text colours on both section labels.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            promoLabel.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
            contactInfoLabel.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
        }

        // LOGIN WITH...
        if (StoreSdk.getSearchEnabled()){

            loginWithButton = findViewById(AppResources.Id.activity_guest_checkout_login_with_button);
            loginWithButton.setText(StoreSdk.getSearchTerm());
            // With a configured button colour the background gets normal and pressed states from
            // that colour and a darkened copy, light gray disabled states and 3dp rounded corners.
            if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
                int darkerColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
                loginWithButton.setBackground(ViewUtils.createStateListDrawable
                        (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                                StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darkerColor, darkerColor,
                                getResources().getColor(AppResources.Color2.grab_text_light_gray),
                                getResources().getColor(AppResources.Color2.grab_text_light_gray),
                                ViewUtils.dpToPxRounded(this,3.0F), 0));
            }
            loginWithButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The host app's order listener receives this activity and an ErrorCallback;
                    // when the host signs the user in it calls onPartnerLogin with the account
                    // fields and tokens.
                    ResultCallback orderListener = StoreSdk.getOrderListener();
                    if (orderListener != null) {

                        orderListener.onResult(GrabGuestCheckoutActivity.this, "",
                                new ErrorCallback() {
                                    @Override
                                    public void onPartnerLogin( String email, String firstName, String lastName,
                                                   String mobilePhone, String mobilePhoneCountry,
                                                   String cartToken, String userToken) {
                                        // The fields passed by the host are copied unchanged into
                                        // a partner login request.
                                        CursusPartnerLoginRequest request = new CursusPartnerLoginRequest();
                                        request.setFirstName(firstName);
                                        request.setLastName(lastName);
                                        request.setEmail(email);
                                        request.setMobilePhone(mobilePhone);
                                        request.setMobilePhoneCountry(mobilePhoneCountry);
                                        request.setCartToken(cartToken);
                                        request.setUserToken(userToken);

                                        // The login runs at once only if the SDK reports this
                                        // activity as current; otherwise it waits in
                                        // pendingLoginRequest for onResume.
                                        AppCompatActivity currentActivity = StoreSdk.getInstance().getActivity();
                                        if (currentActivity == GrabGuestCheckoutActivity.this){
                                            loginPartner(request);
                                        } else {
                                            pendingLoginRequest = request;
                                        } // if
                                    } // onPartnerLogin
                                });
                    }
                }
            });

        } else {
            findViewById(AppResources.Id.acitivity_guest_checkout_login_with_container).setVisibility(View.GONE);
        }

        // Each change in a name or email box reruns updateValidationState, so the icons and the
        // Continue button track the input.
        firstNameBox = findViewById(AppResources.Id.firstNameBox);
        firstNameBox.addTextChangedListener(nameEmailWatcher);
        lastNameBox = findViewById(AppResources.Id.lastNameBox);
        lastNameBox.addTextChangedListener(nameEmailWatcher);
        emailBox = findViewById(AppResources.Id.emailBox);
        emailBox.addTextChangedListener(nameEmailWatcher);
        phoneBox = findViewById(AppResources.Id.phoneBox);
        // Sets a numeric keyboard for the phone box while the watcher inserts formatting
        // characters into the text.
        phoneBox.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // The watcher is bound to the starting country code; setCountry replaces it when the
        // country changes.
        phoneWatcher = new PhoneNumberWatcher(countryInfo.countryCode);
        phoneBox.addTextChangedListener(phoneWatcher);

        // Country selector
        countrySelectView = findViewById(AppResources.Id.register_account_country_select_view);
        countrySelectView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current code so the picker knows which country is selected; the
                // answer comes back through COUNTRY_SELECTOR_REQUEST_CODE.
                Intent intent = new Intent(selfRef.get(), CountrySelectorActivity.class);
                intent.putExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY",
                        countryInfo.countryCode);
                startActivityForResult(intent, COUNTRY_SELECTOR_REQUEST_CODE);
            }
        });

        phoneBox.setHint("Mobile: " + countryInfo.exampleNumber);
        phonePrefixLabel = findViewById(AppResources.Id.register_account_phone_prefix);
        phonePrefixLabel.setText("+" + countryInfo.dialCode);
        countryFlagImage = findViewById(AppResources.Id.register_account_country_select_img);
        countryFlagImage.setImageDrawable(countryInfo.getFlagDrawable(this));

        // "Save Info"
        saveInfoArea = findViewById(AppResources.Id.lltSaveInfoArea);

        // Custom check drawables from the style are applied only when the style provides them.
        saveInfoCheckBox = findViewById(AppResources.Id.chkSaveInfo);
        StateListDrawable stateList = StoreSdk.getGrabStyles().getCheckBoxCheckStateDrawables(this);
        if (stateList != null){
            saveInfoCheckBox.setButtonDrawable(stateList);
        } // if
        // Hides the keyboard and copies the new checked state into the selected state, keeping the
        // two in step.
        saveInfoCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard(saveInfoCheckBox);
                if (!saveInfoCheckBox.isChecked()){
                    saveInfoCheckBox.setChecked(false);
                    saveInfoCheckBox.setSelected(false);
                } else {
                    saveInfoCheckBox.setChecked(true);
                    saveInfoCheckBox.setSelected(true);
                }
            }
        });

        saveInfoText = findViewById(AppResources.Id.txtSaveInfo);
        // Tapping the label toggles the box and keeps the selected state in step with the checked
        // state.
        saveInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveInfoCheckBox.isChecked()){
                    saveInfoCheckBox.setChecked(false);
                    saveInfoCheckBox.setSelected(false);
                } else {
                    saveInfoCheckBox.setChecked(true);
                    saveInfoCheckBox.setSelected(true);
                } // if
            } // onClick
        });

        poweredByText = findViewById(AppResources.Id.txtPoweredBy);
        poweredByImage = findViewById(AppResources.Id.imgPoweredBy);

        promoCodeBox = findViewById(AppResources.Id.txtPromoCode);
        eulaTextArea = findViewById(AppResources.Id.EULABlackArea);

        continueButton = findViewById(AppResources.Id.continueButton);
        // Continue begins the submit chain; the button is enabled only while updateValidationState
        // finds all four fields valid.
        continueButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPromoCode();
            } // onClick
        });

        mainScroll = findViewById(AppResources.Id.guest_checkout_main_scroll);
        errorLayout = findViewById(AppResources.Id.guest_checkout_llPlaceOrderErrorLayout);
        errorText = findViewById(AppResources.Id.guest_checkout_tvPlaceOrderError);
        retryButton = findViewById(AppResources.Id.guest_checkout_btnRetryPlacingOrder);
        backToRestaurantsButton = findViewById(AppResources.Id.guest_checkout_btnGoBackToRestaurants);
        // Leaves the error panel for the main menu with no arguments.
        backToRestaurantsButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMainMenu(null);
            }
        });

        // The Continue, retry and back buttons share the same styled background when a button
        // colour is configured, each getting its own drawable instance.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int darkerColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            continueButton.setBackground(ViewUtils.createStateListDrawable
                    (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                            StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darkerColor, darkerColor,
                            getResources().getColor(AppResources.Color2.grab_text_light_gray),
                            getResources().getColor(AppResources.Color2.grab_text_light_gray),
                            ViewUtils.dpToPxRounded(this,3.0F), 0));

            retryButton.setBackground(ViewUtils.createStateListDrawable
                    (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                            StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darkerColor, darkerColor,
                            getResources().getColor(AppResources.Color2.grab_text_light_gray),
                            getResources().getColor(AppResources.Color2.grab_text_light_gray),
                            ViewUtils.dpToPxRounded(this,3.0F), 0));

            backToRestaurantsButton.setBackground(ViewUtils.createStateListDrawable
                    (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                            StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darkerColor, darkerColor,
                            getResources().getColor(AppResources.Color2.grab_text_light_gray),
                            getResources().getColor(AppResources.Color2.grab_text_light_gray),
                            ViewUtils.dpToPxRounded(this,3.0F), 0));
        }

        // setupEulaLinks also sets the visibility of the save-info area, so it runs before the
        // saved details are restored.
        setupEulaLinks();
        // Restoring details calls setText, which triggers the watchers; the explicit
        // updateValidationState afterwards also covers a form with nothing restored.
        restoreSavedGuestDetails();

        updateValidationState();

        // Loaded last; the checks and restore steps above do not read the cart.
        cart = CartStorage.loadCart();
        try {
            // Analytics failures are swallowed so the screen still opens.
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.logEvent(this, "40",
                    "");
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays a partner login that onPartnerLogin stored while another activity was in front.
        if (pendingLoginRequest != null){
            loginPartner(pendingLoginRequest);
        } // if
    } // onResume

    /**
     * Rebuilds countryInfo for a picked or restored country code and reformats the phone number
     * already in the box for that country.
     */
    private void setCountry(String countryCode) {
        Locale locale = ViewUtils.getCurrentLocale(this);
        countryInfo = new Country();
        countryInfo.countryCode = countryCode;
        // The name comes from the device locale, not from the new country code.
        countryInfo.name = locale.getDisplayCountry();
        countryInfo.dialCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
        if (PhoneNumberUtil.getInstance().getExampleNumber(countryInfo.countryCode) != null) {
            countryInfo.exampleNumber = PhoneNumberUtil.getInstance().format(PhoneNumberUtil.getInstance().getExampleNumber(countryInfo.countryCode),
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } else {
            countryInfo.exampleNumber = "";
        } // if
        phonePrefixLabel.setText("+" + countryInfo.dialCode);
        phoneBox.setHint("Mobile: " + countryInfo.exampleNumber);

        // The watcher is removed first so that setText below is not reformatted again by the
        // watcher bound to the old country; a new watcher is attached afterwards.
        phoneBox.removeTextChangedListener(phoneWatcher);

        try {
            // Strips the number to digits and parses it for the new region; for "US" the digits
            // 2015550123 come back in national format as "(201) 555-0123". If parsing throws, for
            // example on an empty box, the text is left unchanged.
            String normalizedPhone = PhoneNumberUtil.normalizeDigitsOnly(phoneBox.getText().toString());
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(normalizedPhone, countryCode);

            String formattedPhone = PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            phoneBox.setText(formattedPhone);
            // Puts the cursor at the end of the reformatted text.
            phoneBox.setSelection(phoneBox.getText().length());
        } catch (Exception ex) {
            ex.printStackTrace();
        } // try

        phoneWatcher = new PhoneNumberWatcher(countryInfo.countryCode);
        phoneBox.addTextChangedListener(phoneWatcher);

        // Revalidates because phone validity depends on the country code just changed.
        updateValidationState();
        countryFlagImage.setImageDrawable(countryInfo.getFlagDrawable(this));
    } // setCountry

    /**
     * Refills the form from the details stored by submitGuestDetails when save-info was checked;
     * missing keys read as empty strings and leave their boxes as they are.
     */
    private void restoreSavedGuestDetails() {

        // Restore the saved guest details
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        String firstName = prefs.getString(GrabPrefs.cachedGrabUserFirstNameKey, "");
        String lastName = prefs.getString(GrabPrefs.cachedGrabUserLastNameKey, "");
        String email = prefs.getString(GrabPrefs.cachedGrabUserEmailKey, "");
        String phone = prefs.getString(GrabPrefs.cachedGrabUserPhoneKey, "");
        String phoneCountry = prefs.getString(GrabPrefs.cachedGrabUserPhoneCountryKey, "");

        if (!StringUtils.isNullOrEmpty(firstName)) {
            firstNameBox.setText(firstName);
            // The save box is ticked only when a first name was stored.
            saveInfoCheckBox.setChecked(true);
            saveInfoCheckBox.setSelected(true);
        }

        if (!StringUtils.isNullOrEmpty(lastName)) {
            lastNameBox.setText(lastName);
        }

        if (!StringUtils.isNullOrEmpty(email)) {
            emailBox.setText(email);
        }

        if (!StringUtils.isNullOrEmpty(phone)) {
            phoneBox.setText(phone);
        }

        // The country is restored last so setCountry reformats the restored phone number for its
        // own region.
        if (!StringUtils.isNullOrEmpty(phoneCountry)) {
            setCountry(phoneCountry);
        }
    }

    /**
     * LISTENERS
     */

    public TextWatcher nameEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Called after every edit of a name or email box.
        @Override
        public void afterTextChanged(Editable editable) {
            updateValidationState();
        }
    };

    /**
     * CUSTOM CLASSES
     */

    public class PhoneNumberWatcher extends PhoneNumberTextWatcher {

        /**
         * Phone formatting watcher tied to one country code; the formatting itself is done by the
         * parent class.
         */
        public PhoneNumberWatcher(String countryCode) {
            super(countryCode);
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            updateValidationState();
        }

    }

    /**
     * First step of the Continue flow: saves marketing opt-in data, then either clears the
     * promotion or validates the entered code before calling submitGuestDetails(true).
     */
    private void applyPromoCode() {
        sendMarketingOptIn();
        String promoCode = promoCodeBox.getText().toString().trim();

        // The callbacks below reach the activity through this weak handle.
        WeakReference<GrabGuestCheckoutActivity> weakSelf = new WeakReference<GrabGuestCheckoutActivity>(GrabGuestCheckoutActivity.this);

        // Skip validation for empty or ignored codes
        if ((StringUtils.isNullOrEmpty(promoCode)) || (AirportUtils.containsUnsafeChars(promoCode))) {
            // An empty code, or one flagged by containsUnsafeChars, is not sent to the server; the
            // cart's promotion is cleared and submission continues.
            cart.setPromotion(null);
            submitGuestDetails(true);
        } else {
            // Validates the code against the cart's email and store waypoint; a missing
            // "exception" or "promotions" field throws and is reported through the outer catch.
            new CursusAccountRequests().validatePromotion(this,
                    cart.getUserEmail(), promoCode, cart.getStoreWaypointID(), false, true, new
                            Callback<Result<JSONObject>>() {
                                @Override
                                public void accept(Result<JSONObject> t) {
                                    try {
                                        if (t.exception == null) {
                                            JSONObject response = t.data;

                                            // An exception field longer than one character is
                                            // treated as a server error, shown as an alert, and
                                            // the guest stays on the form.
                                            if (response.getString("exception") != null
                                                    && response.getString("exception").length() > 1) {
                                                showAlert(response.getString("exception"));
                                            } else {
                                                Promotion newPromo = null;
                                                try {
                                                    // Only the first promotion in the array is used; a
                                                    // missing array or a parse failure leaves newPromo
                                                    // null and leads to the "Failed to validate" alert.
                                                    JSONArray promotions = t.data.getJSONArray("promotions");
                                                    if (promotions != null && promotions.length() > 0){
                                                        newPromo = Promotion.fromJson(promotions.getJSONObject(0));
                                                    } // if
                                                }catch (Exception ex){
                                                    // Catch and do nothing.
                                                } // try

                                                if (newPromo != null){
                                                    // The previous promotion is kept so it can be put
                                                    // back if the tax-fee call fails.
                                                    final Promotion preservedPromo = cart.getPromotion();
                                                    cart.setPromotion(newPromo);
                                                    // Recomputes taxes and fees for the cart with the
                                                    // new promotion before the guest goes on.
                                                    new OrderApi().getCartTaxFee(weakSelf.get(),
                                                            cart,
                                                            new Callback<Result<JSONObject>>() {
                                                                @Override
                                                                public void accept(final Result<JSONObject> f) {
                                                                    if (f.exception == null) {
                                                                        // Stores the upsale item ID from the fee response
                                                                        // (empty if absent) and persists the cart with the
                                                                        // new promotion.
                                                                        cart.setUpsaleInventoryItemID(f.data.optString("upsaleInventoryItemID"));
                                                                        CartStorage.saveCart(cart);

                                                                        PromotionDialog promoDialog = new PromotionDialog(weakSelf.get(),"", (FragmentActivity)weakSelf.get(), cart.getStoreWaypointID(), false, false);
                                                                        // When the promotion dialog is shown, submission
                                                                        // waits until it is dismissed; if it is not shown,
                                                                        // submission continues at once.
                                                                        if (!promoDialog.showPromotionDialogWithListener(weakSelf.get(), cart.getPromotion(), new DialogInterface.OnDismissListener() {
                                                                            @Override
                                                                            public void onDismiss(DialogInterface dialogInterface) {
                                                                                submitGuestDetails(true);
                                                                            } // onDismiss
                                                                        })) {
                                                                            // promo not shown, go ahead and verify
                                                                            submitGuestDetails(true);
                                                                        } // if
                                                                    } else {
                                                                        // The guest stays on the form; the earlier promotion
                                                                        // is restored only when there was one.
                                                                        showAlert("Adding promotion failed");
                                                                        if (preservedPromo != null){
                                                                            cart.setPromotion(preservedPromo);
                                                                        } // if
                                                                    } // if
                                                                } // accept
                                                            } // new Callback
                                                    ); // new OrderApi().getCartTaxFee
                                                } else {
                                                    showAlert ("Failed to validate promotion code.");
                                                } // if
                                            } // if
                                        } else {
                                            showAlert(t.exception.getMessage());
                                        } // if
                                    } catch (Exception ex) {
                                        showAlert(ex.getMessage());
                                    } // try
                                } // accept
                            }); // new Callback
        } // if
    } // applyPromoCode

    /**
     * Starts the legal notice screen when LegalNoticeUtils says the phone country and number call
     * for it and returns true so the caller stops; the result comes back through onActivityResult.
     */
    private boolean showLegalNotice() {
        String phoneCountryCode = countryInfo.countryCode;
        String phoneNumber = phoneBox.getText().toString();

        if (LegalNoticeUtils.shouldShowLegalNotice(phoneCountryCode, phoneNumber, this)) {
            Intent intent = new Intent(this, CursusEULegalNoticeActivity.class);
            // Tells the notice screen whether to show the receive-information option and the
            // location permission prompt.
            intent.putExtra(CursusEULegalNoticeActivity.SHOW_RECEIVE_INFORMATION_NAME, LegalNoticeUtils.isLegalNoticeEnabled());
            intent.putExtra(CursusEULegalNoticeActivity.SHOW_LOCATION_PERMISSION_NAME, LegalNoticeUtils.isConsentPromptEnabled());
            startActivityForResult(intent, EULA_REQUEST_CODE);
            return true;
        } // if
        return false;
    } // showLegalNotice

    /**
     * Places the order without card data. In this class it is reached from the confirmation
     * dialog, which submitGuestDetails opens only for a zero-total cart, and from the error
     * panel's retry button.
     */
    private void placeOrder() {
        // Log the guest checkout and the environment
        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.logEvent(this, "43",
                    "guest:" + cart.getUserEmail());
            analyticsTracker.logEvent(this, "43",
                    "kobp:" + WebServiceRequest.getEnvironmentName());
        } catch (Exception ex) {

        }

        // Build new order request
        String expMonth = "";
        String expYear = "";
        String authToken =  "";
        String cardType = "";
        String authNumber = "";

        // Builds the order request with an empty value for every card field.
        JSONObject orderRequest = cart.buildOrderRequestWithCreditCard(expMonth, expYear, authToken, cardType, authNumber);

        // Sends the guest order; the callback either shows the error panel or clears the cart and
        // opens the home screen.
        new OrderApi().saveGuestCheckoutOrder(this, orderRequest, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> t) {
                if (t.exception == null) {
                    String jsonerror = null;

                    try {
                        jsonerror = t.data.getString("exception");
                        // The strings "null" (any case) and "" in the exception field count as
                        // success; any other text is logged as a failure and shown on the error
                        // panel.
                        if (!(jsonerror == null || jsonerror.compareToIgnoreCase("null") == 0 || jsonerror.compareToIgnoreCase("") == 0)){
                            try {
                                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                String resultMessage = "failure:";
                                if (!StringUtils.isNullOrEmpty(jsonerror)){
                                    resultMessage = resultMessage + jsonerror;
                                } else {
                                    resultMessage = resultMessage + "unknown error";
                                }
                                analyticsTracker.logEvent(GrabGuestCheckoutActivity.this, "67",
                                        resultMessage);
                                analyticsTracker.logEvent(GrabGuestCheckoutActivity.this, "67",
                                        "kobp:" + WebServiceRequest.getEnvironmentName());
                            } catch (Exception ex) {

                            }
                            // displayOrderError picks the retry behaviour from the message; the
                            // text is set here afterwards because displayOrderError only fills the
                            // text for an empty message.
                            displayOrderError(jsonerror);
                            if (!StringUtils.isNullOrEmpty(jsonerror)) {
                                errorText.setText(jsonerror);
                            }
                            return;
                        } else {
                            try {
                                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                                analyticsTracker.logEvent(GrabGuestCheckoutActivity.this, "67",
                                        "success orderID:" + t.data.getString("orderID"));
                                analyticsTracker.logEvent(GrabGuestCheckoutActivity.this, "67",
                                        "kobp:" + WebServiceRequest.getEnvironmentName());
                            } catch (Exception ex) {

                            }
                        }
                    } catch (JSONException e) {
                        // A response with no exception field (or an unreadable one) shows the
                        // generic error with the store name.
                        displayOrderError("");
                        return;
                    }

                    // Success: the cart is cleared first, then the client listener gets a
                    // normalized copy, the raw order goes into the history and the home screen is
                    // started.
                    try {
                        // Order placed, so clear cart
                        CartStorage.clearCart();

                        // Notify the client app of the placed order, if a listener is set
                        if (StoreSdk.getAirportListener() != null) {
                            // Normalize order data
                            JSONObject normalizedOrder = OrderHistory.normalizeOrder(t.data);

                            // Pass it to the client
                            StoreSdk.getAirportListener().onResult(normalizedOrder);
                        } // if

                        // Save order in history
                        OrderHistory.addOrder(t.data);

                        Bundle payload = new Bundle();

                        // The home screen reads this flag to finish this activity once it
                        // launches.
                        if (StoreSdk.getTrackingEnabled()) {
                            // Since we are working with tracking, this activity
                            // must die upon launching a new one.
                            payload.putBoolean("FINISH_AFTER_LAUNCH",
                                    true);
                        } // if

                        // A non-empty order ID is stored so the next screen can show a snackbar
                        // for that order.
                        final String orderId = t.data.optString("orderID");
                        if (!StringUtils.isNullOrEmpty(orderId)){

                            SharedPreferences prefs = GrabPrefs.getPreferences(GrabGuestCheckoutActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();

                            GrabPrefs.putString(editor, GrabPrefs.openSnackbarForOrderIdKey, orderId);
                            editor.apply();
                        } // if

                        startHomeActivity(null, payload);
                    } catch (JSONException ex) {
                        displayOrderError("");
                    } // try
                } else {
                    displayOrderError("");
                } // if
            } // accept
        }); // new Callback
    } // placeOrder

    /**
     * Saves the entered first name, last name and email as marketing opt-in data.
     */
    private void sendMarketingOptIn() {
        // Stores the trimmed names and email for marketing opt-in on every Continue, whatever the
        // save-info box says; any exception is swallowed so submission continues.
        try {
            MarketingOptInData marketingOptIn = new MarketingOptInData(getApplicationContext());

            final String firstName = firstNameBox.getText().toString().trim();
            final String lastName = lastNameBox.getText().toString().trim();
            final String email = emailBox.getText().toString().trim();

            marketingOptIn.saveOptInData(firstName, lastName, email);
        } catch (Exception ex) {
            return;
        } // try
    } // sendMarketingOptIn

    /**
     * The agreement links: read from the preferences and tied to the correct pages via a URLSpan.
     */
    private void setupEulaLinks() {
        // Builds the agreement text with two tappable ranges, one opening the EULA and one the
        // privacy policy, each in the in-app web screen with the URL from preferences or the
        // static default.
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        final String privacyPolicy = GrabPrefs.getString(prefs, GrabPrefs.privacyPolicyUrlKey,
                privacyPolicyUrl);
        final String audUrl = GrabPrefs.getString(prefs, GrabPrefs.eulaUrlKey, eulaUrl);

        // Read the partner name to decide if the 'Save info for future orders' should
        // be shown (= hidden if partner is 'grab')
        final String partnerName = GrabPrefs.getString(prefs, GrabPrefs.grabPartnerNameKey, "grab");

        final String audInstructionText = getString(AppResources.StringIds.guest_checkout_EULA);
        SpannableStringBuilder ss = new SpannableStringBuilder(audInstructionText);

        // EULA link
        ss.setSpan(new URLSpan("") {
            // The span covers characters 40 to 58 of the guest_checkout_EULA string; the offsets
            // are fixed, so changing that string text moves the link onto other words.
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logEvent(GrabGuestCheckoutActivity.this, "28",
                            "");
                } catch (Exception ex) {

                }
                Intent squarePublicEulaCommand = new Intent(selfRef.get(),
                        CursusEndUserLiscenceAgreement.class);
                squarePublicEulaCommand.putExtra("webURL", audUrl);
                selfRef.get().startActivity(squarePublicEulaCommand);
            }
        }, 40, 58, 18);

        // Privacy link
        ss.setSpan(new URLSpan("") {
            // The privacy span covers characters 76 to 90 of the same string, with the same fixed
            // offsets.
            @Override
            public void onClick(View view) {
                // Open as new intent
                try {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logEvent(GrabGuestCheckoutActivity.this, "29",
                            "");
                } catch (Exception ex) {

                }
                Intent squarePrivacyCommand = new Intent(selfRef.get(), CursusEndUserLiscenceAgreement.class);
                squarePrivacyCommand.putExtra("webURL", privacyPolicy);
                selfRef.get().startActivity(squarePrivacyCommand);
            }
        }, 76, 90, 18);

        eulaTextArea.setText(ss, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the spans would not respond to taps.
        eulaTextArea.setMovementMethod(LinkMovementMethod.getInstance());

        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            eulaTextArea.setLinkTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
        } // if

        // The partner name is compared ignoring case, so "Grab" also hides the save-info area.
        if (partnerName.equalsIgnoreCase("grab")){
            saveInfoArea.setVisibility(View.GONE);
        } else {
            saveInfoArea.setVisibility(View.VISIBLE);
        } // if
    } // setupEulaLinks

    /**
     * Opens the confirmation dialog for a zero-total order; its place-order callback leads to
     * placeOrder.
     */
    private void showOrderConfirmation() {
        boolean multiLocationSync = false;

        try {
            // Reads the contents of the "cursus" file as JSON and asks hasDuplicateStore whether
            // the cart's store and waypoint match a duplicate store; a JSON error leaves the flag
            // false.
            JSONObject deepLinkData = new JSONObject(AirportUtils.readFileContents(this,
                    "cursus"));
            multiLocationSync = AirportUtils.hasDuplicateStore(deepLinkData,
                    cart.getStoreID(), cart.getStoreWaypointID());
        } catch (JSONException ex) {
            multiLocationSync = false;
        } // try

        // Show it
        String eta = cart.isDeliverySelected() ? cart.getDeliveryHandlingTime() : cart.getStorePrepTime();

        OrderConfirmationDialog dialog = OrderConfirmationDialog.newInstance(cart.getStoreName(),
                cart.getStoreNearGate(), eta, cart.getOrderCost().getCostBreakdown(),
                multiLocationSync, String.format(getString(AppResources.StringIds.PlaceOrderDeliveryLocationFormat),
                        cart.getDeliveryLocationForOrder()), cart.isDeliverySelected());
        // Both dialog callbacks come back to this activity.
        dialog.setBackListener(this);
        dialog.setPlaceOrderListener(this);
        dialog.show(getSupportFragmentManager(), "order_confirmation");
    }

    /**
     * Going back from the confirmation dialog leaves the form as it is.
     */
    @Override
    public void onBack() {
        // Nothing to do here
    }

    /**
     * The confirmation dialog's place-order action sends the order.
     */
    @Override
    public void onPlaceOrder() {
        placeOrder();
    }

    /**
     * Swaps the form for the error panel and sets the retry button according to the message. For
     * an empty or null message the text becomes the order_cannot_be_processed string with the
     * store name; other messages are written by the caller.
     */
    private void displayOrderError(String error) {

        if (StringUtils.isNullOrEmpty(error)){
            String baseErrorText = this.getResources().getString(
                    AppResources.StringIds.order_cannot_be_processed);
            errorText.setText(String.format(baseErrorText, cart.getStoreName()));
        } // if

        String normalizedError = (error == null?"":error);
        // Only the text "credit card failure", in any case, gets a retry that returns to the form;
        // any other message gets a retry that hides the panel and calls placeOrder again.
        if ("credit card failure".equalsIgnoreCase(normalizedError)){

            retryButton.setText(AppResources.StringIds.guest_credit_card_info_reenter);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);
                } // onClick
            });

        } else {

            retryButton.setText(AppResources.StringIds.common_no_connection_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);
                    placeOrder();
                } // onClick
            });

        } // if

        // Shows the panel and hides both the scrolling form and the Continue button.
        errorLayout.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
    } // displayOrderError

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Legal notice result: clears the once token, sends the EULA acceptance with the
        // advertising ID and receive-information choices, and resumes submission with verifyTerms
        // false so the notice is not shown again.
        if (requestCode == EULA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                LegalNoticeUtils.clearOnceToken();
                boolean isEuResident = data.getBooleanExtra(
                        CursusEULegalNoticeActivity.IS_EU_RESIDENT_NAME, false);
                boolean useAdvertId = data.getBooleanExtra(
                        CursusEULegalNoticeActivity.GAVE_PERMISSION_NAME, false);
                boolean receiveInfo = data.getBooleanExtra(
                        CursusEULegalNoticeActivity.RECEIVE_INFORMATION_NAME, false);
                // The acceptance call has no callback, so its result does not hold up submission.
                new CursusAccountRequests().acceptEula(this, cart.getUserEmail(),
                        useAdvertId, receiveInfo, null);
                submitGuestDetails(false);
            } // if
        } else if (requestCode == COUNTRY_SELECTOR_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // A picked country arrives as a code and is applied through setCountry; cancelled
                // or empty results are ignored.
                setCountry(data.getStringExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY"));
            } // if
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        } // if
    } // onActivityResult

    /**
     * Recomputes each field's check from the validators, sets the right-hand icons and enables
     * Continue only when all four checks pass.
     */
    private void updateValidationState() {
        boolean firstValid = CardExpiryValidator.isFirstNameValid(firstNameBox);
        boolean lastValid = CardExpiryValidator.isLastNameValid(lastNameBox);
        boolean emailValid = CardExpiryValidator.isEmailValid(emailBox);
        boolean phoneValid = CardExpiryValidator.isPhoneValid(phoneBox.getText().toString(),
                countryInfo.countryCode);

        // Name and email boxes get the check mark when valid and no icon when invalid;
        // setEditTextErrorIcon sets the check mark.
        if (firstValid) {
            setEditTextErrorIcon(firstNameBox);
        } else {
            clearEditTextIcon(firstNameBox);
        } // if

        if (lastValid) {
            setEditTextErrorIcon(lastNameBox);
        } else {
            clearEditTextIcon(lastNameBox);
        } // if

        if (emailValid) {
            setEditTextErrorIcon(emailBox);
        } else {
            clearEditTextIcon(emailBox);
        } // if

        // The phone box gets the check when non-empty and valid, no icon when empty, and the red
        // cross when non-empty and invalid.
        if ((phoneBox.getText().length() > 0) && (phoneValid)) {
            phoneBox.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    checkDrawable, null);
            phoneBox.setCompoundDrawablePadding(0);
        } else if (phoneBox.getText().length() == 0) {
            // Don't show any error for phone box, just remove drawable
            phoneBox.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }  else {
            phoneBox.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    crossDrawable, null);
            phoneBox.setCompoundDrawablePadding(0);
        } // if

        // An empty phone box shows no cross, but Continue still depends on the validator's result
        // for it.
        boolean canGoNext = firstValid && lastValid && emailValid && phoneValid;

        continueButton.setEnabled(canGoNext);
    } // updateValidationState

    /**
     * Removes all compound drawables from the box.
     */
    private void clearEditTextIcon(EditText editText) {
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    } // clearEditTextIcon

    /**
     * Puts the tinted check mark at the right end of the box with no padding.
     */
    private void setEditTextErrorIcon(EditText editText) {
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        editText.setCompoundDrawablePadding(0);
    } // setEditTextErrorIcon

    /**
     * Copies the form into the cart's guest details and the cart email, persists the cart, then
     * shows the legal notice if required, saves the form when save-info is ticked, and goes to
     * confirmation or billing.
     */
    private void submitGuestDetails(boolean verifyTerms){
        // Update the guest details with what the user entered, then move
        // on to the billing screen
        cart.getGuestUserDetails().setFirstName(firstNameBox.getText().toString());
        cart.getGuestUserDetails().setLastName(lastNameBox.getText().toString());
        // Text notifications are turned on for every guest order, with no control on this form.
        cart.getGuestUserDetails().setEnableTextNotifications(true);
        cart.getGuestUserDetails().setMobileNumber(phoneBox.getText().toString());
        cart.getGuestUserDetails().setMobileCountry(countryInfo.countryCode);
        cart.setUserEmail(emailBox.getText().toString());

        CartStorage.saveCart(cart);

        // Show the legal notice first, if needed
        if ( (verifyTerms) && (showLegalNotice())) {
            return;
        } // if

        // When ticked, the form values are stored for restoreSavedGuestDetails on the next visit.
        if (saveInfoCheckBox.isChecked()){
            // Save data to prefs, so it's retrieved the next time
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(GrabPrefs.cachedGrabUserFirstNameKey, firstNameBox.getText().toString());
            editor.putString(GrabPrefs.cachedGrabUserLastNameKey, lastNameBox.getText().toString());
            editor.putString(GrabPrefs.cachedGrabUserEmailKey, emailBox.getText().toString());
            editor.putString(GrabPrefs.cachedGrabUserPhoneKey, phoneBox.getText().toString());
            editor.putString(GrabPrefs.cachedGrabUserPhoneCountryKey, countryInfo.countryCode);

            editor.apply();
        } // if

        // Do we even need a credit card?
        if (cart != null && cart.getOrderCost().getOrderTotal() == 0) {
            showOrderConfirmation();
        } else {
            Intent intent = new Intent(GrabGuestCheckoutActivity.this, GrabGuestBillingActivity.class);
            startActivity(intent);
        } // if
    } // submitGuestDetails

    /**
     * Receives the host's answer to verifyUser for a partner login and holds the account data
     * needed to finish it.
     */
    public class LoginResultCallback implements CompletionListener {

        final private String email;
        final private JSONObject accountInfo;
        final private boolean hasToken;
        final private boolean smsOptIn;
        final private GrabGuestCheckoutActivity activity;

        public LoginResultCallback(GrabGuestCheckoutActivity activity, String email, JSONObject accountInfo, boolean hasToken, boolean smsOptIn) {
            this.activity = activity;
            this.email = email;
            this.accountInfo = accountInfo;
            this.hasToken = hasToken;
            this.smsOptIn = smsOptIn;
        } // ctor

        @Override
        public void onComplete(boolean result, Exception exception) {
            // Success needs both a true result and no exception; then the partner customer is
            // confirmed and the activity completes the login.
            if ((result) && (exception == null)) {
                new PartnerLoginRequests().confirmPartnerCustomer(activity,
                        email, null);
                activity.completeLogin(accountInfo, hasToken, smsOptIn);
            } else {
                // On failure a Yes/No dialog asks whether to retry the verification.
                View postAlertView = LayoutInflater.from(activity).inflate(
                        AppResources.Layout.post_webservice_alert_prompt, null);

                TextView yesButton = (StyledTextView) postAlertView.findViewById(AppResources.Id.okayConfirmation);
                TextView noButton = (StyledTextView) postAlertView.findViewById(AppResources.Id.cancelConfirmation);
                TextView textHttpHeader = (StyledTextView) postAlertView.findViewById(AppResources.Id.alertHeader);
                TextView textAlert = (StyledTextView) postAlertView.findViewById(AppResources.Id.alertText);

                yesButton.setText("Yes");
                noButton.setText("No");
                noButton.setVisibility(View.VISIBLE);
                textHttpHeader.setText("");
                textAlert.setText("We were unable to complete your login.  Would you like us to retry?");

                // A highlighted colour of 0 leaves the dialog buttons in their layout colour.
                if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                    yesButton.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                    noButton.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
                } // if

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(postAlertView);
                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                yesButton.setOnClickListener(new RetryLoginClickListener(this, dialog));
                noButton.setOnClickListener(new DismissClickListener(this, dialog));
                dialog.show();
            } // if
        } // onComplete

        /**
         * Closes the dialog and runs the same verification again with the saved account data and
         * flags.
         */
        public class RetryLoginClickListener implements View.OnClickListener {

            private final AlertDialog dialog;
            private final LoginResultCallback callback;

            public RetryLoginClickListener(LoginResultCallback callback, AlertDialog dialog){
                this.callback = callback;
                this.dialog = dialog;
            } // ctor

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.activity.verifyAccountEmail(callback.accountInfo, callback.hasToken, callback.smsOptIn);
            } // onClick
        } // RetryLoginClickListener

        /**
         * Closes the dialog only; the guest stays on the checkout form.
         */
        public class DismissClickListener implements View.OnClickListener {
            private final AlertDialog dialog;
            private final LoginResultCallback callback;

            public DismissClickListener(LoginResultCallback callback, AlertDialog dialog){
                this.callback = callback;
                this.dialog = dialog;
            } // ctor

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            } // onClick

        } // DismissClickListener

    } // LoginResultCallback

    /**
     * Sends the partner login and then either completes it directly or, on an initial login, asks
     * the host to verify the account first.
     */
    private void loginPartner(CursusPartnerLoginRequest partnerLoginRequest ) {

        // Cleared first so onResume does not send the same request a second time.
        pendingLoginRequest = null;

        new PartnerLoginRequests().loginPartner(this,
                partnerLoginRequest, true,
                new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> t) {
                        try {
                            if (t.exception == null) {
                                JSONObject response = t.data;
                                // An exception field longer than one character dismisses the
                                // loading indicator and shows it as an alert; a missing field
                                // throws and ends in the generic alert.
                                if (response.getString("exception").length() > 1) {
                                    StoreSdk.getOrderProvider().dismissLoading(
                                            GrabGuestCheckoutActivity.this);
                                    showAlert(response.getString("exception"));
                                } else {
                                    // Check to see if the user has chosen to get
                                    // text messages
                                    JSONArray preferences = response
                                            .getJSONArray("messagePreference");

                                    // For a returning user the message preferences are scanned for
                                    // an "SMS" entry, in any case, stopping at the first match;
                                    // for [{"messageType":"email"},{"messageType":"sms"}] the loop
                                    // stops at the second entry with smsOption true.
                                    if (!response.getBoolean("initialLogin")) {
                                        boolean smsOption = false;
                                        for (int idx = 0; idx < preferences.length(); idx++) {
                                            JSONObject messageType = preferences
                                                    .getJSONObject(idx);
                                            if (messageType.getString("messageType")
                                                    .equalsIgnoreCase("SMS")) {
                                                smsOption = true;
                                            } // if
                                            if (smsOption) {
                                                break;
                                            } // if
                                        } // for

                                        completeLogin(response, false, smsOption);
                                    } else {
                                        // An initial login goes through host verification;
                                        // LoginResultCallback then calls completeLogin, so the
                                        // initialLogin branch there runs only on this path.
                                        verifyAccountEmail(response, false, false);
                                    } // if
                                } // if
                            } // if
                        } catch (Exception ex) {
                            StoreSdk.getOrderProvider().dismissLoading(
                                    GrabGuestCheckoutActivity.this);
                            showAlert("An error occurred");
                        } // try
                    } // accept
                }); // Callback

    } // loginPartner

    /**
     * Stores the logged-in user and tokens, marks the device as logged in, hands the cart to the
     * cart provider and finishes. Any missing account field dismisses loading, shows an alert and
     * returns before the activity finishes.
     */
    private void completeLogin(  JSONObject accountInfo, boolean hasToken, boolean smsOptIn){
        try {
            boolean initialLogin = accountInfo.getBoolean("initialLogin");

            if (initialLogin) {
                // Update message preferences with the stored push token
                SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                String token = GrabPrefs.getString(prefs,
                        GrabPrefs.pushTokenKey);
                // The incoming hasToken is replaced here: it becomes true only when a stored push
                // token longer than one character exists.
                hasToken = true;

                if ((token == null) || (token.length() <= 1)) {
                    hasToken = false;
                } // if

                // Sends the SMS choice, token flag and push token for the account email to the
                // server.
                updateMessagePreferences(smsOptIn, hasToken, token,
                        accountInfo.getString("email"));
            } // if

            // The session stores the tokens and profile fields from the response; isAirEmployee
            // defaults to false when absent.
            UserSession.saveUserWithTokens(this, accountInfo.getString("firstName"),
                    accountInfo.getString("lastName"), accountInfo.getString("email"),
                    accountInfo.getString("facebookUserID"), accountInfo.getString("customerImage"),
                    accountInfo.getString("mobilePhone"), accountInfo.getString("phoneCountry"),
                    accountInfo.getString("friendShareCode"), hasToken, smsOptIn,
                    accountInfo.getString("accessToken"), accountInfo.getString("tokenSecret"),
                    accountInfo.optBoolean("isAirEmployee", false));

            // Remember that the user has logged in
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(GrabPrefs.hasLoggedInKey, "true");
            editor.apply();
        } catch (Exception ex) {
            StoreSdk.getOrderProvider().dismissLoading(this);
            showAlert("An error occurred");
            return;
        } // try

        // Log the sign in and remember the account
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();

        try {
            analyticsTracker.identifyUser(GrabGuestCheckoutActivity.this);
            analyticsTracker.logEvent(GrabGuestCheckoutActivity.this,
                    "19", "");
        } catch (Exception ex) {
            // Fall through
        } // try

        // The cart goes to the cart provider before the activity finishes.
        StoreSdk.getCartProvider().onCartReady(this, cart);

        finish();
    } // completeLogin

    /**
     * Asks the host's session listener to verify the account email and access token, with
     * LoginResultCallback handling the answer; with no listener set the method does nothing.
     */
    private void verifyAccountEmail(JSONObject accountInfo, boolean hasToken, boolean smsOptIn) {
        SessionListener sessionListener = StoreSdk.getSessionListener();

        if (sessionListener != null) {

            try {
                String email = accountInfo.getString("email");
                String userToken = accountInfo.getString("accessToken");

                sessionListener.verifyUser(email, userToken, new LoginResultCallback(this, email, accountInfo, hasToken, smsOptIn));
            } catch (Exception e) {
                // A missing email or token in the account data dismisses loading and shows a
                // generic alert.
                StoreSdk.getOrderProvider().dismissLoading(this);
                showAlert("An error occurred");
            } // try
        } // if
    } // verifyAccountEmail

    /**
     * Sends the message preferences as "true"/"false" strings with the push token, using an empty
     * string when the token is null; the server's answer is ignored.
     */
    private void updateMessagePreferences(final boolean smsOptIn,
                                          final boolean hasAesEncodedBlob, final String regID,
                                          final String userEmail) {
        new CursusAccountRequests().saveMessagePreference(this, userEmail,
                smsOptIn ? "true" : "false", hasAesEncodedBlob ? "true" : "false",
                regID == null ? "" : regID,
                false, new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> t) {
                        // The result is ignored
                    }
                });
    } // updateMessagePreferences

    /**
     * Moves focus to the content container so no edit box keeps it, then hides the soft keyboard
     * using the checkbox's window token.
     */
    private void dismissKeyboard(CheckBox v){
        contentContainer.requestFocus();
        InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    } // dismissKeyboard

} // GrabGuestCheckoutActivity
