/*
 * Static helpers for Android views and contexts: typed view lookup, empty defaults for null lists
 * and strings, loading a bitmap from the app's assets, measuring a view with its vertical margins,
 * checking network connectivity, and clamping and rounding numbers. None of the methods keep any
 * state.
 */
package com.dorvomex.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class ViewUtils {

    public static final String TAG = "c";

    /**
     * Throws on every call, so the class can be used only through its static methods.
     */
    public ViewUtils() {throw new AssertionError("no instances");}

    @SuppressWarnings("TypeParameterUnusedInFormals")
    public static <T extends View> T findView(@NonNull View view, @IdRes int showVenuesButtonId) {
        return view.findViewById(showVenuesButtonId);
    }

    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable List<T> list) {
        if (list == null) {
            //noinspection unchecked
            return Collections.emptyList();
        }
        return list;
    }

    @Nullable
    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(path);
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException ignore) {
        }
        return null;
    }

    public static int getHeightWithMargins(View view) {
        // Uses the measured height, so the result is only meaningful after the view has been
        // measured. For example, 100 px with margins of 8 and 12 gives 120. Margins are added only
        // for MarginLayoutParams.
        int result = view.getMeasuredHeight();
        ViewGroup.LayoutParams param = view.getLayoutParams();
        if (param instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) param;
            result += margins.topMargin + margins.bottomMargin;
        }
        return result;
    }

    @NonNull
    public static String trimOrEmpty(@Nullable String str) {
        return str == null ? "" : str.trim();
    }

    // Without the network state permission the network is assumed to be available.
    public static boolean isNetworkAvailable(@NonNull Context context) {
        final boolean isAccessNetworkStateMissing =
                context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED;
        if (isAccessNetworkStateMissing) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any network that is connected or connecting counts. With none, or with an empty array,
        // the result is false.
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static float clampFloat(float val, float min, float max) {
        // min is checked first, so if min exceeds max, a value below min returns min.
        if (val < min) {
            return min;
        }
        else if (val > max) {
            return max;
        }
        else {
            return val;
        }
    }

    public static int roundToInt(float val) {
        // Adds 0.5 and then truncates toward zero: 2.5 gives 3 and 2.4 gives 2, while -2.6 becomes
        // -2.1 and gives -2.
        return (int)(val + 0.5f);
    }

    public static int clampInt(int val, int min, int max) {
        if (val < min) {
            return min;
        }
        else if (val > max) {
            return max;
        }
        else {
            return val;
        }
    }
}
