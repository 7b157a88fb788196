/*
 * Stand-in for Google Play services' LocationServices: Play services cannot run here. API names the
 * location API for GoogleApiClient; FusedLocationApi reads the platform LocationManager; GeofencingApi
 * watches it for the app's fences.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    /** Geofences on the platform's location (see GeofencingApi). */
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
