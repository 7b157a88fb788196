// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk): Facebook sign-in is not rebuilt;
// initialising only remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
