/*
 * Shows a venue's map inside this fragment. The venue id comes from the host activity's intent,
 * and the MapView comes from AirportRegistry, which loads it on first use. A cached map is found
 * during onCreateView, before the fragment's view exists, so displayVenue only records mapView
 * then and returns early; onResume repeats the call and attaches the map. Once the map is
 * attached, it is searched for a fixed gate, a marker is added at each hit, and a transparent
 * button is laid over it.
 */
package app.locus.maps;

import app.store.StringUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welsanix.sky.cursus.R;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

/**
 * Fragment displaying a Map from DorvoMex.
 *
 */
public class VenueMapFragment extends Fragment {

    public static final String TAG = "MapFragment";
    public MapView mapView = null;
    public Button overlayButton = null;

    public String venueId = null;

    private void openVenue(String venueId) {
        MapView mv = AirportRegistry.getInstance().getMapView(venueId);

        if(mv == null){
            // Airport isn't yet loaded. Load it and display it once loaded.
            AirportRegistry.getInstance().loadAirport(venueId, new AirportRegistry.MapLoadedListener() {
                public void onMapLoaded(final String venueId) {
                    displayVenue(venueId);
                }
            });
        }
        else {
            displayVenue(venueId);
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout resource that'll be returned
        View view = inflater.inflate(R.layout.locus_labs_map, container, false);

        // Read the venue id from the activity's intent.
        Intent intent = getActivity().getIntent();
        // This is null when the intent carries no "venueId" extra, and it is passed on as is.
        venueId = intent.getStringExtra("venueId");

        openVenue(venueId);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // mapView stays null until a map has been found in the registry, so nothing is shown here
        // before loading finishes.
        if (mapView != null)
            displayVenue(venueId);
    }

    private void displayVenue(String venueId){

        mapView = AirportRegistry.getInstance().getMapView(venueId);

        if(mapView != null) {
            mapView.hideAllWidgets();

            // Remove from the old container, if there is one.
            ViewGroup parent = (ViewGroup) mapView.getParent();
            if (parent != null) {
                parent.removeView(mapView);
            }

            // Clear the fragment's view before adding the map to it.
            ViewGroup container = (ViewGroup) this.getView();
            // The fragment's view does not exist yet while onCreateView runs; onResume shows the map then.
            if (container == null) {
                return;
            }
            // This also detaches the overlay button from the previous display, so it can be added
            // again below.
            container.removeAllViews();
            container.addView(mapView);

            addSearchMarkers(venueId, "a5");
            addOverlayButton(container, venueId);
        }
    }

    private void addSearchMarkers(String venueId, String gateId){

        final Venue venue = AirportRegistry.getInstance().getAirport(venueId);

        if(venue != null){
            String query = StringUtils.concat("gate:", gateId);
            // Results arrive in a callback, which reads the mapView field as it stands at that
            // moment.
            venue.search().search(query, new Search.OnSearchResultsListener() {
                @Override
                public void onSearchResults(SearchResults searchResults, String query) {
                    if(query != null){
                        for (SearchResult result: searchResults.getResults()) {
                            Position pos = result.getPosition();
                            Marker.Options markerOptions = new Marker.Options();
                            markerOptions.position(pos);
                            markerOptions.icon("images/pin-plane-takeoff.svg");
                            mapView.getMap().addMarker(markerOptions);

                            // Radius and center are set for each result, so the map ends centered
                            // on the last result with a radius of 20.
                            mapView.setRadius(20.0);
                            mapView.setCenterPosition(pos);
                        }
                    }
                }
            });
        }
    }

    private void addOverlayButton(ViewGroup container, String venueId){
        // The button is built once and reused across calls; it is transparent, with a listener
        // that does nothing.
        if (this.overlayButton == null) {
            this.overlayButton = new Button(getActivity().getApplicationContext());
            this.overlayButton.setBackgroundColor(Color.TRANSPARENT);
            this.overlayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // no-op.
                }
            });
        }

        this.overlayButton.setVisibility(View.VISIBLE);
        // Added after the map, so it sits above it, and as a clickable view it takes touches
        // inside its bounds.
        container.addView(this.overlayButton);
    }
}
