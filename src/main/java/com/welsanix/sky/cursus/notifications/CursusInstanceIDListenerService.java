/*
 * When the Instance ID token is refreshed, starts RegistrationIntentService to fetch, store and
 * resubscribe the new token.
 */
package com.welsanix.sky.cursus.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class CursusInstanceIDListenerService extends InstanceIDListenerService {
    public static final String TAG = "CursusInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
