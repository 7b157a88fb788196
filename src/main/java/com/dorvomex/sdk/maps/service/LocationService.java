/*
 * Lazily creates one shared LocationService built on UserPositionManager; only the first call's
 * Context builds it, and later Context arguments are ignored.
 */
package com.dorvomex.sdk.maps.service;

import android.content.Context;

import com.dorvomex.sdk.maps.model.UserPositionManager;

public class LocationService extends UserPositionManager {

    public LocationService(Context context) {
        super(context);
    }

    public static LocationService shared;

    public static LocationService getShared(Context context) {
        if (shared == null) {
            shared = new LocationService(context);
        }
        return shared;
    }
}
