/*
 * Turns incoming push messages into either a forced logout or a system notification. A
 * "force_logout" action is passed to the main thread. There it logs the user out and sends any
 * CursusActivityBase screen other than the home screen back to the main menu. If the SDK or its
 * order provider is not ready, it only stores a flag in preferences instead. Any other message
 * becomes a notification that opens CursusHomeActivity. For three recognised actions the
 * notification also carries the action and its message as extras. Every notification uses id 0, so
 * a new one replaces the one still showing.
 */
package com.welsanix.sky.cursus.notifications;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusHomeActivity;

import app.store.GrabPrefs;
import com.google.android.gms.gcm.GcmListenerService;

public class CursusGcmListenerService extends GcmListenerService {
    public static final String TAG = "CursusGLS";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String sendMessage = data.getString("message");
        String title = data.getString("title");
        String grabAction = data.getString("grabAction");
        String grabMessage = data.getString("grabMessage");
        boolean isTopic = from.startsWith("/topics/");
        // A missing grabAction is null, which equalsIgnoreCase treats as no match, so such
        // messages fall through to a notification.
        if ("force_logout".equalsIgnoreCase(grabAction)) {
            // Posted to the main looper so that the logout and any screen change run on the UI
            // thread, not on the service's callback thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (StoreSdk.instance == null || StoreSdk.getOrderProvider() == null) {
                        // SDK not ready yet: remember the logout for later
                        SharedPreferences.Editor e = GrabPrefs.getDefaultPreferences().edit();
                        // The flag is written to the default preferences and applied
                        // asynchronously, and no logout happens in this case.
                        e.putBoolean(GrabPrefs.grabForceLogoutKey, true);
                        e.apply();
                        return;
                    }
                    StoreSdk.getOrderProvider().logOut(CursusGcmListenerService.this);
                    // The null check and the assignability check must both pass before the cast,
                    // or it would throw; the home screen itself is left as it is.
                    if (StoreSdk.instance.getActivity() != null &&
                            StoreSdk.instance.getActivity().getClass() != CursusHomeActivity.class
                            && CursusActivityBase.class.isAssignableFrom(StoreSdk.instance.getActivity().getClass())) {
                        ((CursusActivityBase) StoreSdk.instance.getActivity()).goToMainMenu(null);
                    }
                }
            });
            // Returning here means a force_logout message never shows a notification.
            return;
        }
        showNotification(title, sendMessage, grabAction, grabMessage);
    }

    private void showNotification(String title, String msg, String grabAction, String grabMessage) {
        // Actions are matched case-insensitively, so "ORDER_CANCELLED" also matches the first
        // entry.
        String[] grabActions = {"order_cancelled", "orderCompleteTippingEligible", "orderCompleteRatingEligible"};
        Intent intent = null;
        if (!StringUtils.isEmpty(grabAction)) {
            for (String s : grabActions) {
                if (s.equalsIgnoreCase(grabAction)) {
                    intent = new Intent(this, CursusHomeActivity.class);
                    intent.addFlags(67108864);
                    // Both extras are read by the home screen's launch intent; grabMessage may be
                    // null if the payload lacked it.
                    intent.putExtra("BundleKeyAlertMsg", grabMessage);
                    intent.putExtra("BundleKeyAlert", grabAction);
                    break;
                }
            }
        }
        // An unknown or empty action still opens the home screen, just without the alert extras.
        if (intent == null) {
            intent = new Intent(this, CursusHomeActivity.class);
            intent.addFlags(67108864);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, the one pending intent has its extras
        // replaced by the latest message's, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = null;
        // On API 26 and later the builder is given the channel id from resources; older versions
        // use the channel-less constructor with identical settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setSmallIcon(R.drawable.fallback_grab)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setTicker(msg)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.fallback_grab)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setTicker(msg)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
