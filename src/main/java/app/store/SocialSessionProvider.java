/*
 * Defines what a sign-in session source supplies: listener registration for login changes, and
 * per-Context reads of login, connection, token, user identity, permission, location and proxy
 * settings. It also covers logout and dismissing a loading indicator.
 */
package app.store;

import android.content.Context;

import java.util.List;

public interface SocialSessionProvider {
    void addListener(SessionListener listener);

    void removeListener(SessionListener listener);

    List<SessionListener> getListeners();

    boolean isLoggedIn(Context context);

    boolean isConnected(Context context);

    void logOut(Context context);

    String getAccessToken(Context context);

    String getUserId(Context context);

    String getDisplayName(Context context);

    String getEmail(Context context);

    String getProfilePictureUrl(Context context);

    boolean isPermissionGranted(Context context);

    boolean isLocationEnabled(Context context);

    void dismissLoading(Context context);

    boolean isProxyEnabled(Context context);

    String getProxyHost(Context context);

    int getProxyPort(Context context);

    /** The signed-in user's email, which the service takes as the user's id (getDisplayName). */
    default String getUserEmail(Context context) { return getDisplayName(context); }

    /**
     * Added through addListener, it gets the new login state as one boolean.
     */
    interface SessionListener {
        void onLoginStateChanged(boolean isLoggedIn);
    }
}
