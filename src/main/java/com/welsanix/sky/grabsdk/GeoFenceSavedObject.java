/*
 * One string field, so its JSON form is an object holding only fenceKey.
 */
package com.welsanix.sky.grabsdk;

/**
 * One saved geofence key (waypoint description and order id); GeoFenceStore keeps a list of these
 * as JSON.
 */
public class GeoFenceSavedObject {
    private String fenceKey;

    public String getFenceKey() {
        return fenceKey;
    }

    public void setFenceKey(String fenceKey) {
        this.fenceKey = fenceKey;
    }
}
