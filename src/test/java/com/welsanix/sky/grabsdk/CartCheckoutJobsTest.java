package com.welsanix.sky.grabsdk;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.grabsdk.confirmation.CursusPlaceOrderActivity;
import com.welsanix.sky.grabsdk.paymentMethods.CursusCheckoutPaymentMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.security.UserSession;
import app.payment.api.CardTokenizer;
import app.store.CartStorage;
import app.store.CheckoutStarter;
import app.store.GrabPrefs;
import app.store.InventoryService;
import app.store.OrderApi;
import app.store.StoreSdk;

/** Jobs J8-J10: the cart, checkout routing, paying with a saved card, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CartCheckoutJobsTest {

    @Before
    public void pointTheSdkAtThisBackend() {
        // the SDK singleton outlives a test's Application: point the one it uses at this test's backend
        backend().pointApp(StoreSdk.getAppContext());
    }

    static void signIn() {
        UserSession.saveUserWithTokens(RuntimeEnvironment.getApplication(), "Terry", "Traveller", "traveller@example.com", "", "",
                "4045550123", "us", "TERRY1", false, false, "token", "secret", false);
    }

    @After
    public void stopBackend() {
        backend().stop();
    }

    /** What the item screen leaves behind: the store in prefs and a priced cart in storage. */
    static GrabCart cartAt(String waypoint, String[]... items) throws Exception {
        String email = UserSession.isSignedIn(RuntimeEnvironment.getApplication()) ? "traveller@example.com" : "";
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        AtomicReference<JSONObject> store = new AtomicReference<>();
        new InventoryService().fetchStoreInventory(screen, email, waypoint, false, r -> {
            GrabPrefs.getDefaultPreferences().edit().putString(GrabPrefs.currentStoreKey, r.message).apply();
            store.set(r.data);
        });
        waitFor(() -> store.get() != null);
        GrabCart cart = new GrabCart();
        cart.setAirportIdentifier("ATL");
        cart.setStoreWaypointID(waypoint);
        cart.setStoreName(store.get().getString("storeName"));
        cart.setStoreNearGate(store.get().getString("nearGate"));
        cart.setStorePrepTime(store.get().getString("storePrepTime"));
        cart.setStoreID(store.get().getString("storeID"));
        cart.setUserEmail(email);
        cart.checkForDeliveryInformation(store.get());
        for (String[] item : items) {
            GrabOrderItem line = new GrabOrderItem();
            line.setInventoryItemID(item[0]);
            line.setInventoryItemName(item[1]);
            line.setBasePrice(Double.parseDouble(item[2]));
            line.setQuantity(1);
            line.setSingleSubItem(true);
            line.setInventoryChoices(new GrabInventoryChoice[0]);
            line.setInventoryOptions(new GrabInventoryOption[0]);
            cart.getOrderItems().add(line);
        }
        AtomicReference<Boolean> priced = new AtomicReference<>();
        new OrderApi().getCartTaxFee(screen, cart, false, r -> priced.set(r.exception == null));
        waitFor(() -> priced.get() != null);
        assertTrue(priced.get());
        CartStorage.saveCart(cart);
        return cart;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AccountTestApp.waitFor(condition);
        assertTrue("timed out", condition.call());
    }

    /** The order confirmation sheet the screen shows before placing the order. */
    static android.app.Dialog confirmationDialog(FragmentActivity screen) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("order_confirmation") != null);
        return ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("order_confirmation")).getDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row the list shows at a position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void aCartIsEditedRepricedAndCheckedOutToPayment() throws Exception {
        signIn();
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"}, new String[]{"1003", "Garden Salad", "9.49"});
        CursusCart screen = Robolectric.buildActivity(CursusCart.class).setup().get();
        // header, 2 items, pickup/delivery row, subtotal, tax and fee rows, and the footer's total
        RecyclerView list = screen.recyclerView;
        waitFor(() -> screen.cartAdapter.getItemCount() == 8);
        assertEquals("$25.47", text(row(list, 7), R.id.cart_footer_total_value));

        // swiping the salad away asks first, then the cart is priced again by the server
        screen.selectedIndex = 1;
        screen.showAlert("Would you like to remove Garden Salad?");
        ShadowDialog.getLatestDialog().findViewById(R.id.okayConfirmation).performClick();
        waitFor(() -> CartStorage.loadCart().getOrderItems().size() == 1);
        assertEquals(15.14, CartStorage.loadCart().getOrderCost().getOrderTotal(), 0.001);
        assertEquals(7, screen.recyclerView.getAdapter().getItemCount());
        assertEquals("$15.14", text(row(screen.recyclerView, 6), R.id.cart_footer_total_value));

        // a signed-in customer goes on to the payment screen
        screen.findViewById(R.id.cart_place_order_btn).performClick();
        assertEquals(CursusCheckoutPaymentMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickupOrderIsRefusedWhileTheChargeIsUnpaidAndPlacedOncePaid() throws Exception {
        signIn();
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"});
        CursusCheckoutPaymentMainActivity payment = Robolectric.buildActivity(CursusCheckoutPaymentMainActivity.class).setup().get();
        waitFor(() -> payment.adapter != null);
        assertEquals("411111******1111", payment.braintreeCards.getJSONObject(0).getString("cardMaskedNumber"));
        assertEquals("$15.14", payment.placeOrderAmountView.getText().toString());

        // the saved card is preselected; the store confirms availability, then the order screen opens
        payment.bottomPlaceOrderArea.performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent placeIntent = shadowOf(payment).peekNextStartedActivity();
        assertEquals("card-visa-1111", placeIntent.getStringExtra("btCardToken"));
        CursusPlaceOrderActivity place = next(payment);

        place.placeOrderButtonsLayout.performClick();
        waitFor(() -> place.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("The payment was declined.", place.errorText.getText().toString());
        assertNotNull(CartStorage.loadCart());

        backend().setCardChargesPaid(true);
        place.retryButton.performClick();
        waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        assertEquals(CursusHomeActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
        assertNull(CartStorage.loadCart());
        String orderId = GrabPrefs.getDefaultPreferences().getString(GrabPrefs.openSnackbarForOrderIdKey, "");
        assertTrue(backend().data().toString(), orderId.length() > 0);
    }

    @Test
    public void aGuestIsSentToTheGuestFormAndBillingChargesTheCardOnlyOncePaid() throws Exception {
        GrabCart cart = cartAt("102", new String[]{"2002", "Blueberry Muffin", "3.25"});
        CursusCart cartScreen = Robolectric.buildActivity(CursusCart.class).setup().get();
        // a host that offers guest checkout installs CheckoutStarter as the cart provider
        new CheckoutStarter().onCartReady(cartScreen, cart);
        GrabGuestCheckoutActivity contact = next(cartScreen);
        contact.firstNameBox.setText("Gail");
        contact.lastNameBox.setText("Guest");
        contact.emailBox.setText("gail@example.com");
        contact.phoneBox.setText("4045550199");
        assertTrue(contact.continueButton.isEnabled());
        contact.continueButton.performClick();
        waitFor(() -> shadowOf(contact).peekNextStartedActivity() != null);
        GrabGuestBillingActivity billing = next(contact);
        assertEquals("gail@example.com", CartStorage.loadCart().getUserEmail());

        assertTrue(!billing.continueButton.isEnabled());
        billing.cardNumberInput.setText("4111111111111111");
        billing.expiryInput.setText("12/39");
        billing.cvvInput.setText("123");
        billing.zipInput.setText("30320");
        billing.nameInput.setText("Gail Guest");
        assertTrue(billing.continueButton.isEnabled());
        billing.continueButton.performClick();
        confirmationDialog(billing).findViewById(R.id.btnConfirmationPlaceOrder).performClick();
        // the card is not charged: the payment stand-in answers unpaid
        waitFor(() -> billing.errorLayout.getVisibility() == View.VISIBLE);
        assertNotNull(CartStorage.loadCart());

        CardTokenizer.setPaid(true);
        backend().setCardChargesPaid(true);
        try {
            billing.retryButton.performClick();
            waitFor(() -> shadowOf(billing).peekNextStartedActivity() != null);
        } finally {
            CardTokenizer.setPaid(false);
        }
        assertEquals(CursusHomeActivity.class.getName(), shadowOf(billing).getNextStartedActivity().getComponent().getClassName());
        assertNull(CartStorage.loadCart());
        assertTrue(backend().log().toString().contains("placed at Magnolia Coffee"));
    }
}
