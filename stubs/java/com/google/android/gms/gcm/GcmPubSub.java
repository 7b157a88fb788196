/*
 * Stand-in for Google Cloud Messaging's GcmPubSub (Play services): there is no push server here.
 * subscribe records the topic for this device in the app's private preferences; the stand-in
 * GcmListenerService then delivers topic messages only for recorded topics, as the push server would.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GcmPubSub {
    static final String PREFS = "com.google.android.gms.gcm.topics";
    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet("topics", topics).commit();
    }

    static boolean isSubscribed(Context context, String topic) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet("topics", new HashSet<String>()).contains(topic);
    }
}
