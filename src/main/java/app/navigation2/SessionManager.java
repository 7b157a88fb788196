package app.navigation2;

import android.content.Context;

import com.facebook.login.LoginManager;

import app.store.SocialSessionProvider;
import app.security.UserSession;
import app.ui.imagepicker.FacebookHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Session view built on UserSession. Access token and email are always null, and the display name
 * is the stored email.
 */
public class SessionManager implements SocialSessionProvider {
    public List<SessionListener> listeners = new ArrayList<SessionListener>();
    @Override
    public String getAccessToken(Context context) {
        return null;
    }

    @Override
    public String getEmail(Context context) {
        return null;
    }

    @Override
    public String getUserId(Context context) {
        return UserSession.getUserProfile(context).getUserId();
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return UserSession.getUserProfile(context).isLoggedIn();
    }

    @Override
    public void logOut2(Context context) {
        FacebookHelper.logout(context);
        LoginManager.getInstance().logOut();
        if (listeners != null) {
            // Listeners must not add or remove themselves here, or the iteration throws
            // ConcurrentModificationException.
            for (SessionListener listener : listeners) {
                listener.onLoginStateChanged(false);
            }
        }
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return UserSession.getUserProfile(context).isPermissionGranted();
    }

    @Override
    public String getDisplayName(Context context) {
        return UserSession.getEmail(context);
    }

    @Override
    public String getProfilePictureUrl(Context context) {
        return UserSession.getUserProfile(context).getProfilePictureUrl();
    }

    @Override
    public boolean isConnected(Context context) {
        return UserSession.isSignedIn(context);
    }

    @Override
    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<SessionListener> getListeners() {
        return listeners;
    }

    @Override
    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }
}
