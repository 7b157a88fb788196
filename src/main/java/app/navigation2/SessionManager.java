/*
 * Implements SocialSessionProvider on top of UserSession and Facebook login. Identity and state
 * queries read the stored user profile or session, and proxy settings come from the http.proxyHost
 * and http.proxyPort system properties. logOut signs out through FacebookHelper and LoginManager,
 * then tells each registered SessionListener that the user is logged out. addListener,
 * removeListener and getListeners all work directly on one public ArrayList.
 */
package app.navigation2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.facebook.login.LoginManager;

import app.store.SocialSessionProvider;
import app.store.StringUtils;
import app.security.UserSession;
import app.ui.imagepicker.FacebookHelper;

import java.util.ArrayList;
import java.util.List;

public class SessionManager implements SocialSessionProvider {
    /**
     * Allows duplicates, and getListeners returns this live list, so a caller that changes it
     * changes who logOut notifies.
     */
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
        // Returns the label of the stored user profile.
        return UserSession.getUserProfile(context).getLabel();
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return UserSession.getUserProfile(context).isExpanded();
    }

    @Override
    public void logOut(Context context) {
        FacebookHelper.logout(context);
        LoginManager.getInstance().logOut();
        // Each listener gets false once for every time it appears in the list.
        if (listeners != null) {
            for (SessionListener listener : listeners) {
                listener.onLoginStateChanged(false);
            }
        }
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return UserSession.getUserProfile(context).isSelected();
    }

    /** The location flag the service gets is whether the app may read the location. */
    @Override
    public boolean isLocationEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** This provider shows no loading UI of its own; the request layer dismisses its loader. */
    @Override
    public void dismissLoading(Context context) {
    }

    /** The device's HTTP proxy, as the system settings give it. */
    @Override
    public boolean isProxyEnabled(Context context) {
        // Only the host is checked; the port plays no part in the result.
        return !StringUtils.isEmpty(getProxyHost(context));
    }

    @Override
    public String getProxyHost(Context context) {
        return System.getProperty("http.proxyHost");
    }

    @Override
    public int getProxyPort(Context context) {
        // Defaults to 80 when the property is unset; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
    }

    @Override
    public String getDisplayName(Context context) {
        // The display name is the stored email.
        return UserSession.getEmail(context);
    }

    @Override
    public String getProfilePictureUrl(Context context) {
        return UserSession.getUserProfile(context).getAmount();
    }

    @Override
    public boolean isConnected(Context context) {
        // Reads the session state from UserSession.isSignedIn, unlike isLoggedIn, which reads the
        // profile.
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
