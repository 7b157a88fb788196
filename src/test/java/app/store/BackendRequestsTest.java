/*
 * Calls the app's airport, login and cart-pricing requests against AccountTestApp's backend and
 * checks each answer against what that backend holds. Every request delivers its result through
 * replies::add, and next() waits for exactly one more reply than it has already seen. Requests are
 * therefore issued and awaited strictly one after another.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.grabsdk.CursusLoginRequest;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.GrabInventoryOption;
import com.welsanix.sky.grabsdk.GrabOrderItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The app's request classes against the backend stand-in, answered from its state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class BackendRequestsTest {

    /**
     * All replies in arrival order; next() reads them by count and never removes any.
     */
    private final List<Result<JSONObject>> replies = new ArrayList<>();

    @After
    public void stopBackend() {
        AccountTestApp.backend().stop();
    }

    private JSONObject next() throws Exception {
        // The count is taken before waiting: with two replies in, wanted is 3, and the wait ends
        // once the third arrives, whose data is returned.
        final int wanted = replies.size() + 1;
        AccountTestApp.waitFor(() -> replies.size() >= wanted);
        return replies.get(wanted - 1).data;
    }

    @Test
    public void airportLoginAndCartPricingComeFromTheServersState() throws Exception {
        new AirportRequest().fetchAirport(null, "", "LHR", 0, false, replies::add);
        JSONObject airport = next().getJSONObject("currentAirport");
        assertEquals("Thames Kitchen", airport.getJSONArray("terminals").getJSONObject(0).getJSONArray("waypoints")
                .getJSONObject(2).getJSONObject("store").getString("storeName"));

        CursusLoginRequest login = new CursusLoginRequest();
        login.setEmail("traveller@example.com");
        login.setPassword("not-the-password");
        new CursusAccountRequests().loginCursusAccount(null, login, false, replies::add);
        // A wrong password comes back as a reply whose exception text is longer than one
        // character, not as a thrown error.
        assertTrue(next().getString("exception").length() > 1);
        login.setPassword("Flying-High1");
        new CursusAccountRequests().loginCursusAccount(null, login, false, replies::add);
        assertEquals("Terry", next().getString("firstName"));

        // the client's own price is ignored: the server prices 2 x (burger 12.99 + bacon 1.50) from its menu
        GrabInventoryOption bacon = new GrabInventoryOption();
        bacon.setInventoryOptionId("O1");
        GrabOrderItem burger = new GrabOrderItem();
        burger.setInventoryItemID("1002");
        burger.setQuantity(2);
        // A one-cent base price could not yield the asserted total, so the final check shows the
        // server priced the item.
        burger.setBasePrice(0.01);
        burger.setInventoryOptions(new GrabInventoryOption[]{bacon});
        GrabCart cart = new GrabCart();
        cart.setAirportIdentifier("ATL");
        cart.setStoreWaypointID("101");
        cart.setUserEmail("traveller@example.com");
        cart.getOrderItems().add(burger);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new OrderApi().getCartTaxFee(activity, cart, false, replies::add);
        // The reply's data is unused because the pricing lands on the cart itself: 28.98 + 2.58 +
        // 0.99 = 32.55, where 2.58 is 8.9% of 28.98 (2.579) rounded to the cent.
        next();
        // subtotal 28.98, tax 8.9% 2.58, service fee 0.99
        assertEquals(32.55, cart.getOrderCost().getOrderTotal(), 0.001);
    }
}
