/*
 * Stand-in for Google Play services' GeofencingApi (LocationServices.GeofencingApi): Play services
 * cannot run here. It keeps the fences it is given and follows the device's location as the platform
 * reports it (LocationManager's passive provider, which sees every fix of every provider). When a fix
 * enters or leaves a fence, or the last known fix is already inside a fence added with
 * INITIAL_TRIGGER_ENTER, it sends the fence's PendingIntent with the transition, the triggering fences
 * and the fix, as Play services does. A fence ends when it expires or is removed.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private static final class Fence {
        Geofence geofence;
        PendingIntent intent;
        long expiresAt;
        boolean inside;
    }

    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private Context context;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location, new ArrayList<>(fences.values()), false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        context = client.getContext().getApplicationContext();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (fences.isEmpty()) {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        }
        List<Fence> added = new ArrayList<>();
        for (Geofence geofence : request.geofences) {
            Fence fence = new Fence();
            fence.geofence = geofence;
            fence.intent = pendingIntent;
            fence.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
            fences.put(geofence.requestId, fence);
            added.add(fence);
        }
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            // Play services also acts on INITIAL_TRIGGER_EXIT and INITIAL_TRIGGER_DWELL, but here
            // a request without the ENTER bit only records each fence's starting inside state,
            // silently.
            report(last, added, (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) == 0);
        }
        // Always success (status 0) here, whereas Play services reports failure codes, for example
        // when location is off or the app already has 100 fences; this stub sets no such limit.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        fences.keySet().removeAll(requestIds);
        if (fences.isEmpty() && context != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
        return new PendingResult<>(new Status(0));
    }

    /** Sends one event per PendingIntent and transition for the fences the fix entered or left. */
    private void report(Location location, List<Fence> candidates, boolean silent) {
        Map<PendingIntent, ArrayList<Geofence>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<Geofence>> left = new LinkedHashMap<>();
        float[] distance = new float[1];
        for (Fence fence : candidates) {
            if (SystemClock.elapsedRealtime() > fence.expiresAt) {
                fences.values().remove(fence);
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.geofence.latitude, fence.geofence.longitude, distance);
            boolean inside = distance[0] <= fence.geofence.radius;
            if (inside == fence.inside) {
                continue;
            }
            fence.inside = inside;
            // Only entry and exit are tracked, unlike Play services, which also sends
            // GEOFENCE_TRANSITION_DWELL after a fence's loitering delay.
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if (!silent && (fence.geofence.transitionTypes & transition) != 0) {
                Map<PendingIntent, ArrayList<Geofence>> events = inside ? entered : left;
                if (!events.containsKey(fence.intent)) {
                    events.put(fence.intent, new ArrayList<Geofence>());
                }
                events.get(fence.intent).add(fence.geofence);
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(left, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private void send(Map<PendingIntent, ArrayList<Geofence>> events, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<Geofence>> event : events.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCES, event.getValue());
            fillIn.putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                event.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // the app cancelled the intent: its fences go, as with Play services
                for (Iterator<Fence> it = fences.values().iterator(); it.hasNext(); ) {
                    if (it.next().intent == event.getKey()) {
                        it.remove();
                    }
                }
            }
        }
    }
}
