/*
 * Represents one venue on the native side and forwards its navigation, positioning and listener
 * requests to a JavaScript object through a JavaScriptProxyObject. It holds the venue's buildings,
 * beacons, beacon regions, search and point-of-interest objects. Plain getters answer from those
 * fields, and building and floor lookups scan the buildings array or a cache built from it. The
 * remaining methods call JavaScript methods, most with a generated callback that reaches a Java
 * listener. Maps created for the venue live in a static registry keyed by the inherited id, so all
 * instances with the same id share one list.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.ibeacon.BeaconReading;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Beacon;
import com.dorvomex.sdk.maps.model.BeaconRegion;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.BuildingInfo;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.UserPositionManager;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DefaultVenue extends DefaultLocation implements Venue, JavaScriptProxyInitializedOnJavaScriptSide {

    /**
     * Map from venueId -> maps for venue
     */
    public static Map<String, List<com.dorvomex.sdk.maps.model.Map>> maps = new HashMap<>();

    public transient JavaScriptProxyObject javaScriptProxyObject;

    public List<Beacon> beacons;
    public DefaultBeaconRegion[] beaconRegions;
    public DefaultBuilding[] buildings;
    /**
     * Cache from floor id to ordinal, filled on the first getOrdinalForFloorId call. Once it is
     * non-null it is read as is and never rebuilt.
     */
    public HashMap<String, Integer> floorToOrdinalMap;
    public String uberAccountId;
    public DefaultSearch search;
    public DefaultPOIDatabase poiDatabase;
    public Position venueCenter;
    public double venueRadius;

    public String defaultBuildingId;

    /**
     * Holds the uuid sent to JavaScript for each registered position listener. Keys compare with
     * the listener's equals and hashCode, so equal listeners count as one registration.
     */
    public transient HashMap<UserPositionManager.OnPositionChangedListener, String> onPositionChangedListenerToUuid = new HashMap<>();

    public List<Beacon> getBeacons() {
        return beacons;
    }

    /**
     * Creates the empty list for this id on first use, so the callers below can read and append to
     * maps.get(id) without a null check.
     */
    private void guaranteeMapsForThisVenue() {
        if (!maps.containsKey(id)) {
            maps.put(id, new ArrayList<>());
        }
    }

    @Override
    public com.dorvomex.sdk.maps.model.Map addMap() {
        // The new map is appended to the shared static list, so getMaps on any venue with the same
        // id sees it.
        com.dorvomex.sdk.maps.model.Map map = new DefaultMap(this);
        guaranteeMapsForThisVenue();
        List<com.dorvomex.sdk.maps.model.Map> mapsForThisVenue = maps.get(id);
        mapsForThisVenue.add(map);
        return map;
    }

    @Override
    public List<BeaconRegion> getBeaconRegions() {
        // Copies the array into a new list on each call; a null array gives an empty list rather
        // than null.
        List<BeaconRegion> result = new ArrayList<>();
        if (beaconRegions != null) {
            Collections.addAll(result, beaconRegions);
        }
        return result;
    }

    @Override
    public Building getBuilding(String buildingId) {
        // Linear scan comparing ids with equals. Returns the first match when ids repeat, and null
        // when none match.
        for (DefaultBuilding building : buildings) {
            if (building.getId().equals(buildingId)) {
                return building;
            }
        }
        return null;
    }

    @Override
    public List<Building> getBuildings() {
        List<Building> result = new ArrayList<>();
        Collections.addAll(result, buildings);
        return result;
    }

    @Override
    public String getDefaultBuildingId() {
        return defaultBuildingId;
    }

    public JavaScriptEnvironment getJavaScriptEnvironment() {
        return javaScriptProxyObject.getJavaScriptEnvironment();
    }

    public List<com.dorvomex.sdk.maps.model.Map> getMaps() {
        guaranteeMapsForThisVenue();
        // Returns the stored list itself, not a copy, so changes the caller makes alter the
        // registry shared through the static maps field.
        return maps.get(id);
    }

    @Override
    public void getNavigationSegments(MapView mapView, Position source, Position destination, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener) {
        // The map view is named to JavaScript as "uuid:" followed by its uuid; for example, a view
        // with uuid abc is sent as "uuid:abc".
        javaScriptProxyObject.callJavaScriptMethod(
                "getNavigationSummaryForNativeApp",
                "uuid:" + mapView.getUuid(),
                source,
                destination,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsListener.class)
        );
    }

    @Override
    public Integer getOrdinalForFloorId(String floorId) {
        // Built once over every floor of every building. A floor id that appears in several
        // buildings keeps the ordinal of the last one visited. Floors added later are not seen,
        // since the cache is not rebuilt. The capacity of 30 only sizes the table and does not cap
        // entries.
        if (floorToOrdinalMap == null) {
            floorToOrdinalMap = new HashMap<>(30);
            List<Building> buildings = getBuildings();
            for (Building building: buildings) {
                for (Floor floor: building.getFloors() ) {
                    floorToOrdinalMap.put(floor.getId(), floor.getOrdinal());
                }
            }
        }
        // Returns null for a floor id that no building lists.
        return floorToOrdinalMap.get(floorId);
    }

    @Override
    public String getUberAccountId() {
        return uberAccountId;
    }

    @Override
    public Position getVenueCenter() {
        return venueCenter;
    }

    /**
     * @return The venue identifier.
     */
    @Override
    @Deprecated
    public String getVenueId() {
        return id;
    }

    @Override
    public double getVenueRadius() {
        return venueRadius;
    }

    @Override
    public void getVersions(OnGetVersionsListener onGetVersionsListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "getVersionsForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetVersionsListener, Venue.OnGetVersionsListener.class)
        );
    }

    @Override
    public void isLatLngInGeofence(LatLng latLng, String geofenceId, OnIsLatLngInGeofenceListener onIsLatLngInGeofenceListener) {
        // The point goes as two numbers, latitude then longitude, unlike
        // recordPositionSensorReading, which passes the LatLng object whole.
        javaScriptProxyObject.callJavaScriptMethod(
                "isLatLngInGeofenceForNativeApp",
                latLng.getLat(),
                latLng.getLng(),
                geofenceId,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        onIsLatLngInGeofenceListener, Venue.OnIsLatLngInGeofenceListener.class)
        );
    }

    @Override
    @Deprecated
    public void listBuildings(OnListBuildingsListener onListBuildingsListener) {
        // Runs synchronously: each building is wrapped in a DefaultBuildingInfo in array order.
        // The listener is then called once, before this method returns.
        BuildingInfo[] buildingInfos = new BuildingInfo[buildings.length];
        for (int i = 0; i < buildings.length; ++i) {
            buildingInfos[i] = new DefaultBuildingInfo(buildings[i]);
        }
        onListBuildingsListener.onListBuildings(buildingInfos);
    }

    @Override
    public void loadBuilding(String buildingId, OnLoadBuildingListener onLoadBuildingListener) {
        // Answers synchronously from the buildings already held; the listener receives null when
        // getBuilding finds no match.
        onLoadBuildingListener.onLoadBuilding(getBuilding(buildingId));
    }

    public void loadMap(DefaultMap.InternalOnLoadMapListener internalOnLoadMapListener) {
        // Called with a DefaultMap.InternalOnLoadMapListener; the first argument is always the
        // fixed string "map".
        javaScriptProxyObject.callJavaScriptMethod(
                "loadMapForNativeApp",
                "map",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnLoadMapListener, DefaultMap.InternalOnLoadMapListener.class)
        );
    }

    @Override
    public void navigateFrom(Position source, Position[] destinations, OnNavigateFromListener onNavigateFromListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "navigateForNativeApp",
                source,
                destinations,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onNavigateFromListener, OnNavigateFromListener.class)
        );
    }

    @Override
    public void navigateUpdate(Position source, Position destination, OnNavigateUpdateListener onNavigateUpdateListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "navigateUpdateForNativeApp",
                source,
                destination,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onNavigateUpdateListener, Venue.OnNavigateUpdateListener.class)
        );
    }

    @Override
    public POIDatabase poiDatabase() {
        return poiDatabase;
    }

    public void processBeaconReadings(BeaconReading[] beaconReadings) {
        // The readings array goes as a List view and no callback is attached, so nothing reports
        // back to the caller.
        javaScriptProxyObject.callJavaScriptMethod(
                "beaconReadings",
                Arrays.asList(beaconReadings));
    }

    public void recordPositionSensorReading(final LatLng latLng, final Double latLngAccuracyInMeters,
                                             final String userOrFloor, final Double floorAltitude) {
        javaScriptProxyObject.callJavaScriptMethod(
                "recordPositionSensorReading",
                latLng,
                latLngAccuracyInMeters,
                userOrFloor,
                floorAltitude
        );
    }

    public void registerOnClosestBeaconChangedListener( final UserPositionManager.OnClosestBeaconChangedListener listener ) {

        // Adapts the two-argument callback from JavaScript to the one-argument public listener: it
        // logs the change and forwards only the new closest beacon.
        InternalOnClosestBeaconChangedListener internalOnClosestBeaconChangedListener = new InternalOnClosestBeaconChangedListener() {
            @Override
            public void onClosestBeaconChanged(Beacon previousBeacon, Beacon closestBeacon) {
                Logger.debug("Beacon Changed to " + closestBeacon);
                listener.onClosestBeaconChanged(closestBeacon);
            }
        };
        // Unlike position listeners, no uuid is kept, so each call sends a fresh
        // addListenerForNativeApp request, even for a listener passed in before.
        javaScriptProxyObject.callJavaScriptMethod(
                "addListenerForNativeApp",
                "closestBeacon_changed",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        internalOnClosestBeaconChangedListener, InternalOnClosestBeaconChangedListener.class)
        );
    }

    public void registerOnPositionChangedListener(final UserPositionManager.OnPositionChangedListener listener) {
        // A listener already in the map is ignored, so registering it twice sends only one request
        // to JavaScript.
        if (onPositionChangedListenerToUuid.containsKey(listener)) {
            return;
        }
        String uuid = UUID.randomUUID().toString();
        // The uuid is stored before the JavaScript call so that removeOnPositionChangedListener
        // can later find it by the listener.
        onPositionChangedListenerToUuid.put(listener, uuid);

        // Drops the old position and forwards only the new one to the public listener.
        InternalOnPositionChangedListener onPositionChangedListener = new InternalOnPositionChangedListener() {
            @Override
            public void onPositionChanged(Position oldPosition, Position newPosition) {
                listener.onPositionChanged(newPosition);
            }
        };

        // The uuid goes last, after the callback, and is the id later sent with
        // removeListenerForNativeApp.
        javaScriptProxyObject.callJavaScriptMethod(
                "addListenerForNativeApp",
                "position_changed",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onPositionChangedListener, DefaultVenue.InternalOnPositionChangedListener.class),
                uuid
        );
    }

    public void registerOnPositionStateChangedListener(UserPositionManager.OnPositionStateChangedListener listener) {
        // The public listener goes straight to the callback generator with no wrapper, no
        // duplicate check and no uuid.
        javaScriptProxyObject.callJavaScriptMethod(
                "addListenerForNativeApp",
                "positionState_changed",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        listener, UserPositionManager.OnPositionStateChangedListener.class)
        );
    }

    @Override
    public void removeNavigationLine() {
        javaScriptProxyObject.callJavaScriptMethod(
                "removeNavigationLine"
        );
    }

    public void removeOnPositionChangedListener(UserPositionManager.OnPositionChangedListener listener) {
        // A listener that was never registered, or was already removed, has no uuid, and the call
        // then does nothing.
        String uuid = onPositionChangedListenerToUuid.get(listener);
        if (uuid != null) {
            javaScriptProxyObject.callJavaScriptMethod(
                    "removeListenerForNativeApp",
                    uuid
            );
            // Removing the entry lets a later register call for the same listener create a new
            // uuid.
            onPositionChangedListenerToUuid.remove(listener);
        }
    }

    @Override
    public Search search() {
        return search;
    }

    public void setPositioningSensorAlgorithmConstant(Integer result) {
        javaScriptProxyObject.callJavaScriptMethod(
                "setPositioningSensorAlgorithm",
                result
        );
    }

    @Override
    public void showNavigationSegmentAt(int index) {
        javaScriptProxyObject.callJavaScriptMethod(
                "showNavigationSegmentAt",
                index
        );
    }

    @Override
    public void showNextNavigationSegment() {
        javaScriptProxyObject.callJavaScriptMethod(
                "showNextNavigationSegment"
        );
    }

    @Override
    public void showPreviousNavigationSegment() {
        javaScriptProxyObject.callJavaScriptMethod(
                "showPreviousNavigationSegment"
        );
    }

    @Override
    public boolean supportsStepwiseDirections() {
        // Returns false only when the lower-cased id equals the one literal venue id written here;
        // every other id gives true.
        return !getId().toLowerCase().equals("fra")
                ;
    }

    @Override
    public void timeEstimate(Position source, Position destination, Venue.OnTimeEstimateListener onTimeEstimateListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "timeEstimateForNativeApp",
                source,
                destination,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onTimeEstimateListener, Venue.OnTimeEstimateListener.class)
        );
    }

    @Override
    public String toString() {
        // For example, a venue with id abc prints as "Venue: [abc]".
        return String.format("Venue: [%s]", id);
    }

    /**
     * Shape of the JavaScript callback for closest-beacon changes, carrying the previous and the
     * new beacon; registerOnClosestBeaconChangedListener uses it to reach the public listener.
     */
    public interface InternalOnClosestBeaconChangedListener {
        void onClosestBeaconChanged(Beacon oldClosestBeacon, Beacon newClosestBeacon);
    }

    /**
     * Passed to the JavaScript closure generator; receives both the old and the new position.
     */
    public interface InternalOnPositionChangedListener {
        void onPositionChanged(Position oldPosition, Position newPosition);
    }

}
