/*
 * Checks what the application's start hands the SDK: this Application as context, the app's own
 * four provider classes, the GRAB tenant's styles and home as the target activity. A subclass of
 * the test application plants a last known GPS fix before the start runs, so the airport the start
 * chooses can be checked.
 */
package com.welsanix.sky.cursus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.welsanix.sky.grabsdk.CursusHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.navigation2.DeliveryNavigator;
import app.navigation2.DorvoMexIntentFactory;
import app.navigation2.DrawerFragmentInstaller;
import app.navigation2.SessionManager;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import app.tenant.TenantLookup;
import com.welsanix.sky.cursus.login.AccountTestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = CursusApplicationTest.AppOnBackend.class)
public class CursusApplicationTest {

    /** The manifest's Application on the backend stand-in, the device's last fix in Atlanta. */
    public static class AppOnBackend extends AccountTestApp {
        @Override
        public void onCreate() {
            // All of this precedes super.onCreate(), so the fix is already in place while the
            // app's start runs.
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(33.64);
            fix.setLongitude(-84.43);
            // Timestamped now so the fix reads as a recent one.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            super.onCreate();
        }
    }

    @After
    public void stopBackend() {
        // Stops the backend after each test, including when an assertion has failed.
        AccountTestApp.backend().stop();
    }

    @Test
    public void startSetsUpTheSdkWithTheAppsProvidersPartnerSettingsAndNearestAirport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame: the SDK must hold this exact Application object.
        assertSame(app, StoreSdk.getAppContext());
        assertTrue(StoreSdk.getStoreProvider() instanceof DrawerFragmentInstaller);
        assertTrue(StoreSdk.getCartProvider() instanceof DeliveryNavigator);
        assertTrue(StoreSdk.getOrderProvider() instanceof SessionManager);
        assertTrue(StoreSdk.getUserProvider() instanceof DorvoMexIntentFactory);
        // The tenant's own styles instance, not merely equal styles.
        assertSame(TenantLookup.Tenant.GRAB.getStyles(), StoreSdk.getGrabStyles());
        assertEquals(CursusHomeActivity.class, StoreSdk.getTargetActivity());

        // the start's partner-settings call is answered by the backend; the location step picks the
        // bundled airport nearest to the device's last fix
        AccountTestApp.waitFor(() -> GrabPrefs.getDefaultPreferences().getString(GrabPrefs.grabPartnerNameKey, null) != null);
        // The partner name comes from an asynchronous backend call, so it is waited for before
        // being read.
        assertEquals("Skyfare", GrabPrefs.getDefaultPreferences().getString(GrabPrefs.grabPartnerNameKey, null));
        // Read after the same wait; a fix at 33.64, −84.43 gives ATL.
        assertEquals("ATL", GrabPrefs.getDefaultPreferences().getString(GrabPrefs.currentAirportIdentKey, null));
    }
}
