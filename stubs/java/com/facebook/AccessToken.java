// Stand-in for the Facebook Android SDK (com.facebook.AccessToken): sign-in is not rebuilt. There is
// no current token ("not signed in") until a test's own call sets one; the token carries the
// user's Graph profile, which GraphRequest answers from.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // This only sets a static field; the SDK also saves the token and tells its trackers.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    JSONObject getProfile() {
        return profile;
    }
}
