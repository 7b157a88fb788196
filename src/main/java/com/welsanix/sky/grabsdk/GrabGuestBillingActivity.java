/*
 * Runs the guest-checkout billing screen: it collects card number, expiry, postal code, CVV and
 * cardholder name, reformats and revalidates every field on each edit, and enables the continue
 * button only when all five pass. Continue opens an order confirmation dialog, and placing the
 * order tokenizes the card through the payment client. The resulting nonce reaches
 * onNonceReceived, which submits the order built from the stored cart. Success clears the cart,
 * records the order and goes home; failure swaps the form for an error panel with a retry or
 * re-enter button. The detected card type and the selected country code are shared state that the
 * formatters, validators and order request all read, and the loading dialog opened before
 * tokenizing is dismissed by whichever path finishes the attempt.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.commonclasses.MarketingOptInData;
import com.welsanix.sky.grabsdk.countryselector.CountrySelectorActivity;
import com.google.gson.Gson;

import app.payment.api.CardTokenizer;
import app.payment.api.PaymentClient;
import app.payment.api.exceptions.ClientTokenException;
import app.payment.api.listeners.ErrorListener;
import app.payment.api.listeners.PaymentListener;
import app.payment.api.models.CardBuilder;
import app.payment.api.models.PaymentMethodNonce;
import d.e.a.b.country.Country;
import app.orderconfirmation.OrderConfirmationDialog;
import app.store.AirportUtils;
import app.store.AppResources;
import app.store.Callback;
import app.store.CardExpiryValidator;
import app.store.CardInputFormatter;
import app.store.CartStorage;
import app.store.CustomProgressDialog;
import app.store.GrabPrefs;
import app.store.InventoryService;
import app.store.OrderApi;
import app.store.OrderHistory;
import app.store.Result;
import app.store.ViewUtils;
import app.store.WebServiceRequest;
import app.order.model.Order;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the confirmation dialog's back and place-order listener and as the payment client's
 * nonce and error listener, so the whole order flow returns to callbacks on this activity.
 */
public class GrabGuestBillingActivity extends CursusActivityBase implements OrderConfirmationDialog.BackListener, OrderConfirmationDialog.PlaceOrderListener, PaymentListener, ErrorListener {
    public final String logTag = "GrabBillingActivity";
    /**
     * The two request codes are how onActivityResult tells the country selector's result apart
     * from the card scanner's; any other code is passed to the superclass.
     */
    public final int countrySelectorRequestCode = 100;
    public int cardScanRequestCode = 200;
    public Button continueButton;
    public TextView errorText;
    public Button retryButton;
    public Button backButton;
    
    public ScrollView mainScroll;
    public EditText nameInput;
    public RelativeLayout cameraArea;
    public EditText cardNumberInput;
    public EditText expiryInput;
    public EditText zipInput;
    public EditText cvvInput;
    public ImageView countryFlag;
    public ImageView countryArrow;
    public ImageView cardImage;
    public ScaleDrawable checkDrawable;
    public LinearLayout errorLayout;

    public PaymentClient paymentClient;

    public GrabCart cart;

    public CheckBox marketingCheckBox;
    public StyledTextView marketingMessage;

    public MarketingOptInData marketingOptIn;
    public Context context;

    /**
     * Starts as NONE and is replaced on every card number edit. The CVV formatter, the number and
     * CVV validators, the card image and the card type string in the order request all read it, so
     * a new card number changes how an existing CVV is validated.
     */
    public CardExpiryValidator.CardType cardType = CardExpiryValidator.CardType.NONE;
    /**
     * Replaced in onCreate by the guest's mobile country or the locale country. After that it
     * changes only when updateCountryFlag recognises the code, and it drives postal code
     * formatting and validation.
     */
    public String countryCode = "us";
    /**
     * Set in tokenizeCard and dismissed either by showError or by the order-save callback,
     * whichever ends the attempt.
     */
    public CustomProgressDialog loadingDialog;
    public WeakReference<GrabGuestBillingActivity> activityRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The superclass onCreate may already have finished the activity; returning here skips
        // inflating and wiring a screen that will not be shown.
        if (isFinishing()) {
            return;
        }

        context = this;

        activityRef = new WeakReference<>(this);

        setContentView(AppResources.Layout.activity_guest_billing);

        toolbar = findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar has installed the toolbar
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Billing"));

        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));

        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mainScroll = findViewById(AppResources.Id.guest_billing_main_scroll);

        cardNumberInput = findViewById(AppResources.Id.cardNumberBox);
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The formatter rewrites the editable in place and returns the type it detects.
                // Storing that type before refreshFormState lets the validators and the card image
                // use the new type during the same edit.
                cardType = CardInputFormatter.formatCardNumber(editable);
                refreshFormState();
            }
        });

        expiryInput = findViewById(AppResources.Id.expDateBox);
        expiryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CardInputFormatter.formatExpiryDate(editable);
                refreshFormState();
            }
        });

        zipInput = findViewById(AppResources.Id.zipBox);
        zipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Formatting depends on the current country. Picking another country does not
                // reformat text already typed, but updateCountryFlag revalidates it against the
                // new code.
                CardExpiryValidator.formatZip(editable, countryCode);
                refreshFormState();
            }
        });

        cvvInput = findViewById(AppResources.Id.codeBox);
        cvvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the card type from the last card number edit, so the CVV is cleaned
                // according to whichever card is currently detected.
                CardInputFormatter.removeSeparator(editable, cardType);
                refreshFormState();
            }
        });

        nameInput = findViewById(AppResources.Id.nameBox);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The name has no formatter and is only revalidated, so the check mark and
                // continue button follow each keystroke.
                refreshFormState();
            }
        });

        // The stored cart supplies the default country, the payment client token, the store
        // details for the confirmation dialog and the order request body.
        cart = CartStorage.loadCart();

        // The fallback order is the guest's mobile country, then the device locale's country, then
        // "us", always lowercased. For example, an empty mobile country with locale country "GB"
        // gives "gb".
        String defaultCountry = cart.getGuestUserDetails().getMobileCountry();
        if (StringUtils.isEmpty(defaultCountry)) {
            defaultCountry = ViewUtils.getCurrentLocale(this).getCountry();
        }
        if (!StringUtils.isEmpty(defaultCountry)) {
            defaultCountry = defaultCountry.toLowerCase();
        } else {
            defaultCountry = "us";
        }

        // Assigned before the code is checked against the country list; updateCountryFlag below
        // keeps it only if it is found.
        countryCode = defaultCountry;
        countryFlag = findViewById(AppResources.Id.activity_guest_billing_country_flag);
        countryArrow = findViewById(AppResources.Id.activity_guest_billing_country_arrow);
        countryFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCountrySelector();
            }
        });
        countryArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCountrySelector();
            }
        });

        continueButton = findViewById(AppResources.Id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				showOrderConfirmation();
            }
        });

        ImageView cameraIcon = findViewById(AppResources.Id.guest_billing_CameraIcon);
        // The camera icon takes the checkout check mark color first, falls back to the highlighted
        // text color, and keeps its layout tint when both are 0.
        if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
            cameraIcon.setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(), PorterDuff.Mode.SRC_ATOP);
        } else if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            cameraIcon.setColorFilter(StoreSdk.getGrabStyles().getGrabHighlightedTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        errorLayout = findViewById(AppResources.Id.guest_billing_llPlaceOrderErrorLayout);
        errorText = findViewById(AppResources.Id.guest_billing_tvPlaceOrderError);
        retryButton = findViewById(AppResources.Id.guest_billing_btnRetryPlacingOrder);
        backButton = findViewById(AppResources.Id.guest_billing_btnGoBackToRestaurants);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMainMenu(null);
            }
        });

        // When a custom continue color is configured, the continue, retry and back buttons share
        // one state-list background built from that color, a darkened copy of it and light gray,
        // with 3dp rounding. When no color is configured, they keep their layout backgrounds.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int darkColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());

            continueButton.setBackground(ViewUtils.createStateListDrawable(
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    darkColor, darkColor,
                    getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray),
                    ViewUtils.dpToPxRounded(this, 3.0F), 0));
            retryButton.setBackground(ViewUtils.createStateListDrawable(
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    darkColor, darkColor,
                    getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray),
                    ViewUtils.dpToPxRounded(this, 3.0F), 0));
            backButton.setBackground(ViewUtils.createStateListDrawable(
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    darkColor, darkColor,
                    getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray),
                    ViewUtils.dpToPxRounded(this, 3.0F), 0));
        }

        cardImage = findViewById(AppResources.Id.guest_billing_creditCardImage);

        cameraArea = findViewById(AppResources.Id.guest_billing_useCameraArea);
        cameraArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking failures are swallowed so that the scanner still opens.
                try {
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.track(GrabGuestBillingActivity.this, "55", "");
                } catch (Exception e) {}

                startCardScanner();
            }
        });

        // A ScaleDrawable draws nothing at level 0, so the level must be raised before it can
        // appear. mutate() gives this copy its own color state, so the tint does not spread to
        // other users of the same drawable resource.
        checkDrawable = (ScaleDrawable) getResources().getDrawable(AppResources.DrawableIds.icon_check_scaled);
        checkDrawable.setLevel(1);
        if (StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor() != 0) {
            checkDrawable.mutate().setColorFilter(StoreSdk.getGrabStyles().getGrabCheckoutCheckMarkColor(), PorterDuff.Mode.SRC_IN);
        } else {
            checkDrawable.mutate().setColorFilter(getResources().getColor(AppResources.Color2.primaryColor_green), PorterDuff.Mode.SRC_IN);
        }

        // An invalid client token leaves paymentClient null. The form still works, and
        // tokenizeCard then goes straight to the error panel instead of contacting the payment
        // service.
        try {
            paymentClient = PaymentClient.create(this, cart.getClientToken());
        } catch (ClientTokenException e) {}
		
        // The disclaimer view may be absent from the layout, hence the null check; its text comes
        // from a stored preference and is empty when that is unset.
        StyledTextView disclaimer = findViewById(AppResources.Id.guest_billing_intl_payment_disclaimer);
        if (disclaimer != null) {
            disclaimer.setText(GrabPrefs.getDefaultPreferences().getString(GrabPrefs.paymentMessageKey, ""));
        }

        // Shows the flag for the default country and revalidates; the following refreshFormState
        // sets the button state explicitly, so an empty form starts with continue disabled.
        updateCountryFlag(countryCode);
        refreshFormState();

        marketingMessage = findViewById(AppResources.Id.marketing_opt_in_message_guest_checkout);
        marketingCheckBox = findViewById(AppResources.Id.marketing_opt_in_checkbox_guest_checkout);
        marketingOptIn = new MarketingOptInData(context);
        // Holds the opt-in state read once from storage. It stays false when no marketing message
        // exists or when reading the state throws.
        final boolean isMarketingOptIn[] = new boolean[1];
        isMarketingOptIn[0] = false;

        if (marketingOptIn.hasMarketingMessage()) {
            try {
                isMarketingOptIn[0] = marketingOptIn.isAirportOptedIn();
            } catch (Exception e) {}

            if (marketingOptIn.hasMarketingLinks()) {
                marketingMessage.setMovementMethod(LinkMovementMethod.getInstance());
                marketingMessage.setText(marketingOptIn.getMarketingMessageSpannable());
            } else {
                marketingMessage.setText(marketingOptIn.getGrabMarketingMessage());
            }
            marketingCheckBox.setVisibility(View.VISIBLE);
            marketingMessage.setVisibility(View.VISIBLE);
            // The checkbox's selected flag is treated as the current opt-in value. Each click
            // flips it, sets the checked state and icon to match, sends the new value with the
            // stored name and email, and saves it locally. Any failure, such as a missing stored
            // field, is swallowed.
            marketingCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = v.findViewById(AppResources.Id.marketing_opt_in_checkbox_guest_checkout);
                    try {
                        JSONObject jsonData = marketingOptIn.readOptInData();

                        String firstName = jsonData.getString("firstName");
                        String lastName = jsonData.getString("lastName");
                        String email = jsonData.getString("email");
                        if (checkBox.isSelected()) {
                            checkBox.setButtonDrawable(AppResources.DrawableIds.icon_checkout_uncheck);
                            checkBox.setChecked(false);
                            checkBox.setSelected(false);
                            marketingOptIn.sendOptIn(GrabGuestBillingActivity.this.context, email, firstName, lastName, "false");
                            marketingOptIn.setAirportOptIn(firstName, lastName, email, "false");
                        } else {
                            checkBox.setButtonDrawable(AppResources.DrawableIds.icon_checkout_check);
                            checkBox.setChecked(true);
                            checkBox.setSelected(true);
                            marketingOptIn.sendOptIn(GrabGuestBillingActivity.this.context, email, firstName, lastName, "true");
                            marketingOptIn.setAirportOptIn(firstName, lastName, email, "true");
                        }
                    } catch (Exception e) {}
                }
            });
            // Whatever the style supplies, the explicit check or uncheck icon set at the end of
            // this block is what remains on the checkbox.
            marketingCheckBox.setChecked(false);
            StateListDrawable checkBoxStateList = StoreSdk.getGrabStyles().getCheckBoxCheckStateDrawables(context);
            if (checkBoxStateList != null) {
                marketingCheckBox.setButtonDrawable(checkBoxStateList);
            }
            marketingCheckBox.setSelected(isMarketingOptIn[0]);
            marketingCheckBox.setChecked(isMarketingOptIn[0]);
            if (isMarketingOptIn[0]) {
                marketingCheckBox.setButtonDrawable(AppResources.DrawableIds.icon_checkout_check);
            } else {
                marketingCheckBox.setButtonDrawable(AppResources.DrawableIds.icon_checkout_uncheck);
            }
        }
        else {
            // INVISIBLE rather than GONE keeps the space these views take in the layout.
            marketingCheckBox.setVisibility(View.INVISIBLE);
            marketingMessage.setVisibility(View.INVISIBLE);
        }

        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.track(GrabGuestBillingActivity.this, "21", "");
        } catch (Exception e) {}
    }

    /**
     * Dismissing the confirmation dialog needs no action; the form and its entries stay as they
     * were.
     */
    @Override
    public void onBack() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == countrySelectorRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The selector returns a country code; updateCountryFlag ignores codes it cannot
                // find, apart from clearing the flag.
                String selectedCountry = data.getStringExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY");
                updateCountryFlag(selectedCountry);
            }
        } else if (requestCode == cardScanRequestCode) {
            if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                // Setting the text fires the card number watcher, so the card type, formatting and
                // validation all update as if the number had been typed.
                cardNumberInput.setText(scanResult.getFormattedCardNumber());

                if (scanResult.isExpiryValid()) {
                    // Expiry is shown as MM/YY
                    String expYear = String.valueOf(scanResult.expiryYear).substring(2, 4);
                    String expMonth = String.valueOf(scanResult.expiryMonth);
                    if (expMonth.length() < 2) {
                        expMonth = "0" + expMonth;
                    }
                    String expiryText = expMonth + "/" + expYear;
                    expiryInput.setText(expiryText);
                }

                if (scanResult.cvv != null) {
                    cvvInput.setText(scanResult.cvv);
                }

                // Postal code is not requested from the scanner in startCardScanner, so this
                // branch only fills the field when a scan result happens to carry one.
                if (scanResult.postalCode != null) {
                    zipInput.setText(scanResult.postalCode);
                }
            }
        } else {
            // Other request codes belong to the superclass and are forwarded unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A code that is not found clears the flag image but keeps the previous countryCode. For
     * example, "zz" after "us" leaves postal code checks on "us".
     */
    private void updateCountryFlag(String selectedCountry) {
        Country country = Country.findByCode(selectedCountry);
        if (country != null) {
            countryCode = selectedCountry;
            countryFlag.setImageDrawable(country.getFlagDrawable(this));
        } else {
            countryFlag.setImageDrawable(null);
        }

        refreshFormState();
    }

    private void startCardScanner() {
        Intent cardScanIntent = new Intent(this, CardIOActivity.class);
        // The scanner must capture expiry and CVV but not a postal code, so the zip field is
        // normally left for the user to fill.
        cardScanIntent.putExtra("io.card.payment.requireExpiry", true);
        cardScanIntent.putExtra("io.card.payment.requireCVV", true);
        cardScanIntent.putExtra("io.card.payment.requirePostalCode", false);
        startActivityForResult(cardScanIntent, cardScanRequestCode);
    }

    private void showValidIcon(EditText view) {
        // Places the shared tinted check mark at the right end of the field; every valid field
        // uses the same drawable instance.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        view.setCompoundDrawablePadding(0);
    }

    private void hideValidIcon(EditText view) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Without a payment client the error panel shows at once. Otherwise the loading dialog opens
     * first, and onNonceReceived or onError later dismisses it. The card is built from the field
     * text exactly as shown, formatting included.
     */
    private void tokenizeCard() {
        if (paymentClient == null) {
            showError("");
            return;
        }

        // Kept in a field so that showError or the order-save callback can dismiss it when the
        // attempt ends.
        loadingDialog = showDialog(GrabGuestBillingActivity.this, false, null, "", true, true);

        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            // Tracking runs inside try so that an analytics failure cannot stop tokenization.
            analyticsTracker.track(this, "43", "guest:" + cart.getUserEmail());
            analyticsTracker.track(this, "43", "kobp:" + WebServiceRequest.buildUserAgent());
        } catch (Exception e) {}

        CardBuilder cardBuilder = (CardBuilder) new CardBuilder()
                                      .cardNumber(cardNumberInput.getText().toString())
                                      .expirationDate(expiryInput.getText().toString())
                                      .cardholderName(nameInput.getText().toString())
                                      .postalCode(zipInput.getText().toString())
                                      .cvv(cvvInput.getText().toString());

        // Returns without a result. The outcome arrives later through onNonceReceived or onError
        // on this activity.
        CardTokenizer.tokenize(paymentClient, cardBuilder);
    }

    private void openCountrySelector() {
        Intent countrySelectorIntent = new Intent(getBaseContext(), CountrySelectorActivity.class);
        // Passes the current code so the selector can start from it; the choice comes back through
        // onActivityResult under countrySelectorRequestCode.
        countrySelectorIntent.putExtra("COUNTRY_SELECTOR_SELECTED_COUNTRY_KEY", countryCode);
        startActivityForResult(countrySelectorIntent, countrySelectorRequestCode);
    }

    private void showOrderConfirmation() {
        boolean duplicateExists = false;
        // Reads the stored airport data as JSON to check whether this store appears more than
        // once. A parse failure leaves duplicateExists false, and the dialog still opens.
        try {
            String airportName = AirportUtils.readFileContents(this, "cursus");
            JSONObject jsonObj = new JSONObject(airportName);
            duplicateExists = AirportUtils.hasDuplicateStore(jsonObj, cart.getStoreID(), cart.getStoreWaypointID());
        } catch (JSONException e) {}

        String orderPrepTime;
        // Delivery orders show the delivery handling time, and pickup orders show the store's prep
        // time.
        if (cart.isDeliverySelected()) {
            orderPrepTime = cart.getDeliveryHandlingTime();
        } else {
            orderPrepTime = cart.getStorePrepTime();
        }

        OrderConfirmationDialog orderConfirmationDialog = OrderConfirmationDialog.newInstance(
                cart.getStoreName(), cart.getStoreNearGate(), orderPrepTime,
                cart.getOrderCost().getCostBreakdown(),
                duplicateExists,
                String.format(getString(AppResources.StringIds.PlaceOrderDeliveryLocationFormat),
                cart.getDeliveryLocationForOrder()), cart.isDeliverySelected()
        );
        // Routes the dialog's back and place-order actions to onBack and onPlaceOrder on this
        // activity.
        orderConfirmationDialog.setBackListener(this);
        orderConfirmationDialog.setPlaceOrderListener(this);
        orderConfirmationDialog.show(getSupportFragmentManager(), "order_confirmation");
    }

    @Override
    public void onPlaceOrder() {
        tokenizeCard();
    }

    @Override
    public void onError(final Exception exception) {
        showError("");
    }

    /**
     * Refreshes the current store's inventory and then returns to the cart screen. The stored
     * store JSON is replaced only when the fetch succeeds, but navigation happens either way. If
     * the stored store or its storeWaypointID is missing, the exception is swallowed and nothing
     * happens.
     */
    private void loadCartDetails() {
        try {
            final SharedPreferences prefs = getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            String currentStoreJSONString = prefs.getString(GrabPrefs.currentStoreKey, "");
            JSONObject currentStoreJSON = new JSONObject(currentStoreJSONString);
            String storeWaypointID = currentStoreJSON.getString("storeWaypointID");
            String atID = StoreSdk.getOrderProvider().getDisplayName(this);
            InventoryService inventoryService = new InventoryService();
            inventoryService.fetchStoreInventory(this, atID, storeWaypointID, true, new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                    if (result.exception == null) {
                        prefs.edit().putString(GrabPrefs.currentStoreKey, result.message).apply();
                    }
                    Intent intent = new Intent(getApplicationContext(), CursusCart.class);
                    // The new-task and clear-top flags bring the cart activity back above this
                    // screen instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    GrabGuestBillingActivity.this.startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onNonceReceived(PaymentMethodNonce nonce) {
        String cardTypeStr;
        // Maps the detected card type to the code sent with the order. MASTER_CARD becomes "MC",
        // and NONE or any unlisted type becomes "OTHER".
        switch (cardType) {
            case VISA:
                cardTypeStr = "VISA";
                break;
            case AMEX:
                cardTypeStr = "AMEX";
                break;
            case DISCOVER:
                cardTypeStr = "DISCOVER";
                break;
            case MASTER_CARD:
                cardTypeStr = "MC";
                break;
            default:
                cardTypeStr = "OTHER";
                break;
        }

        String cardNumber = cardNumberInput.getText().toString();
        // Takes the last four characters of the field text. For example, "4111 1111 1111 1234"
        // gives "1234".
        String lastCardNumber = cardNumber.substring(cardNumber.length() - 4);
        JSONObject requestData = cart.buildOrderRequestWithNonce(
            false, nonce.getNonce(), nameInput.getText().toString(), zipInput.getText().toString(),
            cardTypeStr, lastCardNumber
        );
        OrderApi orderApi = new OrderApi();
        orderApi.saveGuestCheckoutOrder(this, requestData, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                // The loading dialog is dismissed before the result is examined, so it closes on
                // success, on server failure and on transport error.
                if ((loadingDialog != null) && (loadingDialog.getDialog() != null) && loadingDialog.getDialog().isShowing()) {
                    loadingDialog.dismiss();
                }

                // A transport-level failure shows the generic error, and the retry button will
                // tokenize the card again.
                if (result.exception != null) {
                    showError("");
                    return;
                }

                try {
                    // The response body is parsed into an Order. A parse error, or any other
                    // exception in this block, falls to the catch below and shows the generic
                    // error.
                    Order order = new Gson().fromJson(result.message, Order.class);
                    // An empty or "null" exception from the server means the order was placed
                    if ((order.exception == null) || (order.exception.compareToIgnoreCase("null") == 0) || (order.exception.compareToIgnoreCase("") == 0)) {
                        try {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                            analyticsTracker.track(GrabGuestBillingActivity.this, "67", "success orderID:" + order.orderId);
                            analyticsTracker.track(GrabGuestBillingActivity.this, "67", "kobp:" + WebServiceRequest.buildUserAgent());
                        } catch (Exception e) {}
						
                        // The success steps run in this order: clear the cart, notify the airport
                        // listener with the normalized order if one is set, add the raw order to
                        // history, remember the order id so home can show its snackbar, then
                        // launch home.
                        CartStorage.clearCart();

                        if (StoreSdk.getAirportListener() != null) {
                            JSONObject normalizedOrder = OrderHistory.normalizeOrder(result.data);
                            StoreSdk.getAirportListener().onResult(normalizedOrder);
                        }

                        OrderHistory.addOrder(result.data);

                        Bundle options = new Bundle();
                        // With tracking enabled, home is asked to finish once it has launched;
                        // otherwise the options bundle is empty.
                        if (StoreSdk.getTrackingEnabled()) {
                            options.putBoolean("FINISH_AFTER_LAUNCH", true);
                        }

                        String lastOrderId = order.orderId;
                        if (!StringUtils.isEmpty(lastOrderId)) {
                            SharedPreferences.Editor preferences = GrabPrefs.getPreferences(GrabGuestBillingActivity.this).edit();
                            GrabPrefs.putString(preferences, GrabPrefs.openSnackbarForOrderIdKey, lastOrderId);
                            preferences.apply();
                        }

                        startHomeActivity(null, options);
                    } else {
                        // The server reported a failure. showError sets up the retry button from
                        // this message, and "credit card failure" in any case turns it into a
                        // re-enter button.
                        String exceptionMessage = order.exception;
                        try {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                            analyticsTracker.track(GrabGuestBillingActivity.this, "67", "failure:" + (StringUtils.isEmpty(exceptionMessage) ? "unknown error" : exceptionMessage));
                            analyticsTracker.track(GrabGuestBillingActivity.this, "67", "kobp:" + WebServiceRequest.buildUserAgent());
                        } catch (Exception e) {}
						
                        showError(exceptionMessage);
                        if (!StringUtils.isEmpty(exceptionMessage)) {
                            // showError sets the error text only for an empty message, so this
                            // line is what shows the server's own text.
                            errorText.setText(exceptionMessage);
                            // When the failure lists cart problems, the back button switches to
                            // reloading the store and returning to the cart instead of going to
                            // the main menu.
                            if (!order.cartExceptions.isEmpty()) {
                                backButton.setText("GO BACK TO CART");
                                backButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            loadCartDetails();
                                        }
                                    });
                            }
                        }
                    }
                } catch (Exception e) {
                    showError("");
                }
            }
        });
    }

    /**
     * Dismisses any open loading dialog, fills the generic store message when the error is empty
     * or null, and rebinds the retry button on every call. For example, "Credit Card Failure"
     * gives a re-enter button that only reveals the form again. Any other error, including an
     * empty one, gives a retry button that also calls tokenizeCard with the current field text.
     */
    private void showError(String error) {
        if ((loadingDialog != null) && (loadingDialog.getDialog() != null) && loadingDialog.getDialog().isShowing()) {
            loadingDialog.dismiss();
        }
		
        if (StringUtils.isEmpty(error)) {
            String message = getResources().getString(AppResources.StringIds.order_cannot_be_processed);
            errorText.setText(String.format(message, cart.getStoreName()));
        }

        if ("credit card failure".equalsIgnoreCase((error == null) ? "" : error)) {
            retryButton.setText(AppResources.StringIds.guest_credit_card_info_reenter);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            retryButton.setText(AppResources.StringIds.common_no_connection_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.GONE);
                    mainScroll.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);
                    tokenizeCard();
                }
            });
        }

        // Hides the form and the continue button while the error panel shows; both retry variants
        // restore them.
        errorLayout.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
    }

    /**
     * Runs all five validators before touching the UI, then sets the card image, each field's
     * check mark and the continue button. It returns whether the whole form is valid, though the
     * callers shown ignore the return value.
     */
    private boolean refreshFormState() {
        boolean cardNumberOk = CardExpiryValidator.isCardNumberValid(cardNumberInput, cardType);
        boolean expiryOk = CardExpiryValidator.isExpiryValid(expiryInput);
        boolean zipOk = CardExpiryValidator.isZipValid(zipInput.getText().toString(), countryCode);
        boolean cvvOk = CardExpiryValidator.isCvvValid(cvvInput, cardType);
        boolean nameOk = CardExpiryValidator.isNameValid(nameInput);

        // Only the four recognised types show a card image; any other type, including NONE, hides
        // it.
        switch (cardType) {
            case VISA:
                cardImage.setImageResource(AppResources.DrawableIds.cc_visa);
                cardImage.setVisibility(View.VISIBLE);
            break;

            case AMEX:
                cardImage.setImageResource(AppResources.DrawableIds.cc_amex);
                cardImage.setVisibility(View.VISIBLE);
                break;

            case DISCOVER:
                cardImage.setImageResource(AppResources.DrawableIds.cc_discover);
                cardImage.setVisibility(View.VISIBLE);
                break;

            case MASTER_CARD:
                cardImage.setImageResource(AppResources.DrawableIds.cc_mastercard);
                cardImage.setVisibility(View.VISIBLE);
                break;

            default:
                cardImage.setVisibility(View.GONE);
                break;
        }

        if (cardNumberOk) {
            showValidIcon(cardNumberInput);
        } else {
            hideValidIcon(cardNumberInput);
        }
        if (expiryOk) {
            showValidIcon(expiryInput);
        } else {
            hideValidIcon(expiryInput);
        }
        if (zipOk) {
            showValidIcon(zipInput);
        } else {
            hideValidIcon(zipInput);
        }
        if (cvvOk) {
            showValidIcon(cvvInput);
        } else {
            hideValidIcon(cvvInput);
        }
        if (nameOk) {
            showValidIcon(nameInput);
        } else {
            hideValidIcon(nameInput);
        }

        // Continue is enabled only when all five fields pass, which is what keeps an incomplete
        // card from reaching the confirmation dialog.
        if (cardNumberOk && expiryOk && zipOk && cvvOk && nameOk) {
            continueButton.setEnabled(true);
            return true;
        } else {
            continueButton.setEnabled(false);
            return false;
        }
    }
}
