/*
 * Robolectric tests of the cart, checkout routing, guest checkout, delivery location, zero-total
 * orders and promo codes, all against the backend that AccountTestApp runs. Each test builds a
 * priced cart with cartAt, which fetches the store and calls the tax and fee API just as the item
 * screen would, then saves the cart to CartStorage. The screens under test read that stored cart.
 * Every test then walks the screens through the activities they start: next() builds the next
 * activity from the intent the previous one started. The setup step points the SDK's application
 * context at the backend before each test, and the backend is stopped after it.
 */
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
import com.welsanix.sky.cursus.login.CursusLogin;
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
import app.store.GrabPrefs;
import app.store.InventoryService;
import app.store.OrderApi;
import app.store.StoreSdk;

/** The cart, checkout routing, paying with a saved card, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CartCheckoutJobsTest {

    @Before
    public void pointTheSdkAtThisBackend() {
        // the SDK singleton outlives a test's Application: point the one it uses at this test's backend
        backend().pointApp(StoreSdk.getAppContext());
    }

    /**
     * Saves a signed-in session. Tests that skip this call run as a guest, and cartAt then leaves
     * the cart's email empty.
     */
    static void signIn() {
        UserSession.saveUserWithTokens(RuntimeEnvironment.getApplication(), "Terry", "Traveller", "traveller@example.com", "", "",
                "4045550123", "us", "TERRY1", false, false, "token", "secret", false);
    }

    @After
    public void stopBackend() {
        // The free-muffin test starts a second backend; that one is stopped in its own finally
        // block, not here.
        backend().stop();
    }

    /** What the item screen leaves behind: the store in prefs and a priced cart in storage. */
    static GrabCart cartAt(String waypoint, String[]... items) throws Exception {
        // A guest cart carries an empty email, and guest checkout later fills it in from its
        // contact form.
        String email = UserSession.isSignedIn(RuntimeEnvironment.getApplication()) ? "traveller@example.com" : "";
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        AtomicReference<JSONObject> store = new AtomicReference<>();
        new InventoryService().fetchStoreInventory(screen, email, waypoint, false, r -> {
            // The callback writes the store's raw answer (r.message) into prefs as the current
            // store, which is the form the screens read it back in.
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
        // Reads the store's delivery fields from the fetched JSON, which is what makes the
        // delivery row available on the cart screen.
        cart.checkForDeliveryInformation(store.get());
        // Each item is {id, name, base price}: quantity 1, single sub-item, and empty choice and
        // option arrays rather than null.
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
        // The server prices the cart; a reply without an exception counts as priced, and the cart
        // is saved only after that.
        new OrderApi().getCartTaxFee(screen, cart, false, r -> priced.set(r.exception == null));
        waitFor(() -> priced.get() != null);
        assertTrue(priced.get());
        CartStorage.saveCart(cart);
        return cart;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AccountTestApp.waitFor(condition);
        // The shared wait can end without the condition holding, so it is checked once more here
        // and a timeout becomes a failure.
        assertTrue("timed out", condition.call());
    }

    /** The order confirmation sheet the screen shows before placing the order. */
    static android.app.Dialog confirmationDialog(FragmentActivity screen) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("order_confirmation") != null);
        // The sheet is a DialogFragment found by its tag, and its Dialog is returned so the test
        // can click inside it.
        return ((android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("order_confirmation")).getDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is taken from the intent's component, so the caller's declared type must match
        // the started activity, or the assignment throws ClassCastException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, with the started intent's
        // extras available to it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row the list shows at a position, once the list has laid its rows out. */
    static View row(RecyclerView list, int position) throws Exception {
        // Fixed sizes for a manual layout: 1080 wide and a 30000-pixel height, tall enough for
        // every row to get a view holder.
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY);
        // Layout runs again on every poll, because the adapter may change after a network reply,
        // and a position has no view holder until a layout has placed it.
        waitFor(() -> {
            list.measure(width, height);
            list.layout(0, 0, 1080, 30000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aCartIsEditedRepricedAndCheckedOutToPayment() throws Exception {
        signIn();
        // Two items of 12.99 and 9.49, a subtotal of 22.48, which the server then prices.
        GrabCart cart = cartAt("101", new String[]{"1002", "Classic Burger", "12.99"}, new String[]{"1003", "Garden Salad", "9.49"});
        GrabInventoryChoice wellDone = new GrabInventoryChoice();
        wellDone.setInventoryChoiceId("C2");
        wellDone.setInventoryChoiceName("Well done");
        cart.getOrderItems().get(0).setInventoryChoices(new GrabInventoryChoice[]{wellDone});
        cart.getOrderItems().get(0).setInstructions("No pickles");
        // Saved again because cartAt already stored the cart before the choice and instructions
        // were set.
        CartStorage.saveCart(cart);
        CursusCart screen = Robolectric.buildActivity(CursusCart.class).setup().get();
        // header, 2 items, pickup/delivery row, subtotal, tax and fee rows, and the footer's total
        RecyclerView list = screen.recyclerView;
        // cartAt made the first tax-and-fee call, so a second call means the screen has priced the
        // cart itself.
        waitFor(() -> screen.cartAdapter.getItemCount() == 8 && backend().calls().stream().filter("Cursus_GetShoppingCartTaxFee"::equals).count() == 2);
        // let the screen take in its own pricing answer before the cart changes again
        long until = System.currentTimeMillis() + 300;
        // The busy wait gives the screen's handling of that reply time to finish; without it the
        // removal below could race the screen's update.
        waitFor(() -> System.currentTimeMillis() > until);
        // Footer total for 22.48 of items once the server's tax and fee are added.
        assertEquals("$25.47", text(row(list, 7), R.id.cart_footer_total_value));
        // the row bound again after pricing keeps its instructions and shows its choice once
        android.view.ViewGroup burger = row(list, 1).findViewById(R.id.cart_item_grid);
        assertEquals("No pickles", text(burger, R.id.cart_item_special_instructions));
        assertEquals(View.VISIBLE, burger.findViewById(R.id.cart_item_special_instructions).getVisibility());
        // The exact child count is how "shows its choice once" is checked.
        assertEquals(5, burger.getChildCount());

        // swiping the salad away asks first, then the cart is priced again by the server
        screen.selectedIndex = 1;
        screen.showAlert("Would you like to remove Garden Salad?");
        ShadowDialog.getLatestDialog().findViewById(R.id.okayConfirmation).performClick();
        waitFor(() -> CartStorage.loadCart().getOrderItems().size() == 1);
        // Only the burger is left, and its server-priced total of 15.14 is the same one the later
        // tests assert for it.
        assertEquals(15.14, CartStorage.loadCart().getOrderCost().getOrderTotal(), 0.001);
        // One item row fewer, so the footer moves from position 7 to position 6.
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
        CursusHomeActivity launcher = Robolectric.buildActivity(CursusHomeActivity.class).setup().get();
        // The home screen is left to finish loading its airport before the cart is built.
        waitFor(() -> launcher.airportLoaded);
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"});
        CursusCheckoutPaymentMainActivity payment = Robolectric.buildActivity(CursusCheckoutPaymentMainActivity.class).setup().get();
        waitFor(() -> payment.adapter != null);
        // The backend's saved card, which the payment screen shows masked.
        assertEquals("411111******1111", payment.braintreeCards.getJSONObject(0).getString("cardMaskedNumber"));
        assertEquals("$15.14", payment.placeOrderAmountView.getText().toString());

        // the saved card is preselected; the store confirms availability, then the order screen opens
        payment.bottomPlaceOrderArea.performClick();
        // peek leaves the intent in the queue, so next() can still take it afterwards.
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent placeIntent = shadowOf(payment).peekNextStartedActivity();
        // The preselected saved card's token travels to the place-order screen as an extra.
        assertEquals("card-visa-1111", placeIntent.getStringExtra("btCardToken"));
        CursusPlaceOrderActivity place = next(payment);

        // Card charges are unpaid by default, so the order is declined and the error view appears.
        place.placeOrderButtonsLayout.performClick();
        waitFor(() -> place.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals("The payment was declined.", place.errorText.getText().toString());
        // A declined order keeps the cart, which is what lets the retry below send it again.
        assertNotNull(CartStorage.loadCart());

        backend().setCardChargesPaid(true);
        place.retryButton.performClick();
        waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
        // Only a placed order clears the stored cart.
        assertNull(CartStorage.loadCart());
        // The placed order's id is kept in prefs for the home screen; the assertion message prints
        // the backend's data on failure.
        String orderId = GrabPrefs.getDefaultPreferences().getString(GrabPrefs.openSnackbarForOrderIdKey, "");
        assertTrue(backend().data().toString(), orderId.length() > 0);
        // home opens on the order's active-order card
        CursusHomeActivity home = next(place);
        RecyclerView card = home.findViewById(R.id.home_order_listview);
        waitFor(() -> card.getAdapter() != null);
        // Row 1 of the home list is the active-order card, showing the store of the order just
        // placed.
        assertEquals("Peach Street Grill", text(row(card, 1), R.id.order_history_snackbar_storename));
    }

    @Test
    public void aGuestIsSentToTheGuestFormAndBillingChargesTheCardOnlyOncePaid() throws Exception {
        // No signIn here, so this is a guest cart with an empty email.
        GrabCart cart = cartAt("102", new String[]{"2002", "Blueberry Muffin", "3.25"});
        CursusCart cartScreen = Robolectric.buildActivity(CursusCart.class).setup().get();
        // a guest is sent to sign in, unless the host has enabled guest checkout
        cartScreen.findViewById(R.id.cart_place_order_btn).performClick();
        assertEquals(CursusLogin.class.getName(), shadowOf(cartScreen).getNextStartedActivity().getComponent().getClassName());
        // Guest checkout is enabled only after the first click has shown that a guest is otherwise
        // sent to CursusLogin.
        StoreSdk.setGuestCheckoutEnabled(true);
        cartScreen.findViewById(R.id.cart_place_order_btn).performClick();
        GrabGuestCheckoutActivity contact = next(cartScreen);
        contact.firstNameBox.setText("Gail");
        contact.lastNameBox.setText("Guest");
        contact.emailBox.setText("gail@example.com");
        contact.phoneBox.setText("4045550199");
        // Continue is enabled only once all four contact fields are filled.
        assertTrue(contact.continueButton.isEnabled());
        contact.continueButton.performClick();
        waitFor(() -> shadowOf(contact).peekNextStartedActivity() != null);
        GrabGuestBillingActivity billing = next(contact);
        // The guest form writes its email into the stored cart.
        assertEquals("gail@example.com", CartStorage.loadCart().getUserEmail());

        // Billing starts disabled and is enabled only when card number, expiry, CVV, zip and name
        // are all set.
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

        // Both the tokenizer and the backend must report paid before the retry can succeed.
        CardTokenizer.setPaid(true);
        backend().setCardChargesPaid(true);
        try {
            billing.retryButton.performClick();
            waitFor(() -> shadowOf(billing).peekNextStartedActivity() != null);
        } finally {
            // The tokenizer's flag is static, so it goes back to unpaid even when the wait fails.
            CardTokenizer.setPaid(false);
        }
        assertEquals(CursusHomeActivity.class.getName(), shadowOf(billing).getNextStartedActivity().getComponent().getClassName());
        assertNull(CartStorage.loadCart());
        assertTrue(backend().log().toString().contains("placed at Magnolia Coffee"));
    }

    @Test
    public void aDeliveryOrderGetsItsLocationBeforePayment() throws Exception {
        signIn();
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"});
        CursusCart screen = Robolectric.buildActivity(CursusCart.class).setup().get();
        // With one item, row 2 is the pickup/delivery row, and its delivery button selects
        // delivery.
        row(screen.recyclerView, 2).findViewById(R.id.cart_delivery_select_delivery_button).performClick();
        // Choosing delivery reprices the cart: 18.14 against 15.14 for pickup, 3.00 more.
        waitFor(() -> CartStorage.loadCart().isDeliverySelected() && CartStorage.loadCart().getOrderCost().getOrderTotal() == 18.14);

        screen.findViewById(R.id.cart_place_order_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        DeliveryLocationSelectActivity where = next(screen);
        // The location button stays disabled until both a terminal and a gate are chosen.
        assertTrue(!where.setLocationButton.isEnabled());
        waitFor(() -> where.getSupportFragmentManager().findFragmentByTag(DeliveryLocationSelectActivity.LOCATION_FRAGMENT_TAG) != null);
        View picker = where.getSupportFragmentManager().findFragmentByTag(DeliveryLocationSelectActivity.LOCATION_FRAGMENT_TAG).getView();
        android.widget.Spinner terminal = picker.findViewById(R.id.delivery_select_location_terminal_spinner);
        android.widget.Spinner gate = picker.findViewById(R.id.delivery_select_location_gate_spinner);
        terminal.setSelection(1);
        // The gate list fills only after a terminal has been chosen, so the test waits for more
        // than its first entry.
        waitFor(() -> gate.getAdapter().getCount() > 1);
        gate.setSelection(1);
        waitFor(() -> where.setLocationButton.isEnabled());
        // The gate text is read before the click so it can be compared with what the cart stored.
        String chosenGate = gate.getSelectedItem().toString();

        where.setLocationButton.performClick();
        // Once a location is set, the flow goes on to payment.
        assertEquals(CursusCheckoutPaymentMainActivity.class.getName(), shadowOf(where).getNextStartedActivity().getComponent().getClassName());
        assertEquals(chosenGate, CartStorage.loadCart().getDeliveryLocationInfo().getGate());
        assertEquals(terminal.getSelectedItem().toString(), CartStorage.loadCart().getDeliveryLocationInfo().getTerminal());
    }

    @Test
    public void aZeroTotalOrderIsPlacedWithoutACard() throws Exception {
        // a store giving its muffin away: the same data with that item at no cost
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/java/backend/backend-data.json")), "UTF-8")).getAsJsonObject();
        // Walks every waypoint store at the first airport and sets the cost of item 2002 to zero;
        // the loop condition skips waypoints without a store or without inventoryItemMains.
        for (com.google.gson.JsonElement t : data.getAsJsonArray("airports").get(0).getAsJsonObject().getAsJsonArray("terminals")) {
            for (com.google.gson.JsonElement w : t.getAsJsonObject().getAsJsonArray("waypoints")) {
                com.google.gson.JsonObject store = w.getAsJsonObject().getAsJsonObject("store");
                for (int i = 0; store != null && store.has("inventoryItemMains") && i < store.getAsJsonArray("inventoryItemMains").size(); i++) {
                    com.google.gson.JsonObject item = store.getAsJsonArray("inventoryItemMains").get(i).getAsJsonObject();
                    if (item.get("inventoryItemID").getAsString().equals("2002")) item.addProperty("cost", 0);
                }
            }
        }
        // The changed data goes to a temporary file, which the second backend below is started
        // with.
        java.io.File file = java.io.File.createTempFile("free-muffin", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        backend.Backend free = backend.Backend.start(0, file.getPath());
        try {
            // The SDK is pointed at the free backend, so this test's requests all go there and not
            // to the default backend.
            free.pointApp(StoreSdk.getAppContext());
            signIn();
            // The item is given a price of 0 here as well, so the cart matches the free backend's
            // data.
            cartAt("102", new String[]{"2002", "Blueberry Muffin", "0"});
            assertEquals(0, CartStorage.loadCart().getOrderCost().getOrderTotal(), 0);
            CursusCart screen = Robolectric.buildActivity(CursusCart.class).setup().get();
            // With a zero total, the cart goes straight to the place-order screen with no payment
            // step, which next() here relies on.
            screen.findViewById(R.id.cart_place_order_btn).performClick();
            CursusPlaceOrderActivity place = next(screen);
            place.placeOrderButtonsLayout.performClick();
            waitFor(() -> shadowOf(place).peekNextStartedActivity() != null);
            assertEquals(CursusHomeActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
            assertTrue(free.log().toString().contains("placed at Magnolia Coffee, total $0.00"));
        } finally {
            // Stops this test's own backend even when an assertion fails.
            free.stop();
        }
    }

    @Test
    public void aPromoCodeIsAcceptedAtCheckoutAndAWrongOneRefused() throws Exception {
        signIn();
        cartAt("101", new String[]{"1002", "Classic Burger", "12.99"});
        CursusCheckoutPaymentMainActivity payment = Robolectric.buildActivity(CursusCheckoutPaymentMainActivity.class).setup().get();
        waitFor(() -> payment.adapter != null);
        // The promo button sits in the adapter's last row.
        int footer = payment.adapter.getItemCount() - 1;

        row(payment.pageListView, footer).findViewById(R.id.addPromoCode).performClick();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.inputEditTextBox)).setText("NOPE");
        prompt.findViewById(R.id.rightButton).performClick();
        // A bad code is answered by a new alert dialog, so the test waits until the latest dialog
        // is no longer the prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        assertEquals("The promotion code is not valid.", AccountTestApp.alertText());

        ((TextView) prompt.findViewById(R.id.inputEditTextBox)).setText("peach3");
        prompt.findViewById(R.id.rightButton).performClick();
        GrabCart cart = CursusCheckoutPaymentMainActivity.getCart(payment);
        waitFor(() -> cart.getOrderCost().getDiscount() == 3.0);
        // Entered in lower case but stored upper case, so the code is normalised before it is
        // kept.
        assertEquals("PEACH3", cart.getPromotion().getPromotionCode());
        // The same cart showed 15.14 before the 3.0 discount, and the repriced total is 11.87.
        assertEquals("$11.87", payment.placeOrderAmountView.getText().toString());
    }
}
