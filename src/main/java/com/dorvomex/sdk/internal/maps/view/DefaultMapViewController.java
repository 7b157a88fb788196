package com.dorvomex.sdk.internal.maps.view;

import android.support.annotation.NonNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.support.annotation.Keep;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.GpsLocationService;
import com.dorvomex.sdk.internal.SessionEvents;
import com.dorvomex.sdk.internal.ViewUtils;
import com.dorvomex.sdk.internal.maps.events.ActivitySupplier;
import com.dorvomex.sdk.internal.maps.events.IndexHolder;
import com.dorvomex.sdk.internal.maps.events.ResultState;
import com.dorvomex.sdk.internal.maps.events.TextHolder;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeSlot;
import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.internal.maps.search.results.NameSearchResult;
import com.dorvomex.sdk.internal.maps.navigation.DirectionsPanel;
import com.dorvomex.sdk.internal.maps.navigation.FlightViewController;
import com.dorvomex.sdk.internal.maps.navigation.LevelsOverlayController;
import com.dorvomex.sdk.internal.maps.navigation.MarkerPresenter;
import com.dorvomex.sdk.internal.maps.navigation.SearchOverlay;
import com.dorvomex.sdk.internal.maps.view.poi.PoiPopupPresenter;
import android.support.design.widget.BottomSheetBehavior;
import com.dorvomex.sdk.internal.widget.poi.PoiCheckinDialog;
import com.dorvomex.sdk.internal.widget.poi.PoiView;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.maps.implementation.ConcreteThemeBuilder;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;
import com.dorvomex.sdk.maps.model.UIConfiguration;
import com.dorvomex.sdk.maps.model.UserPositionManager;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;
import com.dorvomex.sdk.utility.InputStreamUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Concerned mostly with the plumbing of connecting various UI presenters to the fullview implementation
 */
public final class DefaultMapViewController extends MapViewController implements Map.OnMarkerClickedListener {
    public final DefaultMap defaultMap;
    public final MapView mapView;
    public final JavaScriptMap javaScriptMap;
    public final JavaScriptMapView javaScriptMapView;
    public final DefaultVenue defaultVenue;
    public final CoordinatorLayout coordinatorLayout;
    public final ViewGroup contentOverlay;
    // Navigation (routing) view & presenter
    public final DirectionsPanel navigationController;
    public final ViewGroup navigationOverlay;
    public View navigationHeader;
    // Searching view & presenter
    public final ViewGroup searchOverlay;
    public final SearchOverlay
            searchController;
    // Level switcher view & presenter
    public final ViewGroup levelsOverlay;
    public final LevelsOverlayController levelsController;
    public View poiView;
    public final PoiPopupPresenter poiPopupController;
    public final MarkerPresenter markerController;
    public MapView.OnClickPoiListener clickPoiListener;
    public MapView.OnPoiPhoneClickedListener poiPhoneClickedListener;
    public MapView.OnPoiUrlClickedListener poiUrlClickedListener;
    public List<DirectionsHost> overlayControllers;
    // The last flight view shown; it leaves the event bus when it is replaced or the map closes.
    public FlightViewController flightViewController;
    public MapView.OnModeChangedListener modeChangedListener;
    public MapView.OnSupplyCurrentActivityListener supplyActivityListener;
    public GpsLocationService locationHelper;
    public String floorId = null;
    public boolean resumed = true;
    public UserPositionManager userPositionManager;
    public ThemeBuilder themeBuilder; // <- used to alter the theme during runtime
    public Theme theme;
    public final JavaScriptEnvironment javaScriptEnvironment;

    // selected POI marker
    public Marker selectedPoiMarker;

    public DefaultMapViewController(final MapView mapView, final JavaScriptEnvironment javaScriptEnvironment, final DefaultMap defaultMap, final JavaScriptMap javaScriptMap, final JavaScriptMapView javaScriptMapView, DefaultVenue defaultVenue) {
        super(mapView);

        this.overlayControllers = new ArrayList<>();
        this.locationHelper = null;
        // Registering happens before any view field is set. The sticky ThemeHolder posted by
        // loadDefaultTheme() at the end of this constructor is delivered to onThemeChangedEvent,
        // which colors levelsOverlay, navigationHeader and poiView. The theme load must therefore
        // stay the last step.
        EventBus.getDefault().register(this);

        this.javaScriptEnvironment = javaScriptEnvironment;
        this.defaultMap = defaultMap;
        this.mapView = mapView;
        this.javaScriptMap = javaScriptMap;
        this.javaScriptMapView = javaScriptMapView;
        this.defaultVenue = defaultVenue;

        // Assign root view. Everything else cascades from here.
        this.coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.ll_map_view_coordinator);

        // Setup root view.
        this.contentOverlay = (ViewGroup) this.findViewById(R.id.ll_map_view_content);

        // Setup navigation view (including bottom sheet behavior) and presenter
        this.navigationOverlay = (ViewGroup) this.findViewById(R.id.ll_map_view_navigation_overlay);
        this.navigationOverlay.setVisibility(View.GONE);
        this.navigationHeader = this.navigationOverlay.findViewById(R.id.layout_navigation_header);
        this.navigationController = new DirectionsPanel(this.navigationOverlay, this, this.defaultVenue);
        this.overlayControllers.add(this.navigationController);

        // Setup marker presenter
        this.markerController = new MarkerPresenter(this, this.defaultVenue, mapView);
        this.overlayControllers.add(this.markerController);

        // Setup search view (including bottom sheet behavior) and presenter
        this.searchOverlay = (ViewGroup) this.findViewById(R.id.ll_map_view_search_overlay);
        this.searchController = new SearchOverlay(this.searchOverlay, this.defaultVenue, this.markerController);
        this.overlayControllers.add(this.searchController);
        // The search overlay must provide a view under the "MyLocationButton" tag. The handler
        // attaches its click listener to it immediately.
        this.setLocationButton((View) searchController.getButtonsByTag().get("MyLocationButton"));

        // Setup level switcher view and presenter
        this.levelsOverlay = (ViewGroup) this.findViewById(R.id.ll_map_view_levels_overlay);
        this.levelsController = new LevelsOverlayController(this.levelsOverlay, this.defaultVenue, this, searchController);
        this.overlayControllers.add(this.levelsController);

        // Setup poi popup view and presenter
        this.poiView = this.findViewById(R.id.ll_poi_view);
        this.poiPopupController = new PoiPopupPresenter.Builder()
                .setView(((PoiView) this.poiView))
                .build();

        // Setup Javascript environment
        this.setupWebView(this.contentOverlay);

        // When the position becomes null, the button is made INVISIBLE, so it keeps its layout
        // space, and it is also disabled.
        this.defaultVenue.registerOnPositionChangedListener(new UserPositionManager.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(Position position) {
                // make button MyLocation invisible/visible when position is set null/non-null
                if (position == null) {
                    ((FloatingActionButton) searchController.getButtonsByTag().get("MyLocationButton")).setVisibility(View.INVISIBLE);
                    searchController.setLocationButtonEnabled(false);
                } else {
                    ((FloatingActionButton) searchController.getButtonsByTag().get("MyLocationButton")).setVisibility(View.VISIBLE);
                    searchController.setLocationButtonEnabled(true);
                }
            }
        });

        javaScriptMap.setMapView(javaScriptMapView);

        // floorIdChanged is looked up by this name whenever the map's floor changes. floorId stays
        // null until the first change.
        this.javaScriptMap.addChangeEventListener("floorId_changed", this, "floorIdChanged");

        // Load default theme
        this.loadDefaultTheme();
    }

    // Retrieves the default theme and initializes the themeBuilder (this is used to alter the theme during runtime) and
    // copies the theme's data into the "theme" variable (used to display it)
    private void loadDefaultTheme() {
        // On IOException only the message is logged. theme and themeBuilder keep their previous
        // values, which are null during construction.
        final AssetManager am = DorvoMex.shared.context.getAssets();
        try {
            String initialTheme = InputStreamUtilities.readAll(am.open("themes/default.json"));
            themeBuilder = new ConcreteThemeBuilder(initialTheme);
            theme = themeBuilder.createTheme();

            // The theme is posted sticky, so subscribers that register later with sticky delivery
            // still receive this theme.
            EventBus.getDefault().postSticky(new ThemeHolder(theme));
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    private void markInactive() {
        this.resumed = false;
    }

    private void markActive() {
        this.resumed = true;
    }

    private void applyOverlayBackgrounds() {
        // Colors are taken from the theme field, not from an event, so theme must be set before
        // this runs.
        this.levelsOverlay.setBackgroundColor(this.theme.getPropertyAsColor("view.levels.color.background"));
        this.levelsOverlay.invalidate();
        this.navigationHeader.setBackgroundColor(this.theme.getPropertyAsColor("view.navigation.top.color.background"));
        this.navigationHeader.invalidate();
        this.poiView.setBackgroundColor(this.theme.getPropertyAsColor("view.poi.color.background"));
        this.poiView.invalidate();
    }

    // Stops location updates and drops the location helper
    private void releaseLocationHelper() {
        // locationHelper must be non-null here.
        locationHelper.stopUpdates();
        locationHelper = null;
    }

    @Keep
    public void floorIdChanged(String newFloorId) {
        this.floorId = newFloorId;
        EventBus.getDefault().post(new TextHolder(newFloorId));
    }

    @Override
    public void clearSelection() {
        this.searchController.hideSearchBar();
    }

    // From Map.OnMarkerClickedListener interface
    @Override
    public void onMarkerClick(final Marker marker, MapView map) {
        // The marker must be registered with markerController. Its POI id is looked up there and
        // loaded asynchronously.
        this.reset();
        this.selectVenue((String) markerController.getPoiIds().get(marker));
    }

    @Override
    public void onViewAttached() {
        SessionEvents.sendUserActionWithData("didTapMarker", new String[]{"venueId", this.defaultVenue.getId()});
    }

    @Override
    public boolean isReady() {
        // Any GPS helper created for the check-in checks is stopped on every back press, whether
        // or not back is consumed.
        if (locationHelper != null) {
            releaseLocationHelper();
        }

        SessionEvents.sendUserActionWithData("backTapped", new String[]{"venueId", this.defaultVenue.getId()});

        if (this.navigationOverlay.getVisibility() == View.VISIBLE) {
            // Bring back the search bar
            this.searchController.showSearchBar();
        } else {
            // This early return only happens when the navigation overlay is not visible. With
            // navigation showing, the search bar comes back and the overlay controllers still get
            // the back press.
            if (this.poiPopupController.getState() == 4 || this.poiPopupController.getState() == 3) {
                this.reset();
                return true;
            }
        }

        // Controllers are asked newest first (levels, search, marker, navigation), so the most
        // recently added overlay gets the first chance to consume back. The first one returning
        // true stops the walk.
        for (int idx = overlayControllers.size() - 1; idx >= 0; --idx) {
            if (this.overlayControllers.get(idx).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resume() {
        // resumed becomes false here. Until pause() runs, reset() leaves the search bar alone and
        // PoiClickListener stops selecting tapped POIs.
        this.searchController.hideSearchBar();
        this.markInactive();
    }

    @Override
    public void pause() {
        this.searchController.showSearchBar();
        this.markActive();
    }

    @Override
    public void destroy() {
        // destroy() refreshes the popup, while refresh() releases it.
        this.poiPopupController.refresh();
    }

    @Override
    public void refresh() {
        this.poiPopupController.release();
    }

    @Override
    public void zoomIn() {
        EventBus.getDefault().post(new ViewModeSlot(new ModeState(ModeState.Mode.Normal)));
        this.navigationController.stopNavigation();
    }

    @Override
    public void zoomOut() {
        this.javaScriptMapView.userClickedMyLocation();
    }

    @Override
    public ThemeBuilder getThemeBuilder() {
        return themeBuilder;
    }

    @Override
    public void recenter() {
        // This controller and its flight view leave the event bus, the JavaScript environment
        // goes back to the pool and every overlay controller is destroyed. After this, the user
        // position manager is closed and dropped.
        EventBus.getDefault().unregister(this);
        if (this.flightViewController != null) {
            EventBus.getDefault().unregister(this.flightViewController);
        }
        JavaScriptEnvironmentPool.release(this.javaScriptEnvironment);
        for (DirectionsHost v : this.overlayControllers) {
            v.destroy();
        }
        if (this.userPositionManager != null) {
            if (this.defaultVenue != null) {
                this.userPositionManager.removeVenue(this.defaultVenue);
            }
            this.userPositionManager.close(this.getContext());
            this.userPositionManager = null;
        }
    }

    @Override
    public String getSelectedVenueId() {
        return this.javaScriptMapView.getUuid();
    }

    @Override
    public MapView getMapView() {
        return this.mapView;
    }

    @Override
    public void reset() { // Clears the selected POI and brings back the search bar
        // Unselect POI marker
        boolean markerShown = this.selectedPoiMarker != null;
        // markerShown is captured before the marker is cleared. The search bar is restored only
        // when a marker was actually removed.
        if (this.selectedPoiMarker != null) {
            this.selectedPoiMarker.remove();
            this.selectedPoiMarker = null;
        }

        // Collapse any POI popup views
        if (5 != this.poiPopupController.getState()) {
            // This is skipped when the popup is already in state 5.
            this.poiPopupController.hide();
        }

        // Bring back the search bar
        if (this.navigationOverlay.getVisibility() != View.VISIBLE) {
            // The search bar is only restored when resumed is true and no navigation is in
            // progress.
            if (this.resumed && markerShown) {
                this.searchController.showSearchBar();
            }
        }
    }

    public String getFloorId() {
        return this.floorId;
    }

    @Override
    public Map getMap() {
        return this.defaultMap;
    }

    @Override
    public void selectFilter(String query) {
        NameSearchResult nameSearchResult = new NameSearchResult(query);
        EventBus.getDefault().post(new ResultState(nameSearchResult));
    }

    public void setLocationButton(View newLocationButton) {
        new LocationButtonHandler(this, newLocationButton);
    }

    @Override
    public void selectLevel(final String levelId) {
        this.javaScriptMap.setFloorId(levelId);
    }

    // Sets the webview to have the correct layout within the app and sets up poi touch listeners
    private void setupWebView(final ViewGroup contentOverlay) {
        // In case this is used before
        contentOverlay.removeAllViews();

        // Grab web view
        final WebView view = this.javaScriptEnvironment.getWebView();

        // Add double tap listener!
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), new MapTapListener());

        // Detach the webview from its previous parent, if any
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Go through gesture detector first!
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes the touch. Returning false lets the WebView still
                // handle the same event for its own panning and zooming.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // add webview
        contentOverlay.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Setup poi popup listeners
        this.poiPopupController.setBottomSheetCallback(new BottomSheetCallback());
        // Close runs ZoomToggleClickListener, directions starts directions, details (mobile entry)
        // runs the check-in checks, share reports the phone text, and the POI listener reports the
        // website.
        this.poiPopupController.setOnCloseClickListener(new ZoomToggleClickListener());
        this.poiPopupController.setOnDetailsClickListener(new CheckinClickListener());
        this.poiPopupController.setOnDirectionsClickListener(new MyLocationClickListener());
        this.poiPopupController.setOnShareClickListener(new PoiPhoneClickListener());
        this.poiPopupController.setPoiListener(new PoiWebsiteClickListener());

        // Setup click listener over the POIs
        this.javaScriptMapView.setOnClickPoiListener(new PoiClickListener());
        this.defaultMap.setOnMarkerClickedListener(this);

        // grab the current building id and default floor id of that associated building
        String currentBuildingId = this.defaultVenue.getDefaultBuildingId();
        // The default building must resolve to a building. The map always opens on that building's
        // default floor.
        String defaultFloorId = this.defaultVenue.getBuilding(currentBuildingId).getDefaultFloorId();
        this.javaScriptMap.setFloorId(defaultFloorId);
    }

    @Override
    public void showFlights(Collection<Flight> flights) {
        if (this.flightViewController != null) {
            EventBus.getDefault().unregister(this.flightViewController);
        }
        this.flightViewController = new FlightViewController(this.defaultVenue, this.defaultMap, this.mapView, this, flights);
    }

    // Popups shown during the POI check-in flow

    private void showNotConnectedDialog(java.util.Map<String, String> checkinDialogStrings) {
        // A missing title falls back to an empty title. A missing message falls back to the fixed
        // English text below.
        String title = "";
        if (checkinDialogStrings.get("notConnectedTitle") != null) {
            title = checkinDialogStrings.get("notConnectedTitle");
        }

        String message = "An Internet connection is required to check in to the lounge.";
        if (checkinDialogStrings.get("notConnectedMessage") != null) {
            message = checkinDialogStrings.get("notConnectedMessage");
        }

        // supplyActivityListener must be set through setActivitySupplierListener() before any
        // check-in dialog can appear.
        AlertDialog.Builder builder = new AlertDialog.Builder(supplyActivityListener.onSupplyCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Because the dialog can't be cancelled, only its button closes it.
        builder.setCancelable(false);

        builder.show();
    }

    private void showNotInRangeDialog(java.util.Map<String, String> checkinDialogStrings) {
        String title = "";
        if (checkinDialogStrings.get("notInRangeTitle") != null) {
            title = checkinDialogStrings.get("notInRangeTitle");
        }

        String message = "You must be in the same terminal as the lounge to check in.";
        if (checkinDialogStrings.get("notInRangeMessage") != null) {
            message = checkinDialogStrings.get("notInRangeMessage");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(supplyActivityListener.onSupplyCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    private void showCheckinDialog(java.util.Map<String, String> checkinDialogStrings) {
        PoiCheckinDialog checkinDialog = new PoiCheckinDialog();
        checkinDialog.setTheme(theme);
        checkinDialog.setPoi(this.poiPopupController.getPoi());
        checkinDialog.setCheckinData(checkinDialogStrings);
        checkinDialog.show(supplyActivityListener.onSupplyCurrentActivity().getFragmentManager().beginTransaction(), "checkin");
    }

    private boolean isLocationAvailable(Context context) {
        // The helper is created lazily and shared with getLocation(). It is released by isReady()
        // or after a successful check-in, and recreated on the next check.
        if (locationHelper == null) {
            locationHelper = new GpsLocationService(context);
        }

        return locationHelper.isGPSEnabled();
    }

    @Override
    public void selectVenue(final String poiUuid) {
        // Without a venue nothing is selected. Otherwise the POI loads asynchronously and
        // selectPoi runs in the callback.
        if (this.defaultVenue == null)
            return;
        this.defaultVenue.poiDatabase().loadPOI(poiUuid, new POIDatabase.OnLoadPoiListener() {
            @Override
            public void onLoadPoi(POI poi) {
                DefaultMapViewController.this.selectPoi(poi);
            }
        });
    }

    @Override
    public void selectPoi(POI poi) {
        this.searchController.hideSearchBar();

        java.util.Map<String, Object> displayProperties = poi.getDisplayProperties();

        // Offset position used to center the map on the POI
        Position poiPosition = poi.getPosition();
        // The centering position sits 0.0002 degrees of latitude south of the POI, about 22 m. For
        // example, a POI at lat 37.6190 centers at 37.6188, which places the POI above the view's
        // center.
        Position modifiedPoiPosition = new Position.Builder(poiPosition)
                // need to manually offset this for proper mobile display until we can use native offset
                .latLng(new LatLng(poiPosition.getLatLng().getLat() - 0.0002, poiPosition.getLatLng().getLng()))
                .createPosition();

        double radius = poi.getRadius();

        // A null displayProperties always shows the marker. When the map is present it must hold a
        // Boolean under "showMarker", because the value is unboxed directly.
        if (displayProperties == null || (boolean) displayProperties.get("showMarker")) {

            // Any earlier marker must already have been removed through reset(); this line only
            // drops the reference. Tap and marker paths call reset() before reaching selectPoi.
            this.selectedPoiMarker = null;

            this.selectedPoiMarker = this.defaultMap.addMarker(new Marker.Options()
                    .icon("images/map_icon_poi_selected.svg")
                    .position(modifiedPoiPosition)
                    .visible(true)
                    .zIndex(300));

            // The marker is created at the offset position and then moved to the true POI
            // position. Only the map center keeps the offset.
            this.selectedPoiMarker.setPosition(poiPosition);
        } else {
            Logger.debug("MapView.showPoiPopup", "POI Marker hidden when the POI's displayProperties has key showMarker with value false.");
        }

        this.setCenterPosition(modifiedPoiPosition);

        // Radius is at least 20; anything above 40 falls back to 20
        if (!(radius > 20.0)) {
            // A few worked values: 15 becomes 20, 30 stays 30, 50 becomes 20. NaN also becomes 20,
            // because the comparison fails.
            radius = 20.0;
        }
        if (radius > 40.0) {
            radius = 20.0;
        }

        this.setRadius2(radius);

        // When displayProperties is present it must hold a Boolean under "showWindow". A false
        // value returns to Normal mode and clears the search instead of opening the popup.
        if (displayProperties != null && !(boolean) displayProperties.get("showWindow")) {
            EventBus.getDefault().post(new ViewModeSlot(new ModeState(ModeState.Mode.Normal)));
            this.searchController.clearSearch();
            Logger.debug("MapView.showPoiPopup", "POI view hidden when the POI's displayProperties has key showWindow with value false.");

        } else {
            // Setting the mode first shows the popup

            EventBus.getDefault().post(new ViewModeSlot(new ModeState(ModeState.Mode.POI)));
            this.searchController.hideSearchBar();

            // Binding the POI second draws it
            this.poiPopupController.bind(this.defaultVenue, poi);
        }
    }

    // Highlight the specified POI Ids, clearing any previous highlighted POI Ids
    @Override
    public void highlightIds(Collection<String> ids) {
        this.navigationController.loadPois(ids);
    }

    // Apply the specified properties to the Venue using the provided map of Venue ID -> display property content.
    @Override
    public void applyProperties(HashMap<String, String> properties) {
        this.navigationController.setPoiNames(properties);
    }

    // Configures the OnClickPoiListener. When a POI's icon is tapped the default behavior will display the POI's popup.
    @Override
    public void setClickPoiListener(MapView.OnClickPoiListener listener) {
        this.clickPoiListener = listener;
    }

    // Configures the OnPoiPhoneClickedListener. Called when the phone number of a Poi is clicked.
    @Override
    public void setPoiPhoneClickListener(MapView.OnPoiPhoneClickedListener listener) {
        this.poiPhoneClickedListener = listener;
    }

    // Configures the OnPoiUrlClickedListener. Called when the website link of a Poi is clicked.
    @Override
    public void setPoiUrlClickListener(MapView.OnPoiUrlClickedListener listener) {
        this.poiUrlClickedListener = listener;
    }

    // Configures the OnModeChangedListener. Called when the mode of the Locus Labs UI has changed.
    @Override
    public void setModeChangedListener(MapView.OnModeChangedListener listener) {
        this.modeChangedListener = listener;
    }

    // Notifies the mode changed listener of the new mode of the Locus Labs UI
    @Override
    public void setMode(ModeState.Mode newMode) {
        // This does nothing until a mode listener is set. The internal mode is translated to the
        // public MapView.Mode.
        if (this.modeChangedListener != null) {
            this.modeChangedListener.onModeChanged(MapView.Mode.facadeFromUnderlying(newMode));
        }
    }

    // Configures the MenuButtonHandler.
    @Override
    public void setMenuButtonHandler(MapView.MenuButtonHandler handler) {
        this.poiPopupController.setMenuButtonHandler(handler);
    }

    // Configures the ExtraButtonsForPoiPopupHandler. This handler allows the developer to configure the extra buttons displayed in the POI popup.
    @Override
    public void setExtraButtonsHandler(MapView.ExtraButtonsForPoiPopupHandler handler) {
        this.poiPopupController.setExtraButtonsHandler(handler);
    }

    // Configures the OnMenuButtonClickedListener. The listener is called when a button configured in the menu button handler has been clicked.
    @Override
    public void setMenuButtonClickListener(MapView.OnMenuButtonClickedListener listener) {
        this.poiPopupController.setOnMenuButtonClickedListener(listener);
    }

    // Configures the OnExtraButtonForPoiPopupClickedListener. The listener is called when a button configured in the extra button handler has been clicked.
    @Override
    public void setExtraButtonClickListener(MapView.OnExtraButtonForPoiPopupClickedListener listener) {
        this.poiPopupController.setOnExtraButtonClickedListener(listener);
    }

    // Event sent to supply an activity to use when needed for various implementation parts.
    @Override
    public void setActivitySupplierListener(MapView.OnSupplyCurrentActivityListener listener) {
        this.supplyActivityListener = listener;
        // The activity supplier is broadcast as well, so other components that need an activity
        // receive the same listener.
        EventBus.getDefault().post(new ActivitySupplier(listener));
    }

    // Starts navigation between two positions
    @Override
    public void animateBetween(Position startPosition, Position endPosition, boolean followMe) {
        this.navigationController.drawRoute(startPosition, endPosition, followMe);
    }

    // Sets the OnReadyListener which notifies when the Locus Labs UI has fully loaded.
    @Override
    public void setReadyListener(MapView.OnReadyListener listener) {
        this.javaScriptMapView.setOnReadyListener(listener);
        // Registering a ready listener also forces the UI back into Normal mode.
        EventBus.getDefault().post(new ViewModeSlot(new ModeState(ModeState.Mode.Normal)));
    }

    // Applies the specified UI configuration to the MapView.
    private void applyUiConfiguration(UIConfiguration uiConfiguration) {
        this.javaScriptMapView.setUIConfiguration(uiConfiguration);
    }

    // Set the on click at position listener
    @Override
    public void setClickAtPositionListener(MapView.OnClickAtPositionListener clickAtPositionListener) {
        this.javaScriptMapView.setOnClickAtPositionListener(clickAtPositionListener);
    }

    // Invoked when the radius is changed, including by pinch to zoom.
    @Override
    public void setRadiusChangedListener(MapView.OnRadiusChangedListener radiusChangedListener) {
        this.javaScriptMapView.setOnRadiusChangedListener(radiusChangedListener);
    }

    // Invoked when the center position is changed, including by dragging the map.
    @Override
    public void setCenterPositionListener(MapView.OnCenterPositionChangedListener centerPositionChangedListener) {
        this.javaScriptMapView.setOnCenterPositionChangedListener(centerPositionChangedListener);
    }

    // Sets the zoom level (radius) of the map.
    @Override
    public void setRadius2(double radius2) {
        this.javaScriptMap.setRadius(radius2);
    }

    // Dispatches the theme to the views
    @Override
    public void setTheme(Theme theme) {
        EventBus.getDefault().post(new ThemeHolder(theme));
    }

    // Loads the theme from the specified asset.
    @Override
    public void initialize(Context context, String assetName) {
        final AssetManager am = context.getAssets();
        try {
            String initialTheme = InputStreamUtilities.readAll(am.open(assetName));
            themeBuilder = new ConcreteThemeBuilder(initialTheme);
            theme = themeBuilder.createTheme();
            EventBus.getDefault().postSticky(new ThemeHolder(theme));
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
    }

    // Sets the map center position to specified value
    @Override
    public void setCenterPosition(Position centerPosition) {
        this.javaScriptMap.setCenterPosition(centerPosition);
    }

    // Enables or disables positioning for the specified airport
    @Override
    public void setAirport(Airport airport, boolean interactive) {
        setInteractive(interactive);
    }

    // Sets whether map positioning (user tracking) is enabled or disabled
    @Override
    public void setInteractive(boolean interactive) {
        // Nothing happens unless Bluetooth is permitted.
        if (DorvoMex.shared.isBluetoothPermitted()) {
            this.javaScriptMapView.setPositioningEnabled(interactive);
            if (interactive) {
                // Every true call creates and registers a new manager for this venue.
                this.userPositionManager = new UserPositionManager(this.getContext());
                this.userPositionManager.registerVenue(this.defaultVenue);
            } else if (this.userPositionManager != null) {
                // Passing false unregisters the venue but keeps the manager. It is closed only in
                // recenter().
                this.userPositionManager.removeVenue(this.defaultVenue);
            }
        }
    }

    // Adds a Circle to the Map. Returns the Circle instance attached to the map.
    @Override
    public Circle addCircle(Circle.Options options, String uuid) {
        return this.javaScriptMap.addCircle(options, uuid);
    }

    // Adds a Marker to the Map. Returns the Marker instance attached to the map.
    @Override
    public Marker addMarker(Marker.Options options, String uuid) {
        // Markers are attached to the currently selected venue, identified by the map view's uuid.
        return this.javaScriptMap.addMarker(options, uuid, getSelectedVenueId());
    }

    // Starts directions without a destination when the directions mode is entered
    @Subscribe
    public void onDirectionsStateEvent(ViewModeHolder event) {
        if (event.getMode().getMode() == ModeState.Mode.Directions) {
            // Directions start with no destination, so the user picks the endpoints.
            this.searchController.startDirectionsTo((POI) null);
        }
    }

    // Invoked when the theme is changed.
    @Subscribe
    public void onThemeChangedEvent(ThemeHolder event) {
        this.theme = event.getTheme();
        this.applyOverlayBackgrounds();
    }

    private void showNoLocationServicesDialog(java.util.Map<String, String> checkinDialogStrings) {
        String title = "";
        if (checkinDialogStrings.get("noLocationServicesTitle") != null) {
            title = checkinDialogStrings.get("noLocationServicesTitle");
        }

        String message = "Enable Location Services to check in to the lounge.";
        if (checkinDialogStrings.get("noLocationServicesMessage") != null) {
            message = checkinDialogStrings.get("noLocationServicesMessage");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(supplyActivityListener.onSupplyCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                DefaultMapViewController.this.supplyActivityListener.onSupplyCurrentActivity().startActivity(intent);
                dialog.cancel();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    private Location getLocation(Context context) {
        if (locationHelper == null) {
            locationHelper = new GpsLocationService(context);
        }

        return locationHelper.getLastLocation();
    }

    // MapTapListener: handles the listening/reacting to map taps
    public class MapTapListener extends GestureDetector.SimpleOnGestureListener {
        private MapTapListener() {
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event) { // Zoom in
            // The double tap is announced with IndexHolder(2) before any handling happens.
            EventBus.getDefault().post(new IndexHolder(2));

            if (DefaultMapViewController.this.poiPopupController.getState() == 4) {
                DefaultMapViewController.this.reset();
            } else {
                if (DefaultMapViewController.this.mapView.getRadius() != null && DefaultMapViewController.this.mapView.getRadius() > 5.0) {
                    // The radius is halved only while above 5. For example, 8 becomes 4, and 5
                    // stays 5, so repeated double taps stop once the radius reaches 5 or less.
                    DefaultMapViewController.this.defaultMap.setRadius(DefaultMapViewController.this.mapView.getRadius() / 2.0);
                }
            }

            // Returning false leaves the gesture unconsumed.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event) {
            // The single tap is announced with IndexHolder(1). Only popup state 4 triggers a
            // reset.
            EventBus.getDefault().post(new IndexHolder(1));

            if (DefaultMapViewController.this.poiPopupController.getState() == 4) {
                DefaultMapViewController.this.reset();
            }

            return false;
        }
    }

    // LocationButtonHandler: handles input from the MyLocation button if present
    public class LocationButtonHandler {
        public View view = null;
        public DefaultMapViewController controller = null;

        public LocationButtonHandler(DefaultMapViewController controller, View view) {
            this.view = view;
            this.controller = controller;
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is logged and then recenters on the user through zoomOut().
                    SessionEvents.sendUserActionWithData("positionTapped", new String[]{"venueId", DefaultMapViewController.this.defaultVenue.getId()});
                    LocationButtonHandler.this.controller.zoomOut();
                }
            });

            // followMeModeChanged is looked up by this name and must stay kept under that name.
            this.controller.javaScriptMapView.addChangeEventListener("followMe_changed", this, "followMeModeChanged");
        }

        @Keep
        public void followMeModeChanged(Boolean followMe) {
            // followMe must be non-null, because it is unboxed. A FloatingActionButton is tinted
            // from the theme; any other view must contain location_btn_image.
            if (followMe) {
                // positioning mode
                if (this.view instanceof FloatingActionButton) {
                    FloatingActionButton fab = (FloatingActionButton) this.view;
                    fab.setBackgroundTintList(ColorStateList.valueOf(DefaultMapViewController.this.theme.getPropertyAsColor("view.overlay.locate.default.color.background")));
                } else {
                    ImageView imageView = (ImageView) this.view.findViewById(R.id.location_btn_image);
                    imageView.setImageResource(R.drawable.map_icon_dirreposition_avail);
                }
            } else {
                if (this.view instanceof FloatingActionButton) {
                    FloatingActionButton fab = (FloatingActionButton) this.view;
                    fab.setBackgroundTintList(ColorStateList.valueOf(DefaultMapViewController.this.theme.getPropertyAsColor("view.overlay.locate.active.color.background")));
                } else {
                    ImageView imageView = (ImageView) this.view.findViewById(R.id.location_btn_image);
                    imageView.setImageResource(R.drawable.map_icon_dirreposition_ready);
                }
            }
        }
    }

    // PoiWebsiteClickListener: handles input from clicking the website link in the POI popup
    public class PoiWebsiteClickListener implements View.OnClickListener {
        public String url;

        public PoiWebsiteClickListener() {
            this.url = "";
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onClick(final View view) {
            // The tap is logged even when no URL listener is set.
            SessionEvents.sendUserActionWithData("poiWebsiteTapped", new String[]{"venueId", DefaultMapViewController.this.defaultVenue.getId()});
            if (DefaultMapViewController.this.poiUrlClickedListener != null) {
                // An empty url falls back to the tapped view's text, so that view must then be a
                // TextView. url must not be null.
                if (this.url.length() == 0) {
                    String url = ((TextView) view).getText().toString();
                    DefaultMapViewController.this.poiUrlClickedListener.onPoiUrlClicked(url);
                } else {
                    DefaultMapViewController.this.poiUrlClickedListener.onPoiUrlClicked(this.url);
                }
            }
        }
    }

    // PoiPhoneClickListener: handles input from clicking the phone number link in the POI popup
    public class PoiPhoneClickListener implements View.OnClickListener {
        private PoiPhoneClickListener() {
        }

        @Override
        public void onClick(final View view) {
            if (DefaultMapViewController.this.poiPhoneClickedListener != null) {
                // The tapped view must be a TextView. Its displayed text is passed on as the phone
                // number.
                String url = ((TextView) view).getText().toString();
                DefaultMapViewController.this.poiPhoneClickedListener.onPoiPhoneClicked(url);
            }
        }
    }

    // CheckinClickListener: handles the presentation of the checkin dialog
    public class CheckinClickListener implements View.OnClickListener {
        private CheckinClickListener() {
        }

        @Override
        public void onClick(final View view) {
            // the skipped checks are perfect example of room for improvement
            final java.util.Map<String, String> checkinDialogStrings = Configuration.shared.getPOICheckin().poiCheckinConfiguration();
            // The checks run in a fixed order: network, then location services, then geofence, and
            // the first failure shows its dialog. Each check is skipped when its key merely exists
            // in the configuration; the key's value is never read.
            if (!checkinDialogStrings.containsKey("skipConnectedCheck") && !ViewUtils.isNetworkAvailable(DefaultMapViewController.this.supplyActivityListener.onSupplyCurrentActivity())) {
                DefaultMapViewController.this.showNotConnectedDialog(checkinDialogStrings);
            } else if (!checkinDialogStrings.containsKey("skipLocationServicesCheck") && !DefaultMapViewController.this.isLocationAvailable(view.getContext())) {
                DefaultMapViewController.this.showNoLocationServicesDialog(checkinDialogStrings);
            } else if (!checkinDialogStrings.containsKey("skipGeofenceCheck")) {
                // This reuses or creates the shared GpsLocationService. A null last location
                // counts as out of range.
                Location location = DefaultMapViewController.this.getLocation(view.getContext());
                if (location == null) {
                    DefaultMapViewController.this.showNotInRangeDialog(checkinDialogStrings);
                } else {
                    LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
                    DefaultVenue venue = DefaultMapViewController.this.defaultVenue;
                    // The geofence attribute comes from the POI currently bound to the popup.
                    String geofence = (String) DefaultMapViewController.this.poiPopupController.getPoi().getAdditionalAttributes().get("geofence");
                    venue.isLatLngInGeofence(p, geofence, new Venue.OnIsLatLngInGeofenceListener() {
                        @Override
                        public void onIsLatLngInGeofence(boolean inGeofence) {
                            if (inGeofence) {
                                DefaultMapViewController.this.showCheckinDialog(checkinDialogStrings);
                                // The helper is released only after a successful in-range check.
                                // The other outcomes keep it until the next back press.
                                if (DefaultMapViewController.this.locationHelper != null) {
                                    DefaultMapViewController.this.releaseLocationHelper();
                                }
                            } else {
                                // The answer arrives through a callback, so whichever dialog
                                // appears is shown once the venue reports back.
                                DefaultMapViewController.this.showNotInRangeDialog(checkinDialogStrings);
                            }
                        }
                    });
                }
            } else {
                DefaultMapViewController.this.showCheckinDialog(checkinDialogStrings);
            }
        }
    }

    // MyLocationClickListener: starts directions to the POI shown in the popup
    public class MyLocationClickListener implements View.OnClickListener {
        private MyLocationClickListener() {
        }

        @Override
        public void onClick(final View view) {
            DefaultMapViewController.this.searchController.startDirectionsTo(DefaultMapViewController.this.poiPopupController.getPoi());
        }
    }

    // ZoomToggleClickListener: resets the selection or hides the POI popup depending on its state
    public class ZoomToggleClickListener implements View.OnClickListener {
        private ZoomToggleClickListener() {
        }

        @Override
        public void onClick(final View view) {
            // State 3 clears the selection. Any other state only hides the popup.
            if (DefaultMapViewController.this.poiPopupController.getState() == 3) {
                DefaultMapViewController.this.reset();
            } else {
                DefaultMapViewController.this.poiPopupController.hide();
            }
        }
    }

    // PoiClickListener: Handles the showing of selected (tapped) POIs
    public class PoiClickListener implements MapView.OnClickPoiListener {
        private PoiClickListener() {
        }

        @Override
        public boolean onClickPoi(Position position, String selectedPoiUuId) {
            // The previous selection is always cleared, even when the tap ends up selecting
            // nothing.
            DefaultMapViewController.this.reset();

            // The client listener is consulted only when navigation is hidden, and returning true
            // there suppresses the default popup. Without a client listener the POI is always
            // selected.
            if (DefaultMapViewController.this.navigationOverlay.getVisibility() != View.VISIBLE && ((DefaultMapViewController.this.clickPoiListener != null) ? !DefaultMapViewController.this.clickPoiListener.onClickPoi(position, selectedPoiUuId) : true)) {
                if (DefaultMapViewController.this.resumed) {
                    DefaultMapViewController.this.selectVenue(selectedPoiUuId);
                }
            }

            // The tap is always reported as handled.
            return true;
        }
    }

    // BottomSheetCallback: handles the presentation of the bottom sheet drawer during POI popup presentation
    public class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        private BottomSheetCallback() {
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == 5) {
                // The Normal-mode post is skipped during navigation so the directions mode is
                // kept, but the selection is cleared in both cases.
                if (DefaultMapViewController.this.navigationOverlay.getVisibility() != View.VISIBLE) {
                    EventBus.getDefault().post(new ViewModeSlot(new ModeState(ModeState.Mode.Normal)));
                }
                DefaultMapViewController.this.reset();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }
}
