/*
 * Shows one tab's stores in a RecyclerView built in code. newInstance stores the tab position, the
 * stores as a JSON string and the maps flag in the arguments. onCreate parses them back, and
 * onCreateView builds the StoreAdapter with the tab's color and registers this fragment for both
 * item and row clicks. Selecting an item fetches the store's inventory and, when it has items,
 * saves the raw reply as the current store and starts the retail or food screen. A row click opens
 * the map intent for the store's point of interest.
 */
package app.store.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.RetailInventoryActivity;
import com.welsanix.sky.grabsdk.StoreInventoryActivity;

import app.cursus.data.StoreUtil;
import app.store.Callback;
import app.store.GrabPrefs;
import app.store.InventoryService;
import app.store.Result;
import app.store.StoreAdapter;
import app.store.StoreSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One home tab (Food, Retail or Services): the airport's stores of that kind as cards. A tap loads
 * the store's menu and opens it; with maps shown, a tap on the gate opens the store on the map.
 */
public class StoreListFragment extends Fragment implements StoreAdapter.OnItemSelectedListener, StoreAdapter.OnRowClickListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_STORES = "stores";
    private static final String ARG_SHOW_MAPS = "showMaps";
    /**
     * Passed to the host activity's startActivityForResult, so the map result arrives at the
     * activity and not at this fragment.
     */
    private static final int REQUEST_MAP = 6;
    /**
     * One color per tab position, 0 to 2.
     */
    private static final int[] TAB_COLORS = {R.color.food_tab, R.color.retail_tab, R.color.services_tab};

    /**
     * Starts empty so the click handlers always have an array to read.
     */
    public JSONArray stores = new JSONArray();
    public boolean showMaps;
    public StoreAdapter adapter;

    public static StoreListFragment newInstance(int position, String storesJson, boolean showMaps) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_STORES, storesJson);
        args.putBoolean(ARG_SHOW_MAPS, showMaps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; onCreate reads them without a null check.
        showMaps = getArguments().getBoolean(ARG_SHOW_MAPS);
        try {
            // Unparseable JSON leaves the tab with an empty list.
            stores = new JSONArray(getArguments().getString(ARG_STORES));
        } catch (JSONException e) {
            stores = new JSONArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        int position = getArguments().getInt(ARG_POSITION);
        // Math.min clamps the color index, so position 5 uses the last color.
        adapter = new StoreAdapter(getActivity(), stores, TAB_COLORS[Math.min(position, TAB_COLORS.length - 1)], showMaps);
        adapter.setItemSelectedListener(this);
        adapter.setRowClickListener(this);
        list.setAdapter(adapter);
        return list;
    }

    public void setShowMaps(boolean showMaps) {
        this.showMaps = showMaps;
        if (adapter != null) {
            // Once the view exists, the adapter's row clickability follows the maps flag.
            adapter.setClickable(showMaps);
        }
    }

    public void setStores(JSONArray stores) {
        this.stores = stores;
        if (adapter != null) {
            adapter.setStores(stores);
            // notifyDataSetChanged redraws the list with the new array; before onCreateView only
            // the field changes.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the store's menu, keeps it as the current store and opens the food or retail menu.
     */
    @Override
    public void onItemSelected(int position) {
        // optJSONObject gives null for an out-of-range position or a non-object entry. Each
        // entry's "object" holds the waypoint, and a missing waypoint means the tap does nothing.
        final JSONObject entry = stores.optJSONObject(position);
        final JSONObject waypoint = entry == null ? null : entry.optJSONObject("object");
        if (waypoint == null) {
            return;
        }
        // The activity is captured now, so the callback still has it if the fragment detaches
        // before the reply.
        final FragmentActivity activity = getActivity();
        new InventoryService().fetchStoreInventory(activity, StoreSdk.getOrderProvider().getDisplayName(activity),
                waypoint.optString("waypointID"), true, new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> response) {
                        // A failed call or empty data shows an alert, and only when the host is a
                        // CursusActivityBase; otherwise it fails silently.
                        if (response.exception != null || response.data == null) {
                            if (activity instanceof CursusActivityBase) {
                                ((CursusActivityBase) activity).showAlert(activity.getString(R.string.common_webserivce_error_generic));
                            }
                            return;
                        }
                        JSONArray items = response.data.optJSONArray("inventoryItemMains");
                        // A store with no inventory items opens nothing.
                        if (items == null || items.length() < 1) {
                            return;
                        }
                        // The raw reply body is stored under currentStoreKey before the screen
                        // starts.
                        GrabPrefs.getPreferences(activity).edit().putString(GrabPrefs.currentStoreKey, response.message).apply();
                        // The reply decides the screen: a retail-primary store opens
                        // RetailInventoryActivity, any other store opens StoreInventoryActivity.
                        Class<?> screen = RetailInventoryActivity.isRetailPrimary(response.data) ? RetailInventoryActivity.class : StoreInventoryActivity.class;
                        Intent intent = new Intent(activity, screen);
                        intent.putExtra("nearestGate", response.data.optString("nearGate"));
                        JSONArray categories = response.data.optJSONArray("categories");
                        // Uses the first category's description, or an empty string when there are
                        // no categories.
                        intent.putExtra("category", categories != null && categories.length() > 0 ? categories.optJSONObject(0).optString("categoryDescription") : "");
                        intent.putExtra("storeName", response.data.optString("storeName"));
                        intent.putExtra("poiID", StoreUtil.getPoiId(waypoint));
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * Opens the map at the store's point of interest; the home screen takes the result.
     */
    @Override
    public void onRowClicked(int position) {
        JSONObject entry = stores.optJSONObject(position);
        JSONObject waypoint = entry == null ? null : entry.optJSONObject("object");
        if (waypoint == null) {
            return;
        }
        Context context = getActivity();
        // The airport ident comes from prefs, is empty when unset, and is lowercased for the map
        // intent.
        String airportIdent = GrabPrefs.getPreferences(context).getString(GrabPrefs.currentAirportIdentKey, "");
        Intent mapIntent = StoreSdk.getUserProvider().createMapIntent(airportIdent.toLowerCase(), StoreUtil.getPoiId(waypoint), context);
        getActivity().startActivityForResult(mapIntent, REQUEST_MAP);
    }
}
