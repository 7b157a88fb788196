/*
 * Shows one store's inventory screen. It reads the current store JSON saved in shared preferences
 * and builds one tab per inventory title in a ViewPager. Above the tabs it shows the first item
 * flagged as featured, with a favorite toggle. The favorites JSON text is shared state: it is
 * loaded from the store JSON, replaced by the favorite toggle's service callback or by fragments
 * through onFavoriteUpdated, and pushed into the pager adapter so the tabs and the featured card
 * agree. Tapping the featured card first checks whether the store is closed, then whether the
 * saved cart belongs to this store, and then either opens the shopping screen or asks before
 * replacing the cart.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StoreSdk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.BaseListFragment;
import app.store.Callback;
import app.store.CartStorage;
import app.store.EditPromptDialog;
import app.store.GrabPrefs;
import app.store.InventoryFragment;
import app.store.InventoryItem2;
import app.store.InventoryService;
import app.store.AppResources.Color2;
import app.store.AppResources.DrawableIds;
import app.store.AppResources.Id;
import app.store.AppResources.Layout;
import app.store.AppResources.StringIds;
import app.store.Result;
import app.store.ViewUtils;
import app.store2.RetailStoreInfoView;
import store.ui.StoreInventoryPagerAdapter;
import store.ui.StoreTabStyler;
import app.cursus.data.StoreUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInventoryActivity extends CursusActivityCartIconBase
        implements View.OnClickListener, BaseListFragment.OnFavoriteUpdateListener {

    public static final String TAG = "StoreInventoryActivity";

    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Parsed once in onCreate from preferences and handed to RetailStoreInfoView and the pager
     * adapter; the click handling reads the store again through getStoredStoreJson instead of
     * using this copy.
     */
    public JSONObject storeJson;

    /**
     * Both IDs are compared with the saved cart in isCartCompatible; storeWaypointId is also sent
     * with favorite saves and analytics events.
     */
    public String storeWaypointId, storeId;
    public String nearestGate;
    public String category, categoryImageName, storeName;
    /**
     * inventoryTitles is replaced by its reordered form in onCreate; inventoryItems keeps its
     * stored order, because featuredIndex indexes into it when the shopping screen opens.
     */
    public JSONArray inventoryTitles, inventoryItems;
    public CardView featuredItemView;
    public StyledTextView featuredTitleView;
    public StyledTextView featuredDescriptionView;
    public StyledTextView featuredPriceView;
    public ImageView favoriteIcon;
    /**
     * JSON array text whose entries carry an inventoryItemName; with the initial empty string, the
     * JSONArray parse in bindFeaturedItem throws and the favorite check is skipped.
     */
    public String favorites = "";
    /**
     * ID of the featured item set by bindFeaturedItem; it stays empty when no item is flagged as
     * featured, and that empty ID is what the favorite save and analytics then send.
     */
    public String inventoryItemId = "";
    /**
     * Mirrors the icon: the toggle asks the service for the opposite state, and the callback flips
     * this flag and the icon together.
     */
    public boolean isFavorite = false;
    public int featuredIndex = 0;  // Keep track of the index of the featured item
    public StoreTabStyler tabStyler;
    public RetailStoreInfoView storeInfoView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has already started finishing the activity, nothing is bound.
        if (isFinishing()) {
            return;
        }

        setContentView(Layout.activity_store_inventory);

        // bind the featured Item View and setup to open featured Item on click
        featuredItemView = (CardView) findViewById(Id.featured_item_llRoot);
        // Stays hidden until bindFeaturedItem finds an item whose inventoryFeatureItem is true, so
        // a store with no featured item never shows the card.
        featuredItemView.setVisibility(View.GONE);
        featuredItemView.setOnClickListener(this);

        // A style color of zero means none is configured, and the layout's own colors stay; the
        // same zero check is used for every style color below.
        if (StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor() != 0) {
            findViewById(Id.store_appbar).setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
            findViewById(Id.retail_store_detail_background).setBackgroundColor(
                    StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());

            CollapsingToolbarLayout collapsingToolbarLayout =
                    (CollapsingToolbarLayout) findViewById(Id.store_inventory_collapsing_toolbar);
            collapsingToolbarLayout.setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
            collapsingToolbarLayout.setContentScrimColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
        }

        // getParent returns a ViewParent, which need not be a View, so the class check guards the
        // cast that follows.
        if (StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor() != 0 &&
                View.class.isAssignableFrom(featuredItemView.getParent().getClass())) {
            ((View) featuredItemView.getParent()).setBackgroundColor(
                    StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor());
            featuredItemView.findViewById(Id.featured_item_lineFeaturedItem)
                    .setBackgroundColor(StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor());
        }

        // Used to access titles for featured Item
        featuredTitleView = (StyledTextView) findViewById(Id.featured_item_tvFeaturedItemTitle);

        featuredDescriptionView = (StyledTextView) findViewById(Id.featured_item_tvFeaturedItemDescription);

        featuredPriceView = (StyledTextView) findViewById(Id.featured_item_tvFeaturedItemPrice);

        favoriteIcon = (ImageView) findViewById(Id.featured_item_ivFavorite);
        favoriteIcon.setOnClickListener(this);

        // The icon only shows while the order provider reports a connection; while it is hidden
        // its click branch cannot run.
        favoriteIcon.setVisibility(StoreSdk.getOrderProvider().isConnected(this) ?
                View.VISIBLE : View.GONE);

        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            TextView featuredTextLabel = (TextView) featuredItemView.findViewById(Id.featured_item_tvFeatured);
            featuredTextLabel.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
        }

        // Any JSONException stops the remaining reads, so later fields stay null and poiId stays
        // empty when RetailStoreInfoView is built. Without the titles and items the tabs cannot
        // be built, so the screen closes.
        String poiId = "";
        try {
            Bundle extras = getResolvedBundle(savedInstanceState);
            nearestGate = extras.getString("nearestGate");
            category = extras.getString("category");

            SharedPreferences preferences = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            // With no saved store the empty default makes the JSONObject constructor throw, so
            // nothing past this point is read.
            String storeInfoString = preferences.getString(GrabPrefs.currentStoreKey, "");

            storeJson = new JSONObject(storeInfoString);

            // This local shadows the category field, which keeps the string from the extras; only
            // the first category's image name is read, and an empty array throws here.
            JSONArray category = storeJson.getJSONArray("categories");
            JSONObject categoryJson = category.getJSONObject(0);
            categoryImageName = categoryJson.getString("categoryImageName");

            storeWaypointId = storeJson.getString("storeWaypointID");
            inventoryTitles = storeJson.getJSONArray("inventoryTitles");
            inventoryItems = storeJson.getJSONArray("inventoryItemMains");
            // Defaults to an empty string, so the toolbar title is blank rather than null when the
            // extra is absent.
            storeName = extras.getString("storeName", "");
            poiId = extras.getString("poiID");
            favorites = storeJson.getString("favorites");
            storeId = storeJson.getString("storeID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (inventoryTitles == null || inventoryItems == null) {
            finish();
            return;
        }
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.trackEvent(this, "6", "storeWaypointID:" + storeWaypointId);

        // poiId is still empty if parsing stopped before the extras read at 143.
        storeInfoView = new RetailStoreInfoView(this, storeJson, poiId);

        toolbar = (Toolbar) findViewById(Id.store_inventory_toolbar_small);
        toolbar.setNavigationIcon(getBackIcon());
        setSupportActionBar(toolbar);

        View bottomNavHolder = findViewById(Id.common_bottom_navigation);
        showBottomNavigation(bottomNavHolder);
        // replace header text with action bar text
        StyledTextView title = new StyledTextView(this, "medium");
        title.setTextSize(ViewUtils.spToPx(this, 5.7f));
        title.setText(storeName);
        // The background color decides which text color is used: a styled navigation bar gets its
        // paired text color, otherwise white.
        if (StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor() != 0) {
            title.setTextColor(StoreSdk.getGrabStyles().getNavigationControllerTextColor());
        } else {
            title.setTextColor(getResources().getColor(android.R.color.white));
        }
        toolbar.addView(title);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Reordering happens before getTitleIds so that the tab styler here and the page-selected
        // analytics below take their IDs from the same order.
        inventoryTitles = StoreInventoryPagerAdapter.sortItemsByOrder(
                inventoryTitles,
                InventoryItem2.parseItems(inventoryItems)
        );
        // The same styler instance is handed to the adapter at 211, so tabs and pages share one
        // colorizer.
        tabStyler = new StoreTabStyler(this, getTitleIds(inventoryTitles));
        tabLayout = (SlidingTabLayout) findViewById(Id.sliding_tab_store_inventory);


        tabLayout.setDistributeEvenly(true);
        tabLayout.setTabViewIds(Layout.store_category_item, Id.tab_name);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(Color2.cursus_white));
        tabLayout.setShowDivider(false);
        tabLayout.setCustomTabColorizer(tabStyler);

        if (StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor() != 0) {
            tabLayout.setBackgroundColor(StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor());
            tabLayout.setBackgroundColor(StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor());
        }


        viewPager = (ViewPager) findViewById(Id.pager);
        StoreInventoryPagerAdapter adapter =
                new StoreInventoryPagerAdapter<InventoryFragment>(getSupportFragmentManager(), storeJson, this);
        // Tells the generic adapter which fragment class to create for each page.
        adapter.fragmentClass = InventoryFragment.class;
        adapter.tabStyler = tabStyler;
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The title IDs are rebuilt from inventoryTitles on every selection, and pos
                // indexes them; any exception is ignored, so analytics never stops a page change.
                try {
                    String[] titleIds = getTitleIds(inventoryTitles);
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.trackEvent(StoreInventoryActivity.this, "36", "titleID:" + titleIds[pos]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Only when the bottom navigation is showing does the pager get a 40 dp bottom margin;
        // otherwise its layout margin is left alone.
        if (bottomNavigationView.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams l =
                    (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            l.bottomMargin = ViewUtils.dpToPxRounded(this, 40.0f);
        }


        // Runs last because it needs the featured views, inventoryItems and favorites, all set
        // above.
        bindFeaturedItem();
    }

    /**
     * Handles an intent delivered to this running screen. The orders check comes before the finish
     * check, so one intent carrying both flags opens the order history and then closes this
     * screen.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras() != null && intent.getExtras().getBoolean("LAUNCH_ORDERS", false)) {
            intent.getExtras().remove("LAUNCH_ORDERS");
            Intent intentOrders = new Intent(getApplicationContext(), OrdersHistoryActivity.class);
            // Asks the order history screen to load from its cache.
            intentOrders.putExtra("loadOrdersFromCache", true);
            startActivity(intentOrders);
        }

        if (intent.getExtras() != null && intent.getExtras().getBoolean("FINISH_AFTER_LAUNCH", false)) {
            finish();
        }

    }

    /**
     * Toggles the featured item as a favorite, or opens the featured item.
     */
    public void onClick(View view) {

        // The favorite icon sends the opposite of isFavorite to the service together with the
        // display name, store waypoint and featured item ID.
        if (view.getId() == Id.featured_item_ivFavorite) {

            InventoryService service = new InventoryService();
            service.saveCustomerFavorite(this, StoreSdk.getOrderProvider().getDisplayName(this),
                    storeWaypointId, inventoryItemId, !isFavorite, true,
                    new Callback<Result<JSONArray>>() {

                        @Override
                        public void accept(Result<JSONArray> result) {
                            String favoriteUpdate = "";
                            // The flag and icon are flipped from their value when the callback
                            // runs, and a snackbar on the featured card reports the change.
                            if (isFavorite) {
                                favoriteIcon.setImageResource(DrawableIds.icon_item_fav_line_gray);
                                favoriteUpdate = getString(StringIds.removed_from_favorites);
                                isFavorite = false;

                            } else {
                                favoriteIcon.setImageResource(DrawableIds.icon_item_fav_fill);
                                favoriteUpdate = getString(StringIds.added_to_favorites);
                                isFavorite = true;
                            }


                            Snackbar.make(featuredItemView, favoriteUpdate, Snackbar.LENGTH_LONG).show();

                            StoreInventoryPagerAdapter adapter = (StoreInventoryPagerAdapter) viewPager.getAdapter();
                            // result.message carries the new favorites JSON; the adapter is given
                            // it and told to refresh its pages and live fragments.
                            favorites = result.message;
                            adapter.favorites = favorites;
                            adapter.notifyDataSetChanged();
                            adapter.updateFragments(getSupportFragmentManager());
                        }
                    });

        } else if (view.getId() == Id.featured_item_llRoot) {

            // Analytics failures are ignored so the tap always goes on to the store and cart
            // checks.
            try {
                AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                analyticsTracker.trackEvent(StoreInventoryActivity.this, "12", "inventoryItemID:" + inventoryItemId);
            } catch (Exception e) {
            }

            // The store closed check reads the store from preferences again; a JSONException while
            // building the closed screen's extras falls through to the cart check instead of
            // returning.
            if (StoreUtil.isStoreClosed(getStoredStoreJson())) {
                try {
                    JSONObject currentStore = getStoredStoreJson();
                    Intent intent = new Intent(this, StoreClosedActivity.class);
                    intent.putExtra("restaurantName", currentStore.getString("storeName"));
                    intent.putExtra("openingTime", currentStore.getString("localStartTimeToday"));
                    // "error" when the current time is within the store's local hours yet the
                    // store reports closed, "closed" when outside them.
                    intent.putExtra("closedReason",
                            StoreUtil.isWithinLocalHours(getStoredStoreJson()) ? "error" : "closed");
                    // Request code 1 is matched in onActivityResult, and return keeps the shopping
                    // screen from opening.
                    this.startActivityForResult(intent, 1);
                    return;

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            if (isCartCompatible()) {
                openShoppingActivity();

            } else {
                String currentStoreName = "";
                try {
                    currentStoreName = getStoredStoreJson().getString("storeName");
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
                // The format string gets the cart's store name first and this store's name second.
                GrabCart cart = CartStorage.loadCart();

                String cartMessage = String.format(
                        getString(StringIds.cart_has_items),
                        cart.getStoreName(), currentStoreName
                );
                // The left "NO" button only dismisses; the right "YES" button replaces the cart,
                // as set up in showCartConflictDialog.
                showCartConflictDialog(
                        this, StoreSdk.getBrandName(), cartMessage, "NO", "YES");
            }
        }
    }

    /**
     * A result code of 1 from the closed store screen also finishes this screen; any other result
     * code keeps it open, and other request codes go to the base class.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (resultCode == 1) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns one slot per array entry, in array order; an entry without inventoryTitleID leaves
     * its slot null, for example three titles with the second lacking an ID give [first ID, null,
     * third ID], so the length always matches the array.
     */
    private String[] getTitleIds(final JSONArray jsonArray) {
        String[] titles = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                titles[i] = jsonArray.getJSONObject(i).getString("inventoryTitleID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return titles;
    }

    /**
     * Callback to handle the possibility that a favorite update occurred.
     */
    @Override
    public void onFavoriteUpdated(String favorites) {
        // Called when a fragment changes a favorite. Unlike the icon toggle, this path calls
        // bindFeaturedItem to redraw the featured card's state and does not call
        // notifyDataSetChanged.
        this.favorites = favorites;

        // Update the featured Item to display the correct favorite state
        bindFeaturedItem();

        // Update the fragments to display differing favorite states for any given item
        StoreInventoryPagerAdapter adapter = (StoreInventoryPagerAdapter) viewPager.getAdapter();
        adapter.favorites = favorites;
        adapter.updateFragments(getSupportFragmentManager());

    }

    /**
     * Check to see if the current cart is compatible with the selected item.
     * Currently means, that the store information must be equivalent.
     * @return true if the cart is compatible
     */
    private boolean isCartCompatible() {

        GrabCart currentCart = CartStorage.loadCart();

        if (currentCart == null) {
            CartStorage.restoreCartFromPrefs(new GrabCart(), this);
            return true;
        } else {
            // Both the store ID and the waypoint ID must match; matching only one counts as a
            // different store.
            if (currentCart.getStoreID().equals(storeId) &&
                    currentCart.getStoreWaypointID().equals(storeWaypointId)) {
                return true;
            } else {
                if (currentCart.getOrderItems() == null || currentCart.getOrderItems().size() == 0) {
                    CartStorage.restoreCartFromPrefs(new GrabCart(), this);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }



    /**
     * Builds the prompt shown when the saved cart holds items from another store; the caller
     * passes the brand name as the title and the two button labels.
     */
    public void showCartConflictDialog(Context context, String brandName, String message,
                                       String leftMessage, String rightMessage) {

        final EditPromptDialog dialog = new EditPromptDialog(
                context, brandName, message, leftMessage, rightMessage);

        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from lingering over the shopping screen that
                // is opened next.
                dialog.dismiss();

                // Replace the existing cart with an empty one for this store
                CartStorage.restoreCartFromPrefs(new GrabCart(), StoreInventoryActivity.this);
                openShoppingActivity();
            }
        });
        dialog.show();


    }

    /**
     * Get the store information from PREFS
     */
    private JSONObject getStoredStoreJson() {

        // Returns null when the saved store string is missing or not valid JSON, because the empty
        // default fails to parse.
        JSONObject storeJson = null;
        try {
            SharedPreferences prefs = this.getSharedPreferences(
                    GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            String storeInfoString = prefs.getString(GrabPrefs.currentStoreKey, "");
            storeJson = new JSONObject(storeInfoString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storeJson;
    }

    /**
     * Opens the store shopping cart activity
     */
    private void openShoppingActivity() {

        // Passes the featured item to the shopping screen through preferences rather than through
        // intent extras.
        Intent intent = new Intent(this, StoreShoppingActivity.class);

        SharedPreferences prefs = this.getApplication().getSharedPreferences(
                GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // Writes inventoryItems at featuredIndex, which stays 0 when no item is featured, so
            // the first item is written in that case; a failure here is ignored and the screen
            // still opens.
            editor.putString(GrabPrefs.currentItemKey, inventoryItems.getJSONObject(featuredIndex).toString());
        } catch (Exception e) {
        }
        // apply updates the in-memory preferences at once, so the shopping screen can read the
        // item before the disk write ends.
        editor.apply();
        // FLAG_ACTIVITY_CLEAR_TOP: If set, and the activity being launched is already running in
        // the current task, then instead of launching a new instance of that activity, all of the
        // other activities on top of it will be closed and this Intent will be delivered to the
        // (now on top) old activity as a new Intent. -- Android Docs
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Scans inventoryItems in order and takes the first one with inventoryFeatureItem true,
     * filling the card and caching that item's ID under the featured item key in the default
     * preferences. An item lacking that boolean throws, which skips the favorite check as well.
     */
    private void bindFeaturedItem() {
        try {

            JSONObject inventoryItem = null;
            // Cycle through to determine which item is featured
            for (int i = 0; i < inventoryItems.length(); i++) {
                if (inventoryItems.getJSONObject(i).getBoolean("inventoryFeatureItem")) {
                    // Grab the first featured item as our featured Item
                    inventoryItem = inventoryItems.getJSONObject(i);
                    featuredItemView.setVisibility(View.VISIBLE);

                    featuredTitleView.setText(
                            inventoryItem.getString("inventoryItemName"));
                    featuredDescriptionView.setText(
                            inventoryItem.getString("inventoryItemDescription"));
                    featuredPriceView.setText(
                            inventoryItem.getString("costDisplay"));
                    inventoryItemId = inventoryItem.getString("inventoryItemID");

                    // Recorded so openShoppingActivity passes the same item that the card shows.
                    featuredIndex = i;

                    // Store product ID in shared prefs
                    SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(
                            GrabPrefs.grabCacheFeaturedItemKey, inventoryItem.getString(
                                    "inventoryItemID"));
                    editor.apply();

                    break;
                }
            }

            // This local parse of the favorites text shadows the field; an empty or invalid string
            // throws before the icon is reset.
            JSONArray favorites = new JSONArray(this.favorites);

            // Reset before scanning so that an item dropped from the favorites list is shown as
            // not favorite.
            favoriteIcon.setImageResource(DrawableIds.icon_item_fav_line_gray);
            isFavorite = false;

            // Check favorite status of the item. Stop at the first match.
            for (int i = 0; i < favorites.length(); i++) {
                // Matches on the item name shown in the card, not on the item ID, so a favorite
                // with the same name as the featured item counts as a match.
                if (favorites.getJSONObject(i).getString("inventoryItemName").equals(
                        featuredTitleView.getText().toString())) {
                    favoriteIcon.setImageResource(DrawableIds.icon_item_fav_fill);
                    isFavorite = true;

                    break;
                }
            }

        } catch (JSONException jse) {
            jse.printStackTrace();
        }

    }

}
