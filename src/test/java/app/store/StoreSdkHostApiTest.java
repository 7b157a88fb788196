/*
 * Makes the SDK's static calls the way a host app does and checks what each leaves behind: stored
 * preferences, started activities, listener calls and cached files. Callbacks and listeners all
 * append to replies, and waitFor polls until asynchronous work has arrived there. The
 * application's shadow only records started activities, so tests read the intents from it and
 * build an activity themselves when its screen has to run.
 */
package app.store;

import static com.welsanix.sky.cursus.login.AccountTestApp.backend;
import static com.welsanix.sky.cursus.login.AccountTestApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.*;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.grabsdk.*;

import org.json.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.*;

import app.payment.api.CardTokenizer;

/** The SDK's public calls as a host app (the app's CursusApplication) makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class StoreSdkHostApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One list for callbacks of any type; tests cast entries back to JSONArray or JSONObject by
     * position.
     */
    private final List<Object> replies = new ArrayList<>();
    private final SharedPreferences prefs = GrabPrefs.getDefaultPreferences();

    @After public void stopBackend() { backend().stop(); }

    private String started() {
        // Each call consumes one started intent, so two calls read two different starts.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void initCallsBackOnceThePartnerSettingsAndTheLocationStepAreIn() throws Exception {
        // When unconfigured, init does its full setup rather than only calling back.
        StoreSdk.setConfigured(false);
        GrabStyles styles = new GrabStyles();
        StoreSdk.init(app, "grab", styles, () -> replies.add("ready"));
        waitFor(() -> !replies.isEmpty());
        assertEquals("Skyfare", prefs.getString(GrabPrefs.grabPartnerNameKey, null));
        // once configured, a later init keeps the SDK and calls back at once
        StoreSdk.setConfigured(true);
        // The name and styles differ here, yet getGrabStyles still returns the first init's
        // styles, so a configured SDK keeps its setup.
        StoreSdk.initWithProviders(app, "other", null, null, null, null, null, () -> replies.add("again"));
        // 'again' is present with no wait, so the callback ran before initWithProviders returned.
        assertEquals("[ready, again]", replies.toString());
        assertEquals(styles, StoreSdk.getGrabStyles());
    }

    @Test
    public void initWithContextOutsideAnAirportOpensHomeThenTheAirportSelector() throws Exception {
        waitFor(() -> true); // the app start's own location step ends first
        // the airport list the app keeps once loaded, and a device in Paris, far from both airports
        AirportUtils.writeFile(app, new JSONObject().put("cursusAirports", AirportUtils.loadInitialAirports())
                .put("geoFenceAirportProximity", 1600).toString(), "cursus");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85); fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Set unconfigured again so that initWithContext runs its location step against the
        // written airport list and this fix.
        StoreSdk.setConfigured(false);
        StoreSdk.initWithContext(app, "grab");
        // Starts happen asynchronously, so the test waits until at least one intent is recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the selector on top of home (the newest start comes first)
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("showNotAtAirportModal", false));
        // started() consumes intents in the shadow's order: the selector first, home after it.
        assertEquals(AirportSelectorActivity.class.getName(), started());
        assertEquals(CursusHomeActivity.class.getName(), started());
    }

    @Test
    public void startWithAirportOpensHomeWhichLoadsThatAirport() throws Exception {
        StoreSdk.startWithAirport("LHR");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent alone loads nothing; building and setting up home from it runs its airport
        // load.
        CursusHomeActivity home = Robolectric.buildActivity(CursusHomeActivity.class, intent).setup().get();
        waitFor(() -> home.airportLoaded);
        assertEquals("London (LHR)", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theSessionCallsStoreTheirSessionAndOpenHome() {
        StoreSdk.startSession("ATL", "A", "Gate B12");
        // The stored terminal is 'b', not the 'A' argument, so the terminal saved is not simply
        // the one passed in.
        assertEquals("b", prefs.getString(GrabPrefs.TERMINAL, null));
        assertEquals("ATL", prefs.getString(GrabPrefs.TERMINAL_AIRPORT, null));
        assertEquals(CursusHomeActivity.class.getName(), started());
        // Each session call also starts home, so started() is read after every call to keep the
        // three starts apart.
        StoreSdk.startSession2("LHR", "S-42");
        assertEquals("S-42", prefs.getString(GrabPrefs.SESSION_CODE, null));
        assertEquals("LHR", prefs.getString(GrabPrefs.currentAirportIdentKey, null));
        assertEquals(CursusHomeActivity.class.getName(), started());
        StoreSdk.startPointrSession("ATL", "B20");
        assertEquals("B20", prefs.getString(GrabPrefs.GATE, null));
        // The gate's provider is saved as the SDK's POINTR_PROVIDER constant.
        assertEquals(StoreSdk.POINTR_PROVIDER, prefs.getString(GrabPrefs.GATE_PROVIDER, null));
        assertEquals(CursusHomeActivity.class.getName(), started());
    }

    @Test
    public void showOrdersHistoryOpensTheOrderHistoryWhichReportsItselfToTheHostsTerminalListener() {
        StoreSdk.setTerminalListener(data -> replies.add(data.optString("screenName")));
        StoreSdk.showOrdersHistory();
        // The check follows with no wait, so the listener is called synchronously while setup()
        // runs the lifecycle.
        Robolectric.buildActivity(OrdersHistoryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("[" + OrdersHistoryActivity.class.getName() + "]", replies.toString());
    }

    @Test
    public void loadAirportTerminalsReturnsTheBundledListThenCachesTheServersAndTheFetchesReturnItsAnswers() throws Exception {
        // Answers at once from the bundled list, while the server's list is fetched and cached in
        // airport_terminals.json in the background.
        assertEquals("Concourse A", StoreSdk.loadAirportTerminals().getJSONObject(0).getString("terminalName"));
        waitFor(() -> AirportUtils.fileExists(app, "airport_terminals.json"));
        assertEquals(4, new JSONArray(AirportUtils.readFileContents(app, "airport_terminals.json")).length());
        StoreSdk.fetchAirportTerminals(replies::add);
        // Each fetch is awaited before the next starts, so positions 0, 1 and 2 hold the
        // terminals, the EULA and the raw request's answer.
        waitFor(() -> replies.size() == 1);
        StoreSdk.fetchEula(replies::add);
        waitFor(() -> replies.size() == 2);
        StoreSdk.requestData("Cursus_GetDeliveryAirportsVersion", true, replies::add);
        waitFor(() -> replies.size() == 3);
        assertEquals("Terminal 3", ((JSONArray) replies.get(0)).getJSONObject(3).getString("terminalName"));
        // The EULA URL is built on the backend's base URL.
        assertEquals(backend().url() + "Legal/eula.html", ((JSONObject) replies.get(1)).getString("urlEULA"));
        assertTrue(((JSONObject) replies.get(2)).has("value"));
    }

    @Test
    public void aPlacedGuestOrderReachesTheHostsAirportListener() throws Exception {
        GrabOrderItem muffin = new GrabOrderItem();
        muffin.setInventoryItemID("2002");
        muffin.setQuantity(1);
        muffin.setInventoryChoices(new GrabInventoryChoice[0]);
        muffin.setInventoryOptions(new GrabInventoryOption[0]);
        GrabCart cart = new GrabCart();
        cart.setAirportIdentifier("ATL");
        cart.setStoreWaypointID("102");
        cart.setUserEmail("gail@example.com");
        cart.getOrderItems().add(muffin);
        // Pricing fills the cart's order cost from the server; this reply is then cleared so that
        // replies only collects listener calls.
        new OrderApi().getCartTaxFee(Robolectric.setupActivity(FragmentActivity.class), cart, false, replies::add);
        waitFor(() -> !replies.isEmpty());
        replies.clear();
        CartStorage.saveCart(cart);
        StoreSdk.setAirportListener(order -> replies.add(order.getString("storeName") + " " + order.getString("email")));
        // The backend charges and the static tokenizer both report paid. The tokenizer is reset in
        // finally so later tests start unpaid even if this one fails.
        backend().setCardChargesPaid(true);
        CardTokenizer.setPaid(true);
        try {
            GrabGuestBillingActivity billing = Robolectric.setupActivity(GrabGuestBillingActivity.class);
            billing.cardNumberInput.setText("4111111111111111");
            billing.expiryInput.setText("12/39");
            billing.cvvInput.setText("123");
            billing.zipInput.setText("30320");
            billing.nameInput.setText("Gail Guest");
            billing.continueButton.performClick();
            // Continue shows a dialog fragment tagged order_confirmation; its place-order button
            // is what submits the order.
            waitFor(() -> billing.getSupportFragmentManager().findFragmentByTag("order_confirmation") != null);
            ((DialogFragment) billing.getSupportFragmentManager().findFragmentByTag("order_confirmation")).getDialog()
                    .findViewById(R.id.btnConfirmationPlaceOrder).performClick();
            waitFor(() -> !replies.isEmpty());
        } finally {
            CardTokenizer.setPaid(false);
        }
        // One placed order gives one listener call, carrying the order's store name and the
        // guest's email.
        assertEquals("[Magnolia Coffee gail@example.com]", replies.toString());
    }
}
