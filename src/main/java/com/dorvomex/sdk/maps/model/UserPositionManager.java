package com.dorvomex.sdk.maps.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.ibeacon.BeaconReading;
import com.dorvomex.sdk.ibeacon.BeaconService;
import com.dorvomex.sdk.ibeacon.Region;
import com.dorvomex.sdk.ibeacon.service.RegionData;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Tracks registered venues by id and forwards each venue's position, position state and
 * closest-beacon events to this manager's own listeners.
 */
public class UserPositionManager {

    public static final String TAG = "UserPositionManager";

    public Context context;

    public interface OnPositionChangedListener {
        void onPositionChanged(Position position);
    }
    public List<OnPositionChangedListener> onPositionChangedListeners = new ArrayList<>();

    public interface OnPositionStateChangedListener {
        void onPositionStateChanged(String positionState);
    }
    public List<OnPositionStateChangedListener> onPositionStateChangedListeners = new ArrayList<>();

    public interface OnClosestBeaconChangedListener {
        void onClosestBeaconChanged(Beacon beacon);
    }
    public List<OnClosestBeaconChangedListener> onClosestBeaconChangedListeners = new ArrayList<>();

    public BroadcastReceiver mBroadcastReceiver;

    private boolean receiverRegistered;

    public Intent serviceIntent;

    /**
     * Random per instance and used as the first part of every region name, so region names from
     * different managers never coincide.
     */
    public String uuid;

    public java.util.Map<String, DefaultVenue> venues = new HashMap<>();

    /* Keeping track of the listeners while they're registered on the venues */
    public java.util.Map<String, OnPositionChangedListener> venuePositionChangedListeners = new HashMap<>();
    public java.util.Map<String, OnPositionStateChangedListener> venuePositionStateChangedListeners = new HashMap<>();
    public java.util.Map<String, OnClosestBeaconChangedListener> venueOnClosestBeaconChangedListeners = new HashMap<>();

    public UserPositionManager(final Context context) {
        this.context = context;
        this.uuid = UUID.randomUUID().toString();

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // When the extra is missing, Gson.fromJson returns null for a null string, and
                // that null array is passed on to every venue.
                String jsonBeaconReadings = intent.getStringExtra("json for found beacons");

                // Parse the JSON into a BeaconReading[] for convenient use.
                Gson gson = new Gson();
                BeaconReading[] beaconReadings = gson.fromJson(jsonBeaconReadings, BeaconReading[].class);

                // Every registered venue receives the same readings, so each venue must pick out
                // the beacons relevant to it.
                processBeaconReadings(beaconReadings);
            }
        };

        // The receiver is registered only under this check, and close() unregisters it only if it
        // was registered here, because unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (DorvoMex.shared.isBluetoothPermitted()) {
            IntentFilter intentFilter = new IntentFilter("Found beacon readings");
            // The flag overload exists from API 33. RECEIVER_NOT_EXPORTED stops broadcasts sent by
            // other apps from reaching this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mBroadcastReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
    }

    private Region generateRegion(Venue venue, BeaconRegion beaconRegion) {
        return new Region(
                this.uuid + ":" + venue.getId() + ":" + beaconRegion.getUuid() + ":" + beaconRegion.getMajorId() + ":" + beaconRegion.getMinorId(),
                beaconRegion.getUuid(),
                beaconRegion.getMajorId(),
                beaconRegion.getMinorId());
    }

    private void processBeaconReadings(BeaconReading[] beaconReadings) {
        for (DefaultVenue venue : this.venues.values()) {
            venue.processBeaconReadings(beaconReadings);
        }
    }

    private void sendClosestBeaconToAllListeners(Beacon nearestBeacon) {
        // Iterates over a copy, so a listener can remove itself during the callback without a
        // ConcurrentModificationException.
        for (OnClosestBeaconChangedListener l : new ArrayList<>(onClosestBeaconChangedListeners)) {
            l.onClosestBeaconChanged(nearestBeacon);
        }
    }

    private void sendPositionChangedToAllListeners(Position position) {
        for (OnPositionChangedListener l : new ArrayList<>(onPositionChangedListeners)) {
            l.onPositionChanged(position);
        }
    }

    private void sendPositionStateChangedToAllListeners(String result) {
        for (OnPositionStateChangedListener l : new ArrayList<>(onPositionStateChangedListeners)) {
            l.onPositionStateChanged(result);
        }
    }

    public void close(Context context) {
        // serviceIntent is the one built by the most recent registerVenue call.
        if (null != serviceIntent) {
            context.stopService(serviceIntent);
        }
        if (receiverRegistered) {
            if (null != mBroadcastReceiver) {
                context.unregisterReceiver(mBroadcastReceiver);
            }
            receiverRegistered = false;
        }
    }

    /**
     * Receiver for found beacon readings.
     *
     * @deprecated
     *
     * @return
     *  The receiver of found beacon readings.
     */
    @Deprecated
    public BroadcastReceiver getmBroadcastReceiver() {
        return mBroadcastReceiver;
    }

    /**
     * Start detection.
     *
     * @deprecated
     *
     * Force our BeaconService to start monitoring.
     */
    @Deprecated
    public void start() {
        // Starts the service with the intent from the last registerVenue call, including that
        // venue's regions.
        context.startService(serviceIntent);
    }

    /**
     * Stop detection.
     *
     * @deprecated
     *
     * Force our BeaconService to stop monitoring.
     */
    @Deprecated
    public void stop() {
        context.stopService(serviceIntent);
    }

    @Deprecated
    public UserPositionManager(final Context context, JavaScriptMapView mapView) {
        this(context);
    }

    /**
     * Register an airport.
     *
     * @param airport the airport to register
     *
     * @deprecated
     */
    @Deprecated
    public void registerAirport(Venue airport) {
        registerVenue(airport);
    }

    /**
     * Registers a listener of changes to position.
     * @param onPositionChangedListener
     *            The listener to receive changes to the position.
     */
    public void registerOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        // Duplicates are ignored (by equals), so each listener is called once per event.
        if (this.onPositionChangedListeners.contains(onPositionChangedListener)) {
            // Do nothing
        } else {
            this.onPositionChangedListeners.add(onPositionChangedListener);
        }
    }

    /**
     * Registers a listener of changes to position state.
     * @param onPositionStateChangedListener
     *            The listener to receive changes to position state.
     */
    public void registerOnPositionStateChangedListener(OnPositionStateChangedListener onPositionStateChangedListener) {
        if (this.onPositionStateChangedListeners.contains(onPositionStateChangedListener)) {
            // Do nothing
        } else {
            this.onPositionStateChangedListeners.add(onPositionStateChangedListener);
        }
    }

    /**
     * Sets the PositioningSensorAlgorithm
     * @param positioningSensorAlgorithm
     *            The positioning sensor algorithm to set with the venue
     *
     * @see PositioningSensorAlgorithm
     */
    @Deprecated
    public void registerPositioningSensorAlgorithmForAirport(PositioningSensorAlgorithm positioningSensorAlgorithm) {
        registerPositioningSensorAlgorithmForVenue(positioningSensorAlgorithm);
    }

    /**
     * Sets the PositioningSensorAlgorithm
     * @param positioningSensorAlgorithm
     *            The positioning sensor algorithm to set with the venue
     *
     * @see PositioningSensorAlgorithm
     */
    public void registerPositioningSensorAlgorithmForVenue(PositioningSensorAlgorithm positioningSensorAlgorithm) {
        // The constant is written to the venue carried inside the algorithm object, which need not
        // be a venue registered here.
        positioningSensorAlgorithm.venue.setPositioningSensorAlgorithmConstant(positioningSensorAlgorithm.positioningSensorAlgorithmConstant);
    }

    /**
     * This should be called with the venue that is being viewed.
     *
     * @param venue
     *   The venue to register.
     */
    public void registerVenue(Venue venue) {
        // Only DefaultVenue is supported; any other Venue implementation throws
        // ClassCastException.
        DefaultVenue defaultVenue = (DefaultVenue) venue;
        String venueId = defaultVenue.getId();

        // Ignore attempts to re-register.
        if (this.venues.containsKey(venueId)) {
            return;
        }

        // Stored before the listeners are attached, so beacon readings received from now on reach
        // this venue.
        this.venues.put(venueId, defaultVenue);

        // Forwarding of changes to listeners as appropriate, keeping track of the listeners
        // that need to be cleaned up.
        OnPositionChangedListener onPositionChangedListener = new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(Position position) {
                sendPositionChangedToAllListeners(position);
            }
        };
        defaultVenue.registerOnPositionChangedListener(onPositionChangedListener);
        venuePositionChangedListeners.put(venueId, onPositionChangedListener);

        OnPositionStateChangedListener onPositionStateChangedListener = new OnPositionStateChangedListener() {
            @Override
            public void onPositionStateChanged(String positionState) {
                // Only while this venue is registered with this listener.
                if (venuePositionStateChangedListeners.get(venueId) == this) {
                    sendPositionStateChangedToAllListeners(positionState);
                }
            }
        };
        defaultVenue.registerOnPositionStateChangedListener(onPositionStateChangedListener);
        venuePositionStateChangedListeners.put(venueId, onPositionStateChangedListener);

        OnClosestBeaconChangedListener onClosestBeaconChangedListener = new OnClosestBeaconChangedListener() {
            @Override
            public void onClosestBeaconChanged(Beacon beacon) {
                if (venueOnClosestBeaconChangedListeners.get(venueId) == this) {
                    sendClosestBeaconToAllListeners(beacon);
                }
            }
        };
        defaultVenue.registerOnClosestBeaconChangedListener(onClosestBeaconChangedListener);
        venueOnClosestBeaconChangedListeners.put(venueId, onClosestBeaconChangedListener);

        // TODO: Does this need to be synchronized in any way?  Certainly want to make sure
        //       the beaconRegions and the regions created from this array are consistent.
        ArrayList<RegionData> regions = new ArrayList<>();
        for (BeaconRegion beaconRegion : venue.getBeaconRegions()) {
            // Same format as generateRegion, for example "<manager uuid>:v1:<beacon uuid>:3:7" for
            // venue "v1", major 3, minor 7.
            String regionName = this.uuid + ":" + venue.getId() + ":" + beaconRegion.getUuid() + ":" + beaconRegion.getMajorId() + ":" + beaconRegion.getMinorId();
            RegionData region = new RegionData(regionName, beaconRegion.getUuid(), beaconRegion.getMajorId(), beaconRegion.getMinorId());
            regions.add(region);
        }
        // Replaces the previous intent, so the service is started with this venue's regions only.
        serviceIntent = new Intent(context, BeaconService.class);
        serviceIntent.putParcelableArrayListExtra("beacon_regions", regions);
        context.startService(serviceIntent);
    }

    /**
     * Remove an airport.
     *
     * @param airport
     * @deprecated
     */
    @Deprecated
    public void removeAirport(Venue airport) {
        removeVenue(airport);
    }

    /**
     * Removes a listener of changes to position.
     * @param onPositionChangedListener
     *            The listener to remove from the changes to position.
     */
    public void removeOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListeners.remove(onPositionChangedListener);
    }

    /**
     * Removes a listener of changes to position state.
     * @param onPositionStateChangedListener
     *            The listener to remove from the changes to position state.
     */
    public void removeOnPositionStateChangedListener(OnPositionStateChangedListener onPositionStateChangedListener) {
        this.onPositionStateChangedListeners.remove(onPositionStateChangedListener);
    }

    /**
     * Registers a listener of nearest beacon changes.
     * @param onClosestBeaconChangedListener
     *            The listener to receive changes to the nearest beacon.
     */
    public void registerOnClosestBeaconChangedListener(OnClosestBeaconChangedListener onClosestBeaconChangedListener) {
        if (this.onClosestBeaconChangedListeners.contains(onClosestBeaconChangedListener)) {
            // Do nothing
        } else {
            this.onClosestBeaconChangedListeners.add(onClosestBeaconChangedListener);
        }
    }

    /**
     * Removes a listener of changes to nearest beacon changes state.
     * @param onClosestBeaconChangedListener
     *            The listener to remove from the changes to nearest beacon.
     */
    public void removeOnClosestBeaconChangedListener(OnClosestBeaconChangedListener onClosestBeaconChangedListener) {
        this.onClosestBeaconChangedListeners.remove(onClosestBeaconChangedListener);
    }

    public void removeVenue(Venue venue) {
        DefaultVenue defaultVenue = (DefaultVenue) venue;
        String venueId = defaultVenue.getId();

        this.venues.remove(venueId);

        // Stops the BeaconService once no registered venue remains.
        if (this.venues.isEmpty()) {
            context.stopService(serviceIntent);
        }

        // Read before the map entry is removed, since the entry is the only reference to the
        // listener added in registerVenue.
        OnPositionChangedListener onPositionChangedListener = this.venuePositionChangedListeners.get(venueId);
        defaultVenue.removeOnPositionChangedListener(onPositionChangedListener);
        this.venuePositionChangedListeners.remove(venueId);
        // The venue can't drop these two listeners, so they stop forwarding once their entries go.
        this.venuePositionStateChangedListeners.remove(venueId);
        this.venueOnClosestBeaconChangedListeners.remove(venueId);
    }
}
