/*
 * Exposes a building's floors directly, by id or as a list. It also offers them through deprecated
 * listener calls that answer asynchronously.
 */
package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * A building of a venue with its floors.
 */
public interface Building extends Location {
    String getDefaultFloorId();

    Floor getFloor(String floorId);

    List<Floor> getFloors();

    List<String> getLevels();

    String getVenueId();

    /**
     * Answers with FloorInfo summaries through the listener rather than returning them.
     */
    @Deprecated
    void listFloors(OnListFloorsListener onListFloorsListener);

    @Deprecated
    void loadFloor(String floorId, OnLoadFloorListener onLoadFloorListener);

    interface OnListFloorsListener {
        void onListFloors(FloorInfo[] floorInfos);
    }

    interface OnLoadFloorListener {
        void onLoadFloor(Floor floor);
    }
}
