package com.dorvomex.sdk.internal.maps.navigation;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeSlot;
import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingMarker;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Location;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.MapView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows flight gate markers on the map for one venue, and a bottom sheet with flight details when
 * a marker is tapped. It listens on the default EventBus for theme changes and posts view mode
 * changes to it.
 */
public class FlightViewController {

    private final View flightView;
    private final MapView mapView;
    private final MapViewController mapController;
    private final DefaultMap map;
    private final DefaultVenue venue;


    //UI Views
    private View sheetView;
    private View directionsButton;
    private ImageView planePin;
    private TextView gateText;
    private TextView sectionText;
    private TextView floorText;
    private TextView securityText;
    private TextView gateTypeText;
    private TextView flightNumberText;
    private TextView startVenueText;
    private TextView startTimeText;
    private TextView startTimeEstimatedText;
    private TextView startBaggageText;
    private TextView endVenueText;
    private TextView endTimeText;
    private TextView endTimeEstimatedText;
    private TextView endBaggageText;
    private TextView updatedText;

    //Sheet behavior management
    private BottomSheetBehavior sheetBehavior;

    //Theming
    private Theme theme;

    /**
     * Registers on the bus before anything else, so a sticky theme is delivered straight away.
     * Each flight adds at most two markers, and an empty collection adds none.
     */
    public FlightViewController(DefaultVenue venue, final DefaultMap map, final MapView mapView, final MapViewController mapController, Collection<Flight> flights) {
        //Register the event bus to listen to theme updates
        EventBus.getDefault().register(this);

        //Assign all map utils passed in to the object
        this.map = map;
        this.mapView = mapView;
        this.mapController = mapController;
        this.venue = venue;


        //Locate and cache the flight view UI root object
        flightView = mapView.findViewById(R.id.ll_flight_view);


        for(Flight flight : flights) {
            searchFlightGates(flight);
        }


    }

    /**
     * Places a takeoff or landing pin at the loaded POI. A tap switches the map to flight status
     * mode and opens the sheet for this POI and flight.
     */
    private void loadFlightPoi(String id, final Flight flight, final boolean isArrival) {
        venue.poiDatabase().loadPOI(id, new POIDatabase.OnLoadPoiListener() {
                    @Override
                    public void onLoadPoi(final POI poi) {
                        //Generate the options for the marker we are going to add
                        Marker.Options options = new Marker.Options()
                                .icon(isArrival? "images/pin-plane-landing.svg" : "images/pin-plane-takeoff.svg")
                                .position(poi.getPosition())
                                .visible(true)
                                .zIndex(300);

                        //Create a new default marker
                        CoordinatingMarker marker = new CoordinatingMarker(options, new ArrayList<>(Collections.singletonList(mapController)));

                        //Attach a listener to the marker that waits for the user to tap the marker
                        marker.setOnCoordinatingMarkerClickedListener(new CoordinatingMarker.OnCoordinatingMarkerClickedListener() {
                            @Override
                            public void onClick(MapView mapView) {
                                //A user has pressed on the marker

                                //Lets post the new flight status state to the map
                                ModeState modeState = new ModeState(ModeState.Mode.FlightStatus);
                                ViewModeSlot modeSlot = new ViewModeSlot(modeState);
                                //Send the event so the search view can update its state and view for the results
                                EventBus.getDefault().post(modeSlot);

                                // The flight status mode is posted before the sheet is built, so
                                // listeners change state before the sheet appears.
                                showFlightPoi(poi, flight);


                            }
                        });
                    }
                }

        );


    }

    //This method will search for arrival and departure gates at start up for a flight
    private void searchFlightGates(final Flight flight) {

        //Parsing the flight object to see if it is valid for the venue loaded

        //Assuming arrival and departure are valid
        boolean isArrivalGateEnabled = true;
        boolean isDepartureGateEnabled = true;


        //Check to see if there is an arrival gate and if that maps to the current venue
        if(flight.getArrivalGate().getGate().isEmpty() || !flight.getArrivalGate().getAirportCode().equalsIgnoreCase(venue.getId())) {
            isArrivalGateEnabled = false;
        }

        //Check to see if there is a departure gate and if that maps to the current venue
        if(flight.getDepartureGate().getGate().isEmpty() || !flight.getDepartureGate().getAirportCode().equalsIgnoreCase(venue.getId())) {
            isDepartureGateEnabled = false;
        }

        //If there is a gate to search and it maps to this venue, lets search for the gate poi
        if(isArrivalGateEnabled) searchFlightPoi("gate:"+flight.getArrivalGate().getGate(), flight, true);
        // A gate gets a marker only when its gate value is non-empty and its airport code matches
        // the venue id, ignoring case. Arrival and departure can both match, which gives two
        // markers.
        if(isDepartureGateEnabled) searchFlightPoi("gate:"+flight.getDepartureGate().getGate(), flight, false);
    }

    /**
     * The query is the gate prefixed with "gate:", so gate B12 searches "gate:B12". Only the first
     * result is used, and no marker is added when there is none.
     */
    private void searchFlightPoi(final String poiSearchString, final Flight flight, final boolean isArrival) {
        venue.search().search(poiSearchString, new Search.OnSearchResultsListener() {
            @Override
            public void onSearchResults(SearchResults results, String searchTerm) {
                if (results.getResults().isEmpty()) return;
                loadFlightPoi(((SearchResult) results.getResults().get(0)).getPoiId(), flight, isArrival);

            }
        });
    }

    /**
     * Order matters here. The views are bound first, the map is then moved, and the sheet is made
     * visible before its delayed measurement runs.
     */
    private void showFlightPoi(POI poi, Flight flight) {
        //Locate and cache the bottom sheet root UI object
        sheetView = flightView.findViewById(R.id.flight_status_view_bottom_sheet);


        //Bind all the text UI views to the cached UI object
        bindFlightViews(poi, flight);

        //Zoom the map to the radius of the poi, at least 20 meters
        double zoomRadiusMeters = 20;
        // The zoom radius is at least 20 m. A DefaultPOI with radius 35 zooms to 35, and one with
        // radius 12 zooms to 20.
        if (poi instanceof DefaultPOI && poi.getRadius() > zoomRadiusMeters)
            zoomRadiusMeters = poi.getRadius();
        map.setRadius(zoomRadiusMeters);


        //Center the map slightly south of the poi
        Position mapViewPoi = poi.getPosition();
        LatLng gateLatLng = mapViewPoi.getLatLng();

        // This is an offset in degrees of latitude, not meters. 0.0002 degrees is about 22 m
        // south, which leaves the gate above the sheet.
        double metersDownFromPitchConstant = 0.0002;
        LatLng latnglong = new LatLng(gateLatLng.getLat() - metersDownFromPitchConstant, gateLatLng.getLng());
        // Starts from the POI's own position and replaces only the lat/lng.
        Position latLngCoord = new Position.Builder(mapViewPoi).latLng(latnglong).createPosition();
        map.setCenterPosition(latLngCoord);


        //Display the flight info feature view
        flightView.setVisibility(View.VISIBLE);

        //Hook up the callback to do work after the layout has taken place
        setupSheetLayout();

        //Get the sheet base view
        sheetBehavior = BottomSheetBehavior.from(sheetView);
        sheetBehavior.setHideable(true);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Looked up once, when the callback is created, from the sheet view bound at that
            // time.
            ImageView directionalArrow = sheetView.findViewById(R.id.ll_flight_view_directional_arrow);

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Each state change is handled 100 ms later on the main thread, not inside the
                    // callback.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Post the normal mode state to the map
                            ModeState modeState = new ModeState(ModeState.Mode.Normal);
                            ViewModeSlot modeSlot = new ViewModeSlot(modeState);
                            //Send the event so the search view can update its state and view for the results
                            EventBus.getDefault().post(modeSlot);
                            flightView.setVisibility(View.GONE);
                            // Pairs with the resume() in setupSheetLayout, so the controller runs
                            // only while the sheet is open.
                            mapController.pause();

                        }
                    }, 100);

                }

                else if(newState == BottomSheetBehavior.STATE_EXPANDED) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 180 degrees while fully open, and back to 0 as soon as a drag
                            // starts.
                            directionalArrow.setRotation(180);
                        }
                    }, 100);
                }

                else if(newState == BottomSheetBehavior.STATE_DRAGGING) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            directionalArrow.setRotation(0);
                        }
                    }, 100);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

    }

    /**
     * The 100 ms delay gives the newly visible sheet time to be measured, because heights read
     * earlier would be 0. The delay is also why this works: showFlightPoi assigns sheetBehavior
     * after this method returns, and this runnable reads it later.
     */
    private void setupSheetLayout() {
        //Hook up a delayed callback to get the measurement of the view after it has been drawn to the display
        sheetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pairs with pause() when the sheet is hidden.
                mapController.resume();

                //Lets get the root sheet layout so we can calculate all of the view heights once they have been measured to fit the phone relative to other dynamic text view content
                NestedScrollView nestedSheetView = (NestedScrollView)sheetView;
                //Cache the root (NestedScrollView) sheet root view
                View scrollSheetRootView = nestedSheetView.getChildAt(0);

                //Get the height of each of the UI views
                int childViewHeight = scrollSheetRootView.getHeight();
                // The sheet height is the smaller of the content height and the map height. For
                // example, 1400 px of content in a 1200 px map gives 1200, and 800 px of content
                // gives 800.
                int parentViewHeight = mapView.getHeight();

                //Find the max view height that the bottom sheet can cover
                int maxSheetViewHeight = childViewHeight > parentViewHeight ? parentViewHeight : childViewHeight;

                //Limit the sheet to the map view height and expand it
                sheetView.getLayoutParams().height = maxSheetViewHeight;
                sheetBehavior.setPeekHeight(maxSheetViewHeight);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                //Hook up the lister to the directions button
                directionsButton.setOnClickListener(new View.OnClickListener() {
                    // The listener is replaced on every show, so only the latest flight's handler
                    // is attached.
                    @Override
                    public void onClick(View v) {
                        // The sheet is hidden before directions mode is posted.
                        flightView.setVisibility(View.GONE);

                        //Post the directions mode state to the map
                        ModeState modeState = new ModeState(ModeState.Mode.Directions);
                        // This posts a ViewModeHolder, not a ViewModeSlot, so only subscribers of
                        // that type receive it.
                        ViewModeHolder modeSlot = new ViewModeHolder(modeState);

                        //Send the event so the search view can update its state and view for the results
                        EventBus.getDefault().post(modeSlot);
                    }
                });
            }
        }, 100);
    }

    /**
     * Because the subscription is sticky, the last posted theme is delivered at registration.
     * Later themes restyle the views that are already bound.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onThemeEvent(ThemeHolder themeHolder) {
        theme = themeHolder.getTheme();
        applyTheme();
    }

    /**
     * Needs sheetView to be set already, since most lookups go through it. All views are looked up
     * again on each show.
     */
    private void bindFlightViews(POI poi, Flight flight) {
        // The directions button sits under the flight view root, not under the sheet.
        directionsButton = flightView.findViewById(R.id.ll_flight_button_directions);
        planePin = sheetView.findViewById(R.id.ll_flight_view_plane_pin);
        gateText = sheetView.findViewById(R.id.ll_flight_view_gate_text);
        sectionText = sheetView.findViewById(R.id.ll_flight_view_section_text);
        floorText = sheetView.findViewById(R.id.ll_flight_view_floor_text);
        securityText = sheetView.findViewById(R.id.ll_flight_view_security_text);
        gateTypeText = sheetView.findViewById(R.id.ll_flight_view_gate_type_text);
        flightNumberText = sheetView.findViewById(R.id.flight_status_view_flight_number_text);
        startVenueText = sheetView.findViewById(R.id.flight_status_view_starting_venue_text);
        startTimeText = sheetView.findViewById(R.id.flight_status_view_starting_time);
        startTimeEstimatedText = sheetView.findViewById(R.id.flight_status_view_starting_time_estimated);
        startBaggageText = sheetView.findViewById(R.id.flight_status_view_current_gate_baggage_claim);
        endVenueText = sheetView.findViewById(R.id.flight_status_view_ending_venue_text);
        endTimeText = sheetView.findViewById(R.id.flight_status_view_ending_time);
        endTimeEstimatedText = sheetView.findViewById(R.id.flight_status_view_ending_time_estimated);
        endBaggageText = sheetView.findViewById(R.id.flight_status_view_next_gate_baggage_claim);
        updatedText = sheetView.findViewById(R.id.flight_status_view_updated_information);

        //Determine whether the poi is the arrival or the departure gate
        boolean isArrivalFlight = (gateText.getResources().getString(R.string.ll_gate)
                + " "
                + flight.getArrivalGate().getGate()).equalsIgnoreCase(poi.getName());

        // Each flag matches when "<gate label> <gate>" equals the POI name, ignoring case. Both
        // flags are true when arrival and departure share a gate name. When neither matches, the
        // arrival-first layout below is used.
        boolean isDepartureFlight = (gateText.getResources().getString(R.string.ll_gate)
                + " "
                + flight.getDepartureGate().getGate()).equalsIgnoreCase(poi.getName());

        //Setup the airline icon
        File airlineUrl = new File(flight.getOperatingFlightCode().getAirline().getSmallIconUrl());


        //Data for each of the texts
        String BBUID = poi.getPosition().getBuildingId();
        String FLUID = poi.getPosition().getFloorId();
        poi.getPosition().getSectionId();
        // The floor is resolved from the POI's building and floor ids, and its name and details
        // form the floor line, for example "Name - Details".
        Location location = venue.getBuilding(BBUID).getFloor(FLUID);
        String gateString = poi.getName();
        String building = location.getName() + " - " + location.getDetails();
        int securityResourceId = poi.getPosition().isAfterSecurity()
                ? R.string.ll_poi_location_inside_security
                : R.string.ll_poi_location_outside_security;

        // The airport code is upper-cased and wrapped in padded brackets, so "abc" gives "Name (
        // ABC )".
        String startVenueString = flight.getArrivalGate().getAirportName() +
                " (" + " " +
                flight.getArrivalGate().getAirportCode().toUpperCase() + " )";
        String endVenueString = flight.getDepartureGate().getAirportName() +
                " (" + " " +
                flight.getDepartureGate().getAirportCode().toUpperCase() + " )";

        // Reads as "<airline> <flight label> <number>".
        String airlineUnicodeString = flight.getOperatingFlightCode().getAirline().getName()
                + " "
                + flightNumberText.getResources().getString(R.string.ll_flight)
                + " "
                + flight.getOperatingFlightCode().getNumber();

        // A null baggage claim shows the not-available string, while an empty string is shown as
        // is.
        String arrivalBaggageClaimString = flight.getArrivalGate().getBaggageClaim() != null ? flight.getArrivalGate().getBaggageClaim() : startBaggageText.getResources().getString(R.string.ll_not_available);
        String departureBaggageClaimString = flight.getDepartureGate().getBaggageClaim() != null ? flight.getDepartureGate().getBaggageClaim() : startBaggageText.getResources().getString(R.string.ll_not_available);

        // The four time blocks below toggle the same two pairs of views. Blocks that run later
        // overwrite earlier ones on the same view. For an arrival POI, the arrival blocks set the
        // start views and the departure blocks set the end views.
        String arrivalScheduledString = "";
        if(flight.getArrivalTimes() != null && flight.getArrivalTimes().getScheduled() != null){
            // "hh:mma" gives for example "02:05PM", which the replace calls shorten to "02:05p".
            // Only English AM/PM markers are shortened, and other locales keep their own markers.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
            arrivalScheduledString = endTimeText.getResources().getString(R.string.ll_sched_arrival) + sdf.format(flight.getArrivalTimes().getScheduled()).replace("AM", "a").replace("PM", "p");
            if(isArrivalFlight) {
                startTimeText.setVisibility(View.VISIBLE);
                // Hidden rows also get height 0, so visible rows restore WRAP_CONTENT. Calling
                // setLayoutParams again requests the new layout.
                startTimeText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                startTimeText.setLayoutParams(startTimeText.getLayoutParams());
            }
            else {
                endTimeText.setVisibility(View.VISIBLE);
                endTimeText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                endTimeText.setLayoutParams(endTimeText.getLayoutParams());
            }

        } else {
            if(isArrivalFlight) {
                startTimeText.setVisibility(View.GONE);
                startTimeText.getLayoutParams().height = 0;
                startTimeText.setLayoutParams(startTimeText.getLayoutParams());
            }
            else {
                endTimeText.setVisibility(View.GONE);
                endTimeText.getLayoutParams().height = 0;
                endTimeText.setLayoutParams(endTimeText.getLayoutParams());
            }
        }


        String arrivalEstimateTimeString = "";
        if(flight.getArrivalTimes() != null && flight.getArrivalTimes().getEstimated() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
            arrivalEstimateTimeString = endTimeEstimatedText.getResources().getString(R.string.ll_est_arrival) + sdf.format(flight.getArrivalTimes().getEstimated()).replace("AM", "a").replace("PM", "p");
            if(isArrivalFlight) {
                startTimeEstimatedText.setVisibility(View.VISIBLE);
                startTimeEstimatedText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                startTimeEstimatedText.setLayoutParams(startTimeEstimatedText.getLayoutParams());
            }
            else {
                endTimeEstimatedText.setVisibility(View.VISIBLE);
                endTimeEstimatedText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                endTimeEstimatedText.setLayoutParams(endTimeEstimatedText.getLayoutParams());
            }
        } else {
            if(isArrivalFlight) {
                startTimeEstimatedText.setVisibility(View.GONE);
                startTimeEstimatedText.getLayoutParams().height = 0;
                startTimeEstimatedText.setLayoutParams(startTimeEstimatedText.getLayoutParams());
            }
            else {
                endTimeEstimatedText.setVisibility(View.GONE);
                endTimeEstimatedText.getLayoutParams().height = 0;
                endTimeEstimatedText.setLayoutParams(endTimeEstimatedText.getLayoutParams());
            }
        }

        String departureScheduledString = "";
        if(flight.getDepartureTimes() != null && flight.getDepartureTimes().getScheduled() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
            departureScheduledString = endTimeText.getResources().getString(R.string.ll_sched_departure) + sdf.format(flight.getDepartureTimes().getScheduled()).replace("AM", "a").replace("PM", "p");
            if(isDepartureFlight) {
                startTimeText.setVisibility(View.VISIBLE);
                startTimeText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                startTimeText.setLayoutParams(startTimeText.getLayoutParams());
            }
            else {
                endTimeText.setVisibility(View.VISIBLE);
                endTimeText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                endTimeText.setLayoutParams(endTimeText.getLayoutParams());
            }
        } else {
            if(isDepartureFlight) {
                startTimeText.setVisibility(View.GONE);
                startTimeText.getLayoutParams().height = 0;
                startTimeText.setLayoutParams(startTimeText.getLayoutParams());
            }
            else {
                endTimeText.setVisibility(View.GONE);
                endTimeText.getLayoutParams().height = 0;
                endTimeText.setLayoutParams(endTimeText.getLayoutParams());
            }
        }

        String departureEstimateTimeString = "";
        if(flight.getDepartureTimes() != null && flight.getDepartureTimes().getEstimated() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
            departureEstimateTimeString = endTimeEstimatedText.getResources().getString(R.string.ll_est_departure) + sdf.format(flight.getDepartureTimes().getEstimated()).replace("AM", "a").replace("PM", "p");
            if(isDepartureFlight) {
                startTimeEstimatedText.setVisibility(View.VISIBLE);
                startTimeEstimatedText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                startTimeEstimatedText.setLayoutParams(startTimeEstimatedText.getLayoutParams());
            }
            else {
                endTimeEstimatedText.setVisibility(View.VISIBLE);
                endTimeEstimatedText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                endTimeEstimatedText.setLayoutParams(endTimeEstimatedText.getLayoutParams());
            }
        } else {
            if(isDepartureFlight) {
                startTimeEstimatedText.setVisibility(View.GONE);
                startTimeEstimatedText.getLayoutParams().height = 0;
                startTimeEstimatedText.setLayoutParams(startTimeEstimatedText.getLayoutParams());
            }
            else {
                endTimeEstimatedText.setVisibility(View.GONE);
                endTimeEstimatedText.getLayoutParams().height = 0;
                endTimeEstimatedText.setLayoutParams(endTimeEstimatedText.getLayoutParams());
            }
        }


        String updatedString = "";

        //Set the pin icon to the default
        planePin.setImageResource(R.drawable.poi_pin_flightstatus_ontime);
        // The POI name is shown as is, not the flight's gate value.
        gateText.setText(gateString);
        sectionText.setText(poi.getTerminal());
        floorText.setText(building);
        // This is a string resource id, so the int overload of setText resolves it.
        securityText.setText(securityResourceId);

        // The logo is replaced only when the icon file can be read. Otherwise the ImageView keeps
        // whatever image it last had.
        if(airlineUrl.canRead()) {
            Uri imageUri = Uri.fromFile(airlineUrl);
            ImageView airlineLogo = sheetView.findViewById(R.id.ll_flight_view_airline_logo);
            airlineLogo.setImageURI(imageUri);
        }

        //Format all of the text and set all of the actual strings on the UI text views
        gateTypeText.setText(isArrivalFlight
                ? gateTypeText.getResources().getString(R.string.ll_my_arrival_gate)
                : isDepartureFlight
                ? gateTypeText.getResources().getString(R.string.ll_my_departure_gate)
                : "");
        flightNumberText.setText(airlineUnicodeString);
        //Unless the poi is only the departure gate, the arrival data goes first
        startVenueText.setText(isArrivalFlight || !isDepartureFlight
                ? startVenueString
                : endVenueString);
        // Start and end columns swap only when the POI is the departure gate alone. In every other
        // case, arrival data fills the start column.
        startTimeText.setText(isArrivalFlight || !isDepartureFlight
                ? arrivalScheduledString
                : departureScheduledString
        );
        startTimeEstimatedText.setText(isArrivalFlight || !isDepartureFlight
                ? arrivalEstimateTimeString
                : departureEstimateTimeString
        );
        startBaggageText.setText(isArrivalFlight || !isDepartureFlight
                ? arrivalBaggageClaimString
                : departureBaggageClaimString
        );
        endVenueText.setText(isArrivalFlight || !isDepartureFlight
                ? endVenueString
                : startVenueString
        );
        endTimeText.setText(isArrivalFlight || !isDepartureFlight
                ? departureScheduledString
                : arrivalScheduledString
        );
        endTimeEstimatedText.setText(isArrivalFlight || !isDepartureFlight
                ? departureEstimateTimeString
                : arrivalEstimateTimeString
        );
        endBaggageText.setText(isArrivalFlight || !isDepartureFlight
                ? departureBaggageClaimString
                : arrivalBaggageClaimString
        );
        updatedText.setText(updatedString);

        //Apply the theme to the bound views
        applyTheme();
    }

    /**
     * Needs both the theme and the views bound by bindFlightViews. It runs after each bind and on
     * each theme event.
     */
    private void applyTheme() {
        //Set the background color of the pin
        planePin.setBackgroundColor(theme.getPropertyAsColor("view.flight.icon.color.background"));

        DefaultTheme.textView(gateText, theme, "view.flight.header.gate");
        DefaultTheme.textView(sectionText, theme, "view.flight.header.section");
        DefaultTheme.textView(floorText, theme, "view.flight.header.floor");
        DefaultTheme.textView(securityText, theme, "view.flight.header.security");
        DefaultTheme.textView(gateTypeText, theme, "view.flight.detail.type");
        DefaultTheme.textView(flightNumberText, theme, "view.flight.detail.number");
        DefaultTheme.textView(startVenueText, theme, "view.flight.detail.start.venue");
        DefaultTheme.textView(startTimeText, theme, "view.flight.detail.start.time.actual");
        DefaultTheme.textView(startTimeEstimatedText, theme, "view.flight.detail.start.time.estimated");
        DefaultTheme.textView(startBaggageText, theme, "view.flight.detail.start.baggage");
        DefaultTheme.textView(endVenueText, theme, "view.flight.detail.end.venue");
        DefaultTheme.textView(endTimeText, theme, "view.flight.detail.end.time.actual");
        DefaultTheme.textView(endTimeEstimatedText, theme, "view.flight.detail.end.time.estimated");
        DefaultTheme.textView(endBaggageText, theme, "view.flight.detail.end.baggage");
        DefaultTheme.textView(updatedText, theme, "view.flight.detail.updated");

        //Theme the buttons
        directionsButton.setBackgroundColor(theme.getPropertyAsColor("view.flight.button.color.background"));
    }

}
