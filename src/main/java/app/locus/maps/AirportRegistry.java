/*
 * Keeps one shared registry of loaded airports and their map views, keyed by venue id, so each map
 * is loaded once and then reused. loadAirport asks the airport database to load a venue. When
 * loading completes, the airport and view are stored, the caller's listener gets the venue id, and
 * positioning is then switched on. getAirport and getMapView return null for an id until that
 * callback has run.
 */
package app.locus.maps;

import android.content.Context;

import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.AirportDatabase;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.HashMap;

/*
 Helper class to keep track of MapView instances we need.
 */
public class AirportRegistry {
    public Context context = null;
    public String currentVenue = null;
    public HashMap<String, Airport> airports = null;
    public HashMap<String, MapView> mapViews = null;
    public AirportDatabase airportDatabase = null;

    public interface MapLoadedListener{
        public void onMapLoaded(String venueId);
    }

    public static AirportRegistry instance;
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static AirportRegistry getInstance() {
        if ( instance == null)
            instance = new AirportRegistry();

        return instance;
    }

    public AirportRegistry(){
        airportDatabase = new AirportDatabase();
        airports = new HashMap<>(25);
        mapViews = new HashMap<>(25);
    }

    public MapView getMapView(String venueId) {
        return mapViews.get(venueId);
    }

    public void setContext(Context c) {
        context = c;
    }

    public Airport getAirport(String venueId) {
        return airports.get(venueId);
    }

    public void loadAirport(String venueId, final MapLoadedListener listener) {

        AirportDatabase.OnLoadAirportAndMapListeners listeners = new AirportDatabase.OnLoadAirportAndMapListeners();
        listeners.loadCompletedListener = new AirportDatabase.OnLoadCompletedListener() {
            @Override
            public void onLoadCompleted(Airport airport, Map map, MapView mapView, Floor floor, Marker marker){
                // Entries are keyed by the venue id the loaded airport reports, and loading the
                // same venue again replaces both entries.
                airports.put(airport.getVenueId(), airport);
                mapViews.put(airport.getVenueId(), mapView);

                listener.onMapLoaded(airport.getVenueId());

                mapView.setPositioningEnabled(airport, true);
            }
        };

        airportDatabase.loadAirportAndMap(venueId, "", listeners);
    }
}
