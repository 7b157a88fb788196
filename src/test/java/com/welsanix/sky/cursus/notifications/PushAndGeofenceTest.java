/*
 * Tests, from a running home screen, that the app registers its push token with the backend. It
 * also checks that incoming push messages post notifications or sign the user out, and that a
 * location fix inside a held order's store geofence posts a notification that opens order history.
 * Before each test a session is saved and the home activity is built. Services the app started are
 * then taken from Robolectric's started-service queue and run by hand, in a fresh App that clears
 * static state left by an earlier test.
 */
package com.welsanix.sky.cursus.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welsanix.sky.cursus.login.AccountTestApp;
import com.welsanix.sky.grabsdk.CursusHomeActivity;
import com.welsanix.sky.grabsdk.GeofenceTransitionsIntentService;
import com.welsanix.sky.grabsdk.OrdersHistoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.security.UserSession;
import app.store.GrabPrefs;
import app.store.OrderApi;
import app.store.StoreSdk;

/** Push registration and messages, and the held-order geofence, from the launcher on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushAndGeofenceTest.App.class)
public class PushAndGeofenceTest {

    /**
     * Clears the two process-wide singletons before AccountTestApp's own setup, so receivers
     * registered by an earlier test's home screen cannot fire here.
     */
    public static class App extends AccountTestApp {
        @Override
        public void onCreate() {
            // a new app process: no SDK singleton, nor local broadcast receivers, left from an earlier test's app
            StoreSdk.instance = null;
            try {
                java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
                broadcasts.setAccessible(true);
                broadcasts.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // an installed app is signed
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{new Signature("cafe")};
            super.onCreate();
        }
    }

    /**
     * Set in signInAndStartHome and shared by the tests and by stop.
     */
    Application app;
    ActivityController<CursusHomeActivity> homeController;
    CursusHomeActivity home;

    @Before
    public void signInAndStartHome() {
        // The session is saved before home is built, so the home screen starts signed in and
        // starts its services from that state.
        app = RuntimeEnvironment.getApplication();
        UserSession.saveUserWithTokens(app, "Tia", "Traveller", "traveller@example.com", "", "", "4045550100", "us", "TIA1",
                true, false, "token", "secret", false);
        homeController = Robolectric.buildActivity(CursusHomeActivity.class).setup();
        home = homeController.get();
    }

    @After
    public void stop() throws Exception {
        // Home goes through pause, stop and destroy before the backend is stopped.
        homeController.pause().stop().destroy();
        AccountTestApp.backend().stop();
    }

    /** The next service the app started of this class, as the platform would run it. */
    Intent started(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /**
     * Extras come as key and value pairs: push("x", "title", "Hi") gives from=x and title=Hi. An
     * odd count throws on the last key.
     */
    static Intent push(String from, String... extras) {
        // Uses the GCM receive action, so the listener service treats the intent as a delivered
        // message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from);
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        return message;
    }

    @Test
    public void startRegistersTheTokenThenMessagesNotifyOrSignOut() throws Exception {
        Intent registration = started(RegistrationIntentService.class);
        // onHandleIntent is called directly, so the registration work runs on the test thread.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        String token = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);
        // The token is stored first; the report to the backend arrives later on the main looper.
        AccountTestApp.waitFor(() -> AccountTestApp.backend().calls().contains("Cursus_RegisterPushDevice"));
        assertTrue(AccountTestApp.backend().calls().contains("Cursus_RegisterPushDevice"));
        // The stored token must be longer than 20 characters.
        assertTrue(token.length() > 20);

        // a topic message (the app subscribed to /topics/global) shows, opening home with its alert
        Robolectric.buildService(CursusGcmListenerService.class, push("/topics/global", "title", "Order cancelled",
                "message", "Peach Street Grill cancelled your order", "grabAction", "order_cancelled",
                "grabMessage", "Sorry!")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is posted under notification id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Order cancelled", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CursusHomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("order_cancelled", opens.getStringExtra("BundleKeyAlert"));
        // a later message's notification opens home with that message's alert
        Robolectric.buildService(CursusGcmListenerService.class, push("/topics/global", "title", "Rate your order",
                "message", "How was it?", "grabAction", "orderCompleteTippingEligible")).create().startCommand(0, 3);
        // The later message reuses id 0, so it replaces the first notification.
        Notification later = shadowOf(notifications).getNotification(0);
        assertEquals("orderCompleteTippingEligible", shadowOf(later.contentIntent).getSavedIntent().getStringExtra("BundleKeyAlert"));

        // force_logout signs the user out, with no notification
        Robolectric.buildService(CursusGcmListenerService.class, push(app.getString(com.welsanix.sky.cursus.R.string.gcm_defaultSenderId),
                "grabAction", "force_logout")).create().startCommand(0, 2);
        AccountTestApp.waitFor(() -> !UserSession.isSignedIn(app));
        assertFalse(UserSession.isSignedIn(app));
        // There is still one notification, because force_logout adds none.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void walkingUpToAStoreWithAHeldOrderOpensOrderHistory() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A held order with one item, saved through OrderApi so that the backend stores it for
        // this user.
        JSONObject heldOrder = new JSONObject().put("email", "traveller@example.com").put("storeWaypointID", "101")
                .put("bHoldOrder", true).put("btCardToken", "card-visa-1111")
                .put("inventoryItems", new JSONArray().put(new JSONObject().put("inventoryItemID", "1001").put("quantity", 1)));
        // A one-element array lets the callback lambda hand back its result.
        final JSONObject[] saved = new JSONObject[1];
        new OrderApi().saveOrder(home, heldOrder, false, result -> saved[0] = result.data);
        AccountTestApp.waitFor(() -> saved[0] != null);
        // The saved result's JSON is the assert message, shown on failure.
        assertTrue(saved[0].toString(), saved[0].getBoolean("success"));
        // Reloading makes home fetch the orders and build geofences from them, which the wait
        // covers.
        home.reloadOrders();
        AccountTestApp.waitFor(() -> home.geofences != null && !home.geofences.isEmpty());

        // the device reports a fix at Peach Street Grill
        Location atStore = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates place the fix inside the store's geofence.
        atStore.setLatitude(33.6401);
        atStore.setLongitude(-84.4428);
        atStore.setTime(System.currentTimeMillis());
        // The fix goes to the location manager, and idling the looper delivers it, so the geofence
        // transition service is started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atStore);
        shadowOf(Looper.getMainLooper()).idle();
        Intent transition = started(GeofenceTransitionsIntentService.class);
        Robolectric.buildService(GeofenceTransitionsIntentService.class, transition).create().get().onHandleIntent(transition);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The text ends with the order id the backend returned on save.
        assertTrue(shadowOf(notification).getContentText().toString().endsWith(" " + saved[0].getString("orderID")));
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The notification opens a stack of intents, and the last one, on top, is order history.
        assertEquals(OrdersHistoryActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }
}
