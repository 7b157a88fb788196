// Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager): sign-in is not rebuilt.
// A sign-in succeeds only for the AccessToken a test's own call has set (all asked permissions
// granted); otherwise the user counts as not signed in and the callback gets onCancel. logOut
// drops the current token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity is ignored and the callback runs before this returns, while in the Facebook
        // SDK a sign-in screen opens and the result arrives later through the CallbackManager.
        logIn(permissions, callback);
    }

    void logIn(Collection<String> permissions, FacebookCallback<LoginResult> target) {
        if (target == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            target.onCancel();
        } else {
            target.onSuccess(new LoginResult(token, new HashSet<String>(permissions), new HashSet<String>()));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
