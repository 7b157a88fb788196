package com.welsanix.sky.cursus.notifications;

import android.content.Intent;

import d.f.b.a.n.b_2;

public class CursusInstanceIDListenerService extends b_2 {
    public static final String TAG = "CursusInstanceIDLS";

    @Override
    public void a() {
        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Every token refresh reruns registration so the new token is stored and subscribed.
        startService(intent);
    }
}
