/*
 * Wraps the list so the whole set serializes as one object. The list is null until set, so readers
 * must check it before iterating.
 */
package com.welsanix.sky.grabsdk;

import java.util.ArrayList;

/**
 * The saved geofence keys, stored as one JSON value by GeoFenceStore.
 */
public class GeoFenceSavedObjectHolder {
    private ArrayList<GeoFenceSavedObject> savedObjects;

    public ArrayList<GeoFenceSavedObject> getSavedObjects() {
        return savedObjects;
    }

    public void setSavedObjects(ArrayList<GeoFenceSavedObject> savedObjects) {
        this.savedObjects = savedObjects;
    }
}
