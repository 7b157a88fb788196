package app.store;

import android.content.Context;

import java.util.List;

/**
 * Login state and profile data for a social sign-in session, read through a Context.
 */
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

    /**
     * Receives the new login state on each change.
     */
    interface SessionListener {
        void onLoginStateChanged(boolean isLoggedIn);
    }
}
