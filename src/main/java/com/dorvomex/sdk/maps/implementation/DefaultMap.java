/*
 * Coordinates one venue's map across any number of map views, forwarding centering, radius,
 * flights, POI labels and highlights to every MapViewController in mapViews. Circles and markers
 * are CoordinatingCircle and CoordinatingMarker objects handed the live mapViews list, and
 * updateOverlays re-sends that list to each of them whenever a view is added. New views come from
 * addMapView, which waits for venue.loadMap to deliver a JavaScriptMap, builds the view, then
 * notifies the caller. javaScriptMap is replaced by each newly loaded map.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.maps.view.LocusThemeContext;
import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingCircle;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingMarker;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DefaultMap implements Map {

    public List<MapViewController> mapViews = new ArrayList<>();
    public List<CoordinatingCircle> circles = new ArrayList<>();
    /**
     * Overlays are kept here so a view added later can be given every existing circle and marker.
     */
    public List<CoordinatingMarker> markers = new ArrayList<>();

    public DefaultMap.OnMarkerClickedListener onMarkerClickedListener;
    /**
     * Accumulates every label set through setPOILabel, keyed by location id.
     */
    public HashMap<String, String> POILabelHashMap = new HashMap<>();

    public DefaultVenue venue;
    public com.dorvomex.sdk.maps.implementation.JavaScriptMap javaScriptMap;

    public static int mapViewCount = 0;

    public interface InternalOnLoadMapListener {
        void onLoadMap(com.dorvomex.sdk.maps.implementation.JavaScriptMap map);
    }

    public interface OnSecretTermEnteredListener {
        void onSecretTermEntered(String term);
    }

//========================================= Constructors =========================================

    public DefaultMap(DefaultVenue venue, JavaScriptMap javaScriptMap, JavaScriptMapView javaScriptMapView) {
        // Builds the first view at once from an already loaded map, then syncs overlays; the lists
        // are still empty here, so updateOverlays has nothing to update.
        this.venue = venue;
        this.javaScriptMap = javaScriptMap;
        MapViewController mapView = createMapView(venue.javaScriptProxyObject.getJavaScriptEnvironment(), this, javaScriptMap, javaScriptMapView, venue);
        this.mapViews.add(mapView);
        updateOverlays();
    }

    public DefaultMap(DefaultVenue venue) {
        // Leaves mapViews empty and javaScriptMap null until addMapView's callback runs, so
        // methods that call javaScriptMap require a view to have been added first.
        this.venue = venue;
    }

    public static MapViewController createMapView(
            JavaScriptEnvironment javaScriptEnvironment,
            DefaultMap parentMap,
            JavaScriptMap javaScriptMap,
            JavaScriptMapView javaScriptMapView,
            DefaultVenue venue
    ) {
        //Build and return a new MapView
        Logger.debug("Map loaded");
        return new MapView.Builder(LocusThemeContext.createDefault())
                .setJavaScriptEnvironment(javaScriptEnvironment)
                .setMap(parentMap)
                .setJavaScriptMap(javaScriptMap)
                .setJavaScriptMapView(javaScriptMapView)
                .setVenue(venue)
                .build();
    }

//============================================= Public =============================================

    @Override
    public Circle addCircle(Circle.Options circleOptions) {
        // Overlays created before any view exists are still kept in circles and reach later views
        // through updateOverlays.
        CoordinatingCircle circle = new CoordinatingCircle(circleOptions, mapViews);
        circles.add(circle);
        return circle;
    }

    @Override
    public void addMapView(final OnMapViewReadyListener onMapViewReadyListener) {
        Logger.debug("Adding mapView");
        venue.getId();

        //noinspection UnnecessaryLocalVariable
        DefaultMap owner = this;
        final JavaScriptEnvironment javaScriptEnvironment = venue.getJavaScriptEnvironment();
        venue.loadMap(new DefaultMap.InternalOnLoadMapListener() {
            @Override
            public void onLoadMap(JavaScriptMap map) {
                // Each load replaces javaScriptMap, so POI labels, relevant POIs and the
                // secret-term listener go to the newest map only.
                DefaultMap.this.javaScriptMap = map;
                JavaScriptMapView javaScriptMapView = map.createJavaScriptMapView();
                MapViewController mapView = createMapView(javaScriptEnvironment, owner, map, javaScriptMapView, venue);
                mapViews.add(mapView);
                // This is really what satisfies the requirements of DefaultMap#addMarker() and
                // DefaultMap#addCircle().
                updateOverlays();
                // The controller's view is cast to MapView; the listener is called only after the
                // view has been added and overlays synced.
                MapView view = (MapView)mapView.getView();
                onMapViewReadyListener.mapViewReady(view);
            }
        });
    }

    @Override
    public com.dorvomex.sdk.maps.model.Marker addMarker(Marker.Options markerOptions) {
        final CoordinatingMarker coordinatingMarker = new CoordinatingMarker(markerOptions, mapViews);
        coordinatingMarker.setOnCoordinatingMarkerClickedListener(new CoordinatingMarker.OnCoordinatingMarkerClickedListener() {
            @Override
            public void onClick(MapView mapView) {
                // The listener is fetched at click time, so one set after the marker was added
                // still receives the click; with none set the click is dropped.
                if(getOnMarkerClickedListener() != null) {
                    getOnMarkerClickedListener().onMarkerClick(coordinatingMarker, mapView);
                }
            }
        });
        markers.add(coordinatingMarker);
        return coordinatingMarker;
    }

    public List<MapView> getMapViews() {
        List<MapView> mapViewList = new ArrayList<>(mapViews.size());
        for(MapViewController mapView : mapViews) {
            // Returns a new list on each call; changing it does not change the views this map
            // drives.
            mapViewList.add((MapView)mapView.getView());
        }
        return mapViewList;
    }

    @Override
    public OnMarkerClickedListener getOnMarkerClickedListener() {
        return onMarkerClickedListener;
    }

    public void removeCircle(Circle circle) {
        // The cast requires a circle returned by addCircle; it is dropped from the list before its
        // own remove is called.
        circles.remove((CoordinatingCircle)circle);
        circle.remove();
    }

    @Override
    public void setCenterPosition(Position position) {
        for(MapViewController mapView : mapViews) {
            mapView.setCenterPosition(position);
        }
    }

    @Override
    public void setFlights(Collection<Flight> flights) {
        for(MapViewController mapView : mapViews) {
            mapView.showFlights(flights);
        }
    }

    @Override
    public void setOnMarkerClickedListener(OnMarkerClickedListener onMarkerClickedListener) {
        this.onMarkerClickedListener = onMarkerClickedListener;
    }

    public void setOnSecretTermEnteredListener(OnSecretTermEnteredListener onSecretTermEnteredListener) {
        javaScriptMap.setOnSecretTermEnteredListener(onSecretTermEnteredListener);
    }

    @Override
    public void setPOILabel(String locationId, String name) {
        javaScriptMap.setPOILabel(locationId, name);
        POILabelHashMap.put(locationId, name);
        for(MapViewController mapView : mapViews) {
            // The whole accumulated map is re-applied each time; for example, labeling A then B
            // sends {A} and then {A, B} to each view.
            mapView.applyProperties(POILabelHashMap);
        }
    }

    @Override
    public void setRadius(double radius) {
        for(MapViewController mapView : mapViews) {
            mapView.setRadius2(radius);
        }
    }

    @Override
    public void setRelevantPOIs(Collection<String> locationIdCollection) {
        javaScriptMap.setRelevantPOIs(locationIdCollection);
        for(MapViewController mapView : mapViews) {
            mapView.highlightIds(locationIdCollection);
        }
    }

    @Override
    public String toString() {
        return "Map " + venue.getId();
    }

//========================================== Internal ==========================================

    public void updateOverlays() {
        // Gives each overlay the current view list, which addMapView relies on after adding a
        // view.
        for(CoordinatingCircle circle : circles) {
            circle.updateMapViews(mapViews);
        }
        for(CoordinatingMarker marker : markers) {
            marker.updateMapViews(mapViews);
        }
    }

}
