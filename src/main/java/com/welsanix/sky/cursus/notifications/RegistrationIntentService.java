/*
 * Fetches a GCM token on the IntentService worker thread, saves it under GrabPrefs.pushTokenKey,
 * subscribes it to each topic in TOPICS and records the outcome in a "sentTokenToServer" flag.
 * Whatever the outcome, it then sends a local "registrationComplete" broadcast.
 */
package com.welsanix.sky.cursus.notifications;

import android.support.v4.content.LocalBroadcastManager;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welsanix.sky.cursus.R;

import app.store.GrabPrefs;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    public static final String TAG = "RegIntentService";
    /**
     * Each name gets the "/topics/" prefix when subscribing, so "global" becomes "/topics/global".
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
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // This flag lives in the app's default shared preferences, while the token itself goes
        // through GrabPrefs.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            storeToken(token);
            subscribeTopics(token);
            // Set true only after both storing and subscribing finish without an exception.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            // Any failure, including a subscribe error after the token was already stored, leaves
            // the flag false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent on both success and failure, so listeners must read the flag to learn the result.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
