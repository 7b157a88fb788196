/*
 * The venue map's API. Adding a circle or marker returns its handle, and marker clicks report
 * which MapView was touched. Setters feed the map its flights, POI labels, relevant POIs, center
 * and radius.
 */
package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.maps.view.MapView;

import java.util.Collection;

/**
 * A venue map shown in one or more MapViews; overlays and camera calls apply to all of them.
 */
public interface Map {
    Circle addCircle(Circle.Options circleOptions);

    Marker addMarker(Marker.Options markerOptions);

    /**
     * The MapView arrives through the listener rather than as a return value, so it is usable only
     * inside mapViewReady.
     */
    void addMapView(OnMapViewReadyListener onMapViewReadyListener);

    OnMarkerClickedListener getOnMarkerClickedListener();

    void setOnMarkerClickedListener(OnMarkerClickedListener onMarkerClickedListener);

    void setCenterPosition(Position position);

    void setFlights(Collection<Flight> flights);

    void setPOILabel(String locationId, String name);

    void setRadius(double radius);

    void setRelevantPOIs(Collection<String> locationIds);

    interface OnMapViewReadyListener {
        void mapViewReady(MapView mapView);
    }

    interface OnMarkerClickedListener {
        void onMarkerClick(Marker marker, MapView mapView);
    }
}
