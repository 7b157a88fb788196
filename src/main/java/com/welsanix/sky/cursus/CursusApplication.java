/*
 * Application subclass whose onCreate runs once per process before any activity. It sets up the
 * store SDK with this app's providers, partner key and tenant styles. It then marks that SDK as
 * configured with its splash shown and the home activity as its target, and records that
 * activity's class name in preferences. Last, it starts the indoor-map SDK and, from API level O,
 * creates the notification channel.
 */
package com.welsanix.sky.cursus;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.dorvomex.sdk.configuration.DorvoMex;
import com.welsanix.sky.grabsdk.CursusHomeActivity;

import app.navigation2.DeliveryNavigator;
import app.navigation2.DorvoMexIntentFactory;
import app.navigation2.DrawerFragmentInstaller;
import app.navigation2.SessionManager;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import app.tenant.TenantLookup;

/**
 * The app's start: builds the SDK with the app's own providers and the tenant's styles before any
 * screen opens, sets what the screens expect, and starts the indoor-map SDK.
 */
public class CursusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The tenant name comes from a string resource; TenantLookup.fromName maps it to the
        // styles passed in.
        StoreSdk.initWithProviders(this, getString(R.string.partner_key), new DrawerFragmentInstaller(), new DeliveryNavigator(),
                new SessionManager(), new DorvoMexIntentFactory(), TenantLookup.fromName(getString(R.string.tenant)).getStyles(),
                new StoreSdk.ReadyCallback() {
                    @Override
                    public void onReady() {
                        // the launcher (CursusHomeActivity) opens the first screen itself
                    }
                });
        // These flags are set right after initWithProviders returns rather than in onReady.
        StoreSdk.setConfigured(true);
        StoreSdk.setTargetActivity(CursusHomeActivity.class);
        StoreSdk.setSplashShown(true);
        // apply writes the preference in the background; the in-memory value is visible at once.
        GrabPrefs.getDefaultPreferences().edit()
                .putString(GrabPrefs.grabStartActivityClassNameKey, CursusHomeActivity.class.getName()).apply();
        DorvoMex.initialize(this);
        // Notification channels exist only from API level 26, so older devices skip this. Creating
        // a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // the channel that push and geofence notifications post on
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    getString(R.string.notification_channel_id), getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
