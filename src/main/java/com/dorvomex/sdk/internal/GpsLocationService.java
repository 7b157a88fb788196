/*
 * Keeps the device's latest GPS fix in lastLocation by registering itself as a LocationListener on
 * the system LocationManager. The constructor gets the manager from the given Context and calls
 * refreshLocation at once, which starts fast updates and seeds lastLocation with the last known
 * fix. Each onLocationChanged callback stores the new fix and registers again at a slow or fast
 * interval, depending on accuracy. Disabling GPS clears the fix and removes the updates; enabling
 * it drops the manager and refreshes, which looks the manager up again.
 */
package com.dorvomex.sdk.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class GpsLocationService extends Service implements LocationListener {
    public static final long ZERO_DELAY_MS  =          0;
    public static final long FAST_INTERVAL_MS  =   3*1000;
    public static final long SLOW_INTERVAL_MS  =  30*1000;

    /**
     * The Context given to the constructor, used to look up the LocationManager instead of the
     * Service's own context.
     */
    public final Context context;

    public LocationManager locationManager = null;
    public Location lastLocation = null;

    public GpsLocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context
                .getSystemService(LOCATION_SERVICE);
        refreshLocation();
    }

    public boolean isGPSEnabled() {
        boolean retVal = false;
        if (locationManager != null) {
            retVal = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return retVal;
    }

    /**
     * Clears lastLocation first, so the caller sees null when GPS is off or anything fails.
     * Exceptions, such as a SecurityException when location permission is missing, are caught and
     * also leave null.
     */
    private void refreshLocation() {
        try {
            lastLocation = null;
            if (locationManager == null) {
                // Looks the manager up again after onProviderEnabled has set it to null.
                locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            }
            if (isGPSEnabled()) {
                if (locationManager != null) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        final String providerType = LocationManager.GPS_PROVIDER;
                        // Passing this same listener again replaces its earlier request, so this
                        // call resets the interval to FAST_INTERVAL_MS with no minimum distance.
                        locationManager.requestLocationUpdates(
                                providerType,
                                FAST_INTERVAL_MS,
                                0,
                                this
                        );
                        lastLocation = locationManager
                                .getLastKnownLocation(providerType);
                    }
                }
            }
        } catch (Exception e) {
            lastLocation = null;
        }
    }

    public Location getLastLocation() {
        // Each call runs refreshLocation again, which registers at FAST_INTERVAL_MS and so
        // replaces any slow interval chosen in onLocationChanged.
        refreshLocation();
        return lastLocation;
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void stopUpdates(){
        if(locationManager != null){
            locationManager.removeUpdates(GpsLocationService.this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        lastLocation = loc;
        // Poll less often once the fix is accurate to within 100 m.
        if (loc.getAccuracy() < 100) {
            // Accuracy is a radius in metres. A 40 m fix registers at SLOW_INTERVAL_MS (30 s),
            // while a 150 m fix keeps FAST_INTERVAL_MS (3 s). ZERO_DELAY_MS (0) is passed as the
            // minimum distance.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    SLOW_INTERVAL_MS,
                    ZERO_DELAY_MS,
                    GpsLocationService.this);
        } else {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    FAST_INTERVAL_MS,
                    ZERO_DELAY_MS,
                    GpsLocationService.this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the GPS provider matters here; events from other providers are ignored.
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            lastLocation = null;
            stopUpdates();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The manager is set to null for every provider, but only a GPS enable refreshes it. After
        // any other provider it stays null until the next getLastLocation call.
        locationManager = null;
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            refreshLocation();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; returning null turns down any bind request.
        return null;
    }
}
