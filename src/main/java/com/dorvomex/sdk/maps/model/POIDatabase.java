/*
 * Asynchronous lookup: the POI reaches the caller only inside onLoadPoi, never as a return value.
 */
package com.dorvomex.sdk.maps.model;

/**
 * Looks up a venue's POIs by id; the answer arrives through the listener.
 */
public interface POIDatabase {
    void loadPOI(String poiId, OnLoadPoiListener onLoadPoiListener);

    interface OnLoadPoiListener {
        void onLoadPoi(POI poi);
    }
}
