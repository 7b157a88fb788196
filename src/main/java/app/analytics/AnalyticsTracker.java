/*
 * Sends screen, event and session tracking only to the Android log, all under one tag. logEvent
 * and track forward unchanged to trackEvent, so all three write the same line. identifyUser and
 * trackSessionStart both log the JSON that getDeviceInfo builds from the device's ANDROID_ID and,
 * when someone is signed in, the email that UserSession holds. No state is kept between calls, so
 * the methods may be called in any order and any number of times.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import app.security.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen and event tracking. No analytics service is linked: events go to the log. The backend's
 * own tracking calls are sent by the screens themselves (CursusAccountRequests).
 */
public class AnalyticsTracker {
    /**
     * Every message from this class is filtered under this one log tag.
     */
    private static final String TAG = "AnalyticsTracker";

    /**
     * Logs only the activity's simple class name, such as "MainActivity"; a null activity throws
     * NullPointerException at getClass.
     */
    public void initialize(Activity activity) {
        Log.i(TAG, "initialize " + activity.getClass().getSimpleName());
    }

    public void trackEvent(Context context, String eventId, String label) {
        // The parts are concatenated as given, so a null eventId or label prints as "null" rather
        // than failing; only a null context throws.
        Log.i(TAG, "event " + eventId + " [" + label + "] on " + context.getClass().getSimpleName());
    }

    public void logEvent(Context context, String eventId, String label) {
        // Pure alias: keeps the same arguments and output as trackEvent.
        trackEvent(context, eventId, label);
    }

    public void track(Context context, String eventId, String label) {
        // A second alias with the same behaviour as logEvent.
        trackEvent(context, eventId, label);
    }

    /**
     * {deviceUniqueKey, customerID}; customerID is null while nobody is signed in.
     */
    public JSONObject getDeviceInfo(Context context) throws JSONException {
        // A new object is built on every call, so the result reflects the sign-in state at that
        // moment.
        JSONObject info = new JSONObject();
        // Settings.Secure.getString may return null, for example when no ANDROID_ID is set.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The null case becomes an empty string, so deviceUniqueKey is present in every result.
        info.put("deviceUniqueKey", deviceId == null ? "" : deviceId);
        // JSONObject.NULL keeps customerID in the object as an explicit JSON null, whereas put
        // with a plain Java null would drop the key; a signed-in user yields {"deviceUniqueKey":
        // id, "customerID": email}.
        info.put("customerID", UserSession.isSignedIn(context) ? UserSession.getEmail(context) : JSONObject.NULL);
        return info;
    }

    public void identifyUser(Context context) throws JSONException {
        // The JSONException that getDeviceInfo can raise is not caught here and reaches the
        // caller.
        Log.i(TAG, "user " + getDeviceInfo(context));
    }

    public void trackSessionStart(Context context) throws JSONException {
        // Logs the same JSON as identifyUser under a different prefix, so the two lines differ
        // only in their first word.
        Log.i(TAG, "session " + getDeviceInfo(context));
    }
}
