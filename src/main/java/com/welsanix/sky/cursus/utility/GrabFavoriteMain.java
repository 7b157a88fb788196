/*
 * Shows the signed-in user's favorite items grouped by airport and store, and returns the chosen
 * item's airport to the calling screen. onCreate binds the views and calls fetchFavorites, whose
 * callback stores the JSON reply in responseJson and calls buildRows. buildRows flattens the
 * airports, storeWaypoint and favoriteItems arrays into one list of FavoriteRow objects, calling
 * sortLastGroup after each store to order its items and mark the last one as a footer. RowAdapter
 * draws that list by row type. Its favorite icon leads through confirmRemoveFavorite and
 * removeFavoriteItem to removeItemRow, which edits the same list the activity holds. When nothing
 * is left, showEmptyState swaps the list for the empty area.
 */
package com.welsanix.sky.cursus.utility;

import app.analytics.AnalyticsTracker;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.StyledTextView;

import android.support.v7.app.AlertDialog;
import app.store.Callback;
import app.store.CursusAccountRequests;
import app.store.InventoryService;
import app.store.OrderItem;
import app.store.Result;
import app.security.UserSession;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrabFavoriteMain extends CursusActivityBase implements AdapterView.OnItemClickListener{

    // Debug TAG ----------------------------
    public static final String TAG = "GrabFavoriteMain";

    // Declarations -------------------------------
    public static Context activityContext;
    /**
     * Last favorites reply from fetchFavorites; buildRows reads it, and null leads straight to the
     * empty state.
     */
    public JSONObject responseJson;
    public FragmentActivity activity;
    /**
     * Flattened rows in display order; the same list object is handed to RowAdapter, so removals
     * made there also change this list and keep onItemClick positions aligned with what is shown.
     */
    public ArrayList<FavoriteRow> rows;
    public ListView listView;
    public RelativeLayout noFavoritesArea;

    // Implementation -----------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base setup has already finished the activity, stop before binding views or
        // starting the fetch.
        if (isFinishing())
            return;

        // Initialize
        activityContext = this;
        activity = this;
        // The layout must be set before any findViewById call below, since those lookups search
        // it.
        setContentView(R.layout.activity_favorites_main);

        // Create action bar, the toolbar must be created after setting the content view--------------------------
        // Toolbar Definition
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Add Title to action bar
        getSupportActionBar().setTitle(createTitleSpan("Favorites"));

        // No favorites
        noFavoritesArea = (RelativeLayout)findViewById(R.id.noFavoritesArea);

        // Back navigation icon
        toolbar.setNavigationIcon(getBackIcon());
        // The back arrow closes the screen without calling setResult, so the caller receives no
        // airport extras.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bottom navigation
        View bottom_menu = (View)findViewById(R.id.common_bottom_navigation);
        showBottomNavigation(bottom_menu);

        // List view
        listView = (ListView)findViewById(R.id.pageLayoutListView);
        // Row taps are routed to onItemClick in this class.
        listView.setOnItemClickListener (this);


        // Log the view of this screen -----------------
        try {
            // Logging runs in its own try block, so a failure in the tracker is swallowed and
            // never stops the screen from loading.
            AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
            firebaseAnalytics.logEvent(this, "13", "");
        }
        catch (Exception ex){
            // Ignore logging
        }

        // Loads favorites last, after listView and noFavoritesArea are bound, because buildRows in
        // the callback uses both.
        fetchFavorites(true);
    }

    // onClick
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The event is logged before the row type is checked, so header taps are logged too; a
        // failure here just skips the log.
        try {
            AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
            firebaseAnalytics.logEvent(this, "14", "inventoryItemID:" + rows.get(position).getInventoryItemId());
        }
        catch (Exception ex){
            // Ignore logging
        }


        try {
            // A row's type comes from buildRows or sortLastGroup; any exception in this block is
            // ignored and the screen stays open.
            RowType type = rows.get(position).getRowType();

            switch (type) {
                // Only item rows carry airport info, so taps on section and group headers fall
                // through and do nothing.
                case GROUP_ROW:
                case GROUP_FOOTER:

                    OrderItem airport = rows.get(position).getAirportInfo();

                    // Return the selected airport to the caller
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("bundle_extra_key_airport_ident", airport.getLabel());
                    // Quantity holds the airport version parsed in buildRows, which is 0 when the
                    // favorite had no grabAirportVersion key.
                    returnIntent.putExtra("bundle_extra_key_airport_version", airport.getQuantity());
                    returnIntent.putExtra("bundle_extra_store_way_point_id", rows.get(position).getWaypointIdValue());

                    // RESULT_OK with these extras tells the calling screen which airport and
                    // waypoint were chosen; finish then hands control back to it.
                    setResult(RESULT_OK, returnIntent);

                    // Return
                    finish();

                    break;
            }
        }
        catch (Exception ex){
            // Ignore this error
        }
    }

    // showEmptyState
    private void showEmptyState(){
        // Called when there are no favorites, when building rows fails, and when the last row is
        // removed.
        listView.setVisibility(ListView.GONE);
        noFavoritesArea.setVisibility(RelativeLayout.VISIBLE);

        // Find favorites click event
        Button findAirportsButton = (Button)findViewById(R.id.findFavoritesButton);
        // The find button only closes this screen, returning to the previous one.
        findAirportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // buildRows Build airport info ---------------------------------------------------------------------------------------------
    private void buildRows() {

        // Create new rows
        rows = new ArrayList<FavoriteRow>();

        // Airports
        JSONArray airports = null;

        // Rows are rebuilt from scratch on each call. A missing reply, or one with no item under
        // any store, goes straight to the empty state, so headers are never shown on their own.
        if (responseJson == null || !hasAnyFavorite())
        {
            showEmptyState();
        }
        else {

            try {
                // Rows are added in order: one SECTION_HEADER per airport, then for each store one
                // GROUP_HEADER followed by its item rows. A missing key or wrong type throws
                // JSONException, which lands in the catch below.
                airports = responseJson.getJSONArray("airports");

                // Create rows
                for (int i = 0; i < airports.length(); i++) {

                    // Airport
                    JSONObject airportObject = airports.getJSONObject(i);
                    JSONArray storeWaypointItems = airportObject.getJSONArray("storeWaypoint");

                    FavoriteRow headerAirport = new FavoriteRow();
                    // Section label is city plus identifier; for example, city Springfield with
                    // identifier ABC gives "Springfield (ABC)".
                    String airport = airportObject.getString("city") + " (" + airportObject.getString("airportIdent") + ")";
                    headerAirport.setLabel(airport);
                    headerAirport.setRowType(RowType.SECTION_HEADER);

                    rows.add(headerAirport);

                    // Store waypoint items
                    for (int j = 0; j < storeWaypointItems.length(); j++) {

                        JSONObject storeWaypoint = airportObject.getJSONArray("storeWaypoint").getJSONObject(j);
                        JSONArray favorItems = storeWaypoint.getJSONArray("favoriteItems");

                        FavoriteRow headerGroup = new FavoriteRow();

                        // Group headers reuse the label field for the bare airport identifier,
                        // which is shown beside the store name and terminal.
                        headerGroup.setLabel(airportObject.getString("airportIdent"));
                        headerGroup.setStoreName(storeWaypoint.getString("storeName"));
                        headerGroup.setTerminalDescription(storeWaypoint.getString("terminalDescription"));
                        headerGroup.setRowType(RowType.GROUP_HEADER);

                        rows.add(headerGroup);

                        // Favorite items
                        for (int k = 0; k < favorItems.length(); k++) {
                            JSONObject favItem = favorItems.getJSONObject(k);

                            // Item rows get no row type here; sortLastGroup sets GROUP_ROW or
                            // GROUP_FOOTER once the inner loop ends.
                            FavoriteRow child = new FavoriteRow();

                            child.setLabel(favItem.getString("inventoryItemName"));
                            child.setStoreWaypointId(favItem.getString("storeWaypointID"));
                            child.setInventoryItemId(favItem.getString("inventoryItemID"));
                            // itemName holds the store name from the favorite, which
                            // confirmRemoveFavorite puts into its question.
                            child.setItemName(favItem.getString("storeName"));

                            // Keep the airport info for send back
                            OrderItem airportData = new OrderItem();
                            // These OrderItem fields carry the waypoint longitude and latitude,
                            // airport name, identifier, version and city for this row; onItemClick
                            // reads back only the label and the quantity.
                            airportData.setImageUrl(favItem.getString("storeWaypointLongitude"));
                            airportData.setDescription(favItem.getString("storeWaypointLatitude"));
                            airportData.setDate(favItem.getString("airportName"));
                            airportData.setLabel(favItem.getString("airportIdent"));
                            // A missing version becomes 0 instead of throwing, unlike the other
                            // keys read here.
                            airportData.setQuantity(favItem.has("grabAirportVersion") ? favItem.getInt("grabAirportVersion") : 0);
                            airportData.setStatus(favItem.getString("city"));
                            airportData.setSelected(true);

                            child.setAirportInfo(airportData);

                            rows.add(child);

                        }

                        // Sort items built for this group
                        sortLastGroup(favorItems);
                    }
                }

                // Set the list view data
                RowAdapter rowAdapter = new RowAdapter(this, rows);
                // The adapter receives the same rows list object, so edits made through RowAdapter
                // are seen by this activity too.
                listView.setAdapter(rowAdapter);
                listView.setVisibility(ListView.VISIBLE);
                noFavoritesArea.setVisibility(RelativeLayout.GONE);
            }
            catch (Exception error) {
                // Any parsing failure drops the whole list and shows the empty state; the message
                // is not shown to the user.
                String errorCode = error.getMessage();
                showEmptyState();
            }
        }
    }

    // Checks whether any store waypoint holds at least one favorite item
    private boolean hasAnyFavorite(){
        // The loop conditions stop both loops at the first store whose favoriteItems array is not
        // empty.
        boolean hasFavorite = false;

        try {
            JSONArray airports = responseJson.getJSONArray("airports");

            for (int i = 0; i < airports.length() && !hasFavorite; i++) {

                // Airport
                JSONObject airportObject = airports.getJSONObject(i);
                JSONArray storeWaypointItems = airportObject.getJSONArray("storeWaypoint");

                // Store waypoint items
                for (int j = 0; j < storeWaypointItems.length() && !hasFavorite; j++) {

                    JSONObject storeWaypoint = airportObject.getJSONArray("storeWaypoint").getJSONObject(j);
                    JSONArray favorItems = storeWaypoint.getJSONArray("favoriteItems");

                    if (favorItems.length() > 0) {

                        JSONObject favItem = favorItems.getJSONObject(0);

                        hasFavorite = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions are swallowed and the result stays false, so a malformed reply counts as
            // having no favorites.
            String message = ex.getMessage();
        }

        return hasFavorite;
    }

    // sortLastGroup Sort last group ----------------------------------------------------------------------------------------------------------------
    private void sortLastGroup(JSONArray items){

        // Sort items
        final List<FavoriteRow> list = rows.subList(rows.size() - items.length(), rows.size());
        // Sorts the view of the last items.length() rows in place. These are the items just added
        // for the current store, ordered by label with String.compareTo, so the order is
        // case-sensitive and uppercase letters come before lowercase.
        Collections.sort(list, new Comparator<FavoriteRow>() {
            @Override
            public int compare(FavoriteRow o1, FavoriteRow o2) {
                return o1.getLabel().compareTo(o2.getLabel());
            }
        });

        // Adjust groups
        for (int i=rows.size() - items.length(); i < rows.size() - 1; i++){
            // Marks every item except the last as GROUP_ROW. For example, rows of size 5 holding a
            // section header, a group header and 3 items make indexes 2 and 3 GROUP_ROW, and index
            // 4 becomes GROUP_FOOTER below.
            FavoriteRow groupRow = rows.get(i);
            groupRow.setRowType(RowType.GROUP_ROW);
        }

        // With no items the sublist is empty, and this guard keeps the group header at the end of
        // the list from being turned into a footer.
        if (items.length() > 0)
            rows.get(rows.size() - 1).setRowType(RowType.GROUP_FOOTER);
    }

    // Load favorites
    private void fetchFavorites(final boolean refresh) {

        // Requests the user's favorites by the session email; refresh is passed through unchanged.
        CursusAccountRequests cursusAccountRequests = new CursusAccountRequests();
        cursusAccountRequests.getCustomerFavorites(this, UserSession.getEmail(this), refresh, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                // On a failed result nothing happens and the screen keeps whatever it showed
                // before; an exception thrown while building rows is shown in an alert.
                try {
                    // Is success-----
                    if (result.exception == null) {
                        // Json object
                        responseJson = result.data;

                        // Show items
                        buildRows();
                    }
                }
                catch (Exception ex){
                    showAlert(ex.getMessage());
                }
            }
        });
    }

    // Remove favorite item ---------------------------------------------------------------------------------------------------------
    private void removeFavoriteItem(final FavoriteRow row) {

        // Logged before the request is sent, so the event is recorded even when the removal fails.
        try {
            AnalyticsTracker firebaseAnalytics = new AnalyticsTracker();
            firebaseAnalytics.logEvent(this, "53", "inventoryItemID:" + row.getInventoryItemId());
        }
        catch (Exception ex){
            // Ignore logging
        }

        InventoryService inventoryService = new InventoryService();

        // Sends the user's email with this row's waypoint and item ids to the inventory service;
        // the row leaves the list only after the call succeeds.
        inventoryService.saveCustomerFavorite(
                this,
                UserSession.getEmail(this),
                row.getWaypointIdValue(),
                    row.getInventoryItemId(),
                false,
                true,
                new Callback<Result<JSONArray>>() {
                    @Override
                    public void accept(Result<JSONArray> result) {

                        try {
                            // Is success-----
                            if (result.exception == null) {

                                // remove from the list
                                RowAdapter rowAdapter = (RowAdapter)listView.getAdapter();
                                // removeItemRow edits the shared rows list. It returns false when
                                // the row is not found past index 0, and in that case the list is
                                // not redrawn.
                                boolean removed = rowAdapter.removeItemRow(row);

                                if (removed) {

                                    rowAdapter.notifyDataSetChanged();

                                    // An empty list means the last item and its headers were
                                    // removed, so the empty area replaces the list.
                                    if (rowAdapter.rows.size() == 0) {

                                        showEmptyState();
                                    }
                                }
                            }
                        }
                        catch (Exception ex){
                            // Notify error
                            showAlert(ex.getMessage());
                        }
                    }
                }
        );
    }

    // Confirm remove favorite ---------------------------------------------------------------------------------------------------------
    private void confirmRemoveFavorite(final FavoriteRow row){

        final String waypointId = row.getWaypointIdValue();
        final String itemId = row.getInventoryItemId();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        String title = getResources().getString(R.string.app_name);
        // The question is the favorite_remove_question string, formatted with the row's store
        // name.
        String message = String.format(getResources().getString(R.string.favorite_remove_question), row.getItemName());
        String positiveButtonText = "Yes";
        String negativeButtonText = "No";

        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // remove favorite
                        removeFavoriteItem(row);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id){

                        // No only closes the dialog and leaves the row in place.
                        dialog.dismiss();
                    }
                }).show();
    }

    // Row types
    public enum RowType {
        /**
         * Rows follow this pattern: one SECTION_HEADER per airport, one GROUP_HEADER per store,
         * then that store's items as GROUP_ROW entries ending in one GROUP_FOOTER. The adapter
         * inflates a different layout for each type.
         */
        SECTION_HEADER,
        GROUP_ROW,
        GROUP_FOOTER,
        GROUP_HEADER
    }

    // Row model
    public class FavoriteRow {

        /**
         * Null until set; item rows get their type in sortLastGroup.
         */
        public RowType rowType;

        /**
         * Meaning depends on the row type: city and identifier for section headers, airport
         * identifier for group headers, item name for items. sortLastGroup sorts items by this
         * field.
         */
        public String label;
        public String storeName;
        public String terminalDescription;
        public String itemName;
        /**
         * Only item rows set the waypoint and inventory ids, which are sent when a favorite is
         * removed or a selection is returned.
         */
        public String storeWaypointId;
        public String inventoryItemId;
        /**
         * Set only on item rows; header rows leave it null.
         */
        public OrderItem airportInfo;

        public FavoriteRow(){ }

        public RowType getRowType() { return rowType; }
        public String getLabel() { return label; }
        public String getStoreName() { return storeName; }
        public String getTerminalDescription() { return terminalDescription; }
        public String getItemName() { return itemName; }
        public String getWaypointIdValue() { return storeWaypointId; }

        public void setRowType(RowType rowType) { this.rowType = rowType; }
        public void setLabel(String label) { this.label = label; }
        public void setStoreName(String storeName) { this.storeName = storeName; }
        public void setTerminalDescription(String terminalDescription) { this.terminalDescription = terminalDescription; }
        public void setItemName(String itemName) { this.itemName = itemName; }
        public void setStoreWaypointId(String value) { this.storeWaypointId = value; }
        public void setInventoryItemId(String value) { this.inventoryItemId = value; }
        public String getInventoryItemId() { return inventoryItemId; }

        public OrderItem getAirportInfo() {
            return airportInfo;
        }

        public void setAirportInfo(OrderItem airportInfo) {
            this.airportInfo = airportInfo;
        }
    }

    // List adapter for favorite rows
    public class RowAdapter extends ArrayAdapter<String> {

        public final Context context;
        /**
         * The same list object as the activity's rows field.
         */
        public ArrayList<FavoriteRow> rows;

        public RowAdapter(Context context, ArrayList<FavoriteRow> rows) {
            // The base ArrayAdapter is given no items; getCount and getView read rows directly.
            super(context, R.layout.nav_drawer_item_row);
            this.context = context;

            this.rows = rows;
        }

        @Override
        public int getCount(){
            // The count follows the shared list, so after removeItemRow and notifyDataSetChanged
            // the list view reflects the new size.
            return rows.size();
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            FavoriteRow rowAt = rows.get(position);

            // Reuse views
            if (rowView == null || (rowView.getTag() == null || !rowView.getTag().equals(rowAt.getRowType())))
            {
                // A recycled view is reused only when its tag equals this row's type, since each
                // type uses a different layout; otherwise a fresh view is inflated.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Create a new row view
                switch (rowAt.getRowType())
                {
                    case SECTION_HEADER:
                        rowView = inflater.inflate(R.layout.favorite_section_header, parent, false);
                        break;
                    case GROUP_HEADER:
                        rowView = inflater.inflate(R.layout.favorite_header, parent, false);
                        break;
                    case GROUP_ROW:
                        rowView = inflater.inflate(R.layout.favorite_row, parent, false);
                        break;
                    case GROUP_FOOTER:
                    default:
                        // A null row type also lands here and gets the footer layout.
                        rowView = inflater.inflate(R.layout.favorite_footer, parent, false);
                        break;
                }

                // Tagging the view with its type lets the check above match it when the view is
                // recycled.
                rowView.setTag(rowAt.getRowType());
            }

            // Stays null for header rows, so only item rows get the remove listener.
            ImageView favoriteIcon = null;

            // Configure views inside your adapter by calling findViewById() on rowView
            switch (rowAt.getRowType())
            {
                case SECTION_HEADER:
                {
                    StyledTextView topTextView = (StyledTextView)rowView.findViewById(R.id.airport_top);
                    topTextView.setText(rowAt.getLabel());
                }
                break;

                case GROUP_HEADER:
                {
                    StyledTextView topTextView = (StyledTextView)rowView.findViewById(R.id.airport_left);
                    StyledTextView restarauntTopTextView = (StyledTextView)rowView.findViewById(R.id.resterauntText);
                    StyledTextView restarauntBottomTextView = (StyledTextView)rowView.findViewById(R.id.resterauntLocation);

                    topTextView.setText(rowAt.getLabel());
                    restarauntTopTextView.setText(rowAt.getStoreName());
                    restarauntBottomTextView.setText(rowAt.getTerminalDescription());
                }
                break;

                case GROUP_ROW:
                {
                    favoriteIcon = (ImageView)rowView.findViewById(R.id.favorite_icon);
                    final StyledTextView itemName = (StyledTextView)rowView.findViewById(R.id.textLine);

                    // mutate gives this view its own drawable state, so the red tint does not
                    // change other users of the same drawable.
                    Drawable drawable = favoriteIcon.getDrawable().mutate();
                    int productNameColor = getResources().getColor(R.color.cursus_red);
                    drawable.setColorFilter(productNameColor, PorterDuff.Mode.SRC_IN);

                    itemName.setText(rowAt.getLabel());
                }
                break;

                case GROUP_FOOTER:
                default:
                {
                    // Footer rows are drawn like plain item rows; only the layout inflated above
                    // differs.
                    favoriteIcon = (ImageView)rowView.findViewById(R.id.favorite_icon);
                    final StyledTextView itemName = (StyledTextView)rowView.findViewById(R.id.textLine);

                    Drawable drawable = favoriteIcon.getDrawable().mutate();
                    int productNameColor = getResources().getColor(R.color.cursus_red);
                    drawable.setColorFilter(productNameColor, PorterDuff.Mode.SRC_IN);

                    itemName.setText(rowAt.getLabel());
                }
                break;
            }

            // Enable click listener to the favorite button
            if (favoriteIcon != null)
                favoriteIcon.setOnClickListener(new View.OnClickListener() {
                // The row is looked up by position when the icon is tapped, not when the view is
                // bound.
                @Override
                public void onClick(View view) {

                    // Get row at position
                    FavoriteRow row = rows.get(position);

                    // Confirm remove
                    confirmRemoveFavorite(row);
                }
            });

            return rowView;
        }

        // Remove favorite item------------------------------------------------------------------------------------------------------------------------
        public boolean removeItemRow(FavoriteRow row){
            // Remove child item
            boolean returnValue = false;
            // indexOf compares by identity, since FavoriteRow does not override equals. It gives
            // -1 for an unknown row and 0 for the first entry, which is a section header in built
            // lists; both fail the check below and return false.
            int itemRowIndex = rows.indexOf(row);

            if (itemRowIndex > 0)
            {
                // Remove row items
                if (row.getRowType() == RowType.GROUP_ROW)
                    rows.remove(row);
                else if (row.getRowType() == RowType.GROUP_FOOTER) {

                    // When a footer is removed, a preceding item row becomes the new footer. A
                    // preceding group header means the store had only one item, so the header and
                    // footer are both removed.
                    FavoriteRow lastOneInGroup = rows.get(itemRowIndex - 1);

                    if (lastOneInGroup.getRowType() == RowType.GROUP_ROW) {
                        lastOneInGroup.setRowType(RowType.GROUP_FOOTER);
                        rows.remove(row);
                    }
                    else if (lastOneInGroup.getRowType() == RowType.GROUP_HEADER) {
                        rows.remove(lastOneInGroup);
                        rows.remove(row);
                    }
                }

                // Remove section header
                for (int sectionIndex=0; sectionIndex<rows.size(); sectionIndex++) {
                    // Drops any section header not followed by a group header, meaning an airport
                    // with no stores left. Example: removing the footer from [section, header,
                    // footer] leaves [section], which has no successor, so the list becomes empty.
                    FavoriteRow sectionRow = rows.get(sectionIndex);

                    if (sectionRow.getRowType() == RowType.SECTION_HEADER){
                        FavoriteRow nextSection = rows.size() > sectionIndex + 1 ? rows.get(sectionIndex + 1) : null;
                        if (nextSection == null || nextSection.getRowType() != RowType.GROUP_HEADER)
                            rows.remove(sectionRow);
                    }
                }

                // True whenever the row was found past index 0, even if its type matched neither
                // branch.
                returnValue = true;
            }

            return returnValue;
        }
    }
}
