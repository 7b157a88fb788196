/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (Play services): there is no push server
 * here. A message reaches the app only when something on this machine hands it one, as the push
 * service would: it starts the app's listener service with the action
 * "com.google.android.c2dm.intent.RECEIVE", the sender (or "/topics/<name>") in the extra "from" and
 * the message's data as the other extras. Topic messages are delivered only for topics the app
 * subscribed to (GcmPubSub). onMessageReceived then gets the sender and the data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            Bundle data = new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            if (from != null && (!from.startsWith("/topics/") || GcmPubSub.isSubscribed(this, from))) {
                // Runs on the main thread, as onStartCommand does, whereas Play services'
                // GcmListenerService calls onMessageReceived on a background thread.
                onMessageReceived(from, data);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
