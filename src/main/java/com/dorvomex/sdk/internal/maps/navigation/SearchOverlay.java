/*
 * Drives a venue's search screen: a text field, a results list mixing section labels, popular and
 * recent searches and venue hits, and three floating buttons for levels, directions and location.
 * Typing is coalesced through a main-thread handler into searchVenue, which chains a keyword
 * lookup and a location search and appends labelled groups to one shared list before redrawing the
 * adapter. Picking a row goes through selectResult, which skips a label row, records the pick as
 * recent and posts it on EventBus. Events from other screens arrive at the subscriber methods,
 * which call hideResults, setQuery, clearSearch or showSearchBar. The searchActive flag gates the
 * focus listener so search mode is requested once per opening.
 */
package com.dorvomex.sdk.internal.maps.navigation;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.internal.SessionEvents;
import com.dorvomex.sdk.internal.maps.adapters.SearchResultsAdapter;
import com.dorvomex.sdk.internal.maps.navigation.search.SearchPresenter;
import com.dorvomex.sdk.internal.maps.navigation.search.SearchRequests;
import com.dorvomex.sdk.internal.maps.events.ActivitySupplier;
import com.dorvomex.sdk.internal.maps.search.events.ClearSearchRequest;
import com.dorvomex.sdk.internal.maps.events.IndexHolders;
import com.dorvomex.sdk.internal.maps.events.IntHolder;
import com.dorvomex.sdk.internal.maps.events.IntMapHolder;
import com.dorvomex.sdk.internal.maps.events.PoiList;
import com.dorvomex.sdk.internal.maps.events.ResultState;
import com.dorvomex.sdk.internal.maps.search.events.ResultsDismissal;
import com.dorvomex.sdk.internal.maps.events.SearchResultHolder;
import com.dorvomex.sdk.internal.maps.events.StringHolder;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.events.ViewModeSlot;
import com.dorvomex.sdk.internal.maps.search.results.LabelSearchResult;
import com.dorvomex.sdk.internal.maps.search.results.ModeState;
import com.dorvomex.sdk.internal.maps.search.results.NameSearchResult;
import com.dorvomex.sdk.internal.maps.view.DirectionsHost;
import com.dorvomex.sdk.internal.maps.view.FadeController;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.Versions;
import com.dorvomex.sdk.maps.view.LLDialogFragment;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Search bar, results list and map buttons for one venue. Events from EventBus drive it: theme,
 * level count, result selection, dismissal, and the activity used for dialogs. It stays registered
 * from the constructor until destroy.
 */
public final class SearchOverlay implements SearchPresenter, DirectionsHost {
    /**
     * Keys under which initViews stores the three floating buttons in buttonsByTag;
     * getButtonsByTag exposes that map so callers can find a button by one of these tags.
     */
    public final static String MY_LOCATION_BUTTON_TAG = "MyLocationButton";
    public final static String NAVIGATION_BUTTON_TAG = "NavigationButton";
    public final static String LEVELS_BUTTON_TAG = "LevelsButton";

    /**
     * Queries listed under the popular-searches label; addPopularSearches turns each into a
     * NameSearchResult, so on an empty list the default content is one label row followed by these
     * five rows, six in total.
     */
    public static final String[] POPULAR_SEARCHES = {"coffee", "lounge", "restaurant", "atm", "baggage"};

    /**
     * Container for every view looked up in initViews; its visibility is one of the two checks
     * onBackPressed makes.
     */
    public ViewGroup rootView;
    public CardView searchContainer;
    public DefaultVenue venue;
    public Handler handler;
    public View overlayBackground;
    public TextView levelStatusText;
    /**
     * Used only by clearSearch, to remove markers when the query is cleared.
     */
    public MarkerPresenter callbacks;
    public TextView resultCountText;
    public TextView resultLabelText;

    public ImageButton clearButton;
    public ImageView searchIcon;
    public RecyclerView resultsView;
    /**
     * The latest search task posted by the text watcher, kept so a newer keystroke or the About:
     * path can remove it before the main looper runs it.
     */
    public Runnable searchRunnable;
    /**
     * When false, the show paths keep the location button INVISIBLE instead of VISIBLE; the hide
     * paths only touch it when true, because a disabled button is already invisible.
     */
    public boolean locationButtonEnabled = false;
    public TextView searchInput;
    public FloatingActionButton levelsButton;
    public FloatingActionButton navigationButton;
    public FloatingActionButton locationButton;
    /**
     * The focus listener requests search mode only while this is false, so refocusing an already
     * open search doesn't post the mode change again; showSearchBar and hideResults reset it.
     */
    public boolean searchActive = false;
    /**
     * Sized for the three buttons added at the end of initViews.
     */
    public HashMap<String, FloatingActionButton> buttonsByTag = new HashMap<>(3);
    /**
     * Becomes true on the first selection and is never set back to false here; addRecentSearches
     * adds the recent section only while it is set.
     */
    public boolean hasRecentSearches;
    public TextWatcher textWatcher;
    public SearchResultsAdapter resultsAdapter;
    /**
     * The list shown by the adapter; created once in initViews and afterwards only cleared and
     * refilled, each refill followed by notifyDataSetChanged.
     */
    public List<SearchResult> searchResults;
    /**
     * Each distinct picked result in pick order; contains() keeps a result from being added twice,
     * by whatever equality SearchResult defines.
     */
    public List<SearchResult> recentResults;
    public Theme theme;
    /**
     * Supplied through an ActivitySupplier event; the About: dialog is shown only after this has
     * been set.
     */
    public MapView.OnSupplyCurrentActivityListener supplyActivityListener;

    public SearchOverlay(ViewGroup rootView, DefaultVenue venue, MarkerPresenter callbacks) {
        this.rootView = rootView;
        this.venue = venue;
        this.callbacks = callbacks;
        // Bound to the main looper so search tasks posted from the text watcher run on the UI
        // thread, where they touch views.
        this.handler = new Handler(Looper.getMainLooper());

        // Registered here and unregistered only in destroy; from now on the @Subscribe methods
        // below run whenever matching events are posted.
        EventBus.getDefault().register(this);

        // Looks up every view, wires the listeners and fills the list with the popular searches.
        initViews(rootView);
    }

    /**
     * Inserts the popular label at index 0 and appends the five queries at the end; callers clear
     * the list first, so the label ends up directly above the queries.
     */
    private void addPopularSearches() {
        searchResults.add(0, new LabelSearchResult(
                resultsView.getResources().getString(R.string.ll_popular_searches)));
        for (String query : POPULAR_SEARCHES) {
            searchResults.add(new NameSearchResult(query));
        }
    }

    /**
     * Appends a recent-searches label and every recorded recent result after whatever is already
     * in the list; nothing is added until the first selection sets hasRecentSearches.
     */
    private void addRecentSearches() {
        if (hasRecentSearches) {
            LabelSearchResult header = new LabelSearchResult(
                    resultsView.getResources().getString(R.string.ll_recent_searches));
            searchResults.add(header);
            searchResults.addAll(recentResults);
        }
    }

    /**
     * Reads colours from the stored theme by property key and applies them to the search card,
     * backdrop, input text and hint, clear and search icons, result count labels, and each
     * floating button's fill and icon. Drawable tints use SRC_ATOP so only the icon's drawn pixels
     * take the colour.
     */
    private void applyTheme() {
        searchContainer.setCardBackgroundColor(theme.getPropertyAsColor("view.search.results.color.background"));
        searchContainer.setBackgroundColor(theme.getPropertyAsColor("view.search.results.color.background"));

        searchContainer.invalidate();

        DefaultTheme.textView(levelStatusText, theme, "view.overlay.locationStatusBar");

        overlayBackground.setBackgroundColor(theme.getPropertyAsColor("view.search.color.background"));
        overlayBackground.invalidate();
        searchInput.setHintTextColor(theme.getPropertyAsColor("view.overlay.searchbar.input.color.placeholder"));
        DefaultTheme.textView(searchInput, theme, "view.overlay.searchbar.input");
        clearButton.setColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.clear.color.tint"));

        Drawable roundScearchButtonDrawable = searchIcon.getDrawable();
        roundScearchButtonDrawable.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.clear.color.tint"), PorterDuff.Mode.SRC_ATOP));
        roundScearchButtonDrawable.invalidateSelf();

        clearButton.invalidate();

        searchIcon.setColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.icon.color.tint"));
        Drawable roundClearButtonDrawable = searchIcon.getDrawable();
        roundClearButtonDrawable.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.icon.color.tint"), PorterDuff.Mode.SRC_ATOP));
        roundClearButtonDrawable.invalidateSelf();
        searchIcon.invalidate();

        DefaultTheme.textView(resultCountText, theme, "view.overlay.result.count");
        DefaultTheme.textView(resultLabelText, theme, "view.overlay.result.string");

        // Both the plain background and the background tint list are set; on a
        // FloatingActionButton the visible fill follows the tint list.
        levelsButton.setBackgroundColor(theme.getPropertyAsColor("view.overlay.levels.default.color.background"));
        levelsButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.overlay.levels.default.color.background")));
        levelsButton.invalidate();

        Drawable roundLevelsButtonDrawable = levelsButton.getDrawable();
        roundLevelsButtonDrawable.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.levels.default.color.tint"), PorterDuff.Mode.SRC_ATOP));
        roundLevelsButtonDrawable.invalidateSelf();

        navigationButton.setBackgroundColor(theme.getPropertyAsColor("view.overlay.navigate.default.color.background"));
        navigationButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.overlay.navigate.default.color.background")));
        navigationButton.invalidate();

        Drawable roundNavigateButtonDrawable = navigationButton.getDrawable();
        roundNavigateButtonDrawable.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.navigate.default.color.tint"), PorterDuff.Mode.SRC_ATOP));
        roundNavigateButtonDrawable.invalidateSelf();

        locationButton.setBackgroundColor(theme.getPropertyAsColor("view.overlay.locate.default.color.background"));
        locationButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.overlay.locate.default.color.background")));
        locationButton.invalidate();

        Drawable roundLocateButtonDrawable = locationButton.getDrawable();
        roundLocateButtonDrawable.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.locate.default.color.tint"), PorterDuff.Mode.SRC_ATOP));
        roundLocateButtonDrawable.invalidateSelf();
    }

    /**
     * Enters the results state: rebuilds the default list, shows the backdrop and list, fades the
     * level status out over 500 ms and hides the levels and navigation buttons.
     */
    private void showResults() {
        refreshResults();

        searchActive = true;
        overlayBackground.setVisibility(View.VISIBLE);
        resultsView.setVisibility(View.VISIBLE);
        FadeController levelStatusBarFadeController = new FadeController(levelStatusText, 500L);
        levelStatusBarFadeController.hide();

        FloatingActionButton levelsFAB = (FloatingActionButton) rootView.findViewById(R.id.levelsFloatingButton);
        levelsFAB.hide();

        FloatingActionButton navigationFAB = (FloatingActionButton) rootView.findViewById(R.id.navigationFloatingButton);
        navigationFAB.hide();

        FloatingActionButton locationFAB = (FloatingActionButton) rootView.findViewById(R.id.locationFloatingButton);
        // A disabled location button is already invisible, so only an enabled one needs hiding.
        if (locationButtonEnabled) {
            locationFAB.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves the results state: empties the result list, hides the backdrop and list, and brings
     * back the level status and buttons.
     */
    private void hideResults() {
        searchResults.clear();
        searchActive = false;
        rootView.findViewById(R.id.overlayBackgroundView).setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);
        View levelCount = rootView.findViewById(R.id.countLevelsLayout);
        // The level status returns only while no level count is on show; onLevelCountChanged makes
        // the count layout GONE when the count is zero or less.
        if (levelCount.getVisibility() == View.GONE) {
            FadeController levelStatusBarFadeController = new FadeController(levelStatusText, 500L);
            levelStatusBarFadeController.show();
        }

        FloatingActionButton levelsFAB = (FloatingActionButton) rootView.findViewById(R.id.levelsFloatingButton);
        levelsFAB.show();

        FloatingActionButton navigationFAB = (FloatingActionButton) rootView.findViewById(R.id.navigationFloatingButton);
        navigationFAB.show();

        FloatingActionButton locationFAB = (FloatingActionButton) rootView.findViewById(R.id.locationFloatingButton);
        if (locationButtonEnabled) {
            locationFAB.setVisibility(View.VISIBLE);
        } else {
            locationFAB.setVisibility(View.INVISIBLE);
        }
        // With focus dropped, the next focus on the field fires the focus listener again, which
        // opens search because searchActive is now false.
        searchInput.clearFocus();
    }

    /**
     * Rebuilds the default list: popular searches, then recent ones if any, then a redraw.
     * Example: after two distinct picks it holds a label, five popular queries, another label and
     * two recent results, nine rows.
     */
    private void refreshResults() {
        searchResults.clear();
        addPopularSearches();
        addRecentSearches();
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Directions with no destination; startDirectionsTo then posts an IndexedPoi whose poi field
     * is left unset.
     */
    public void startDirections() {
        startDirectionsTo((POI) null);
    }

    /**
     * Returns the field itself, so changes made by the caller show up in this object's map.
     */
    public HashMap<String, FloatingActionButton> getButtonsByTag() {
        return buttonsByTag;
    }

    /**
     * Unregisters this overlay and the results adapter from EventBus, each only if currently
     * registered, so a second call does not unregister twice.
     */
    @Override
    public void destroy() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(EventBus.getDefault().isRegistered(resultsAdapter)) {
            EventBus.getDefault().unregister(resultsAdapter);
        }
    }

    /**
     * Consumes back only while the results backdrop shows on a visible root: logs the cancel,
     * requests Normal mode and leaves the results state. Otherwise returns false so the caller
     * handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (rootView.getVisibility() == View.VISIBLE && overlayBackground.getVisibility()==View.VISIBLE) {
            SessionEvents.sendUserActionWithData("searchCancelTapped", new String[]{"venueId", venue.getId()});
            ModeState requestedModeState = new ModeState(ModeState.Mode.Normal);
            ViewModeSlot requestViewModeSlot = new ViewModeSlot(requestedModeState);
            EventBus.getDefault().post(requestViewModeSlot);
            hideResults();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the bar in its idle state with the map buttons and a fade-in of the input, and resets
     * searchActive so the next focus opens search. The level status is faded out while the level
     * count layout is visible.
     */
    public void showSearchBar() {
        searchActive = false;

        rootView.setVisibility(View.VISIBLE);
        overlayBackground.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);

        FloatingActionButton levelsFAB = (FloatingActionButton) rootView.findViewById(R.id.levelsFloatingButton);
        levelsFAB.show();

        FloatingActionButton navigationFAB = (FloatingActionButton) rootView.findViewById(R.id.navigationFloatingButton);
        navigationFAB.show();

        FloatingActionButton locationFAB = (FloatingActionButton) rootView.findViewById(R.id.locationFloatingButton);
        if (locationButtonEnabled) {
            locationFAB.setVisibility(View.VISIBLE);
        } else {
            locationFAB.setVisibility(View.INVISIBLE);
        }

        FadeController searchTextFadeController = new FadeController(searchInput, 500L);
        searchTextFadeController.show();
        searchInput.setVisibility(View.VISIBLE);

        View levelCount = rootView.findViewById(R.id.countLevelsLayout);
        if (levelCount.getVisibility() == View.VISIBLE) {
            FadeController levelStatusBarFadeController = new FadeController(levelStatusText, 500L);
            levelStatusBarFadeController.hide();
        }

        searchInput.clearFocus();
    }

    /**
     * Hides the keyboard through the clear button's window token, then the root, list, backdrop
     * and map buttons. searchActive is set to true so the focus listener won't request search mode
     * while the bar is hidden.
     */
    public void hideSearchBar() {
        InputMethodManager imm = (InputMethodManager) clearButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(clearButton.getWindowToken(), 0);

        searchActive = true;

        rootView.setVisibility(View.GONE);
        searchContainer.setVisibility(View.INVISIBLE);

        overlayBackground.setVisibility(View.GONE);
        resultsView.setVisibility(View.GONE);

        FloatingActionButton levelsFAB = (FloatingActionButton) rootView.findViewById(R.id.levelsFloatingButton);
        levelsFAB.hide();

        FloatingActionButton navigationFAB = (FloatingActionButton) rootView.findViewById(R.id.navigationFloatingButton);
        navigationFAB.hide();

        FloatingActionButton locationFAB = (FloatingActionButton) rootView.findViewById(R.id.locationFloatingButton);
        if (locationButtonEnabled) {
            locationFAB.setVisibility(View.INVISIBLE);
        }

        FadeController searchTextFadeController = new FadeController(searchInput, 500L);
        searchTextFadeController.show();
        FadeController levelStatusBarFadeController = new FadeController(levelStatusText, 500L);
        levelStatusBarFadeController.show();

        searchInput.setVisibility(View.GONE);
    }

    /**
     * Searches the venue for query and refills searchResults. Keyword names are added first as
     * name rows; the location search then runs once for each value the keyword-based request
     * emits, and its nearby and other groups are appended behind labels. The adapter is redrawn
     * only when the chain completes or fails.
     */
    public void searchVenue(String query) {
        searchResults.clear();

        searchActive = true;

        Observable<List<String>> nameSearch = SearchRequests.searchKeywords(venue.search(), query);
        final Observable labelSearch = SearchRequests.search(venue.search(), query);

        /* runs first to compile currently available names */
        nameSearch.flatMap(new Func1<List<String>, Observable<SearchResults>>() {
            @Override
            public Observable<SearchResults> call(List<String> names) {

                // Each keyword becomes a selectable name row, in the order returned, ahead of any
                // location rows.
                Iterator<String> it = names.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    NameSearchResult result = new NameSearchResult(next);
                    searchResults.add(result);
                }
                // The keyword-based request is scoped to the venue id and centred on the venue
                // centre's coordinates.
                return SearchRequests.searchByKeywords(venue.search(), names, venue.getId(), venue.getVenueCenter().getLatLng().getLat(), venue.getVenueCenter().getLatLng().getLng());
            }
        }).flatMap(new Func1<SearchResults, Observable<SearchResults>>() {

            /* the keyword results are replaced by the location search */
            @Override
            public Observable<SearchResults> call(SearchResults stringSearchResultMap) {
                // The value from the keyword-based request is dropped; if that request emits
                // nothing, labelSearch is never subscribed and no location rows are added.
                return labelSearch;
            }
        }).subscribe(new Subscriber<SearchResults>() {

            // Adds a group as two optional sections, each with its label only when it has rows.
            // Example: two nearby hits and no others add three rows, the nearby label and the two
            // results.
            private void addResults(SearchResults next) {
                // Add in label "Location(s) nearby"
                if (next.getResults().size() > 0) {
                    LabelSearchResult resultNearby = new LabelSearchResult(resultsView.getResources().getString(R.string.ll_location_nearby));
                    searchResults.add(resultNearby);
                    searchResults.addAll(next.getResults());
                }
                if (next.getOtherResults().size() > 0) {
                    LabelSearchResult otherLocations = new LabelSearchResult(resultsView.getResources().getString(R.string.ll_other_locations));
                    searchResults.add(otherLocations);
                    searchResults.addAll(next.getOtherResults());
                }
            }

            @Override
            public void onCompleted() {
                // The adapter is refreshed here, after every group has been appended, or in
                // onError. Rows added in the earlier steps stay invisible until then.
                resultsAdapter.notifyDataSetChanged();
            }

            // Shows whatever rows were appended before the failure; the error itself is not
            // reported anywhere.
            @Override
            public void onError(Throwable e) {
                resultsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNext(SearchResults grouping) {
                // Several emitted groups stack in emission order, each with its own labels.
                addResults(grouping);
            }
        });
    }

    @Override
    public void setLevelStatus(String levelStatus) {
        levelStatusText.setText(levelStatus);
    }

    @Override
    public void setResultCount(String resultCount) {
        resultCountText.setText(resultCount);
    }


    /**
     * Detaches the watcher while setting the text so a programmatic query does not start a new
     * search, then reattaches it and shows the clear button.
     */
    public void setQuery(String query) {
        searchInput.removeTextChangedListener(textWatcher);
        searchInput.setText(query);
        searchInput.addTextChangedListener(textWatcher);
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Removes markers and posts an IntMapHolder with an empty map, resets the field without
     * triggering the watcher, restores the default list and hides the clear button.
     */
    public void clearSearch() {
        callbacks.clearMarkers();

        HashMap<String, Integer> poiLevels = new HashMap<>();
        IntMapHolder mapData = new IntMapHolder(poiLevels);

        EventBus.getDefault().post(mapData);

        searchInput.removeTextChangedListener(textWatcher);
        searchInput.setText("");
        searchInput.addTextChangedListener(textWatcher);

        refreshResults();

        clearButton.setVisibility(View.GONE);
    }

    private void initViews(ViewGroup rootView) {
        searchContainer = (CardView) rootView.findViewById(R.id.searchContainerLayout);
        overlayBackground = rootView.findViewById(R.id.overlayBackgroundView);
        overlayBackground.setVisibility(View.GONE);

        levelStatusText = (TextView) rootView.findViewById(R.id.levelStatus);

        // Sets the level status to the floor of the first building whose id matches the venue
        // centre's floor id, ignoring case. With no match the text stays as laid out; with several
        // matches the last one wins.
        List<Floor> floors = ((Building) venue.getBuildings().get(0)).getFloors();
        Iterator<Floor> iterator = floors.iterator();
        while (iterator.hasNext()) {
            Floor nextFloor = iterator.next();
            if (venue.getVenueCenter().getFloorId().equalsIgnoreCase(nextFloor.getId())) {
                levelStatusText.setText(levelStatusText.getResources().getString(R.string.ll_levels_item_floor_hyphen_details, nextFloor.getName(), nextFloor.getDetails()));
            }
        }

        resultCountText = (TextView) rootView.findViewById(R.id.countLevels);
        resultLabelText = (TextView) rootView.findViewById(R.id.countLevelsText);

        // set up controls to clear the search
        clearButton = (ImageButton) rootView.findViewById(R.id.clearTextButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        this.searchInput = (TextView) rootView.findViewById(R.id.searchTextView);
        this.searchIcon = (ImageView) rootView.findViewById(R.id.searchImageView);
        // The hint names the venue by its id in upper case.
        searchInput.setHint(searchInput.getResources().getString(R.string.ll_search_particular_venue, venue.getId().toUpperCase()));

        // set up the listener for the input text field to that it starts searching as the user types.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // The text About: in any case skips searching here; afterTextChanged handles it
                // instead.
                if (!text.toString().equalsIgnoreCase("About:")) {

                    // Coalesces keystrokes: a task still waiting in the main queue is removed, so
                    // if two changes arrive before the looper runs it, only the later one
                    // searches.
                    if (searchRunnable != null) {
                        handler.removeCallbacks(searchRunnable);
                    }

                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // An empty field, for instance after deleting the last character,
                            // restores the default list through clearSearch instead of searching.
                            if (text.length() > 0) {
                                clearButton.setVisibility(View.VISIBLE);
                                searchVenue(text.toString());

                            } else {
                                clearSearch();
                            }
                        }
                    };

                    handler.post(searchRunnable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing About: fetches the venue's SDK, local, server and format versions and
                // shows them in a dialog once they arrive.
                if (editable.toString().equalsIgnoreCase("About:")) {
                    venue.getVersions(new Venue.OnGetVersionsListener() {
                        @Override
                        public void onGetVersions(Versions versions) {
                            String versionsString = "SDK   Version : " + versions.getSdkVersion() + "\n";
                            versionsString += "Local Version : " + versions.getLocalVersion() + "\n";
                            versionsString += "Server Version : " + versions.getServerVersion() + "\n";
                            versionsString += "Format Version : " + versions.getFormatVersion() + "\n";


                            final String versionsString2 = versionsString;

                            // Without a supplied activity there is nothing to host the dialog, so
                            // it is skipped.
                            if (supplyActivityListener != null) {
                                DialogInterface.OnClickListener onClickListenerPositive =
                                        new DialogInterface.OnClickListener() {
                                            // The positive button copies the version text to the
                                            // clipboard through the shared SDK context, then
                                            // closes the dialog.
                                            public void onClick(DialogInterface dialog, int which) {
                                                ClipboardManager clipboardManager = (ClipboardManager) DorvoMex.shared.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clipData = ClipData.newPlainText("label", versionsString2);
                                                clipboardManager.setPrimaryClip(clipData);

                                                dialog.dismiss();
                                            }
                                        };
                                // The dialog is configured through static calls on
                                // StartDialogFragment, and these must come before the instance is
                                // shown.
                                LLDialogFragment.StartDialogFragment.setPositiveListener(onClickListenerPositive);

                                String title = "About " + venue.getVenueId();
                                String message = versionsString;
                                String positiveTitle = "Ok";
                                String negativeTitle = " ";
                                boolean isNeverDisturb = false;
                                boolean isCancelable = true;
                                boolean shouldShowLayoutDialog = true;
                                boolean shouldDisplayMessage = true;

                                DialogFragment startDF = new LLDialogFragment.StartDialogFragment();
                                LLDialogFragment.StartDialogFragment
                                        .addSomeString(message, title, positiveTitle, negativeTitle, isNeverDisturb, isCancelable, shouldShowLayoutDialog, shouldDisplayMessage);
                                Activity activity = supplyActivityListener.onSupplyCurrentActivity();
                                startDF.show(activity.getFragmentManager(), "");
                            }
                        }
                    });

                    // Removes any search still queued for the text typed before About:, then
                    // cycles the bar hidden and shown, which hides the keyboard and drops focus.
                    handler.removeCallbacks(searchRunnable);
                    hideSearchBar();
                    showSearchBar();
                }
            }
        };

        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or D-pad centre picks the first selectable row; on the default list index
                // 0 is the popular label, so the first popular query, coffee, is chosen. The key
                // is consumed even when the list is empty.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    if (searchResults.size() != 0)
                        selectResult(0, searchResults);
                    return true;
                }

                return false;
            }
        });

        this.searchInput.addTextChangedListener(textWatcher);
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus opens search only from the idle state: logs it, requests Search mode,
                // posts an IntHolder with 0 and shows the default list.
                if (hasFocus && !searchActive) {
                    SessionEvents.sendUserActionWithData("searchOpened", new String[]{"venueId", venue.getId()});
                    ModeState requestedModeState = new ModeState(ModeState.Mode.Search);
                    ViewModeSlot requestViewModeSlot = new ViewModeSlot(requestedModeState);
                    EventBus.getDefault().post(requestViewModeSlot);

                    IntHolder selectedFloorIntHolder = new IntHolder(0);
                    EventBus.getDefault().post(selectedFloorIntHolder);

                    showResults();
                }
            }
        });
        this.searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reopens the results even when focus did not change and the focus listener
                // stayed silent; unlike focus it posts no mode change.
                searchActive = true;

                IntHolder selectedFloorIntHolder = new IntHolder(0);
                EventBus.getDefault().post(selectedFloorIntHolder);

                showResults();
            }
        });

        this.resultsView = (RecyclerView) rootView.findViewById(R.id.searchResultsRecyclerView);
        // The spacing comes from a dimension resource and is passed to the section decoration; a
        // divider decoration is added as well.
        final int spaceSize = (int) resultsView.getContext().getResources().getDimension(R.dimen.ll_mdu_3);
        this.resultsView.addItemDecoration(new SearchResultsAdapter.SectionItemDecoration(spaceSize));
        this.resultsView.addItemDecoration(new SearchResultsAdapter.DividerDecoration(resultsView.getContext()));
        this.resultsView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // The lists must exist before addPopularSearches and the adapter, and resultsView must
        // already be set because the label text is read through its resources.
        this.searchResults = new ArrayList<>();
        this.recentResults = new ArrayList<>();
        addPopularSearches();

        this.resultsAdapter = new SearchResultsAdapter(searchResults);
        // The adapter reports a row index into searchResults, which selectResult resolves to a
        // result.
        this.resultsAdapter.setListener(new SearchResultsAdapter.OnResultClickListener() {
            @Override
            public void onResultSelected(int index) {
                selectResult(index, searchResults);
            }
        });
        this.resultsView.setAdapter(resultsAdapter);

        this.levelsButton = (FloatingActionButton) rootView.findViewById(R.id.levelsFloatingButton);
        this.levelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the level selector: logs it, requests LevelSelector mode and posts an
                // IntHolder with -1.
                SessionEvents.sendUserActionWithData("levelsTapped", new String[]{"venueId", venue.getId()});
                ModeState requestedModeState = new ModeState(ModeState.Mode.LevelSelector);
                ViewModeSlot requestViewModeSlot = new ViewModeSlot(requestedModeState);
                EventBus.getDefault().post(requestViewModeSlot);

                IntHolder selectedFloorIntHolder = new IntHolder(-1);
                EventBus.getDefault().post(selectedFloorIntHolder);
            }
        });
        this.buttonsByTag.put(LEVELS_BUTTON_TAG, this.levelsButton);

        this.navigationButton = (FloatingActionButton) rootView.findViewById(R.id.navigationFloatingButton);
        this.navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDirections();
            }
        });
        this.buttonsByTag.put(NAVIGATION_BUTTON_TAG, this.navigationButton);

        this.locationButton = (FloatingActionButton) rootView.findViewById(R.id.locationFloatingButton);
        // Starts hidden; the show paths reveal it only after setLocationButtonEnabled(true).
        this.locationButton.setVisibility(View.INVISIBLE);
        this.buttonsByTag.put(MY_LOCATION_BUTTON_TAG, this.locationButton);
    }

    /**
     * Resolves a row to a result and publishes it, hiding the keyboard first. A label at position
     * is skipped by moving to the next row, and only one label is skipped. Example: on the default
     * list position 0 is the popular label, so row 1, coffee, is taken; a list holding only a
     * label returns with nothing selected.
     */
    private void selectResult(int position, List<SearchResult> list) {
        InputMethodManager imm = (InputMethodManager) clearButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(clearButton.getWindowToken(), 0);

        SearchResult poiSearchResult;

        // if the position is out of bounds then return.
        if (list.size() <= position) {
            return;
        }
        // make sure the position is not at a label.
        else if (list.get(position) instanceof LabelSearchResult) {
            // increment position as we're at a label and we want what's after that.
            if (list.size() <= ++position) {
                // if the position is out of bounds then return
                return;
            }
        }

        poiSearchResult = list.get(position);
        // A keyword row posts a ResultState and copies its label into the field without searching
        // again; any other result posts a SearchResultHolder, which this overlay also receives and
        // answers by leaving the results state.
        if (poiSearchResult instanceof NameSearchResult) {
            NameSearchResult nameSearchResult = (NameSearchResult) poiSearchResult;
            // A result already in recentResults is not added a second time.
            if (!recentResults.contains(nameSearchResult)) {
                recentResults.add(nameSearchResult);
                if (!hasRecentSearches) {
                    hasRecentSearches = true;
                }
            }
            ResultState resultState = new ResultState(nameSearchResult);
            EventBus.getDefault().post(resultState);

            setQuery(nameSearchResult.getLabel());
            SessionEvents.sendUserActionWithData("searchKeywordSelected", new String[]{"venueId", venue.getId(), "query", nameSearchResult.getLabel()});
        } else {
            if (!recentResults.contains(poiSearchResult)) {
                recentResults.add(poiSearchResult);
                if (!hasRecentSearches) {
                    hasRecentSearches = true;
                }
            }
            SearchResultHolder prSearchResultParcelable = new SearchResultHolder(poiSearchResult);
            EventBus.getDefault().post(prSearchResultParcelable);

            SessionEvents.sendUserActionWithData("searchPOINearbySelected", new String[]{"venueId", venue.getId(), "poiId", poiSearchResult.getPoiId()});
        }
    }

    /**
     * Requests Directions mode, hides the bar, then posts an IndexedPoi built with -1, carrying
     * poi when it is not null.
     */
    public void startDirectionsTo(POI poi) {
        ModeState requestedMoeState = new ModeState(ModeState.Mode.Directions);
        ViewModeSlot requestViewModeSlot = new ViewModeSlot(requestedMoeState);
        EventBus.getDefault().post(requestViewModeSlot);

        hideSearchBar();

        PoiList.IndexedPoi indexedPoi = new PoiList.IndexedPoi(-1);
        if (poi != null)
            indexedPoi.poi = poi;
        EventBus.getDefault().post(indexedPoi);
    }

    /**
     * Takes effect on the next show or hide of the buttons; the current visibility is not changed
     * here.
     */
    public void setLocationButtonEnabled(boolean locationButtonEnabled) {
        this.locationButtonEnabled = locationButtonEnabled;
    }

    /**
     * Lets another component reset the field and list through the same path as the clear button.
     */
    @Subscribe
    public void onClearSearchRequested(ClearSearchRequest request) {
        clearSearch();
    }

    /**
     * Puts an externally chosen query into the field through setQuery, so no search starts.
     */
    @Subscribe
    public void onQueryChanged(StringHolder stringOptions) {
        String query = stringOptions.getValue();
        setQuery(query);
    }

    @Subscribe
    public void onPoiResultSelected(SearchResultHolder poiSearchParcelable) {
        // Reached both for location rows picked by selectResult and for results posted elsewhere;
        // either way the results list closes.
        hideResults();
    }

    /**
     * Restores the idle bar; the searchActive value set just before is reset to false by
     * showSearchBar.
     */
    @Subscribe
    public void onSearchOpened(IndexHolders.SelectionIndex selectedIndex) {
        rootView.setVisibility(View.VISIBLE);
        searchActive = true;
        searchInput.clearFocus();
        showSearchBar();
    }

    @Subscribe
    public void onResultsDismissed(ResultsDismissal dismissal) {
        hideResults();
    }

    /**
     * A positive count fills the levels button with the active colour, shows the count and hides
     * the level status; zero or less restores the default colour and the status. Example: a count
     * of 3 shows the ll_levels_count string formatted with 3. Reads the theme stored by
     * onThemeChanged.
     */
    @Subscribe
    public void onLevelCountChanged(IndexHolders.Counter counterState) {
        if (counterState.getCount() > 0) {
            // Make the levels FAB filled.
            levelsButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.overlay.levels.active.color.background")));
            rootView.findViewById(R.id.countLevelsLayout).setVisibility(View.VISIBLE);
            resultCountText.setText(resultCountText.getResources().getString(R.string.ll_levels_count, counterState.getCount()));
            levelStatusText.setVisibility(View.INVISIBLE);
        } else {
            // Make the levels FAB unfilled.
            levelsButton.setBackgroundTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.overlay.levels.default.color.background")));
            rootView.findViewById(R.id.countLevelsLayout).setVisibility(View.GONE);
            levelStatusText.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onActivitySupplied(ActivitySupplier activitySupplier) {
        // Stored for the About: dialog, which asks it for the current activity when the dialog is
        // shown.
        supplyActivityListener = activitySupplier.getActivitySupplier();
    }

    /**
     * Stores the theme before applying it, since onLevelCountChanged reads it later for the levels
     * button tint.
     */
    @Subscribe
    public void onThemeChanged(ThemeHolder theme) {
        this.theme = theme.getTheme();
        applyTheme();
    }
}
