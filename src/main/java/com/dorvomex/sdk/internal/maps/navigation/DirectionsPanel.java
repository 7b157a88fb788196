/*
 * Drives the directions UI of a venue map: a search overlay where the user picks start and end
 * points, a route overlay that steps through navigation segments, a route summary list and a
 * bottom-sheet level picker. Typing in either endpoint field is debounced on a main-thread handler
 * and runs a keyword search. Tapping a keyword runs a POI search, and picking a POI fills
 * startResult or endResult; once both are set, the show-directions button is enabled. drawRoute
 * requests segments through RouteRequests and stores them in segments and selectedSegmentIndex,
 * and showSegment renders the selected step, which the previous, next and summary controls move.
 * Mode changes, themes, status text and close requests travel over the default EventBus, and back
 * presses unwind the layers in a fixed order: level sheet, summary, route, search.
 */
package com.dorvomex.sdk.internal.maps.navigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.SessionEvents;
import com.dorvomex.sdk.internal.maps.adapters.LevelListAdapter;
import com.dorvomex.sdk.internal.maps.adapters.RouteSummaryAdapter;
import com.dorvomex.sdk.internal.maps.adapters.SearchResultsAdapter;
import com.dorvomex.sdk.internal.maps.navigation.requests.RouteRequests;
import com.dorvomex.sdk.internal.maps.navigation.search.SearchRequests;
import com.dorvomex.sdk.internal.maps.search.SearchResultBuilder;
import com.dorvomex.sdk.internal.maps.events.IndexHolders;
import com.dorvomex.sdk.internal.maps.events.IntHolder;
import com.dorvomex.sdk.internal.maps.search.events.NavigationCloseEvent;
import com.dorvomex.sdk.internal.maps.events.PoiList;
import com.dorvomex.sdk.internal.maps.search.events.RouteStartEvent;
import com.dorvomex.sdk.internal.maps.events.StatusTextEvent;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeSlot;
import com.dorvomex.sdk.internal.maps.search.results.LabelSearchResult;
import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.internal.maps.search.results.NameSearchResult;
import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.internal.maps.view.DirectionsHost;
import com.dorvomex.sdk.internal.maps.view.FadeController;
import com.dorvomex.sdk.internal.maps.view.MapViewController;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.UserPositionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is the Directions panel
 */
public final class DirectionsPanel implements DirectionsHost {

    /**
     * Threshold for the rerouting listener built in drawRoute: a route that starts at the current
     * location is redrawn only when the LatLng distance it computes is greater than 25, so 30
     * triggers a redraw and 20 does not.
     */
    private static final int rerouteDistanceMeters = 25;
    /**
     * Label of the user-location search entry; isCurrentLocationName matches it, and
     * NavigateTapListener uses it to keep that entry out of recentItems.
     */
    private static final int currentLocationLabelRes = R.string.ll_current_location;
    /**
     * Maps a POI id to extra text that loadPois attaches to the entry it builds. setPoiNames
     * replaces the whole map, so only names present when a load callback fires are used.
     */
    public HashMap<String, String> poiNames = new HashMap<>(3);
    /**
     * Copy of the first building's floors in venue order; the level adapter's row position indexes
     * straight into this list.
     */
    List<Floor> floors = new ArrayList<>();
    private SparseIntArray floorIndexByOrdinal = new SparseIntArray();
    /**
     * Floors keyed by ordinal, cleared and refilled each time initLevelSheet runs.
     */
    private SparseArray<Floor> floorsByOrdinal = new SparseArray<>();
    /**
     * Behavior of the level sheet; onBackPressed checks its state first, and collapsing it hides
     * the levels overlay 200 ms later.
     */
    private BottomSheetBehavior bottomSheet;
    private ViewGroup searchOverlay;
    private ViewGroup routeOverlay;
    private ViewGroup summaryOverlay;
    private ViewGroup levelsOverlay;
    private ImageView swapButton;
    private ImageButton clearStartButton;
    private ImageButton clearEndButton;
    private TextView startPointText;
    private TextView endPointText;
    private TextView levelStatusText;
    private RecyclerView searchResultsRecyclerView;
    private SearchResultsAdapter searchResultsAdapter;
    /**
     * Rows shown by SearchResultsAdapter, which holds this same list, so it is always cleared and
     * refilled in place and followed by notifyDataSetChanged. Adapter click indexes point into it,
     * and the layout is search hits first, then a label and relevantItems, then a label and
     * recentItems.
     */
    private List<SearchResult> searchResultItems = new ArrayList<>();
    /**
     * Entries shown under the relevant heading: the current-location entry sits at index 0 while a
     * position is known, followed by POIs appended by loadPois.
     */
    private List<SearchResultBuilder> relevantItems = new ArrayList<>();
    /**
     * Endpoints of routes started from the show-directions button, trimmed to the newest two.
     */
    private List<SearchResult> recentItems = new ArrayList<>();
    /**
     * Segments of the current route, shared with RouteSummaryAdapter and refilled in place when a
     * route arrives.
     */
    private List<NavigationSegment> segments = new ArrayList<>();
    /**
     * The map controller this panel is attached to.
     */
    private MapViewController mapController = null;
    /**
     * The root of the layout for this panel.
     */
    private ViewGroup rootView;
    /**
     * The Venue corresponding to this panel.
     */
    private DefaultVenue venue;
    /**
     * The last position...
     */
    private Position lastPosition = null;
    /**
     * The last search results that represents the user location
     */
    private SearchResultBuilder userLocationResult = null;
    /**
     * The listener for position changes while routing
     */
    private UserPositionManager.OnPositionChangedListener positionListener = null;
    /**
     * Flag indicates route already requested
     */
    private boolean directionsRequested;
    /**
     * Raw array from the latest route response; showSegment sums estimated times over it.
     */
    private NavigationSegment[] navigationSegments;
    private RouteSummaryAdapter routeSummaryAdapter;
    private ImageView typeImageView;
    private TextView summaryEstimateText;
    private TextView totalEstimateTimeText;
    private TextView stepDescriptionText;
    private TextView typeText;
    /**
     * Index into segments of the step on screen; -1 until the first route arrives, and while it is
     * -1 the previous and next buttons do nothing.
     */
    private int selectedSegmentIndex = -1;
    /**
     * The currently applied color theme.
     */
    private Theme theme;
    private RecyclerView summaryRecyclerView;
    /**
     * Buttons
     */
    private View cancelButton;
    private View previousButton;
    private View nextButton;
    private View locationButton;
    private View levelsButton;
    private TextView cancelText;
    private TextView previousText;
    private TextView nextText;
    private TextView locationText;
    private TextView levelsText;
    private ImageView cancelIcon;
    private ImageView previousIcon;
    private ImageView nextIcon;
    private ImageView locationIcon;
    private ImageView levelsIcon;

    private View levelSheetView;
    private RecyclerView levelRecyclerView;

    /**
     * Endpoints of the last drawRoute call; onBackPressed rebuilds the endpoint fields from them.
     * startPosition may be replaced by the user's last position or by a rerouted position.
     */
    private Position startPosition;
    private Position endPosition;
    /**
     * Endpoints chosen in the search UI; the route can start only when both are non-null.
     */
    private SearchResult startResult;
    private SearchResult endResult;
    private Collection<String> poiIds;
    /**
     * Most recent debounced keyword search; each text change cancels it before replacing it.
     */
    private Runnable pendingSearch;
    private Handler handler;
    /**
     * Set to false around programmatic text changes, so the text watcher neither toggles a clear
     * button nor schedules a search for them.
     */
    private boolean textEventsEnabled = true;
    /**
     * Field that a picked search result is written into, set by the click and focus listeners.
     */
    private TextView focusedField;
    /**
     * Clear button of the field being edited; the text watcher shows it when the text is non-empty
     * and hides it otherwise.
     */
    private View searchClearView;
    private View directionsHeaderView;
    private View bottomOverlay;

    private Button showDirectionsButton;

    /**
     * Expects rootView to already contain every view id looked up by the init methods, since
     * initViews runs synchronously here.
     */
    public DirectionsPanel(ViewGroup rootView, MapViewController mapController, DefaultVenue venue) {
        this.rootView = rootView;
        this.mapController = mapController;
        this.venue = venue;
        // Main-looper handler, so debounced searches run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        // The check guards against a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initViews();
    }

    private static int getCurrentLocationStringRes() {
        return currentLocationLabelRes;
    }

    /**
     * Previous-step button, enabled and fully opaque only when the venue supports stepwise
     * directions.
     */
    private void initPreviousButton() {
        previousButton = rootView.findViewById(R.id.previous_btn);
        previousText = previousButton.findViewById(R.id.previous_btn_text);
        previousIcon = previousButton.findViewById(R.id.previous_btn_image);

        previousButton.setEnabled(venue.supportsStepwiseDirections());
        previousButton.setAlpha(venue.supportsStepwiseDirections() ? 1 : 0.5f);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("prevNavTapped", new String[]{"venueId", venue.getId()});

                // Acts only once a route has loaded; the index stops at 0, the panel text is
                // refreshed from segments and then the venue is asked for its previous segment.
                if( selectedSegmentIndex != -1 ) {
                    if( selectedSegmentIndex > 0) {
                        selectedSegmentIndex--;
                    }
                    showSegment(null);
                    venue.showPreviousNavigationSegment();
                }
            }
        });
    }

    /**
     * Next-step button, with the same enable rule as the previous-step button.
     */
    private void initNextButton() {
        nextButton = rootView.findViewById(R.id.next_btn);
        nextText = nextButton.findViewById(R.id.next_btn_text);
        nextIcon = nextButton.findViewById(R.id.next_btn_image);

        nextButton.setEnabled(venue.supportsStepwiseDirections());
        nextButton.setAlpha(venue.supportsStepwiseDirections() ? 1 : 0.5f);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("nextNavTapped", new String[]{"venueId", venue.getId()});

                if( selectedSegmentIndex != -1 ) {
                    // The index stops at the last segment: with 4 segments, index 3 stays 3, while
                    // the venue is still asked for its next segment.
                    if( selectedSegmentIndex < segments.size() - 1) {
                        selectedSegmentIndex++;
                    }

                    showSegment(null);
                    venue.showNextNavigationSegment();
                }
            }
        });
    }

    /**
     * Binds the location button and registers a venue listener that keeps the button, the menu
     * layout weight and the current-location search entry in step with the user's position.
     */
    private void initLocationButton() {
        locationButton = rootView.findViewById(R.id.location_btn);
        locationText = locationButton.findViewById(R.id.location_btn_text);
        locationIcon = locationButton.findViewById(R.id.location_btn_image);

        ((DefaultMapViewController) mapController).setLocationButton(locationButton);
        // The cast requires mapController to be a DefaultMapViewController; any other controller
        // makes the cast throw.
        venue.registerOnPositionChangedListener(new UserPositionManager.OnPositionChangedListener() {

            private View navigationMenuView;

            {
                // Instance initializer that looks up the navigation menu once, when the listener
                // is created.
                navigationMenuView = rootView.findViewById(R.id.layout_menu_navigation);
            }

            @Override
            public void onPositionChanged(Position position) {

                // A null position means no fix: the button is hidden, the menu weight drops to 0.8
                // and the current-location entry is removed.
                if( position == null ) {
                    // if we don't have a position, hide the user location button and adjust ui to spread out
                    locationButton.setVisibility(View.GONE);

                    if( navigationMenuView != null ) {
                        navigationMenuView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
                    }

                    locationIcon.setImageResource(R.drawable.map_icon_dirreposition_notavail);

                    // if we don't have a user location, remove our search result
                    if( userLocationResult != null ) {
                        // Removing the entry from relevantItems keeps it out of every list built
                        // afterwards; rows already on screen stay until the next rebuild.
                        relevantItems.remove(userLocationResult);
                        userLocationResult = null;
                    }
                } else {
                    // if we have a position, show the user location button and ui with extra space
                    locationButton.setVisibility(View.VISIBLE);

                    if( navigationMenuView != null ) {
                        navigationMenuView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }

                    // Copy of the fix renamed to the localized current-location label; drawRoute
                    // uses it as a start replacement and the reroute listener uses it for the
                    // distance check.
                    lastPosition = new Position.Builder(position).name(DirectionsPanel.this.getString(getCurrentLocationStringRes())).createPosition();
                    // The current-location entry is created when missing and inserted at the head
                    // of relevantItems. Later positions only update its position.
                    if( userLocationResult == null ) {
                        // Created once and inserted at the head of relevantItems; later fixes only
                        // update its position.
                        userLocationResult = new SearchResultBuilder().setName(DirectionsPanel.this.getString(getCurrentLocationStringRes()));
                        relevantItems.add(0, userLocationResult);
                    }
                    // Because the builder object itself lives in relevantItems, the entry always
                    // carries the newest position.
                    userLocationResult.setPosition(lastPosition);
                }
            }
        });
    }

    /**
     * Opens the summary overlay and routes taps on summary steps back to the route view.
     */
    private void initSummaryButton() {
        rootView.findViewById(R.id.summary_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("viewRouteSummaryTapped", new String[]{"venueId", venue.getId()});

                ModeState modeState = new ModeState(ModeState.Mode.NavigationSummary);
                ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
                EventBus.getDefault().post(viewModeSlot);

                // The summary header is re-themed each time it opens, using whatever theme is
                // current.
                summaryOverlay.setVisibility(View.VISIBLE);
                summaryEstimateText = summaryOverlay.findViewById(R.id.totalEstimateTimeTextView);
                DefaultTheme.textView(summaryEstimateText, theme,"view.routesummary.header");
                summaryOverlay.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.header.color.background"));
            }
        });

        // Tapping a step switches back to Navigation mode, selects that segment on the panel and
        // on the venue, then hides the summary.
        routeSummaryAdapter.setClickListener(new RouteSummaryAdapter.OnStepClickListener() {
            @Override
            public void onStepClick(int index) {

                ModeState modeState = new ModeState(ModeState.Mode.Navigation);
                ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
                EventBus.getDefault().post(viewModeSlot);

                selectedSegmentIndex = index;
                showSegment(null);

                venue.showNavigationSegmentAt(index);

                summaryOverlay.setVisibility(View.INVISIBLE);
            }
        });


    }

    /**
     * The click posts LevelSelector mode and an IntHolder of 1 for other subscribers; the listener
     * itself changes no view.
     */
    private void initLevelsButton() {
        levelsButton = rootView.findViewById(R.id.levels_btn);
        levelsText = levelsButton.findViewById(R.id.levels_btn_text);
        levelsIcon = levelsButton.findViewById(R.id.levels_btn_image);

        rootView.findViewById(R.id.levels_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeState modeState = new ModeState(ModeState.Mode.LevelSelector);
                ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
                EventBus.getDefault().post(viewModeSlot);

                IntHolder eventPayload = new IntHolder((int) 1);
                EventBus.getDefault().post(eventPayload);
            }
        });
    }

    private void initTypeViews() {
        typeImageView = rootView.findViewById(R.id.typeImageView);
        totalEstimateTimeText = rootView.findViewById(R.id.totalEstimateTimeTextView);
        stepDescriptionText = rootView.findViewById(R.id.stepDescriptionTextView);
        typeText = rootView.findViewById(R.id.typeTextView);
    }

    /**
     * Pushes every themed color, font size, typeface and tint onto the views bound by initViews,
     * so it can only run after initViews; onThemeChanged calls it whenever a new theme arrives.
     */
    private void applyThemeColors() {
        searchOverlay.setBackgroundColor(theme.getPropertyAsColor("view.directions.color.background"));
        searchOverlay.invalidate();

        directionsHeaderView.setBackgroundColor(theme.getPropertyAsColor("view.directions.header.color.background"));
        directionsHeaderView.invalidate();
        levelSheetView.setBackgroundColor(theme.getPropertyAsColor("view.levels.color.overlay"));
        levelSheetView.invalidate();
        levelRecyclerView.setBackgroundColor(theme.getPropertyAsColor("view.levels.color.overlay"));
        levelRecyclerView.invalidate();
        bottomOverlay.setBackgroundColor(theme.getPropertyAsColor("view.navigation.bottom.color.background"));
        bottomOverlay.invalidate();

        swapButton.setColorFilter(theme.getPropertyAsColor("view.directions.swap.color.tint"));
        // The tint is applied both as the ImageView color filter and as a SRC_ATOP filter on its
        // drawable.
        swapButton.getDrawable().setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.directions.swap.color.tint")
                , PorterDuff.Mode.SRC_ATOP));
        swapButton.invalidate();

        clearStartButton.setColorFilter(theme.getPropertyAsColor("view.directions.clear.start.color.tint"));
        clearStartButton.getDrawable().setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.directions.clear.start.color.tint")
                , PorterDuff.Mode.SRC_ATOP));
        clearStartButton.invalidate();
        clearEndButton.setColorFilter(theme.getPropertyAsColor("view.directions.clear.start.color.tint"));
        clearEndButton.getDrawable().setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.directions.clear.start.color.tint")
                , PorterDuff.Mode.SRC_ATOP));
        clearEndButton.invalidate();

        showDirectionsButton.setTextColor(theme.getPropertyAsColor("view.directions.show.default.color.text"));
        showDirectionsButton.setBackgroundColor(theme.getPropertyAsColor("view.directions.show.default.color.background"));
        showDirectionsButton.setTextSize(theme.getPropertyAsFloat("view.directions.show.default.font.size"));
        showDirectionsButton.setTypeface(theme.getPropertyAsTypeface("view.directions.show.default.font.name"));
        showDirectionsButton.invalidate();

        startPointText.setHintTextColor(theme.getPropertyAsColor("view.directions.start.color.placeholder"));
        DefaultTheme.textView(startPointText, theme, "view.directions.start");
        endPointText.setHintTextColor(theme.getPropertyAsColor("view.directions.end.color.placeholder"));
        DefaultTheme.textView(endPointText, theme, "view.directions.end");

        DefaultTheme.textView(levelStatusText, theme, "view.overlay.locationStatusBar");

        summaryRecyclerView.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.color.background"));
        summaryRecyclerView.invalidate();


        DefaultTheme.textView(cancelText, theme, "view.navigation.bottom.cancel.text");
        cancelIcon.setBackgroundColor(theme.getPropertyAsColor("view.navigation.bottom.cancel.icon.color.background"));
        cancelIcon.setColorFilter(theme.getPropertyAsColor("view.navigation.bottom.cancel.icon.color.tint"));
        cancelIcon.invalidate();

        DefaultTheme.textView(previousText, theme, "view.navigation.bottom.previous.text");
        previousIcon.setBackgroundColor(theme.getPropertyAsColor("view.navigation.bottom.previous.icon.color.background"));
        previousIcon.setColorFilter(theme.getPropertyAsColor("view.navigation.bottom.previous.icon.color.tint"));
        previousIcon.invalidate();

        DefaultTheme.textView(nextText, theme, "view.navigation.bottom.next.text");
        nextIcon.setBackgroundColor(theme.getPropertyAsColor("view.navigation.bottom.next.icon.color.background"));
        nextIcon.setColorFilter(theme.getPropertyAsColor("view.navigation.bottom.next.icon.color.tint"));
        nextIcon.invalidate();

        DefaultTheme.textView(locationText, theme, "view.navigation.bottom.location.text");
        locationIcon.setBackgroundColor(theme.getPropertyAsColor("view.navigation.bottom.location.icon.color.background"));
        locationIcon.setColorFilter(theme.getPropertyAsColor("view.navigation.bottom.location.icon.color.tint"));
        locationIcon.invalidate();

        DefaultTheme.textView(levelsText, theme, "view.navigation.bottom.levels.text");
        levelsIcon.setBackgroundColor(theme.getPropertyAsColor("view.navigation.bottom.levels.icon.color.background"));
        levelsIcon.setColorFilter(theme.getPropertyAsColor("view.navigation.bottom.levels.icon.color.tint"));
        levelsIcon.invalidate();

        typeImageView.setBackgroundColor(theme.getPropertyAsColor("view.navigation.top.icon.color.background"));
        typeImageView.setColorFilter(theme.getPropertyAsColor("view.navigation.top.icon.color.tint"));
        typeImageView.invalidate();

        DefaultTheme.textView(typeText, theme, "view.navigation.top.primary");
        DefaultTheme.textView(stepDescriptionText, theme, "view.navigation.top.secondary");
        DefaultTheme.textView(totalEstimateTimeText, theme, "view.navigation.top.detail");

    }

    /**
     * Order matters: the search adapter must exist before the results list attaches it, the
     * summary list before the summary button uses its adapter, the status text before the level
     * sheet writes to it, and the overlays before anything looks views up inside them.
     */
    private void initViews() {
        this.initSearchOverlay();
        this.initRouteOverlay();
        this.initSummaryOverlay();
        this.initLevelsOverlay();
        this.initLevelStatus();
        this.initShowDirectionsButton();
        this.initStartPointField();
        this.initEndPointField();
        this.initClearStartButton();
        this.initClearEndButton();
        this.initSearchAdapter();
        this.initSwapButton();
        this.initSearchResultsList();
        this.initSummaryList();
        this.initTypeViews();
        this.initLevelSheet();
        this.initCancelButton();
        this.initPreviousButton();
        this.initNextButton();
        this.initLocationButton();
        this.initSummaryButton();
        this.initLevelsButton();
    }

    /**
     * Builds the level picker from the first building's floors, preselects the floor of the venue
     * center and sizes the bottom sheet to fit the list.
     */
    private void initLevelSheet() {
        this.levelsOverlay.setVisibility(View.GONE);
        // Taps on the overlay go through DismissTapListener to onBackPressed; returning true from
        // onTouch consumes every touch, so none reaches the views beneath.
        final GestureDetector gestureDetector = new GestureDetector(levelsOverlay.getContext(), new DismissTapListener());
        levelsOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        this.levelRecyclerView = this.levelsOverlay.findViewById(R.id.levelRecyclerView);
        this.levelRecyclerView.setLayoutManager(new LinearLayoutManager(levelsOverlay.getContext()));

        floors.clear();

        floorsByOrdinal.clear();
        // Only the first building is read. selectedRCIndex becomes the index of the floor whose id
        // equals the venue center's floor id, ignoring case, and stays 0 when none matches.
        List < Floor > venueFloors = venue.getBuildings().get(0).getFloors();
        int floorTotal = venueFloors.size();
        int selectedRCIndex = 0;

        for( int i = 0; i < venueFloors.size(); i++) {
            floors.add(venueFloors.get(i));
            floorsByOrdinal.put(venueFloors.get(i).getOrdinal(), venueFloors.get(i));
            if( venue.getVenueCenter().getFloorId().equalsIgnoreCase(venueFloors.get(i).getId())) {
                selectedRCIndex = i;
            }
        }

        this.levelSheetView = levelsOverlay.findViewById(R.id.levelSheetLayout);

        // One row per floor plus one extra row; with 5 floors and a 48 px row this is 288 px,
        // capped at the parent's height at the time this runs.
        int levelSheetHeight = (floorTotal + 1) * (int) levelRecyclerView.getContext().getResources().getDimension(R.dimen.ll_list_item);
        int maxLevelSheetHeight = ((View)levelsOverlay.getParent()).getHeight();

        if( levelSheetHeight > maxLevelSheetHeight ) {
            levelSheetHeight = maxLevelSheetHeight;
        }

        this.levelSheetView.getLayoutParams().height = levelSheetHeight;

        this.bottomSheet = BottomSheetBehavior.from(levelSheetView);
        this.bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet , int newState){
                // Once the sheet settles collapsed, the whole levels overlay is hidden 200 ms
                // later on the main thread.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLevelsOverlay().setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }
            @Override
            public void onSlide ( @NonNull View bottomSheet , float slideOffset){}
        });

        TextView levelsLabel = this.levelsOverlay.findViewById(R.id.label_levels);
        // Header reads the venue id in upper case followed by the localized levels string.
        levelsLabel.setText(venue.getId().toUpperCase() + " " + this.levelRecyclerView.getResources().getString(R.string.ll_levels));
        levelStatusText.setText(venueFloors.get(selectedRCIndex).getName() + " - " + venueFloors.get(selectedRCIndex).getDetails());

        LevelListAdapter levelAdapter = new LevelListAdapter(floors, floorIndexByOrdinal);
        levelAdapter.setSelectedPosition(selectedRCIndex);
        levelAdapter.setLevelClickListener(new LevelListAdapter.OnLevelClickListener() {
            @Override
            public void onLevelClick(LevelListAdapter.LevelViewHolder levelViewHolder, int position) {
                // A tapped floor recenters the map on the venue center on that floor with radius
                // 400, collapses the sheet and shows the floor's name and details in the status
                // bar.
                final Position center = new Position.Builder(venue.getVenueCenter()).floorId(floors.get(position).getId()).createPosition();
                mapController.getMap().setCenterPosition(center);
                mapController.getMap().setRadius(400.0);
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                levelStatusText.setText(floors.get(position).getName() + " - " + floors.get(position).getDetails());
            }
        });

        this.levelRecyclerView.setLayoutManager(new LinearLayoutManager(levelRecyclerView.getContext()));
        this.levelRecyclerView.setAdapter(levelAdapter);
    }

    /**
     * Runs a 500 ms FadeController show on the results list; the list is not scrolled here.
     */
    private void scrollSearchToTop() {
        FadeController fadeController = new FadeController(this.searchResultsRecyclerView, 500);
        fadeController.show();
    }

    /**
     * Swaps the chosen results and rewrites both fields with text events off, so no search is
     * scheduled. A side left without a result gets empty text and focus; when both are null, the
     * end field ends up focused.
     */
    private void swapEndpoints() {

        // Key listeners are dropped from both fields; focusListener and clearClickListener put
        // TextKeyListener back.
        startPointText.setKeyListener(null);
        endPointText.setKeyListener(null);

        SearchResult sp = startResult;
        SearchResult ep = endResult;
        startResult = ep;
        endResult = sp;
        textEventsEnabled = false;
        if (startResult != null) {
            startPointText.setText(startResult.getName());
        } else {
            startPointText.setText("");
            startPointText.requestFocus();
        }
        if (endResult != null) {
            endPointText.setText(endResult.getName());
        } else {
            endPointText.setText("");
            endPointText.requestFocus();
        }
        textEventsEnabled = true;
    }

    /**
     * Empties both fields and results without triggering searches, and disables the
     * show-directions button.
     */
    private void clearEndpoints() {
        textEventsEnabled = false;
        endPointText.setText("");
        startPointText.setText("");
        applyButtonState(showDirectionsButton, false);
        this.endResult = null;
        this.startResult = null;
        textEventsEnabled = true;
    }

    /**
     * Posts Normal mode before hiding the panel, so subscribers learn of the mode change first.
     */
    private void hideRootView() {
        ModeState modeState = new ModeState(ModeState.Mode.Normal);
        ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
        EventBus.getDefault().post(viewModeSlot);

        this.rootView.setVisibility(View.GONE);
    }

    /**
     * Every overlay starts GONE; drawRoute, onPoiSelected and onBackPressed make them visible
     * later.
     */
    private void initSearchOverlay() {
        this.searchOverlay = this.rootView.findViewById(R.id.ll_map_view_navigation_overlay_search);
        searchOverlay.setVisibility(View.GONE);

        this.directionsHeaderView = searchOverlay.findViewById(R.id.layout_search_directions);
    }

    private void initRouteOverlay() {
        this.routeOverlay = this.rootView.findViewById(R.id.ll_map_view_navigation_overlay_route);
        this.routeOverlay.setVisibility(View.GONE);

        this.bottomOverlay = this.routeOverlay.findViewById(R.id.ll_map_view_navigation_overlay_bottom);
    }

    private void initSummaryOverlay() {
        this.summaryOverlay = this.rootView.findViewById(R.id.ll_map_view_navigation_overlay_summary);
        summaryOverlay.setVisibility(View.GONE);
    }

    private void initLevelsOverlay() {
        this.levelsOverlay = this.rootView.findViewById(R.id.ll_map_view_navigation_levels_overlay);
        levelsOverlay.setVisibility(View.GONE);
    }

    /**
     * Create the listener for the 'show directions' button.
     */
    private void initShowDirectionsButton() {
        // The touch listener consumes every event and leaves the decision to NavigateTapListener.
        // Android calls a touch listener only while the view is enabled, so
        // applyButtonState(false) also blocks this path.
        this.showDirectionsButton = this.rootView.findViewById(R.id.showDirectionsButton);

        final GestureDetector gestureDetector = new GestureDetector(showDirectionsButton.getContext(), new NavigateTapListener());
        showDirectionsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Both endpoint fields share the same four listeners, which tell the fields apart by identity.
     */
    private void initStartPointField() {
        this.startPointText = this.rootView.findViewById(R.id.startPointEditText);
        this.startPointText.addTextChangedListener(this.textWatcher);
        this.startPointText.setOnClickListener(this.fieldClickListener);
        this.startPointText.setOnFocusChangeListener(this.focusListener);
        this.startPointText.setOnKeyListener(this.keyListener);
    }

    private void initEndPointField() {
        this.endPointText = this.rootView.findViewById(R.id.endPointEditText);
        this.endPointText.addTextChangedListener(this.textWatcher);
        this.endPointText.setOnClickListener(this.fieldClickListener);
        this.endPointText.setOnFocusChangeListener(this.focusListener);
        this.endPointText.setOnKeyListener(this.keyListener);
    }

    private void initClearStartButton() {
        this.clearStartButton = rootView.findViewById(R.id.clearStartButton);
        clearStartButton.setOnClickListener(clearClickListener);
    }

    private void initClearEndButton() {
        this.clearEndButton = rootView.findViewById(R.id.clearEndButton);
        clearEndButton.setOnClickListener(clearClickListener);
    }

    /**
     * Attaches searchResultsAdapter, so initSearchAdapter must have run first.
     */
    private void initSearchResultsList() {
        this.searchResultsRecyclerView = this.rootView.findViewById(R.id.searchResultsRecyclerView);
        SearchResultsAdapter.SectionItemDecoration sectionItemDecoration = new SearchResultsAdapter.SectionItemDecoration((int) searchResultsRecyclerView.getContext().getResources().getDimension(R.dimen.ll_mdu_2));
        this.searchResultsRecyclerView.addItemDecoration(sectionItemDecoration);
        this.searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        this.searchResultsRecyclerView.setAdapter(this.searchResultsAdapter);
    }

    /**
     * The adapter wraps the shared segments list, so refilling that list and notifying updates the
     * summary.
     */
    private void initSummaryList() {
        this.summaryRecyclerView = this.rootView.findViewById(R.id.summaryRecyclerView);
        RouteSummaryAdapter.DividerItemDecoration dividerItemDecoration = new RouteSummaryAdapter.DividerItemDecoration(summaryRecyclerView.getContext());
        this.summaryRecyclerView.addItemDecoration(dividerItemDecoration);
        this.summaryRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        this.routeSummaryAdapter = new RouteSummaryAdapter(segments);
        this.summaryRecyclerView.setAdapter(this.routeSummaryAdapter);
    }

    private void initLevelStatus() {
        this.levelStatusText = this.rootView.findViewById(R.id.levelStatus);
    }

    /**
     * Adapter clicks pass the row index into searchResultItems on to selectSearchItem.
     */
    private void initSearchAdapter() {
        this.searchResultsAdapter = new SearchResultsAdapter(searchResultItems);
        this.searchResultsAdapter.setListener(new SearchResultsAdapter.OnResultClickListener() {
            @Override
            public void onResultSelected(int index) {
                selectSearchItem(index);
            }
        });
    }

    /**
     * The swap runs regardless of which endpoints are set; see swapEndpoints for the null cases.
     */
    private void initSwapButton() {
        this.swapButton = this.rootView.findViewById(R.id.changeButton);
        this.swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("switchRoutesTapped", new String[]{"venueId", venue.getId()});
                swapEndpoints();
            }
        });
    }

    /**
     * Cancel logs an analytics action and then closes navigation the same way a
     * NavigationCloseEvent does.
     */
    private void initCancelButton() {
        this.cancelButton = rootView.findViewById(R.id.cancel_btn);
        cancelText = cancelButton.findViewById(R.id.cancel_btn_text);
        cancelIcon = cancelButton.findViewById(R.id.cancel_btn_image);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEvents.sendUserActionWithData("cancelNavigationTapped", new String[]{"venueId", venue.getId()});
                stopNavigation();
            }
        });
    }

    /**
     * Unregisters this panel and each of the three adapters that is registered with the default
     * EventBus.
     */
    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        for (Object adapter : new Object[]{searchResultsAdapter, routeSummaryAdapter, levelRecyclerView.getAdapter()}) {
            if (EventBus.getDefault().isRegistered(adapter)) {
                EventBus.getDefault().unregister(adapter);
            }
        }
    }

    /**
     * Returns true when it consumed the press. Only the first matching layer is unwound: an
     * expanded or settling level sheet, then a visible summary, then a visible route, then a
     * visible search overlay.
     */
    @Override
    public boolean onBackPressed() {
        // if levels or route summary are opened, then close them and return
        if (bottomSheet != null &&
                (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                        bottomSheet.getState() == BottomSheetBehavior.STATE_SETTLING)) {
            System.out.println("jdoe case 1");
            // Collapsing is enough; the sheet callback hides the overlay after its 200 ms delay.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else if (summaryOverlay.getVisibility() == View.VISIBLE) {
            System.out.println("jdoe case 2");

            // From the summary, back returns to the route view in Navigation mode.
            ModeState modeState = new ModeState(ModeState.Mode.Navigation);
            ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
            EventBus.getDefault().post(viewModeSlot);

            routeOverlay.setVisibility(View.VISIBLE);
            summaryOverlay.setVisibility(View.INVISIBLE);
            searchOverlay.setVisibility(View.INVISIBLE);
            return true;
        }
        // if route is currently visible, hide it and return
        else if (routeOverlay.getVisibility() == View.VISIBLE) {
            // A visible route that was not drawn with requested set to true makes this method
            // return false, because the search branch below is part of the same else-if chain.
            if (directionsRequested) {
                ModeState modeState = new ModeState(ModeState.Mode.Directions);
                ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
                EventBus.getDefault().post(viewModeSlot);

                // Fields are refilled with text events off. Each result is rebuilt from the stored
                // position, keeping the gate and terminal of the previous result, so the user can
                // edit and redraw the route.
                textEventsEnabled = false;
                if (this.startPosition != null) {
                    startPointText.setText(startPosition.getName());
                    SearchResultBuilder builder = new SearchResultBuilder();
                    builder.setPosition(this.startPosition);
                    builder.setName(this.startPosition.getName());
                    builder.setPoiId(this.startPosition.getPoiId());
                    if (startResult != null && startResult.getGate() != null)
                        builder.setGate(startResult.getGate());
                    if (startResult != null && startResult.getTerminal() != null)
                        builder.setTerminal(startResult.getTerminal());
                    this.startResult = builder;
                }
                if (endPosition != null) {
                    endPointText.setText(this.endPosition.getName());
                    SearchResultBuilder builder = new SearchResultBuilder();
                    builder.setPosition(this.endPosition);
                    builder.setName(this.endPosition.getName());
                    builder.setPoiId(this.endPosition.getPoiId());
                    if (endResult != null && endResult.getGate() != null)
                        builder.setGate(endResult.getGate());
                    if (endResult != null && endResult.getTerminal() != null)
                        builder.setTerminal(endResult.getTerminal());
                    this.endResult = builder;

                }
                textEventsEnabled = true;

                venue.removeNavigationLine();
                searchResultsAdapter.notifyDataSetChanged();

                routeOverlay.setVisibility(View.INVISIBLE);
                summaryOverlay.setVisibility(View.INVISIBLE);
                mapController.getMapView().hideAllWidgets();
                searchOverlay.setVisibility(View.VISIBLE);
                return true;
            }
        }
        // if search panel is currently visible, then hide it and return
        else if (this.searchOverlay.getVisibility() == View.VISIBLE) {
            // From the search overlay, back closes the whole panel and forgets both endpoints.
            SessionEvents.sendUserActionWithData("stopNavTapped", new String[]{"venueId", venue.getId()});
            hideRootView();
            this.clearEndpoints();

            routeOverlay.setVisibility(View.INVISIBLE);
            summaryOverlay.setVisibility(View.INVISIBLE);
            searchOverlay.setVisibility(View.INVISIBLE);
            return true;

        }
        return false;
    }

    private String getString(int id) {
        return rootView.getContext().getString(id);
    }

    /**
     * Handles Enter on key down only and consumes it. With both endpoints set it draws the route
     * directly, without the recents, RouteStartEvent and analytics that NavigateTapListener adds.
     * Otherwise it picks the first result row or moves focus to the empty field.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if ((startResult != null) && (endResult != null)) {
                    Position startPosition = new Position.Builder(startResult.getPosition()).name(startResult.getName())
                            .poiId(startResult.getPoiId())
                            .createPosition();
                    Position endPosition = new Position.Builder(endResult.getPosition()).name(endResult.getName())
                            .poiId(endResult.getPoiId())
                            .createPosition();
                    drawRoute(startPosition, endPosition, true);
                } else if (searchResultItems.size() != 0) {
                    // selectSearchItem steps over a leading label row, so Enter picks the first
                    // real entry.
                    selectSearchItem(0);
                } else if (startResult != null) {
                    endPointText.requestFocus();
                } else if (endResult != null) {
                    startPointText.requestFocus();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Debounces typing: each change cancels the pending search and schedules a new one 900 ms
     * later, so typing three letters quickly searches once, with the full text, 900 ms after the
     * last key.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            if (pendingSearch != null)
                handler.removeCallbacks(pendingSearch);

            pendingSearch = new Runnable() {
                @Override
                public void run() {
                    searchKeywords(s.toString());
                }
            };
            // A programmatic change, with events off, still cancels any queued search, but its own
            // runnable is never posted.
            if (!textEventsEnabled)
                return;

            if ((s != null) && (s.length() > 0)) {
                searchClearView.setVisibility(View.VISIBLE);
            } else {
                searchClearView.setVisibility(View.INVISIBLE);
            }
            handler.postDelayed(pendingSearch, 900);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clicking a field empties it and forgets its result, then disables the show-directions
     * button. Events are on here, so the text watcher reacts to the emptied text as it would to
     * typing.
     */
    private View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            focusedField = (EditText) v;

            if (v == startPointText) {
                startPointText.setText("");
                startResult = null;
                searchClearView = clearStartButton;
            } else {
                endPointText.setText("");
                endResult = null;
                searchClearView = clearEndButton;
            }
            applyButtonState(showDirectionsButton, false);
        }

    };

    /**
     * Clears the start or the end field, decided by which button was tapped, with text events off
     * so no search runs. It restores typing, refocuses the field, hides the tapped button and
     * disables the show-directions button.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            textEventsEnabled = false;
            if (v == clearStartButton) {

                SessionEvents.sendUserActionWithData("startNavSearchFieldCleared", new String[]{"venueId", venue.getId()});

                if (startPointText.getKeyListener() == null) {
                    startPointText.setKeyListener(TextKeyListener.getInstance());
                }

                startPointText.setText("");
                startPointText.requestFocus();
                startResult = null;
            } else {
                SessionEvents.sendUserActionWithData("stopNavSearchFieldCleared", new String[]{"venueId", venue.getId()});

                if (endPointText.getKeyListener() == null) {
                    endPointText.setKeyListener(TextKeyListener.getInstance());
                }

                endPointText.setText("");
                endPointText.requestFocus();
                endResult = null;
            }
            v.setVisibility(View.INVISIBLE);
            applyButtonState(showDirectionsButton, false);
            textEventsEnabled = true;
        }
    };

    /**
     * Runs only on gaining focus. It logs which field was entered, makes both fields editable
     * again and rebuilds the default list of the relevant and recent sections, each with a label
     * row.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus)
                return;

            if (v == startPointText) {
                SessionEvents.sendUserActionWithData("startNavSearchFieldEntered", new String[]{"venueId", venue.getId()});
            }

            if (v == endPointText) {
                SessionEvents.sendUserActionWithData("stopNavSearchFieldEntered", new String[]{"venueId", venue.getId()});
            }

            if (startPointText.getKeyListener() == null) {
                startPointText.setKeyListener(TextKeyListener.getInstance());
            }

            if (endPointText.getKeyListener() == null) {
                endPointText.setKeyListener(TextKeyListener.getInstance());
            }


            searchResultItems.clear();

            focusedField = (EditText) v;

            if (relevantItems.size() > 0) {
                LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_relevants_poiids));
                searchResultItems.add(labelItem);
                searchResultItems.addAll(relevantItems);
            }
            if (recentItems.size() > 0) {
                LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_recently_viewved));
                searchResultItems.add(labelItem);
                searchResultItems.addAll(recentItems);
            }
            searchResultsAdapter.notifyDataSetChanged();

            // Each clear button is shown only while its own field holds text.
            if (startPointText.getText().toString().equals("")) {
                clearStartButton.setVisibility(View.INVISIBLE);
            } else {
                clearStartButton.setVisibility(View.VISIBLE);
            }

            if (endPointText.getText().toString().equals("")) {
                clearEndButton.setVisibility(View.INVISIBLE);
            } else {
                clearEndButton.setVisibility(View.VISIBLE);
            }

            if (v == startPointText) {
                searchClearView = clearStartButton;
            } else {
                searchClearView = clearEndButton;

            }
        }
    };

    private ViewGroup getLevelsOverlay() {
        return this.levelsOverlay;
    }

    /**
     * Clears the rows at once. Results fill them as POI hits first, then the relevant and recent
     * sections; on error the adapter is refreshed with the list left empty.
     */
    private void searchPois(String keywords) {
        this.searchResultItems.clear();
        SearchRequests.search(venue.search(), keywords).subscribe(new Subscriber<SearchResults>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                searchResultsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(SearchResults response) {

                onResults(response);
            }

            public void onResults(SearchResults response) {

                searchResultItems.addAll(response.getResults());

                if (relevantItems.size() > 0) {
                    LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_relevants_poiids));
                    searchResultItems.add(labelItem);
                    searchResultItems.addAll(relevantItems);
                }

                if (recentItems.size() > 0) {
                    LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_recently_viewved));
                    searchResultItems.add(labelItem);
                    searchResultItems.addAll(recentItems);
                }

                searchResultsAdapter.notifyDataSetChanged();


            }
        });
    }

    /**
     * Each suggested keyword becomes a NameSearchResult row, which selectSearchItem turns into a
     * POI search when tapped; the fixed sections are appended after the keywords.
     */
    private void searchKeywords(String keywords) {
        this.scrollSearchToTop();
        this.searchResultItems.clear();

        SearchRequests.searchKeywords(venue.search(), keywords).subscribe(new Subscriber<List<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                searchResultsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(List<String> response) {
                onKeywords(response);
            }

            public void onKeywords(List<String> keywords) {
                for (String keyword : keywords) {
                    NameSearchResult resultItem = new NameSearchResult(keyword);
                    searchResultItems.add(resultItem);
                }

                if (relevantItems.size() > 0) {
                    LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_relevants_poiids));
                    searchResultItems.add(labelItem);
                    searchResultItems.addAll(relevantItems);
                }

                if (recentItems.size() > 0) {
                    LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_recently_viewved));
                    searchResultItems.add(labelItem);
                    searchResultItems.addAll(recentItems);
                }

                searchResultsAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Sets clickable and enabled together and swaps between the theme's active and default keys;
     * it reads theme, so a theme must have arrived first.
     */
    private void applyButtonState(Button button, boolean state) {
        // A touch-focusable button would take its first tap as focus; turning this off lets a
        // single tap act.
        button.setFocusableInTouchMode(false);
        button.setClickable(state);
        button.setEnabled(state);
        if (state) {
            button.setTextColor(theme.getPropertyAsColor("view.directions.show.active.color.text"));
            button.setBackgroundColor(theme.getPropertyAsColor("view.directions.show.active.color.background"));
            button.setTextSize(theme.getPropertyAsFloat("view.directions.show.active.font.size"));
            button.setTypeface(theme.getPropertyAsTypeface("view.directions.show.active.font.name"));

        } else {
            button.setTextColor(theme.getPropertyAsColor("view.directions.show.default.color.text"));
            button.setBackgroundColor(theme.getPropertyAsColor("view.directions.show.default.color.background"));
            button.setTextSize(theme.getPropertyAsFloat("view.directions.show.default.font.size"));
            button.setTypeface(theme.getPropertyAsTypeface("view.directions.show.default.font.name"));

        }
        button.invalidate();
    }

    /**
     * Steps past a label row: with rows [label, Current Location, label, recentA], index 0 selects
     * Current Location and index 2 selects recentA.
     */
    private void selectSearchItem(int index) {
        if (searchResultItems.get(index) instanceof LabelSearchResult && searchResultItems.size() > 1)
            index++;

        // A keyword row starts a POI search for that keyword instead of setting an endpoint.
        if (searchResultItems.get(index) instanceof NameSearchResult) {

            SessionEvents.sendUserActionWithData("navKeywordTapped", new String[]{"venueId", venue.getId(), "query", searchResultItems.get(index).getName()});

            searchPois(searchResultItems.get(index).getName());
        } else {
            // Text events stay off from here until the delayed rebuild below, 200 ms later.
            textEventsEnabled = false;
            if (this.focusedField == startPointText) {
                this.startResult = searchResultItems.get(index);
                focusedField.setText(this.startResult.getName());
                clearStartButton.setVisibility(View.VISIBLE);
                startPointText.setKeyListener(null);
                // Moving focus runs focusListener on the other field, which rebuilds the default
                // list and restores key listeners on both fields.
                endPointText.requestFocus();

                SessionEvents.sendUserActionWithData("navPOITapped", new String[]{"venueId", venue.getId(), "poiId", this.startResult.getPoiId()});
            } else {
                this.endResult = searchResultItems.get(index);
                focusedField.setText(this.endResult.getName());
                clearEndButton.setVisibility(View.VISIBLE);
                endPointText.setKeyListener(null);
                startPointText.requestFocus();

                SessionEvents.sendUserActionWithData("navPOITapped", new String[]{"venueId", venue.getId(), "poiId", this.endResult.getPoiId()});
            }
            if ((startResult != null) && (endResult != null)) {
                applyButtonState(showDirectionsButton, true);
            }
            // After 200 ms the list is reset to the relevant and recent sections and text events
            // are turned back on.
            focusedField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchResultItems.clear();
                    if (relevantItems.size() > 0) {
                        LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_relevants_poiids));
                        searchResultItems.add(labelItem);
                        searchResultItems.addAll(relevantItems);
                    }
                    if (recentItems.size() > 0) {
                        LabelSearchResult labelItem = new LabelSearchResult(summaryRecyclerView.getResources().getString(R.string.ll_recently_viewved));
                        searchResultItems.add(labelItem);
                        searchResultItems.addAll(recentItems);
                    }
                    searchResultsAdapter.notifyDataSetChanged();
                    textEventsEnabled = true;
                }
            }, 200);
        }
    }

    /**
     * EventBus calls this on the posting thread by default; it sets the level status bar text.
     */
    @Subscribe
    public void onStatusText(StatusTextEvent eventPayload) {
        levelStatusText.setText(eventPayload.getText());
    }

    @Subscribe
    public void onNavigationClosed(NavigationCloseEvent eventPayload) {
        stopNavigation();
    }

    /**
     * Open the panel for 'get directions to POI' feature.
     */
    @Subscribe
    public void onPoiSelected(final PoiList.IndexedPoi eventPayload) {

        // Posted to the main looper because the event may arrive on another thread. The panel
        // opens with the start field focused and the keyboard shown, and only the end field is
        // prefilled from the POI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);

                searchOverlay.setVisibility(View.VISIBLE);
                searchOverlay.invalidate();
                startPointText.requestFocus();
                InputMethodManager imm = (InputMethodManager) startPointText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(startPointText, 0);

                if (eventPayload.poi != null) {
                    SearchResultBuilder resultItem = new SearchResultBuilder();
                    resultItem.setPosition(eventPayload.poi.getPosition());
                    resultItem.setName(eventPayload.poi.getName());
                    resultItem.setPoiId(eventPayload.poi.getId());
                    resultItem.setGate(eventPayload.poi.getGate());
                    resultItem.setTerminal(eventPayload.poi.getTerminal());
                    endResult = resultItem;
                    // Text events are on here, so the text watcher also schedules a keyword search
                    // for the POI name.
                    endPointText.setText(eventPayload.poi.getName());
                }
            }
        });
    }

    /**
     * Matches the localized label or the literal English label, ignoring case; null never matches.
     */
    private boolean isCurrentLocationName(String name) {
        return name != null && (name.equalsIgnoreCase(DirectionsPanel.this.getString(currentLocationLabelRes)) || name.equalsIgnoreCase("Current Location"));
    }

    /**
     * requested decides whether a back press on the route view returns to search; the mode is
     * posted and the map selection is cleared before drawing.
     */
    public void drawRoute(final Position start, final Position end, boolean requested) {
        directionsRequested = requested;

        ModeState modeState = new ModeState(ModeState.Mode.Navigation);
        ViewModeSlot viewModeSlot = new ViewModeSlot(modeState);
        EventBus.getDefault().post(viewModeSlot);

        mapController.clearSelection();
        drawRoute(start, end);
    }

    private void drawRoute(final Position start, final Position end) {
        // The map is reset and both endpoints are stored before the null check, so a null endpoint
        // still clears the map and ends here.
        mapController.reset();

        this.startPosition = start;
        this.endPosition = end;
        // if the start or end == null, stop drawing the route
        if ((start == null) || (end == null))
            return;

        InputMethodManager inputManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        rootView.setVisibility(View.VISIBLE);

        routeOverlay.setVisibility(View.VISIBLE);
        searchOverlay.setVisibility(View.INVISIBLE);
        summaryOverlay.setVisibility(View.INVISIBLE);

        // On each result the segments replace the summary list and the first step is shown with
        // end's name. On completion the map zooms out for a current-location start, the show
        // button is enabled and the search list is refreshed; errors are only printed.
        RouteRequests.route(venue, mapController.getMapView(), start, end).subscribe(new Subscriber<NavigationSegment[]>() {
            @Override
            public void onCompleted() {
                if (isCurrentLocationName(start.getName())) {
                    mapController.zoomOut();
                }
                applyButtonState(showDirectionsButton, true);
                searchResultsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(NavigationSegment[] segments) {
                onSegments(segments);
            }

            public void onSegments(NavigationSegment[] segments) {
                navigationSegments = segments;
                selectedSegmentIndex = 0;

                DirectionsPanel.this.segments.clear();
                DirectionsPanel.this.segments.addAll(Arrays.asList(navigationSegments));
                DirectionsPanel.this.routeSummaryAdapter.notifyDataSetChanged();

                showSegment(end);
            }
        });

        // Drops the previous reroute listener so only one is registered at a time.
        if (this.positionListener != null) {
            venue.removeOnPositionChangedListener(this.positionListener);
        }

        // When a fix is known, the stored start becomes the user's last position, whatever start
        // was passed in.
        if( lastPosition != null ) {
            this.startPosition = lastPosition;
        }
        // Redraws the route when the last position lies more than rerouteDistanceMeters from the
        // stored start and the original start was the current location. The nested drawRoute
        // registers a fresh listener in place of this one.
        this.positionListener = new UserPositionManager.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(Position position) {
                // if CL
                if (startPosition != null && position != null) {
                    // compare current position with last drawed CL position
                    double distance = lastPosition.getLatLng().distance(startPosition.getLatLng());
                    if (distance > rerouteDistanceMeters &&
                            isCurrentLocationName(start.getName())) {
                        venue.removeNavigationLine();
                        drawRoute(lastPosition, end);
                        startPosition = position;
                    }
                }
            }
        };
        venue.registerOnPositionChangedListener(this.positionListener);
    }

    /**
     * Draws the representation of a navigation segment (i.e. step) onto the panel.
     */
    private void showSegment(Position summaryEndPosition) {
        // Requires a loaded route: selectedSegmentIndex must be a valid index and
        // navigationSegments must be set. Only the icon of the maneuver type is shown.
        NavigationSegment segment = segments.get(selectedSegmentIndex);
        ManeuverType maneuver = ManeuverType.fromKey(segment.getType());

        typeImageView.setImageResource(maneuver.getIconRes());
        stepDescriptionText.setText(segment.getSecondaryText());
        typeText.setText(segment.getPrimaryText());

        // Total of all segment estimates: 0.4 + 0.3 = 0.7 shows "< 1 ", and 2.6 + 1.9 = 4.5 shows
        // "4", since intValue truncates.
        Double totalestimatedTime = 0.0;
        for (NavigationSegment routeSegment : navigationSegments) {
            totalestimatedTime += routeSegment.getEstimatedTime();
        }

        String est = "< 1 ";
        if (totalestimatedTime >= 1.0) {
            est = "" + totalestimatedTime.intValue();
        }
        // Destination label falls back from the given position's name to endResult's name, and
        // then to the localized destination string.
        String endLabel = this.totalEstimateTimeText.getResources().getString(R.string.ll_destination);
        if (summaryEndPosition != null && summaryEndPosition.getName() != null) {
            endLabel = summaryEndPosition.getName();
        } else if (endResult != null) {
            endLabel = endResult.getName();
        }
        String routeText = this.totalEstimateTimeText.getResources().getString(R.string.ll_route_to) + " " + endLabel + " / " + est + this.totalEstimateTimeText.getResources().getString(R.string.ll_minutes);
        this.totalEstimateTimeText.setText(routeText);

        TextView routeSummaryText = summaryOverlay.findViewById(R.id.totalEstimateTimeTextView);
        routeSummaryText.setText(routeText);

        // Notifies only the old and new selected rows, so just those two rebind.
        int prevSelection = routeSummaryAdapter.getSelectedPosition();
        routeSummaryAdapter.setSelectedPosition(selectedSegmentIndex);
        routeSummaryAdapter.notifyItemChanged(prevSelection);
        routeSummaryAdapter.notifyItemChanged(selectedSegmentIndex);
    }

    /**
     * Close the navigation.
     */
    public void stopNavigation() {

        // Posts a selection index of -1, removes the route line and hides the panel and its
        // overlays. The endpoint fields and results are left as they are.
        IndexHolders.SelectionIndex eventPayload = new IndexHolders.SelectionIndex(-1);
        EventBus.getDefault().post(eventPayload);

        venue.removeNavigationLine();

        hideRootView();
        routeOverlay.setVisibility(View.INVISIBLE);
        summaryOverlay.setVisibility(View.INVISIBLE);
        searchOverlay.setVisibility(View.INVISIBLE);

        // unregister our position changed listener used for CL requests
        if (positionListener != null) {
            venue.removeOnPositionChangedListener(positionListener);
            positionListener = null;
        }
    }

    public void onDetach() {
    }

    /**
     * Event handler for the arrival of a new theme from Events.
     */
    @Subscribe
    public void onThemeChanged(ThemeHolder event) {
        // Stores the theme, which applyButtonState and the summary header also read later, then
        // restyles every view.
        this.theme = event.getTheme();
        applyThemeColors();
    }

    /**
     * Loads each id through the venue's POI database; every non-null POI is appended to
     * relevantItems as its callback fires, with gate, terminal and any name from poiNames. Nothing
     * is deduplicated, so a second call appends again, and lists already on screen change only at
     * their next rebuild.
     */
    public void loadPois(Collection<String> poiIds) {
        this.poiIds = poiIds;
        if (!poiIds.isEmpty()) {

            POIDatabase poiDatabase = venue.poiDatabase();
            for (final String poiId : poiIds) {
                poiDatabase.loadPOI(poiId, new POIDatabase.OnLoadPoiListener() {
                    @Override
                    public void onLoadPoi(POI poi) {
                        if (poi != null) {
                            SearchResultBuilder resultItem = new SearchResultBuilder().setName(poi.getName()).setPoiId(poi.getId()).setPosition(poi.getPosition());
                            if (poi.getGate() != null) {
                                resultItem.setGate(poi.getGate());
                            }
                            if (poi.getTerminal() != null) {
                                resultItem.setTerminal(poi.getTerminal());
                            }
                            if (poiNames.get(poiId) != null) {
                                resultItem.setExtra(poiNames.get(poiId));
                            }

                            relevantItems.add(resultItem);

                        }
                    }
                });
            }
        }
    }

    public void setPoiNames(HashMap<String, String> list) {
        this.poiNames = list;
    }


    /**
     * Starts navigation from the show-directions button once both endpoints are set and at least
     * one field holds text.
     */
    private class NavigateTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if ((startResult != null) && (endResult != null) && (!(TextUtils.isEmpty(startPointText.getText()) && TextUtils.isEmpty(endPointText.getText())))) {

                // Recents skip duplicates, by equals, and entries named with the localized
                // current-location label. They are trimmed from the oldest: [A, B] plus C and D
                // becomes [C, D].
                if (!(recentItems.contains(startResult)) && !(startResult.getName().equalsIgnoreCase(DirectionsPanel.this.getString(currentLocationLabelRes)))) {
                    recentItems.add(startResult);
                }
                if (!(recentItems.contains(endResult)) && !(endResult.getName().equalsIgnoreCase(DirectionsPanel.this.getString(currentLocationLabelRes)))) {
                    recentItems.add(endResult);
                }
                while (recentItems.size() > 2) {
                    recentItems.remove(0);
                }

                EventBus.getDefault().post(new ViewModeSlot(new ModeState(ModeState.Mode.Navigation)));
                EventBus.getDefault().post(new RouteStartEvent());

                Position startPosition = new Position.Builder(startResult.getPosition()).name(startResult.getName())
                        .poiId(startResult.getPoiId())
                        .createPosition();
                Position endPosition = new Position.Builder(endResult.getPosition()).name(endResult.getName())
                        .poiId(endResult.getPoiId())
                        .createPosition();
                // Analytics receive the raw result positions, while the route is drawn from copies
                // carrying each result's name and POI id.
                SessionEvents.sendRouteEvent("startNavigationTapped", new String[]{"venueId", venue.getId()}, startResult.getPosition(), endResult.getPosition());

                drawRoute(startPosition, endPosition, true);
            }

            return true;
        }

        /**
         * A double tap does not fire onSingleTapConfirmed, so it is routed there and starts
         * navigation once.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onSingleTapConfirmed(e);
            return true;
        }
    }

    /**
     * A single tap on the levels overlay acts as a back press; double taps are ignored.
     */
    private class DismissTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onBackPressed();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return false;
        }
    }

    /**
     * Maps a segment type string to a label and three icons (base, down, up); showSegment uses
     * only the base icon.
     */
    public static enum ManeuverType {

        WALK("walk", "Walk", R.drawable.dir_badge_level, R.drawable.dir_badge_level, R.drawable.dir_badge_level),
        TRAIN("train", "Train", R.drawable.dir_badge_train, R.drawable.dir_badge_train_down, R.drawable.dir_badge_train_up),
        STAIRS("stairs", "Stairs", R.drawable.dir_badge_stairs, R.drawable.dir_badge_stairs_down, R.drawable.dir_badge_stairs_up),
        ELEVATOR("elevator", "Elevator", R.drawable.dir_badge_elevator, R.drawable.dir_badge_elevator_down, R.drawable.dir_badge_elevator_up),
        ESCALATOR("escalator", "Escalator", R.drawable.dir_badge_escalator, R.drawable.dir_badge_escalator_down, R.drawable.dir_badge_escalator_up),
        RAMP("ramp", "Ramp", R.drawable.dir_badge_ramp_up, R.drawable.dir_badge_ramp_down, R.drawable.dir_badge_ramp_up),
        BUS("bus", "Bus", R.drawable.dir_badge_bus, R.drawable.dir_badge_bus_down, R.drawable.dir_badge_bus_up),
        SECURITY("security checkpoint", "Security Checkpoint", R.drawable.dir_badge_security, R.drawable.dir_badge_security, R.drawable.dir_badge_security),
        STARTING("start", "Start", R.drawable.dir_badge_dirstart, R.drawable.dir_badge_dirstart, R.drawable.dir_badge_dirstart),
        ENDING("end", "End", R.drawable.dir_badge_dirend, R.drawable.dir_badge_dirend, R.drawable.dir_badge_dirend),
        /**
         * Fallback for unknown or missing types, with an empty key and 0 for every icon resource.
         */
        DEFAULT("", "", 0, 0, 0);

        /**
         * Filled once in the static block with each constant keyed by its lower-case key.
         */
        public static Map<String, ManeuverType> typesByKey = new HashMap<>();

        static {
            typesByKey.put(WALK.getKey(), WALK);
            typesByKey.put(TRAIN.getKey(), TRAIN);
            typesByKey.put(STAIRS.getKey(), STAIRS);
            typesByKey.put(ELEVATOR.getKey(), ELEVATOR);
            typesByKey.put(ESCALATOR.getKey(), ESCALATOR);
            typesByKey.put(RAMP.getKey(), RAMP);
            typesByKey.put(BUS.getKey(), BUS);
            typesByKey.put(SECURITY.getKey(), SECURITY);
            typesByKey.put(STARTING.getKey(), STARTING);
            typesByKey.put(ENDING.getKey(), ENDING);
            typesByKey.put(DEFAULT.getKey(), DEFAULT);
        }

        private String key;
        private int iconRes;
        private int iconDownRes;
        private int iconUpRes;
        private String label;

        ManeuverType(String key, String label, int iconRes, int iconDownRes, int iconUpRes) {
            this.key = key;
            this.label = label;
            this.iconRes = iconRes;
            this.iconDownRes = iconDownRes;
            this.iconUpRes = iconUpRes;
        }

        /**
         * Getter for 'key' property. The key name this constant corresponds to.
         */
        public String getKey() {
            return this.key;
        }

        public int getIconDownRes() {
            return iconDownRes;
        }

        public int getIconUpRes() {
            return iconUpRes;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Getter for 'iconRes' property. The resource corresponding to the icon for this type.
         */
        public int getIconRes() {
            return this.iconRes;
        }

        /**
         * Selects the ManeuverType constant associated with the given key.
         *
         * @param key The 'key' string to search for.
         * @return The corresponding ManeuverType or DEFAULT if not found.
         */
        public static ManeuverType fromKey(String key) {

            // The key is lower-cased before lookup, so "Elevator" finds ELEVATOR; null looks up ""
            // and returns DEFAULT, and an unknown key also falls back to DEFAULT.
            ManeuverType retval = typesByKey.get(key != null ? key.toLowerCase() : "");

            if (retval == null)
                retval = DEFAULT;

            return retval;
        }
    }
}
