/*
 * Shows one tab of a store's inventory as a vertical list backed by a StoreItemAdapter, and lets
 * the user add items to or remove them from favorites. On each resume the fragment registers a
 * local broadcast receiver for inventory responses, re-reads the current store JSON from shared
 * preferences, narrows it to this tab with InventoryFilter and pushes the items into the adapter;
 * onPause unregisters that receiver. The adapter is created in onCreateView, so onResume skips the
 * data refresh until the view exists, while onItemsLoaded calls the adapter directly. A favorite
 * change goes to InventoryService, and its reply replaces the shared favorites list.
 */
package app.store;

import app.analytics.AnalyticsTracker;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.content.LocalBroadcastManager;

import app.cursus.data.InventoryFilter;

import com.welsanix.sky.grabsdk.commonclasses.CursusSmoothScroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryFragment extends BaseListFragment {

    public static String searchQuery;
    public StoreItemAdapter inventoryAdapter;
    public static String responseAction;
    /**
     * Replaced on every onResume and unregistered in onPause, so registration and unregistration
     * stay paired across pause and resume cycles.
     */
    public BroadcastReceiver responseReceiver;
    public LocalBroadcastManager broadcastManager;

    /**
     * Needs broadcastManager to be set already; onResume assigns it just before calling this.
     */
    private void registerResponseReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.welsanix.GET_STORE_INVENTORY_RESPONSE");
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // reads the inventory response; nothing is done with it
                try {
                    // The RESPONSE extra must be a JSON object holding an inventoryItemMains
                    // array; malformed text or a missing key throws JSONException, which is only
                    // printed.
                    JSONArray items = new JSONObject(intent.getStringExtra("RESPONSE"))
                            .getJSONArray("inventoryItemMains");
                    if (items != null && items.length() >= 2) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        broadcastManager.registerReceiver(responseReceiver, intentFilter);

    }

    @Override
    public BaseListFragment createFragment(int index, String menuType, String menuId, String appendOption) {
        // Returns a new instance configured through setup with the tab index, menu type, id and
        // append option, rather than reconfiguring this one.
        BaseListFragment f = new InventoryFragment();
        f.setup(index, menuType, menuId, appendOption);
        return f;
    }

    @Override
    public int findPosition(int itemPosition) {
        // The row item is cast to InventoryItem2, so every entry in getItems() is expected to be
        // of that type.
        InventoryItem2 inventoryItem = (InventoryItem2) getItems().get(itemPosition);
        int tabPosition = 0;
        try {
            // index of the tab entry with the same inventory item id, or 0 if there is none
            for (int i = 0; i < tabItems.length() && tabPosition == 0; i++) {
                // Ids match without regard to case; for example, tab ids a1, B2, c3 and item id b2
                // give position 1.
                if (inventoryItem.getInventoryItemId().equalsIgnoreCase(tabItems.getJSONObject(i).getString("inventoryItemID"))) {
                    tabPosition = i;
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure while reading tabItems, such as an entry without inventoryItemID, falls
            // back to the first tab position.
            tabPosition = 0;
        }
        return tabPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is built from the tab styler and getItems(), with this fragment as its
        // controller.
        inventoryAdapter = new StoreItemAdapter(getActivity(), tabStyler, getItems());
        inventoryAdapter.setController(this);
        recyclerView.setAdapter(inventoryAdapter);
        // vertical orientation, not reversed
        CursusSmoothScroller layoutManager = new CursusSmoothScroller(getActivity(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that happens before any resume has created a receiver.
        if (responseReceiver != null)
            broadcastManager.unregisterReceiver(responseReceiver);
    }

    @Override
    public void onResume() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        registerResponseReceiver();

        // The refresh needs the adapter from onCreateView; before the view exists only the
        // receiver is registered.
        if (inventoryAdapter != null) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            // When no store is saved, the default value cannot be parsed as a JSON object, so the
            // catch below leaves tabItems and the adapter unchanged.
            String inventoryInfo = sharedPref.getString(GrabPrefs.currentStoreKey, "");
            try {
                JSONObject jsonObject = new JSONObject(inventoryInfo);
                JSONArray titles = jsonObject.getJSONArray("inventoryTitles");
                // tabItems becomes the entries InventoryFilter selects for this tabIndex from the
                // store object and its inventoryTitles array.
                tabItems = InventoryFilter.getItemsForTab(tabIndex, jsonObject, titles);
                inventoryAdapter.updateItems(getItems());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onItemsLoaded(JSONArray storeInventoryItemsArray) {
        super.onItemsLoaded(storeInventoryItemsArray);
        // After the base class takes the new array, the adapter is refreshed and the list jumps to
        // the top, so a new result set starts at its first row.
        inventoryAdapter.updateItems(getItems());
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void setFavorite(final InventoryItem2 inventoryItem, final boolean favorite) {
        InventoryService inventoryService = new InventoryService();
        // The request carries the order provider's display name, this store's id, the item id and
        // the new favorite flag.
        inventoryService.saveCustomerFavorite(getActivity(), StoreSdk.getOrderProvider().getDisplayName(getActivity()),
                storeId, inventoryItem.getInventoryItemId(), favorite, false, new Callback<Result<JSONArray>>() {
                    @Override
                    public void accept(Result<JSONArray> arg) {
                        String returnMessage;

                        // Each outcome logs a different analytics event code and shows its own
                        // snackbar text; tracking errors are swallowed so they never stop the
                        // confirmation.
                        if (!favorite) {
                            try {
                                AnalyticsTracker tracker = new AnalyticsTracker();
                                tracker.trackEvent(getActivity(), "53", "inventoryItemID:" + inventoryItem.getInventoryItemId());
                            } catch (Exception ex) {
                            }
                            returnMessage = getString(R.string.removed_from_favorites);
                        } else {
                            try {
                                AnalyticsTracker tracker = new AnalyticsTracker();
                                tracker.trackEvent(getActivity(), "54", "inventoryItemID:" + inventoryItem.getInventoryItemId());
                            } catch (Exception ex) {
                            }
                            returnMessage = getString(R.string.added_to_favorites);
                        }

                        Snackbar.make(getView(), returnMessage, Snackbar.LENGTH_LONG).show();
                        try {
                            // The reply message is treated as the whole favorites JSON array: it
                            // replaces the in-memory list and is then saved. If it does not parse,
                            // the save is skipped and both stay as they were.
                            favorites = new JSONArray(arg.message);
                            favoritesStore.save(arg.message);
                        } catch (Exception e) {
                        }

                    }
                });
    }
}
