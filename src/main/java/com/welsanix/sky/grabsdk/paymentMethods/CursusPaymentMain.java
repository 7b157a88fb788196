/*
 * Shows the signed-in customer's saved payment cards and lets the user add, update or delete them.
 * Each resume calls reloadCards, which fetches the customer record and stores its card array in
 * cards. On the first load of an instance with no cards, it jumps straight to the add-card screen;
 * otherwise buildCardList turns cards into PaymentMethod rows for the adapter. The adapter reports
 * taps to onSubmit by row position. A save sends an update request, and a delete goes through a
 * confirmation dialog to deleteCard; a successful update or delete reloads the list.
 */
package com.welsanix.sky.grabsdk.paymentMethods;

import app.analytics.AnalyticsTracker;
import app.store.CursusAccountRequests;
import app.store.StoreSdk;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.CursusActivityBase;

import app.store.AppResources;
import app.store.Callback;
import app.store.CardBrands;
import app.store.EditPromptDialog;
import app.store.client.sdk.PaymentRequests;
import app.store.Result;
import app.booking.BookingDetails;
import app.checkout.PaymentItemType;
import app.checkout.PaymentMethod;
import app.checkout.PaymentMethodAdapter;
import app.security.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's submit listener and as the click listener for the add-card button, so the
 * fields below are shared between lifecycle methods and network callbacks.
 */
public class CursusPaymentMain extends CursusActivityBase implements PaymentMethodAdapter.OnSubmitListener, View.OnClickListener {
    public JSONObject response;
    /**
     * Card array read from the "braintrees" key of the last successful customer response; it is
     * null until then and is read by both buildCardList and deleteCard.
     */
    public JSONArray cards;
    public Button addCardButton;
    public RelativeLayout noCardsLayout;
    public RecyclerView cardList;

    /**
     * Rebuilt on every buildCardList call, and the positions that onSubmit receives index into it.
     */
    public ArrayList<PaymentMethod> rows;
    public FragmentActivity activity;

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Context instance;

    /**
     * Set true on creation and cleared after the automatic jump to the add-card screen, so that
     * jump happens at most once per instance even though every resume reloads.
     */
    public boolean openAddCardIfEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class already finished the activity, view setup is skipped and the view
        // fields stay null.
        if (isFinishing ()) {
            return;
        }
        this.openAddCardIfEmpty = true;
        instance = this;
        this.activity = this;
        setContentView(AppResources.Layout.activity_payment_method_main);

        this.toolbar = findViewById(AppResources.Id.app_bar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CharSequence builder = createTitleSpan("Payment");
        getSupportActionBar().setTitle(builder);
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));
        this.toolbar.setNavigationIcon(getBackIcon());
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CursusPaymentMain.this.finish();
            }
        });

        this.cardList = findViewById(AppResources.Id.pageLayoutListView);
        this.addCardButton = findViewById(AppResources.Id.addPaymentMethod);
        this.noCardsLayout = findViewById(AppResources.Id.noPaymentMethods);

        addCardButton.setOnClickListener(this);
    }

    private void buildCardList() {
        // Detaching first means the empty branch below leaves no old adapter holding the previous
        // rows.
        this.cardList.setAdapter(null);

        this.rows = new ArrayList<PaymentMethod>();

        if (this.cards != null && this.cards.length() > 0) {
            this.cardList.setVisibility(View.VISIBLE);
            this.noCardsLayout.setVisibility(View.GONE);

            // Any entry missing one of the keys read below throws and is silently skipped, so rows
            // can hold fewer cards than the array and row positions need not match array indexes.
            for (int index = 0; index < this.cards.length(); index++) {
                try {
                    JSONObject currentCard = cards.getJSONObject(index);
                    String maskedNumber = currentCard.getString("cardMaskedNumber");
                    int cardIcon;
                    // If either brand call throws, the icon falls back to 0 and the number is kept
                    // as received.
                    try {
                        cardIcon = CardBrands.getBrandIconRes(maskedNumber);
                        maskedNumber = CardBrands.maskCardNumber(maskedNumber);
                    } catch (Exception ex) {
                        cardIcon = 0;
                    }

                    String expirationDate = currentCard.getString("cardExpiration");

                    PaymentMethod method = new PaymentMethod();
                    method.setType(PaymentItemType.CARD);
                    method.setJsonData(currentCard);
                    method.setImageResourceId(cardIcon);
                    method.setCardType(currentCard.getString("cardType"));
                    method.setMaskedNumber(maskedNumber);
                    method.setExpirationDate(expirationDate);
                    method.setDescription(currentCard.getString("cardDescription"));

                    this.rows.add(method);
                } catch (Exception ex) {}
            }

            // last row opens the add-card screen
            PaymentMethod footerMethod = new PaymentMethod();
            // The footer row is appended even if every card entry failed to parse, so rows is
            // never empty on this branch; onSubmit handles taps on its footerLabel.
            footerMethod.setType(PaymentItemType.FOOTER);
            footerMethod.setCardType("ADD NEW CARD");
            this.rows.add(footerMethod);

            PaymentMethodAdapter adapter = new PaymentMethodAdapter(this, rows);
            adapter.setListener(this);

            this.cardList.setAdapter(adapter);
            this.cardList.setLayoutManager(new LinearLayoutManager(this));
        }
        else {
            // With no cards, only the empty-state layout is shown and no adapter is attached.
            this.noCardsLayout.setVisibility(View.VISIBLE);
            this.cardList.setVisibility(View.GONE);
        }

    }

    public void reloadCards() {
        String email = UserSession.getEmail(this);
        CursusAccountRequests accountRequests = new CursusAccountRequests();
        accountRequests.getCustomer(this, email, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                try {
                    if (result.exception == null) {
                        response = result.data;

                        // A server-side error comes back as text in "exception"; only a value
                        // longer than one character is treated as an error, and a missing key
                        // throws into the catch below and is shown as an alert.
                        if (response.getString("exception").length() > 1) {
                            CursusPaymentMain.this.showAlert(response.getString("exception"));
                        } else {
                            cards = response.getJSONArray("braintrees");

                            // Example: the first resume of a new instance returns zero cards, so
                            // the flag is cleared and the add-card screen opens; when the user
                            // comes back, onResume reloads and this branch is skipped.
                            if (openAddCardIfEmpty && (cards == null || cards.length() == 0)) {
                                openAddCardIfEmpty = false;

                                // automatically open card activity
                                Intent intent = new Intent(activity, CursusPaymentAddCard.class);
                                intent.putExtra("newCard", true);
                                startActivity(intent);
                                // Returning here skips building the list, so the views keep
                                // whatever visibility they already had.
                                return;
                            }
                            CursusPaymentMain.refreshCardList(CursusPaymentMain.this);
                        }
                    } else {
                        CursusPaymentMain.this.showAlert(result.exception.getMessage());
                    }
                } catch (Exception e) {
                    CursusPaymentMain.this.showAlert(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume is what makes a card added on the add-card screen appear on
        // return.
        reloadCards();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Id.addPaymentMethod) {
            Intent intent = new Intent(activity, CursusPaymentAddCard.class);
            intent.putExtra("newCard", true);
            startActivity(intent);
        }
    }

    @Override
    public void onSubmit(View v, int position, String cardNumber, String customerFirstName, String customerLastName, String cardExpiryMonth, String cardExpiryYear, String cardCCV, String token, String exceptionMessage) {
        try {
            // A bad position or an unset rows list throws, and the catch at the end swallows it,
            // so the tap does nothing.
            PaymentMethod method = this.rows.get(position);
            switch (method.getType()) {
                case CARD:
                    int vId = v.getId();

                    if (vId == AppResources.Id.saveText) {
                        // A validation message from the adapter is shown instead of sending the
                        // update.
                        if (exceptionMessage != null && !exceptionMessage.equals("")) {
                            showAlert(exceptionMessage);
                            return;
                        }
                        BookingDetails profile = UserSession.getUserProfile(this);
                        PaymentRequests req = new PaymentRequests();
                        // Sends the edited fields together with the card token under the profile's
                        // label; on success the whole list is fetched again rather than patched in
                        // place.
                        req.updatePaymentMethod(CursusPaymentMain.this, profile.getLabel(), cardExpiryMonth, customerFirstName, customerLastName, cardExpiryYear, cardCCV, token, true, new Callback<Result<JSONObject>>() {
                            @Override
                            public void accept(Result<JSONObject> result) {
                                JSONObject response = result.data;
                                try {
                                    if (response.getString("exception").length() > 1) {
                                        CursusPaymentMain.this.showAlert(response.getString("exception"));
                                        return;
                                    }
                                    CursusPaymentMain.this.reloadCards();
                                } catch (Exception e) {
                                    CursusPaymentMain.this.showAlert(e.toString());
                                }
                            }
                        });
                    } else {
                        if (vId == AppResources.Id.deleteText) {
                            String msg = "Are you sure you wish to delete this card?";
                            // The row's token is handed to the dialog, and confirming it removes
                            // the card with that token.
                            showConfirmDialog(this, StoreSdk.getBrandName(), msg, "CANCEL", "YES", token);
                        }
                    }
                    break;
                case FOOTER:
                    if (v.getId() == AppResources.Id.footerLabel) {
                        Intent intent = new Intent(this, CursusPaymentAddCard.class);
                        intent.putExtra("newCard", true);
                        startActivity(intent);
                    }
                    break;
            }
        } catch (Exception ex) {
            // Every failure in this handler ends here with no message shown to the user.
            ex.toString();
        }
    }

    /**
     * Logs the analytics event and then sends the delete request; the two steps sit in separate
     * try blocks, so a logging failure does not stop the deletion.
     */
    private void deleteCard(String nonce) {
        // log the type of the card being removed
        try {
            if (this.cards != null && this.cards.length() > 0) {
                for (int index = 0; index < this.cards.length(); index++) {
                    JSONObject jsonObject = this.cards.getJSONObject(index);

                    String cardToken = jsonObject.getString("btCardToken");
                    // Tokens are matched ignoring case, and the loop stops at the first match, so
                    // at most one event is logged per deletion.
                    if (nonce.equalsIgnoreCase(cardToken)) {
                        String cardType = jsonObject.getString("cardType");
                        AnalyticsTracker analytics = new AnalyticsTracker();
                        // Logs the removed card's type under a fixed event id.
                        analytics.logEvent(this,"23", cardType);
                        break;
                    }
                }
            }
        } catch (Exception ex) {}

        // remove card
        BookingDetails profile = UserSession.getUserProfile(this);
        PaymentRequests req = new PaymentRequests();
        // On success the list is reloaded from the server; an error text in the response is shown
        // and the list is left as it was.
        req.deletePaymentMethod(this, profile.getLabel(), nonce, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                JSONObject response = result.data;
                try {
                    if (response.getString("exception").length() > 1) {
                        showAlert(response.getString("exception"));
                        return;
                    }
                    reloadCards();
                } catch (Exception e) {
                    showAlert(e.toString());
                }
            }
        });
    }

    public static void refreshCardList(CursusPaymentMain cursusPaymentMain) {
        // Builds the list on the given instance; the customer load calls it after storing cards.
        cursusPaymentMain.buildCardList();
    }

    public static void removeCard(CursusPaymentMain context, String nonce) {
        // Starts the deletion on the given instance; the confirm button of the dialog uses it.
        context.deleteCard(nonce);
    }

    public void showConfirmDialog(Context context, String title, String description, String leftText, String rightText, final String nonce) {
        // The dialog is always built on this activity.
        final EditPromptDialog dialog = new EditPromptDialog(this, title, description, leftText, rightText);

        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button only closes the dialog, so cancelling sends no request.
                dialog.dismiss();
            }
        });

        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal is started before the dialog is dismissed, and its result arrives
                // later through the delete callback.
                CursusPaymentMain.removeCard(CursusPaymentMain.this, nonce);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
