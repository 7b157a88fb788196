package com.welsanix.sky.cursus.notifications;

import a.b.z.d.g_2;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welsanix.sky.cursus.R;

import app.store.GrabPrefs;
import d.f.b.a.l.c_2;
import d.f.b.a.n.a_2;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    public static final String TAG = "RegIntentService";
    /**
     * Each token is subscribed to every topic here with the "/topics/" prefix added.
     */
    public static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    private void storeToken(String token) {
        final SharedPreferences.Editor edit = GrabPrefs.getDefaultPreferences().edit();
        GrabPrefs.putString(edit, GrabPrefs.pushTokenKey, token);
        edit.apply();
    }

    private void subscribeTopics(String token) throws IOException {
        c_2 pubSub = c_2.a(this);
        for (String topic : TOPICS) {
            pubSub.a(token, "/topics/" + topic, null);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            a_2 instanceID = a_2.a(this);
            String token = instanceID.a(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            // The token is stored before subscribing, so it is kept even when a topic subscription
            // then throws and the flag ends up false.
            storeToken(token);
            subscribeTopics(token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Any exception from fetching, storing or subscribing sets sentTokenToServer to false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // This broadcast goes out after both success and failure; listeners tell them apart by
        // sentTokenToServer.
        Intent registrationComplete = new Intent("registrationComplete");
        g_2.a(this).a(registrationComplete);
    }
}
