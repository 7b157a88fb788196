/*
 * Shows one tab of a store's menu and opens the item the user taps. onCreate reads back the
 * arguments that setup wrote: the tab's item JSON goes into both tabItems and productArray, the
 * favourites text goes into favorites, and the stored store JSON supplies inventoryJson for badge
 * names. loadProducts parses tabItems into InventoryItem2 objects, and setItems marks the
 * favourites on them. A tap goes through openItem, which records the item in preferences and then
 * checks the store's hours and the saved cart before it starts a screen.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.RetailShoppingActivity;
import com.welsanix.sky.grabsdk.StoreClosedActivity;
import com.welsanix.sky.grabsdk.StoreShoppingActivity;

import app.cursus.data.StoreUtil;
import store.ui.StoreTabStyler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of a store's menu: the items of that tab (as JSON), the store's waypoint id and the
 * customer's favourites. Subclasses show the items (a list or a grid); a tap opens the item.
 */
public abstract class BaseListFragment extends Fragment {

    /**
     * Receives the favourites text after FavoritesStore.save, whether or not that text could be
     * stored.
     */
    public interface OnFavoriteUpdateListener {
        void onFavoriteUpdated(String favorites);
    }

    /**
     * Keeps a new favourites list in the stored store JSON and tells the screen.
     */
    public class FavoritesStore {
        /**
         * Parses the stored store JSON fresh, puts the text under "favorites" as a plain string,
         * and saves the whole object back. The fragment's own favorites array is not changed here.
         * The listener is told even when no store JSON is stored or the put fails.
         */
        public void save(String favoritesJson) {
            JSONObject store = getStoreJson();
            if (store != null) {
                try {
                    store.put("favorites", favoritesJson);
                    GrabPrefs.getDefaultPreferences().edit().putString(GrabPrefs.currentStoreKey, store.toString()).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (favoriteUpdateListener != null) {
                favoriteUpdateListener.onFavoriteUpdated(favoritesJson);
            }
        }
    }

    public RecyclerView recyclerView;
    /**
     * Holds the entries that onItemClick indexes; onItemsLoaded replaces this field on its own.
     */
    public JSONArray tabItems = new JSONArray();
    /**
     * Holds the entries that onItemRemoved indexes; after setProducts it is the same array object
     * as tabItems.
     */
    public JSONArray productArray = new JSONArray();
    /**
     * Holds the attribute types that name the badges; it is null when no store JSON is stored or
     * the key is absent, and then items get no badges.
     */
    public JSONArray inventoryJson;
    public JSONArray favorites = new JSONArray();
    public StoreTabStyler tabStyler;
    public String storeId;
    public int tabIndex;
    public final FavoritesStore favoritesStore = new FavoritesStore();
    public OnFavoriteUpdateListener favoriteUpdateListener;

    public abstract BaseListFragment createFragment(int index, String itemsJson, String storeWaypointId, String favorites);

    /**
     * Must run before the fragment is added, because onCreate reads these four keys back.
     */
    public void setup(int index, String itemsJson, String storeWaypointId, String favorites) {
        Bundle args = new Bundle();
        args.putInt("tabIndex", index);
        args.putString("items", itemsJson);
        args.putString("storeWaypointID", storeWaypointId);
        args.putString("favorites", favorites);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: empty arrays, tab 0 and no store id.
        Bundle args = getArguments();
        if (args != null) {
            tabIndex = args.getInt("tabIndex");
            storeId = args.getString("storeWaypointID");
            setFavorites(args.getString("favorites"));
            // If the items text isn't a JSON array, tabItems and productArray stay the empty
            // arrays they started as.
            try {
                setProducts(new JSONArray(args.getString("items")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject store = getStoreJson();
        inventoryJson = store == null ? null : store.optJSONArray("inventoryItemAttributeTypes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a bare RecyclerView that fills its parent; no layout manager or adapter is set
        // here.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    public List<InventoryItem2> getItems() {
        // Each call parses tabItems again and refreshes the favourite marks. The copy turns the
        // wildcard list into a List<InventoryItem2>.
        return new ArrayList<InventoryItem2>(loadProducts());
    }

    /**
     * Parses the tab's items; entries that fail to parse are left out.
     */
    public List<? extends InventoryItem2> loadProducts() {
        List<InventoryItem2> items = new ArrayList<InventoryItem2>();
        for (int i = 0; i < tabItems.length(); i++) {
            InventoryItem2 item = new InventoryItem2();
            try {
                item.parseJson(tabItems.getJSONObject(i), inventoryJson);
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setItems(items);
        return items;
    }

    /**
     * Marks the items found in the favourites list (by inventoryItemID).
     */
    public void setItems(List<? extends InventoryItem2> items) {
        // Each item is first reset to false and then compared with every favourite, ignoring case.
        // For example, an entry {"inventoryItemID":"ab12"} marks an item whose id is "AB12".
        // Duplicate favourites change nothing.
        for (InventoryItem2 item : items) {
            item.favorite = false;
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject favorite = favorites.optJSONObject(i);
                if (favorite != null && favorite.optString("inventoryItemID").equalsIgnoreCase(item.getInventoryItemId())) {
                    item.favorite = true;
                }
            }
        }
    }

    public void setProducts(JSONArray products) {
        // Both fields point at the same array object, so list taps and grid taps read the same
        // entries until onItemsLoaded replaces tabItems.
        productArray = products;
        tabItems = products;
    }

    public void onItemsLoaded(JSONArray storeInventoryItemsArray) {
        tabItems = storeInventoryItemsArray;
    }

    public void setFavoriteUpdateListener(OnFavoriteUpdateListener listener) {
        favoriteUpdateListener = listener;
    }

    public void setFavorites(String favoritesJson) {
        try {
            // Any failure, such as text that isn't a JSON array, leaves an empty list instead of
            // keeping the old one.
            favorites = new JSONArray(favoritesJson);
        } catch (Exception e) {
            favorites = new JSONArray();
        }
    }

    public void setFavoriteItems(JSONArray favoriteItems) {
        // The given array is used as it is, not copied. The list is refreshed only when the view
        // exists and its adapter is a StoreItemAdapter; otherwise the new marks take effect on the
        // next load.
        favorites = favoriteItems;
        if (recyclerView != null && recyclerView.getAdapter() instanceof StoreItemAdapter) {
            ((StoreItemAdapter) recyclerView.getAdapter()).updateItems(getItems());
        }
    }

    /**
     * The stored store JSON, or null when none is stored.
     */
    public JSONObject getStoreJson() {
        try {
            // Parses preferences again on each call, so changes to the returned object are lost
            // unless they are written back, as FavoritesStore.save does. Any text that isn't a
            // JSON object gives null.
            return new JSONObject(GrabPrefs.getDefaultPreferences().getString(GrabPrefs.currentStoreKey, ""));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Index in tabItems of the item shown at a list position.
     */
    public int findPosition(int itemPosition) {
        return itemPosition;
    }

    public void setFavorite(InventoryItem2 inventoryItem, boolean favorite) {
    }

    public void onItemSelected(InventoryItem2 product, boolean favorite) {
    }

    public int getSpanSize(int position) {
        return 1;
    }

    /**
     * A food item was tapped in the list.
     */
    public void onItemClick(int position) {
        // optJSONObject gives null for a position outside tabItems, and openItem then does
        // nothing.
        openItem(tabItems.optJSONObject(findPosition(position)), StoreShoppingActivity.class);
    }

    /**
     * A product was tapped in the grid.
     */
    public void onItemRemoved(int position) {
        openItem(productArray.optJSONObject(position), RetailShoppingActivity.class);
    }

    /**
     * Stores the item as the current one and opens its screen. A closed store shows its notice
     * instead; a cart holding another store's items is replaced only when the user agrees.
     */
    private void openItem(JSONObject item, final Class<?> screen) {
        if (item == null) {
            return;
        }
        final Context context = getActivity();
        // The item is recorded before any check, so it stays the current item even when the store
        // is closed or the user declines to replace the cart.
        GrabPrefs.getDefaultPreferences().edit().putString(GrabPrefs.currentItemKey, item.toString()).apply();
        JSONObject store = getStoreJson();
        // Without stored store JSON the closed check is skipped and the flow goes straight on to
        // the cart.
        if (store != null && StoreUtil.isStoreClosed(store)) {
            Intent intent = new Intent(context, StoreClosedActivity.class);
            intent.putExtra("restaurantName", store.optString("storeName"));
            intent.putExtra("openingTime", store.optString("localStartTimeToday"));
            // A store that is inside its local hours but still counts as closed gets "error"; a
            // store outside those hours gets "closed".
            intent.putExtra("closedReason", StoreUtil.isWithinLocalHours(store) ? "error" : "closed");
            getActivity().startActivityForResult(intent, 1);
            return;
        }
        GrabCart cart = CartStorage.loadCart();
        // The cart counts as empty when it is missing, has no order item list, or its list is
        // empty.
        boolean cartEmpty = cart == null || cart.getOrderItems() == null || cart.getOrderItems().isEmpty();
        // Only a non-empty cart from a different store waypoint triggers the question. A cart from
        // this store is kept, and the screen opens at once.
        if (!cartEmpty && !cart.getStoreWaypointID().equals(storeId)) {
            // The message puts the cart's store name and this store's name into the cart_has_items
            // text; the second name is empty when there is no store JSON. Pressing NO only closes
            // the dialog.
            final EditPromptDialog dialog = new EditPromptDialog(context, StoreSdk.getBrandName(),
                    String.format(getString(R.string.cart_has_items), cart.getStoreName(), store == null ? "" : store.optString("storeName")), "NO", "YES");
            dialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing YES passes a new, empty GrabCart to CartStorage in place of the
                    // saved cart, then opens the item screen.
                    dialog.dismiss();
                    CartStorage.restoreCartFromPrefs(new GrabCart(), getActivity());
                    startActivity(new Intent(context, screen));
                }
            });
            dialog.show();
            return;
        }
        if (cartEmpty) {
            CartStorage.restoreCartFromPrefs(new GrabCart(), getActivity());
        }
        startActivity(new Intent(context, screen));
    }
}
