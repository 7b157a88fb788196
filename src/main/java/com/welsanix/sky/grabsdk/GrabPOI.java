/*
 * Plain holder for one orderable store's map point, filled field by field through setters.
 */
package com.welsanix.sky.grabsdk;

/**
 * A store that can be ordered from, shown as a map point (AirportUtils.buildPoiMap, stored with
 * Gson under GrabPrefs.poiDbKey): its name, the map button's label and icon, and its waypoint.
 */
public class GrabPOI {
    /**
     * These fields stay private and only waypointId has a getter, yet all four still reach the
     * stored JSON, because Gson serializes fields directly rather than through accessors.
     */
    private String name;
    private String buttonLabel;
    private String imageName;
    private String waypointId;

    public void setName(String name) {
        this.name = name;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setWaypointId(String waypointId) {
        this.waypointId = waypointId;
    }

    public String getWaypointId() {
        return waypointId;
    }
}
