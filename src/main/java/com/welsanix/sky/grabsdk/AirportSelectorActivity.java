/*
 * Lets the user pick an airport from a searchable list and returns the chosen airport's ident and
 * version to the caller as an activity result. onCreate reads filter flags from saved state or
 * intent extras. It then loads airport JSON either from a fresh sync in delivery mode, or from a
 * cached file, the initial list and the stored preference. buildAirportList turns that JSON into
 * OrderItem rows with the current airport first. The search view and search intents both feed
 * filterAirports, which hands the text to the adapter's filter. onItemClick saves the location
 * outside delivery mode and finishes with RESULT_OK.
 */
package com.welsanix.sky.grabsdk;

import app.store.StringUtils;
import android.support.v4.view.MenuItemCompat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import app.store.AirportListAdapter;
import app.store.AirportUtils;
import app.store.AppResources;
import app.store.GrabPrefs;
import app.store.OrderItem;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportSelectorActivity extends CursusActivityBase implements AirportListAdapter.ItemClickListener {

    public AirportListAdapter airportAdapter;
    public boolean cursusOnly = true;
    public boolean menuAvailableOnly = false;
    public boolean deliveryAirportsOnly = false;
    public RecyclerView recyclerView;
    /**
     * Ident of the airport to list first in delivery mode; it is matched case-insensitively
     * against each entry's airportIdent.
     */
    public String currentAirportIdent = "";
    public List<OrderItem> airports = null;

    public static String cursusOnlyAirportsKey = "cursusOnlyAirports";
    public static String menuAvailableOnlyKey = "menuAvailableOnly";
    /**
     * Extra keys are used exactly as spelled; callers must put their flags under these same
     * strings, or the defaults apply.
     */
    public static String deliveryAirportsOnlyKey = "deliveryAirportsObnly";
    public static final String KEY_SHORT_CIRCUIT = "shortCircuit";
    public static final String KEY_FROM_TOP_BAR = "fromTopBar";
    public static String deliveryAirportCurrentKey = "deliveryAirportCurrent";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(isFinishing())
            return;

        setContentView(AppResources.Layout.activity_select_airport);

        toolbar = (Toolbar) findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Saved state is tried first, but the base class saves nothing, so this is normally the
        // launching intent's extras; with no extras every flag keeps its field default.
        Bundle extras = getResolvedBundle(savedInstanceState);
        if (extras != null) {
            cursusOnly = extras.getBoolean(cursusOnlyAirportsKey, true);
            menuAvailableOnly = extras.getBoolean(menuAvailableOnlyKey, false);
            deliveryAirportsOnly = extras.getBoolean(deliveryAirportsOnlyKey, false);
            currentAirportIdent = extras.getString(deliveryAirportCurrentKey, "");

            boolean showNotAtAirportModal = extras.getBoolean("showNotAtAirportModal", false);

            if (showNotAtAirportModal) {
                showAlert("Looks like you're not at an airport right now.  Select which airport you want to browse.");
            }
        }

        JSONArray airports = null;
        JSONObject currentAirport = null;

        try {
            // In delivery mode the list comes from syncAirports, and the current airport stays
            // null unless an entry's ident matches currentAirportIdent.
            if (deliveryAirportsOnly) {
                airports = AirportUtils.syncAirports();
                if (!StringUtils.isEmpty(currentAirportIdent)) {
                    for (int i = 0; i < airports.length(); i++) {
                        JSONObject obj = airports.optJSONObject(i);
                        if (obj != null && obj.optString("airportIdent","").equalsIgnoreCase(currentAirportIdent)) {
                            currentAirport = airports.optJSONObject(i);
                            break;
                        }
                    }
                }
            } else {
                // Outside delivery mode the cached cursus file is preferred; without it the
                // initial list is used and its first entry becomes the current airport.
                JSONObject obj = !AirportUtils.fileExists(this, "cursus") ? null : new JSONObject(AirportUtils.readFileContents(this, "cursus"));
                if (obj == null) {
                    airports = AirportUtils.loadInitialAirports();
                    currentAirport = airports.getJSONObject(0);
                } else {
                    airports = obj.getJSONArray("cursusAirports");
                    currentAirport = obj.getJSONObject("currentAirport");
                }
                // When the ident saved in preferences names a different entry, that entry replaces
                // the current airport. Entries that fail to parse are skipped, and when nothing
                // matches the earlier choice stays.
                String identToMatch = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.currentAirportIdentKey);
                if (!currentAirport.getString("airportIdent").equalsIgnoreCase(identToMatch)) {
                    for (int i = 0; i < airports.length(); i++) {
                        try {
                            if (airports.getJSONObject(i).getString("airportIdent").equalsIgnoreCase(identToMatch)) {
                                currentAirport = airports.getJSONObject(i);
                                break;
                            }
                        } catch (Exception ee) { }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON error discards both values, so no adapter is attached, the list stays empty
            // and later filtering does nothing.
            airports = null;
            currentAirport = null;
        }

        recyclerView = (RecyclerView) findViewById(AppResources.Id.airport_selector_recyclerview);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayout);
        if (airports != null) {
            this.airports = buildAirportList(airports, currentAirport);

            airportAdapter = new AirportListAdapter(getApplicationContext(), this.airports);

            recyclerView.setAdapter(airportAdapter);
            airportAdapter.setOnItemClickListener(this);

        }

        handleSearchIntent(getIntent());

    }

    /**
     * OrderItem fields carry airport data: label holds the ident, date the name, quantity the
     * version, description the latitude, imageUrl the longitude, status the city and selected the
     * grabMenuEnabled flag; in delivery mode only ident and name are filled. The current airport
     * goes first and is skipped when met again, so entries A, B, C with current B give B, A, C.
     */
    private List<OrderItem> buildAirportList(JSONArray airports, JSONObject airport) {
        List<OrderItem> items = new ArrayList<>(airports.length());
        OrderItem cur = new OrderItem();
        if (airport != null) {
            try {

                cur.setLabel(airport.getString("airportIdent"));
                cur.setDate(airport.getString("airportName"));
                if (!deliveryAirportsOnly) {
                    cur.setQuantity(airport.optInt("grabAirportVersion", 0));
                    cur.setDescription(airport.getString("airportLatitude"));
                    cur.setImageUrl(airport.getString("airportLongitude"));
                    cur.setStatus(airport.getString("city"));
                    cur.setSelected(airport.getBoolean("grabMenuEnabled"));
                }
            } catch (JSONException ex) {
                // A missing field leaves the current item partly filled; it is still added below.
                ex.printStackTrace();
            }
            items.add(cur);
        }
        for (int i = 0; i < airports.length(); i++) {
            try {

                // Skips the entry already added as the current airport, using the same
                // case-insensitive ident comparison as onCreate.
                if (airports.getJSONObject(i).getString("airportIdent").equalsIgnoreCase(cur.getLabel()))
                    continue;

                OrderItem item = new OrderItem();
                item.setLabel(airports.getJSONObject(i).getString("airportIdent"));
                item.setDate(airports.getJSONObject(i).getString("airportName"));

                if (!deliveryAirportsOnly) {
                    item.setQuantity(airports.getJSONObject(i).optInt("grabAirportVersion", 0));
                    item.setDescription(airports.getJSONObject(i).getString("airportLatitude"));
                    item.setImageUrl(airports.getJSONObject(i).getString("airportLongitude"));
                    item.setStatus(airports.getJSONObject(i).getString("city"));
                    item.setSelected(airports.getJSONObject(i).getBoolean("grabMenuEnabled"));
                }
                // With menuAvailableOnly set, only entries whose grabMenuEnabled flag is true are
                // kept; the current airport is added above without this check.
                if (!menuAvailableOnly || item.isSelected())
                    items.add(item);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.MenuIds.menu_airport_search, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(AppResources.Id.search_airports));
        if (null != searchView) {

            // The search field is shown expanded, then focus is cleared so it does not take input
            // as soon as the menu appears.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchView.clearFocus();
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to the search view's default handling,
                    // which sends a search intent that reaches handleSearchIntent.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters the list directly, without waiting for a submitted
                    // search.
                    onSearchQueryChanged(AirportSelectorActivity.this, newText);
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search intent delivered to this running instance filters the existing list instead of
        // rebuilding it.
        handleSearchIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only ACTION_SEARCH intents are acted on, so the ordinary launch intent passed from onCreate
     * is ignored.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            filterAirports(query);
        }
    }

    private void filterAirports(String needle) {
        // No adapter exists when loading failed, so search does nothing then.
        if (airportAdapter == null)
            return;
        airportAdapter.getFilter().filter(needle);
    }

    public static void onSearchQueryChanged(AirportSelectorActivity activity, String newText) {
        activity.filterAirports(newText);
    }

    @Override
    public void onItemClick(View view, int position) {
        OrderItem item = airportAdapter.getItem(position);
        // Only non-delivery items carry coordinates in description and imageUrl, so the location
        // is saved just in that mode.
        if (!deliveryAirportsOnly)
            AirportUtils.saveLocation(item.getLabel(), item.getDescription(), item.getImageUrl());
        Intent data = new Intent();
        data.putExtra("bundle_extra_key_airport_ident", item.getLabel());
        // Quantity holds grabAirportVersion; delivery items never set it, so callers get whatever
        // value OrderItem holds by default.
        data.putExtra("bundle_extra_key_airport_version", item.getQuantity());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
