/*
 * Builds the checkout payment screen. It lists the user's saved cards fetched from the account
 * service and tracks one selected card. On the place-order button it checks inventory availability
 * with that card's token before opening order placement, or goes straight to placement when the
 * order total is zero. Each onResume reloads cards through loadBraintreeCards, whose callback
 * either opens the add-card screen once or rebuilds the rows through hasCartItems. The cart, the
 * promotion and the availability dialog are shared through static accessors with PromotionCallback
 * and PromotionAddCallback, which apply a promo code, recompute the cart cost and then rebuild the
 * list.
 */
package com.welsanix.sky.grabsdk.paymentMethods;

import app.analytics.AnalyticsTracker;
import app.store.StoreSdk;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusActivityCartIconBase;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.welsanix.sky.grabsdk.commonclasses.MarketingOptInData;
import com.welsanix.sky.grabsdk.confirmation.CursusPlaceOrderActivity;
import com.welsanix.sky.grabsdk.legal.CursusEULegalNoticeActivity;

import app.store.AirportUtils;
import app.store.AppResources;
import app.store.Callback;
import app.store.CardBrands;
import app.store.CartStorage;
import app.store.CursusAccountRequests;
import app.store.CustomProgressDialog;
import app.store.InventoryAvailabilityRequest;
import app.store.OrderApi;
import app.store.Promotion;
import app.store.PromotionDialog;
import app.store.Result;
import app.store.ViewUtils;
import app.checkout.CheckoutAdapter;
import app.checkout.CheckoutRow;
import app.checkout.CheckoutViewHolder;
import app.checkout.PaymentSection;
import app.cursus.data.format.CurrencyFormatter;
import d.e.a.b.legal.LegalNoticeUtils;
import app.security.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Card List
 */
public class CursusCheckoutPaymentMainActivity extends CursusActivityCartIconBase implements CheckoutViewHolder.ItemClickListener, View.OnClickListener {
    /**
     * Request code that ties the legal notice screen's result back to onActivityResult; results
     * with any other code go to the superclass.
     */
    public final int legalRequestCode = 100;
    /**
     * Progress dialog shown while availability is checked; it is created on the first tap, reused
     * with a reset message if still present, and set to null after each availability result so the
     * next tap creates a new one.
     */
    public CustomProgressDialog availabilityDialog;
    public FragmentActivity activity;
    public MarketingOptInData marketingOptInData;
    /**
     * True from onCreate until a card load finds no saved cards on an order that costs something;
     * that load opens the add-card screen and clears the flag, so later reloads only rebuild the
     * list.
     */
    public boolean addCardPending;
    public boolean isReady;
    /**
     * Rows backing the adapter; selectedCardIndex and the positions passed to onItemClick both
     * refer to indexes in this list.
     */
    public ArrayList<CheckoutRow> paymentItems;
    public RecyclerView pageListView;
    public JSONArray braintreeCards;
    public JSONObject response;
    public StyledTextView placeOrderAmountView;
    public CheckoutAdapter adapter;
    public GrabCart cart;
    /**
     * Position of the selected card row in paymentItems, or -1 for none; it starts at 0, so the
     * first card is preselected when cards exist.
     */
    public int selectedCardIndex = 0;
    public RelativeLayout bottomPlaceOrderArea;
    /**
     * Static reference to the most recently created instance, used as the context for marketing
     * opt-in data.
     */
    public static Context activeContext;

    /**
     * Rebuilds all rows from braintreeCards and the cart and installs a fresh adapter; it is run
     * after each card load, after promotion changes and from refreshPaymentList, and it needs the
     * views bound in onCreate.
     */
    private void hasCartItems() {

        pageListView.setAdapter(null);
        paymentItems = new ArrayList<>();

        CheckoutRow header = new CheckoutRow();
        header.setType(PaymentSection.HEADER);
        paymentItems.add(header);
        paymentItems = new ArrayList<>();
        if(braintreeCards != null && braintreeCards.length() > 0) {
            // A saved index larger than the card count, for example 5 after the list shrank to 2
            // cards, is reset to -1 so that no card starts selected.
            if(selectedCardIndex > braintreeCards.length()){
                selectedCardIndex = -1;
            }
            for (int i = 0; i < braintreeCards.length(); i++) {
                // A card missing any of the fields read below throws a JSONException and is left
                // out of the list by the empty catch.
                try {
                    JSONObject obj = braintreeCards.getJSONObject(i);
                    int brandIconRes = CardBrands.getBrandIconRes(obj.getString("cardMaskedNumber"));
                    String cardName = CardBrands.maskCardNumber(obj.getString("cardMaskedNumber"));

                    CheckoutRow row = new CheckoutRow();
                    row.setType(PaymentSection.CARD);
                    // A card is marked selected when selectedCardIndex equals the number of rows
                    // already added, which is its own position: card 0 matches index 0, and card 2
                    // matches index 2.
                    if (selectedCardIndex == paymentItems.size()) {
                        row.setSelected(true);
                    } else {
                        row.setSelected(false);
                    }
                    row.setData(obj);
                    row.setImageResource(brandIconRes);
                    row.setCardName(obj.getString("cardType"));
                    row.setCardNumber(cardName);
                    row.setExpirationDate(obj.getString("cardExpiration"));
                    row.setNickName(obj.getString("cardDescription"));
                    if (row.getNickName() == null) {
                        row.setNickName("");
                    }



                    paymentItems.add(row);
                } catch (Exception ex) {
                }
            }
        }else{
            // With no cards nothing can be selected, so the index is cleared.
            selectedCardIndex = -1;
        }

        CheckoutRow footer = new CheckoutRow();
        footer.setType(PaymentSection.FOOTER);
        // A promotion line appears only when a promotion is set and the order cost reports a
        // positive discount; otherwise both footer fields are blanked.
        if (cart.getPromotion() != null && cart.getOrderCost().getDiscount() > 0) {
            // Percentage promotions append the rounded percent, so a value of 0.15 gives
            // Math.round(15.0) = 15 and a heading like "Description (15%)"; other promotion types
            // show only the description.
            footer.setPromoHeading(cart.getPromotion().getPromotionTypeDescription().equalsIgnoreCase("percentage")
                    ? String.format("%s (%d%%)", cart.getPromotion().getPromotionDescription(), Math.round(cart.getPromotion().getPromotionValue() * 100)) :
                    cart.getPromotion().getPromotionDescription());
            // The discount is formatted with the airport currency symbol.
            footer.setPromoAmount(CurrencyFormatter.formatCurrency(cart.getOrderCost().getDiscount(), AirportUtils.getCurrencySymbol()));
        } else {
            footer.setPromoHeading("");
            footer.setPromoAmount("");
        }

        paymentItems.add(footer);

        // A new adapter is built on every rebuild instead of updating rows in place, and this
        // activity is registered so that row taps reach onItemClick.
        adapter = new CheckoutAdapter(this, paymentItems);
        adapter.setListener(this);

        pageListView.setAdapter(adapter);
        pageListView.setLayoutManager(new LinearLayoutManager(this));

        placeOrderAmountView.setText(cart.getOrderCost().getOrderTotalDisplay());
    }

    /**
     * Fetches the signed-in user's account by email and reads the saved cards from its braintrees
     * array; a failed call, an error text in the response or a JSON parsing error each end in
     * showAlert.
     */
    private void loadBraintreeCards() {
        CursusAccountRequests service = new CursusAccountRequests();
        Callback<Result<JSONObject>> callback = new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                try {
                    if (result.exception == null) {
                        response = result.data;
                        // The response reports failure through its exception string, and only text
                        // longer than one character counts, so an empty or one-character value is
                        // treated as success.
                        if (response.getString("exception").length() > 1) {
                            showAlert(response.getString("exception"));
                        } else {
                            braintreeCards = response.getJSONArray("braintrees");
                            // The add-card screen opens automatically only on a load while the
                            // flag from onCreate is still set, only when no cards exist and only
                            // when there is something to pay; returning from it triggers onResume
                            // and a new load that just builds the list.
                            if (addCardPending && (braintreeCards == null || braintreeCards.length() == 0) && cart.getOrderCost().getOrderTotal() > 0) {
                                addCardPending = false;
                                Intent intent = new Intent(activity, CursusPaymentAddCard.class);
                                intent.putExtra("newCard", true);
                                startActivity(intent);
                            } else {
                                hasCartItems();
                            }
                        }
                    } else {
                        showAlert(result.exception.getMessage());
                    }
                } catch (Exception ex) {
                    showAlert(ex.getMessage());
                }
            }
        };
        service.getCustomer(this, UserSession.getEmail(this), true, callback);
    }

    /**
     * Clears the promotion in memory before asking OrderApi to recompute the cart cost, so the
     * recalculation runs without it; the old promotion is held for rollback.
     */
    private void removePromotion() {
        final Promotion promotion = cart.getPromotion();
        if (promotion == null) {
            return;
        }
        cart.setPromotion(null);

        OrderApi orderApi = new OrderApi();
        Callback<Result<JSONObject>> callback = new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception == null) {
                    // Only a successful recalculation is written to storage, and the footer is
                    // then rebuilt without the promo line.
                    CartStorage.saveCart(cart);
                    hasCartItems();
                } else {
                    showAlert("Removing discount failed");
                    // On failure the earlier promotion is restored in memory; the cart was not
                    // saved, so the stored copy never lost it.
                    cart.setPromotion(promotion);
                }
            }
        };
        orderApi.getCartTaxFee(this, cart, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == legalRequestCode) {
            if (resultCode == RESULT_OK) {
                LegalNoticeUtils.clearOnceToken();

                boolean isEuResident = data.getBooleanExtra(CursusEULegalNoticeActivity.IS_EU_RESIDENT_NAME, false);
                // The permission and opt-in flags default to false when the extras are absent, and
                // both go to acceptEula together with the provider's display name.
                boolean gavePermission = data.getBooleanExtra(CursusEULegalNoticeActivity.GAVE_PERMISSION_NAME, false);
                boolean optedIn = data.getBooleanExtra(CursusEULegalNoticeActivity.RECEIVE_INFORMATION_NAME, false);

                // Send the consent acknowledgement to the Cursus API
                new CursusAccountRequests().acceptEula(this, StoreSdk.getOrderProvider().getDisplayName(this), gavePermission, optedIn, null);
            } else {
                // User backed out on the legal notice/consent flow. Leave checkout:
                this.finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the place-order area is handled here; clicks on any other view are ignored.
        if ((id == AppResources.Id.bottomPlaceOrderArea)) {
            try {
                //Check if the order is free
                if (cart.getOrderCost().getOrderTotal() == 0) {
                    // A zero-total order skips card selection and the availability check, and an
                    // empty token is passed to order placement.
                    Intent payment = new Intent(getApplicationContext(), CursusPlaceOrderActivity.class);
                    payment.putExtra("btCardToken", "");
                    startActivity(payment);
                } else {
                    // A card must be selected and its index must lie inside the row list; after a
                    // deselect the index is -1, which leads to the select prompt.
                    if (selectedCardIndex > -1 && selectedCardIndex < paymentItems.size()) {
                        // The token is captured before the asynchronous call, so the callback
                        // forwards this card even if the selection changes in the meantime.
                        final String cardToken = paymentItems.get(selectedCardIndex).getData().getString("btCardToken");
                        String storeWaypointID = cart.getStoreWaypointID();
                        if(availabilityDialog == null) {
                            availabilityDialog = CursusActivityBase.showDialogWithSize(CursusCheckoutPaymentMainActivity.this, false, null, "", false, AppResources.Layout.check_availability_area, AppResources.Color2.cursus_white, "We're confirming availability with the restaurant.", true);
                        }else{
                            availabilityDialog.setMessageText("We're confirming availability with the restaurant.");
                        }

                        InventoryAvailabilityRequest service = new InventoryAvailabilityRequest();
                        // Availability is confirmed for the store waypoint and card token before
                        // ordering; both outcomes dismiss and drop the dialog, and only success
                        // opens order placement with the token.
                        service.fetchInventoryAvailability(this, storeWaypointID, cardToken, false, new Callback<Result<JSONObject>>() {
                            @Override
                            public void accept(Result<JSONObject> result) {
                                if (result.exception == null) {
                                    availabilityDialog.dismiss();
                                    availabilityDialog = null;
                                    Intent payment = new Intent(getApplicationContext(), CursusPlaceOrderActivity.class);
                                    payment.putExtra("btCardToken", cardToken);
                                    startActivity(payment);
                                } else {
                                    availabilityDialog.dismiss();
                                    availabilityDialog = null;
                                    showAlert("There was an error using this payment option please try a different option or try again.");
                                }
                            }
                        });

                    } else {
                        showAlert("Please select a payment option.");
                    }
                }
            } catch (Exception ex) {
                // Any exception here, such as a selected row with no btCardToken, shows the
                // generic payment error.
                showAlert("There was an error using this payment option please try a different option or try again.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup if the base class has already decided to finish this activity.
        if (this.isFinishing()) {
            return;
        }
        boolean needLegal = LegalNoticeUtils.needsLegalNotice(this);
        // The legal notice is opened for a result, but the setup below still runs, so checkout
        // sits beneath it and is finished in onActivityResult if the user backs out.
        if (needLegal) {
            // need to show legal notice, so redirect to the legal notice page:
            Intent intent = new Intent(this, CursusEULegalNoticeActivity.class);
            boolean isEnabled = LegalNoticeUtils.isLegalNoticeEnabled();
            intent.putExtra(CursusEULegalNoticeActivity.SHOW_RECEIVE_INFORMATION_NAME, isEnabled);
            boolean showConsentPrompt = LegalNoticeUtils.isConsentPromptEnabled();
            intent.putExtra(CursusEULegalNoticeActivity.SHOW_LOCATION_PERMISSION_NAME, showConsentPrompt);
            startActivityForResult(intent, legalRequestCode);
        }

        // Turns on the one-time automatic add-card redirect that loadBraintreeCards checks.
        addCardPending = true;
        activeContext = this;
        this.activity = this;

        setContentView(AppResources.Layout.activity_checkout_payment_select);

        toolbar = (Toolbar) findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Checkout"));

        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));

        // The cart comes from storage; promotion changes later write it back through
        // CartStorage.saveCart.
        cart = CartStorage.loadCart();
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pageListView = (RecyclerView) findViewById(AppResources.Id.pageLayoutListView);
        bottomPlaceOrderArea = (RelativeLayout) findViewById(AppResources.Id.bottomPlaceOrderArea);
        
        // A continue-button color of 0 keeps the layout's own background; any other color gets a
        // state-list drawable built from that color, a darker shade of it and light gray.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int darken = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            bottomPlaceOrderArea.setBackground(ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darken, darken, getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray), ViewUtils.dpToPxRounded(this, 3.0F), 0));
        }
        bottomPlaceOrderArea.setOnClickListener(this);

        placeOrderAmountView = (StyledTextView) findViewById(AppResources.Id.placeOrderAmount);


        // Analytics errors are swallowed so that tracking cannot stop the screen from opening.
        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.trackEvent(this, "21", "");
        } catch (Exception ex) {
            // ignore
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cards are reloaded on every resume, so a card added on the add-card screen shows up on
        // return.
        loadBraintreeCards();
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            switch (paymentItems.get(position).getType()) {
                case CARD:
                    // Tapping the selected card deselects it and leaves no card chosen (-1);
                    // tapping another card clears every card row and selects that one by its row
                    // position.
                    if (paymentItems.get(position).isSelected() == true) {
                        paymentItems.get(position).setSelected(false);
                        selectedCardIndex = -1;
                    } else {
                        for (CheckoutRow row : paymentItems) {
                            if (row.getType() == PaymentSection.CARD) {
                                row.setSelected(false);
                            }
                        }
                        paymentItems.get(position).setSelected(true);
                        selectedCardIndex = position;
                    }
                    // The rows are the same objects, so handing them back and notifying redraws
                    // the new selection without a full rebuild.
                    adapter.setRows(paymentItems);
                    adapter.notifyDataSetChanged();
                    break;
                case FOOTER:
                    // Footer taps are told apart by the id of the child view that was clicked.
                    int id = view.getId();
                    if (id == AppResources.Id.rewardMilesAccount) {
                        Toast.makeText(this, "reward miles clicked", Toast.LENGTH_SHORT).show();
                    } else if (id == AppResources.Id.addPromoCode) {
                        try {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                            analyticsTracker.trackEvent(this, "41", "");
                        } catch (Exception ex) {
                            // ignore
                        }
                        WeakReference<Context> weakContext = new WeakReference<Context>(this);
                        // The dialog asks for a code, and PromotionCallback handles an applied
                        // code by recomputing the cart cost.
                        PromotionDialog promotionDialog = new PromotionDialog(this, UserSession.getEmail(this), this, cart.getStoreWaypointID(), false, false);
                        promotionDialog.promptForCode();
                        PromotionCallback promotionCallback = new PromotionCallback(this, weakContext, promotionDialog);
                        promotionDialog.setListener(promotionCallback);
                    } else if (id == AppResources.Id.newPaymentMethod) {
                        try {
                            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                            analyticsTracker.trackEvent(this, "42", "");
                        } catch (Exception ex) {
                            // ignore
                        }
                        Intent intent = new Intent(this, CursusPaymentAddCard.class);
                        intent.putExtra("newCard", true);
                        startActivity(intent);
                    } else if (id == AppResources.Id.payment_footer_remove_discount) {
                        removePromotion();
                    } else if (id == AppResources.Id.marketing_opt_in_checkbox) {
                        // Opt-in data is built on the static activeContext, the most recently
                        // created instance.
                        marketingOptInData = new MarketingOptInData(activeContext);

                        UserSession userSession = new UserSession();

                        CheckBox marketingOptIn = (CheckBox) view.findViewById(AppResources.Id.marketing_opt_in_checkbox);
                        // The checkbox's selected flag, not its checked state, decides the
                        // direction: a selected box is unchecked and sends "false", any other box
                        // is checked and sends "true", both to sendOptIn and to setAirportOptIn
                        // with the user's names and the provider's display name.
                        if (marketingOptIn.isSelected()) {
                            marketingOptIn.setButtonDrawable(AppResources.DrawableIds.icon_checkout_uncheck);
                            marketingOptIn.setChecked(false);
                            marketingOptIn.setSelected(false);
                            marketingOptInData.sendOptIn(this, StoreSdk.getOrderProvider().getDisplayName(this), UserSession.getFirstName(this), UserSession.getLastName(this), "false");
                            marketingOptInData.setAirportOptIn(UserSession.getFirstName(this), UserSession.getLastName(this), StoreSdk.getOrderProvider().getDisplayName(this), "false");
                        } else {
                            marketingOptIn.setButtonDrawable(AppResources.DrawableIds.icon_checkout_check);
                            marketingOptIn.setChecked(true);
                            marketingOptIn.setSelected(true);
                            marketingOptInData.sendOptIn(this, StoreSdk.getOrderProvider().getDisplayName(this), UserSession.getFirstName(this), UserSession.getLastName(this), "true");
                            marketingOptInData.setAirportOptIn(UserSession.getFirstName(this), UserSession.getLastName(this), StoreSdk.getOrderProvider().getDisplayName(this), "true");
                        }
                    }
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * These static accessors let the promotion callbacks read and change this activity's cart and
     * dialog and rebuild its rows.
     */
    public static CustomProgressDialog getAvailabilityDialog(CursusCheckoutPaymentMainActivity cursusCheckoutPaymentMainActivity) {
        return cursusCheckoutPaymentMainActivity.availabilityDialog;
    }

    public static GrabCart getCart(CursusCheckoutPaymentMainActivity cursusCheckoutPaymentMainActivity) {
        return cursusCheckoutPaymentMainActivity.cart;
    }

    public static CustomProgressDialog setAvailabilityDialog(CursusCheckoutPaymentMainActivity cursusCheckoutPaymentMainActivity, CustomProgressDialog availabilityDialog) {
        cursusCheckoutPaymentMainActivity.availabilityDialog = availabilityDialog;
        // Returns the value just stored.
        return cursusCheckoutPaymentMainActivity.availabilityDialog;
    }

    public static void refreshPaymentList(CursusCheckoutPaymentMainActivity cursusCheckoutPaymentMainActivity) {
        // Runs the private row rebuild from outside the activity, so an applied promotion shows up
        // in the footer.
        cursusCheckoutPaymentMainActivity.hasCartItems();
    }
}
