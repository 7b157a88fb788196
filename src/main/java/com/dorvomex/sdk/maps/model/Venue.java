/*
 * Declares what a venue offers: geofence checks, search, buildings, routing, segment display,
 * version lookup and map creation. Query methods return void and deliver their answer to a
 * listener argument, whose callback types are the nested interfaces. UserPositionManager casts
 * each Venue it registers to DefaultVenue, so only that class works there. It then uses getId and
 * getBeaconRegions to build the beacon regions it monitors.
 */
package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.maps.view.MapView;

import java.util.List;

/**
 * Represents a venue
 */
public interface Venue extends Location {
    void isLatLngInGeofence(
            LatLng latLng,
            String venueId,
            OnIsLatLngInGeofenceListener onIsLatLngInGeofenceListener);

    Search search();

    POIDatabase poiDatabase();

    /**
     * @deprecated
     */
    @Deprecated
    void listBuildings(OnListBuildingsListener onListBuildingsListener);

    List<Building> getBuildings();

    Building getBuilding(String buildingId);

    void loadBuilding(String buildingId, OnLoadBuildingListener onLoadBuildingListener);

    /**
     * Takes several destinations; the OnNavigateFromListener callback gets one NavigationPath with
     * the starting position and a destination array, while navigateUpdate below takes a single
     * destination.
     */
    void navigateFrom(
            Position fromPosition,
            Position[] positionArray,
            OnNavigateFromListener onNavigateFromListener);

    void navigateUpdate(
            Position fromPosition,
            Position toPosition,
            OnNavigateUpdateListener onNavigateUpdateListener);

    void timeEstimate(
            Position fromPosition,
            Position toPosition,
            OnTimeEstimateListener onTimeEstimateListener);

    boolean supportsStepwiseDirections();

    /**
     * The segments come back as an array through the listener, and the MapView passed here is the
     * view they are computed for.
     */
    void getNavigationSegments(final MapView mapView,
                               Position fromPosition,
                               Position toPosition,
                               OnGetNavigationSegmentsListener onGetNavigationSegmentsListener);

    void showNavigationSegmentAt(final int index);

    void showPreviousNavigationSegment();

    void showNextNavigationSegment();

    void removeNavigationLine();

    /**
     * Requests the versioning information
     */
    void getVersions(final OnGetVersionsListener onGetVersionsListener);

    Map addMap();

    Position getVenueCenter();

    double getVenueRadius();

    /**
     * @deprecated Use getId() from parent interface Location instead.
     */
    @Deprecated
    String getVenueId();

    /**
     * For each region, UserPositionManager.registerVenue joins its uuid, major and minor ids with
     * the manager's own uuid and the venue id into a region name. It passes the resulting
     * RegionData list to BeaconService.
     */
    List<BeaconRegion> getBeaconRegions();

    Integer getOrdinalForFloorId(final String floorId);

    String getDefaultBuildingId();

    String getUberAccountId();

    interface OnListBuildingsListener {
        void onListBuildings(BuildingInfo[] buildingInfos);
    }

    interface OnLoadMapListener {
        void onLoadMap(Map map);
    }

    interface OnIsLatLngInGeofenceListener {
        void onIsLatLngInGeofence(boolean bool);
    }

    interface OnLoadBuildingListener {
        void onLoadBuilding(Building building);
    }

    interface OnNavigateFromListener {
        void onNavigateFrom(
                NavigationPath navigationPath,
                Position startingPosition,
                Position[] destinationPositionArray);
    }

    interface OnNavigateUpdateListener {
        void onNavigateUpdate(
                NavigationPath navigationPath,
                Position startingPosition,
                Position destinationPosition);
    }

    interface OnGetVersionsListener {
        void onGetVersions(Versions versions);
    }

    /**
     * The estimate is a boxed Double in seconds, handed over with the two positions it was
     * computed between.
     */
    interface OnTimeEstimateListener {
        void onTimeEstimate(Double timeEstimateSeconds, Position startingPosition, Position destinationPosition);
    }

    interface OnGetNavigationSegmentsListener {
        void onGetNavigationSegments(NavigationSegment[] navigationSegments);
    }
}
