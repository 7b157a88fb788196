/*
 * Listens on EventBus and turns search, selection, mode and navigation events into calls on a
 * MapViewController and markers on its map. A search request runs a venue search with the result's
 * label: a single hit is selected directly, while other result counts become clickable markers
 * whose POI ids are kept in markerPoiIds, followed by posted floor counts, a placement notice and
 * the query label, and then a camera fit. Navigation requests switch the view mode and animate
 * between two positions on the main thread. fitPositions requires the controller to be a
 * DefaultMapViewController.
 */
package com.dorvomex.sdk.internal.maps.navigation;

import android.os.Handler;
import android.os.Looper;

import com.dorvomex.sdk.internal.maps.events.IntMapHolder;
import com.dorvomex.sdk.internal.maps.events.SearchMarkersPlaced;
import com.dorvomex.sdk.internal.maps.events.ResultState;
import com.dorvomex.sdk.internal.maps.events.SearchResultHolder;
import com.dorvomex.sdk.internal.maps.events.SearchResultPair;
import com.dorvomex.sdk.internal.maps.events.StringHolder;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeSlot;
import com.dorvomex.sdk.internal.maps.navigation.search.SearchRequests;
import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.internal.maps.view.DirectionsHost;
import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Turns search and navigation events from EventBus into markers and camera moves on the map. Stays
 * registered until destroy().
 */
public class MarkerPresenter implements DirectionsHost {

    /**
     * Each marker added by onSearchRequested or addMarker2 maps to its POI id; getPoiIds returns
     * this map itself, not a copy.
     */
    public HashMap<Marker, String> markerPoiIds = new HashMap<>();

    /**
     * The same markers in insertion order; getMarkers returns this list itself.
     */
    public ArrayList<Marker> markers = new ArrayList<Marker>();

    public MapViewController mapController;

    public DefaultVenue venue;

    public MapView mapView;
    
    public Map map;

    public MarkerPresenter(MapViewController mapController, DefaultVenue venue, MapView mapView) {
        this.mapController = mapController;
        this.venue = venue;
        this.mapView = mapView;

        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public HashMap<Marker, String> getPoiIds() {
        return markerPoiIds;
    }

    @Override public void destroy() {
        // The guard lets destroy() run more than once without unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    @Subscribe
    public void onModeChanged(ViewModeSlot event) {
        // Forwards the current mode; onNavigationRequested posts such an event, so it also arrives
        // here.
        this.mapController.setMode(event.getMode().getCurrentMode());
    }

    @Subscribe
    public void onThemeChanged(ThemeHolder event) {
        Theme theme = event.getTheme();
    }

    @Subscribe
    public void onPoiSelected(SearchResultHolder event) {
        // Selecting by POI id is the same call used when a search returns a single hit.
        this.mapController.selectVenue(event.getResult().getPoiId());
    }

    @Subscribe
    public void onSearchRequested(final ResultState state) {

        // Searches using the selected result's label as the query. Errors and completion are
        // ignored, so a failed search leaves the current markers as they were.
        SearchRequests.search(
            venue.search(),state.getResult().getLabel()
        ).subscribe(new Subscriber<SearchResults>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(SearchResults results) {
                // A consumed state (a tag tapped in the POI popup) closes the popup before the markers are
                // redrawn.
                if(state.isConsumed()) {
                    MarkerPresenter.this.mapController.reset();
                }

                MarkerPresenter.this.clearMarkers();

                // Counts hits per floor id, e.g. hits on floors A, A and B give {A=2, B=1}; it is
                // posted below as an IntMapHolder.
                HashMap<String, Integer> floorInfo = new HashMap<>();

                ArrayList<Position> positions = new ArrayList<>(results.getResults().size());

                // Exactly one hit is selected instead of marked, so no marker is added and none of
                // the events below are posted; zero hits take the other branch, posting an empty
                // count map, and fitPositions then returns without moving the camera.
                if (results.getResults().size() == 1) {
                    SearchResult result = results.getResults().get(0);

                    MarkerPresenter.this.mapController.selectVenue(result.getPoiId());
                } else {
                    for (int i = 0; i < results.getResults().size(); i++) {
                        SearchResult result = results.getResults().get(i);
                        Position position = result.getPosition();
                        positions.add(position);

                        String floorUUID = position.getFloorId();
                        Integer floorSearchCount = floorInfo.get(floorUUID);
                        if (floorSearchCount == null)
                        {
                            floorInfo.put(floorUUID, 1);
                        }
                        else
                        {
                            floorInfo.put(floorUUID, floorSearchCount+1);
                        }

                        // Markers are clickable and use the POI icon; each is recorded in both
                        // collections so clearMarkers and POI lookups can find it.
                        Marker.Options markerOptions = new Marker.Options().position(position).clickable(true).icon("images/map_icon_poi.svg");

                        Marker marker = MarkerPresenter.this.mapController.getMap().addMarker(markerOptions);

                        MarkerPresenter.this.markerPoiIds.put(marker, result.getPoiId());
                        MarkerPresenter.this.markers.add(marker);
                    }


                    // Posted in this order after every marker exists: floor counts, a placement
                    // notice, then the query label.
                    IntMapHolder intMapHolder = new IntMapHolder(floorInfo);
                    EventBus.getDefault().post(intMapHolder);

                    SearchMarkersPlaced searchMarkersPlaced = new SearchMarkersPlaced();
                    EventBus.getDefault().post(searchMarkersPlaced);

                    StringHolder stringHolder = new StringHolder(state.getResult().getLabel());
                    EventBus.getDefault().post(stringHolder);

                    MarkerPresenter.this.fitPositions(positions);
                }

            }
        });
    }

    @Subscribe
    public void onNavigationRequested(final SearchResultPair result) {
        // Posting to the main looper runs the work on the UI thread whichever thread posted the
        // event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ModeState mode = new ModeState(ModeState.Mode.Navigation);
                ViewModeSlot event = new ViewModeSlot(mode);
                // With EventBus's default posting mode, this presenter's own onModeChanged runs
                // during this post, so the controller is in navigation mode before the animation
                // starts.
                EventBus.getDefault().post(event);

                // The pair's first position is the destination and its second the start; each is
                // rebuilt with its name carried over before being passed to animateBetween.
                Position finalPosition = new Position.Builder(result.getFirst().getPosition()).name(result.getFirst().getPosition().getName()).createPosition();
                Position initialPosition  = new Position.Builder(result.getSecond().getPosition()).name(result.getSecond().getPosition().getName()).createPosition();

                MarkerPresenter.this.mapController.animateBetween(finalPosition, initialPosition, true);
            }
        });
    }

    public void clearMarkers() {

        // An empty list returns at once; otherwise remove() is called on each marker.
        if (this.markers.size() <= 0) {
            return;
        }

        ArrayList<Marker> ms = this.markers;

        for (Marker marker : ms) {
            marker.remove();
        }

        this.markers = ms;
    }

    /**
     * Tracks a marker created elsewhere alongside the search markers; it is not added to the map
     * here.
     */
    public void addMarker2(com.dorvomex.sdk.maps.model.Marker marker2, String poiId)
    {
        this.markerPoiIds.put(marker2, poiId);
        this.markers.add(marker2);
    }

    /**
     * Centers the map on the given positions and sets a radius that fits them,
     * preferring positions on the current floor.
     */
    private void fitPositions(ArrayList<Position> allPositions) {


        // The cast needs the controller to be a DefaultMapViewController, the only source of the
        // current floor id here.
        DefaultMapViewController ddd = (DefaultMapViewController)this.mapController;
        // Is there a better place to get floor ID from?
        String floorId = ddd.getFloorId();
        // With no current floor, the default floor of the venue's default building is used, and
        // its ordinal drives the floor filter below.
        if (floorId == null)
        {
            floorId = this.venue.getBuilding(this.venue.getDefaultBuildingId()).getDefaultFloorId();
        }
        Integer currentOrdinal = this.venue.getOrdinalForFloorId(floorId);

        if (allPositions.isEmpty()) {
            return;
        }
        // A single position is centered with a fixed radius of 35, since no extent can be computed
        // from one point.
        if (allPositions.size() == 1) {
            // go there.  what else is there to go?
            Position position = allPositions.get(0);
            this.mapController.setCenterPosition(position);
            this.mapController.setRadius2(35.0);
            return;
        }

        // Weed out positions that aren't on the same floor.
        ArrayList<Position> positions = new ArrayList(10);
        // Positions where either ordinal is null are dropped; the others are kept only when their
        // ordinal matches the current floor's.
        for (Position position : allPositions) {
            String otherFloorId = position.getFloorId();
            Integer ordinal = venue.getOrdinalForFloorId(otherFloorId);
            if (ordinal == null || currentOrdinal == null) {

            } else {
                if (ordinal.intValue() == currentOrdinal.intValue()) {
                    positions.add(position);
                }
            }
        }

        if (positions.isEmpty()) {
            // Leave out floor filtering and if we can't find any positions we
            // won't show anything.
            positions.addAll(allPositions);
        }

        // Starting values lie outside any valid coordinate, so the first position sets all four
        // bounds.
        double north = -360;
        double east = -360;
        double south = 360;
        double west = 360;
        for (Position position : positions) {
            double latitude = position.getLatLng().getLat();
            double longitude = position.getLatLng().getLng();
            if (latitude > north)
                north = latitude;
            if (latitude < south)
                south = latitude;
            if (longitude > east)
                east = longitude;
            if (longitude < west)
                west = longitude;
        }

        LatLng northEast = new LatLng(north, east);
        LatLng southWest = new LatLng(south, west);

        // The center is the midpoint of the bounding box, e.g. latitudes 10 and 20 give 15.
        Double latitude = (north+south)/2;
        Double longitude = (east+west)/2;
        LatLng newPositionLatLng = new LatLng(latitude, longitude);
        String buidingIdViaVenue = this.venue.getId();
        Position positionForFinal = new Position(null, buidingIdViaVenue,  null, floorId, null, null, newPositionLatLng, null, null);
        this.mapController.setCenterPosition(positionForFinal);
        // The radius is half the corner-to-corner distance plus 10, e.g. a distance of 60 gives
        // 40.
        Double distance = northEast.distance(southWest);
        double radius = (distance/2);
        // Always show at least some surrounding area.
        this.mapController.setRadius2(10+radius);
    }

}
