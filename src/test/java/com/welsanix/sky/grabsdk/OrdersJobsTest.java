/*
 * Drives the order screens under Robolectric against a local HTTP backend, then reads that
 * backend's in-memory state through backend().data() and its log through backend().log(). Each
 * test signs in, places orders through the checkout screen with order(), and then opens the
 * history, tipping, rating or card screens. It clicks their rows and buttons and uses waitFor to
 * poll until the backend's state or log shows the effect. The helpers indexOf, contains and
 * orderIn find an order by its id, in the adapter or in the backend's JSON, because rows can
 * arrive in either order.
 */
package com.welsanix.sky.grabsdk;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.cartAt;
import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.next;
import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.row;
import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.signIn;
import static com.welsanix.sky.grabsdk.CartCheckoutJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.grabsdk.confirmation.CursusPlaceOrderActivity;
import com.welsanix.sky.grabsdk.paymentMethods.CursusCheckoutPaymentMainActivity;
import com.welsanix.sky.grabsdk.paymentMethods.CursusPaymentAddCard;
import com.welsanix.sky.grabsdk.paymentMethods.CursusPaymentMain;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.payment.api.CardTokenizer;
import app.store.GrabPrefs;
import app.store.Order;
import app.store.OrdersHistoryAdapter;
import app.store.StoreSdk;
import app.store.TokenManager;

/** Saved cards, order history, tips and ratings, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class OrdersJobsTest {

    @Before
    public void signInOnThisBackend() {
        // The app's URLs are written into its settings before signIn, so the sign-in call and
        // every later call in the test reach this backend.
        backend().pointApp(StoreSdk.getAppContext());
        signIn();
    }

    @After
    public void stopBackend() {
        // Stops the HTTP server without waiting for pending exchanges, so nothing from this test
        // is served after it ends.
        backend().stop();
    }

    /** Places (or holds) a burger order with the saved card and returns its id. */
    static String order(boolean hold) throws Exception {
        // The hold flag picks the hold button; otherwise the order is placed. A placed order is
        // charged by the backend, which declines it unless setCardChargesPaid(true) was called
        // first. The start of the next activity is taken as the sign that the save call answered.
        // The returned id is read from the app's settings, so it is the empty string if the app
        // stored none.
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"});
        Intent intent = new Intent(StoreSdk.getAppContext(), CursusPlaceOrderActivity.class).putExtra("btCardToken", "card-visa-1111");
        CursusPlaceOrderActivity place = Robolectric.buildActivity(CursusPlaceOrderActivity.class, intent).setup().get();
        (hold ? place.holdOrderButton : place.placeOrderButtonsLayout).performClick();
        waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        return GrabPrefs.getDefaultPreferences().getString(GrabPrefs.openSnackbarForOrderIdKey, "");
    }

    /**
     * Polls until the fragment and its adapter exist, because the screen builds them only after
     * its history call returns.
     */
    static OrdersHistoryAdapter history(OrdersHistoryActivity screen) throws Exception {
        waitFor(() -> screen.ordersFragment != null && screen.ordersFragment.adapter != null);
        return screen.ordersFragment.adapter;
    }

    @Test
    public void aHeldOrderIsPlacedAnotherCancelledAndAReceiptEmailedFromHistory() throws Exception {
        // The placed order is charged, and so is the held order confirmed later from history;
        // without this the backend declines both.
        backend().setCardChargesPaid(true);
        String done = order(false);
        // Status 2 marks the order complete in the backend, so the active-order calls no longer
        // return it unless it is held.
        backend().setOrderStatus(done, 2);
        String heldToCancel = order(true);
        String heldToPlace = order(true);

        OrdersHistoryActivity screen = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        OrdersHistoryAdapter orders = history(screen);
        // all three fit on the first page (orders made within the same second may come in either order)
        assertEquals(3, orders.getItemCount());
        // A held order is listed as Pending until it is placed.
        assertEquals(Order.OrderState.Pending, OrdersHistoryAdapter.getItems(orders).get(indexOf(orders, heldToCancel)).getOrder().getStatus());

        // Cancelling makes the backend clear bHoldOrder and set orderStatus 3; the backend refuses
        // to cancel an order that is not held.
        row(screen.ordersFragment.recyclerView, indexOf(orders, heldToCancel)).findViewById(R.id.order_history_cancel_order).performClick();
        waitFor(() -> orderIn(new JSONObject(backend().data().toString()), heldToCancel).getInt("orderStatus") == 3);
        // the page after the one shown is fetched, so no order is listed twice
        waitFor(() -> screen.startIndex == 5);
        assertEquals(2, screen.getOrders().length());

        // The list reloads after the cancel, so the held order is looked up again by id rather
        // than by its earlier index.
        waitFor(() -> contains(orders, heldToPlace));
        // Placing a held order makes the backend charge its saved card and, if paid, set
        // bHoldOrder false and orderStatus 0.
        row(screen.ordersFragment.recyclerView, indexOf(orders, heldToPlace)).findViewById(R.id.order_history_place_hold_order).performClick();
        waitFor(() -> !orderIn(new JSONObject(backend().data().toString()), heldToPlace).getBoolean("bHoldOrder"));
        // the confirmed order is reloaded from the server as an active order
        waitFor(() -> contains(orders, heldToPlace) && OrdersHistoryAdapter.getItems(orders).get(indexOf(orders, heldToPlace)).getOrder().getStatus() == Order.OrderState.Placed);

        // The backend sends no mail; it writes "receipt for order <id>" to its log, and the next
        // line waits for that.
        row(screen.ordersFragment.recyclerView, indexOf(orders, done)).findViewById(R.id.order_history_email_receipt).performClick();
        waitFor(() -> backend().log().toString().contains("receipt for order " + done));
        assertEquals(screen.getString(R.string.order_confirmation_emailed), AccountTestApp.alertText());
    }

    @Test
    public void anExpenseReceiptIsFiledFromHistoryInAnyLanguageAndARefusedRefreshIsShown() throws Exception {
        backend().setCardChargesPaid(true);
        String done = order(false);
        backend().setOrderStatus(done, 2);
        // linked before, with a refresh token that the expense server no longer knows
        SharedPreferences.Editor editor = GrabPrefs.getDefaultPreferences().edit();
        // The backend's refresh call looks the token up among the refresh tokens it has issued;
        // "revoked" was never issued, so it answers 401 and the app must show its generic
        // web-service error.
        GrabPrefs.putString(editor, TokenManager.userRefreshTokenKey, "revoked");
        editor.apply();
        OrdersHistoryActivity screen = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        OrdersHistoryAdapter orders = history(screen);
        row(screen.ordersFragment.recyclerView, indexOf(orders, done)).findViewById(R.id.order_history_submit_concur).performClick();
        waitFor(() -> AccountTestApp.alertText() != null);
        assertEquals(screen.getString(R.string.common_webserivce_error_generic), AccountTestApp.alertText());

        // linked again, the receipt keeps its amounts where the decimal separator is a comma
        java.util.Locale language = java.util.Locale.getDefault();
        // Under the German locale, default number formatting writes 12,99 instead of 12.99; the
        // finally block restores the previous locale so later tests are not affected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // Adds a user that the backend's token call accepts. After the login the app holds a
            // token expiry, and the next wait uses that as the sign that the token arrived.
            backend().addExpenseUser("terry@example.com", "expense1");
            TokenManager.getInstance().login("terry@example.com", "expense1", null);
            waitFor(() -> TokenManager.getInstance().userTokenExpiry != null);
            row(screen.ordersFragment.recyclerView, indexOf(orders, done)).findViewById(R.id.order_history_submit_concur).performClick();
            waitFor(() -> backend().log().toString().contains("expense receipt"));
            // The backend logs the receipt's cost field as it was parsed from JSON. With a total
            // of, say, 15.27, the log holds "cost 15.27" only if the app sent a plain number
            // written with a dot; a quoted or comma-written amount fails the check.
            double total = OrdersHistoryAdapter.getItems(orders).get(indexOf(orders, done)).getOrder().getTotal();
            assertTrue(backend().log().toString().contains("cost " + total));
            waitFor(() -> "Successfully sent receipt to Concur.".equals(AccountTestApp.alertText()));
            assertEquals("Successfully sent receipt to Concur.", AccountTestApp.alertText());
        } finally {
            java.util.Locale.setDefault(language);
        }
    }

    @Test
    public void buyAgainRebuildsTheCartFromHome() throws Exception {
        CursusHomeActivity launcher = Robolectric.buildActivity(CursusHomeActivity.class).setup().get();
        // Home is created first and must finish loading its airport; the order is then placed on
        // top of it.
        waitFor(() -> launcher.airportLoaded);
        backend().setCardChargesPaid(true);
        String done = order(false);
        backend().setOrderStatus(done, 2);
        // Forgets the activities the launcher started while loading and ordering, so they are not
        // mistaken for the ones buy-again starts.
        shadowOf(launcher).clearNextStartedActivities();
        OrdersHistoryActivity screen = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        OrdersHistoryAdapter orders = history(screen);
        // Each history row carries per-line availability from the backend's reorder check, which
        // buy-again uses to rebuild the cart.
        row(screen.ordersFragment.recyclerView, indexOf(orders, done)).findViewById(R.id.order_history_buy_again).performClick();
        CursusHomeActivity home = next(screen);
        // home opens the store with the rebuilt cart on top
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CursusCart.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The cart is read back from storage, so the check shows that the rebuilt cart was saved,
        // not only displayed.
        assertEquals("Classic Burger", app.store.CartStorage.loadCart().getOrderItems().get(0).getInventoryItemName());
    }

    /**
     * Linear scan by id that skips rows whose order is null and returns -1 when the id is not
     * listed; contains() only tests for a non-negative result.
     */
    static int indexOf(OrdersHistoryAdapter orders, String id) {
        for (int i = 0; i < OrdersHistoryAdapter.getItems(orders).size(); i++) {
            Order order = OrdersHistoryAdapter.getItems(orders).get(i).getOrder();
            if (order != null && order.getOrderId().equals(id)) return i;
        }
        return -1;
    }

    static boolean contains(OrdersHistoryAdapter orders, String id) {
        return indexOf(orders, id) >= 0;
    }

    /**
     * Looks an order up in a parsed snapshot of the backend's state and returns null when no order
     * has that id.
     */
    static JSONObject orderIn(JSONObject state, String id) throws Exception {
        for (int i = 0; i < state.getJSONArray("orders").length(); i++) {
            if (state.getJSONArray("orders").getJSONObject(i).getString("orderID").equals(id)) {
                return state.getJSONArray("orders").getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aTipAndARatingAreSaved() throws Exception {
        // A tip is charged to a card like an order, so charges must answer paid for orderTip to be
        // stored.
        backend().setCardChargesPaid(true);
        String id = order(false);
        backend().setOrderStatus(id, 2);
        OrdersHistoryActivity historyScreen = Robolectric.buildActivity(OrdersHistoryActivity.class).setup().get();
        history(historyScreen);
        // The only order, in its raw history JSON, is the extra that both the tipping screen and
        // the rating screen take.
        JSONObject raw = historyScreen.getOrders().getJSONObject(0);

        Intent tipIntent = new Intent(historyScreen, CursusTippingActivity.class)
                .putExtra(CursusTippingActivity.ORDER_JSON_EXTRA, raw.toString()).putExtra(CursusTippingActivity.RATING_EXTRA, 0);
        CursusTippingActivity tipping = Robolectric.buildActivity(CursusTippingActivity.class, tipIntent).setup().get();
        // Waits until the screen has loaded the order and cards and enabled the tip button.
        waitFor(() -> tipping.bodyView.tipButton.isEnabled());
        // 15% of the order total is preselected and goes on the saved card
        assertEquals("$2.27", tipping.bodyView.fifteenPercentOption.amountText.getText().toString());
        // an unreadable custom amount keeps the previous choice
        tipping.findViewById(R.id.tipping_body_custom_container).performClick();
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((android.view.ViewGroup) prompt.findViewById(R.id.custom)).getChildAt(0)).setText(".");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tipping.bodyView.selectedOption == tipping.bodyView.fifteenPercentOption);
        android.widget.Spinner cards = tipping.bodyView.cardSpinner;
        // Calls the listener by hand to choose the first saved card, as a spinner selection would.
        cards.getOnItemSelectedListener().onItemSelected(cards, null, 0, 0);
        // Tipping asks for confirmation in a dialog, and that dialog's positive button sends the
        // tip.
        tipping.bodyView.tipButton.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tipping.orderModified);
        // 2.27 is the preselected 15% option, left unchanged by the unreadable custom amount.
        assertEquals(2.27, orderIn(new JSONObject(backend().data().toString()), id).getDouble("orderTip"), 0.001);

        Intent rateIntent = new Intent(historyScreen, CursusTippingRatingActivity.class)
                .putExtra("Intent_Order_Json_String_Key", raw.toString());
        CursusTippingRatingActivity rating = Robolectric.buildActivity(CursusTippingRatingActivity.class, rateIntent).setup().get();
        // The backend stores the rating as the string it received, hence "4" in the check below.
        rating.ratingBar.setRating(4);
        rating.commentEditText.setText("Hot and quick");
        rating.postButton.performClick();
        // The rating screen finishes after the post succeeds, and its result code is checked next.
        waitFor(() -> rating.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        JSONObject saved = orderIn(new JSONObject(backend().data().toString()), id);
        assertEquals("4", saved.getString("storeRating"));
        assertEquals("Hot and quick", saved.getString("storeComment"));
    }

    @Test
    public void savedCardsAreListedUpdatedDeletedAndAdded() throws Exception {
        CursusPaymentMain cards = Robolectric.buildActivity(CursusPaymentMain.class).setup().get();
        waitFor(() -> cards.cardList.getAdapter() != null);
        // The signed-in account starts with two saved cards.
        assertEquals(2, cards.cardList.getAdapter().getItemCount());

        View card = row(cards.cardList, 0);
        ((TextView) card.findViewById(R.id.nickNameBox)).setText("Work");
        ((TextView) card.findViewById(R.id.codeBox)).setText("123");
        // Saving sends an update, and the backend changes only the fields that arrive non-empty,
        // here the description.
        card.findViewById(R.id.saveText).performClick();
        waitFor(() -> "Work".equals(cards.cards.getJSONObject(0).getString("cardDescription")));

        row(cards.cardList, 0).findViewById(R.id.deleteText).performClick();
        // Confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        // with no card left the add-card screen opens
        waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);
        assertEquals(0, cards.cards.length());
        CursusPaymentAddCard add = next(cards);
        // Waits for the screen's payment client, which must exist before a card can be tokenized.
        waitFor(() -> add.paymentClient != null);
        add.cardNumberBox.setText("5555555555554444");
        add.expDateBox.setText("10/38");
        add.codeBox.setText("321");
        add.zipBox.setText("30320");
        add.nameBox.setText("Terry Traveller");
        // Lets the tokenizer succeed for this click only; the finally block resets it so other
        // tests keep the default.
        CardTokenizer.setPaid(true);
        try {
            add.findViewById(R.id.continueButton).performClick();
        } finally {
            CardTokenizer.setPaid(false);
        }
        waitFor(() -> add.isFinishing());
        // The first account is the signed-in one, and the new card comes first because the earlier
        // cards were deleted.
        JSONObject account = new JSONObject(backend().data().toString()).getJSONArray("accounts").getJSONObject(0);
        JSONObject added = account.getJSONArray("braintrees").getJSONObject(0);
        assertEquals("MC", added.getString("cardType"));
        // The backend masks the number as the six digits its nonce carries, six stars, then the
        // last four, so 5555555555554444 gives 555555******4444.
        assertEquals("555555******4444", added.getString("cardMaskedNumber"));

        // the added card pays at checkout
        backend().setCardChargesPaid(true);
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"});
        CursusCheckoutPaymentMainActivity payment = Robolectric.buildActivity(CursusCheckoutPaymentMainActivity.class).setup().get();
        waitFor(() -> payment.adapter != null);
        // Checks out with the new card; the backend rejects a card token that is not among the
        // account's saved cards.
        payment.bottomPlaceOrderArea.performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        CursusPlaceOrderActivity place = next(payment);
        place.placeOrderButtonsLayout.performClick();
        waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        // The backend's charge line in the log names the card token, so this check shows the added
        // card was the one charged.
        assertTrue(backend().log().toString().contains("to " + added.getString("btCardToken") + " for order"));
    }
}
