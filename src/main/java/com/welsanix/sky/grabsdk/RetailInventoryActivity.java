/*
 * Shows a retail store's inventory as tabbed product grids. onCreate reads the store name and POI
 * id from the resolved bundle and the current store JSON from shared preferences. It sorts the
 * inventory titles against the parsed items and builds a tab colorizer from their ids. Those
 * fields must be set before the info view, tab strip and pager are built, in that order, because
 * the pager is bound to the tab strip that the color step creates. Each tab selection sends an
 * analytics event carrying that tab's title id, and a static helper decides whether a store's
 * primary category is retail.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StoreSdk;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.store.BaseListFragment;
import app.store.GrabPrefs;
import app.store.GridProductFragment;
import app.store.InventoryItem2;
import app.sdk.core.store.R;
import store.ui.StoreInventoryPagerAdapter;
import store.ui.StoreTabStyler;
import app.store2.RetailStoreInfoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetailInventoryActivity extends CursusActivityCartIconBase implements BaseListFragment.OnFavoriteUpdateListener
{
    public final String TAG = "RetailInventoryActivity";

    public String poiId;
    public String storeName;

    public NonSwipeableViewPager viewPager;
    public JSONObject inventoryData;
    public JSONArray inventoryTitles;
    public RetailStoreInfoView inventoryHelper;

    public SlidingTabLayout slidingTabLayout;
    public StoreTabStyler tabColorizer;

    /**
     * Required by BaseListFragment.OnFavoriteUpdateListener; favorite changes need no action on
     * this screen.
     */
    @Override
    public void onFavoriteUpdated(String itemId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_retail_inventory);

        Bundle curBundle = getResolvedBundle(savedInstanceState);
        // Must run first: the info view, tab strip and pager all read inventoryData, poiId or
        // tabColorizer.
        loadInventoryData(curBundle);

        inventoryHelper = new RetailStoreInfoView(this, inventoryData, poiId);

        View common_bottom_navigation = findViewById(R.id.common_bottom_navigation);
        showBottomNavigation(common_bottom_navigation);
        setupToolbar();
        // The tab strip and its colors are set up here, after the toolbar, because setupPager
        // binds the pager to slidingTabLayout, which this call assigns.
        hasCartItems();
        setupPager();
    }

    /**
     * If the bundle or stored JSON fails to parse partway, the exception is only logged, and every
     * field assigned after that point, tabColorizer included, keeps its earlier value.
     */
    private void loadInventoryData(Bundle bundle) {
        try {
            storeName = bundle.getString("storeName", "");
            poiId = bundle.getString("poiID");

            SharedPreferences settings = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);

            final String storeRawData = settings.getString(GrabPrefs.currentStoreKey, "");
            inventoryData = new JSONObject(storeRawData);
            inventoryTitles = inventoryData.getJSONArray("inventoryTitles");
            final JSONArray itemsData = inventoryData.getJSONArray("inventoryItemMains");
            // Titles are reordered against the parsed items. The colorizer, and later the
            // analytics lookup, use this same sorted order so title ids line up with tab
            // positions.
            this.inventoryTitles = StoreInventoryPagerAdapter.sortItemsByOrder(this.inventoryTitles, InventoryItem2.parseItems(itemsData));
            tabColorizer = new StoreTabStyler(this, extractTitleIds(this.inventoryTitles));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the store-menu info color to the app bar, detail background and collapsing toolbar
     * (scrim included) only when the style value is nonzero, where 0 means no override. Because
     * this runs after setupToolbar, this color wins on retail_appbar when both style colors are
     * set. It then configures the tab strip with evenly spread custom tab views, a white
     * indicator, no divider and the colorizer.
     */
    private void hasCartItems() {
        if(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor() != 0) {
            findViewById(R.id.retail_appbar).setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
            findViewById(R.id.retail_store_detail_background).setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
            CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.retail_inventory_collapsing_toolbar);
            toolbarLayout.setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
            toolbarLayout.setContentScrimColor(StoreSdk.getGrabStyles().getStoreMenuInfoBackgroundColor());
        }

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_retail_inventory);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setTabViewIds(R.layout.store_category_item, R.id.tab_name);

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.cursus_white));
        slidingTabLayout.setShowDivider(false);
        slidingTabLayout.setCustomTabColorizer(tabColorizer);

        if(StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor() != 0) {
            slidingTabLayout.setBackgroundColor(StoreSdk.getGrabStyles().getMenuFeaturedItemBackgroundColor());
        }

        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Ids are rebuilt from the sorted titles on each selection, so index position
                    // is the selected tab's title. Any failure, including an index past the end,
                    // drops the event silently.
                    String[] titleIds  =  extractTitleIds(inventoryTitles);
                    // Analytics
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.trackEvent(RetailInventoryActivity.this, "36", "titleID:"+titleIds[position]);
                }
                catch(Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupPager() {
        // The adapter shares the activity's colorizer and builds each page as a
        // GridProductFragment.
        StoreInventoryPagerAdapter adapter =  new StoreInventoryPagerAdapter(getSupportFragmentManager(), inventoryData, this);
        adapter.tabStyler = tabColorizer;
        adapter.fragmentClass = GridProductFragment.class;
        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(adapter);
        // Bound only after the adapter is set, so the tab strip can create one tab per page.
        slidingTabLayout.setViewPager(viewPager);
    }

    /**
     * The store name is shown by a TextView added inside the toolbar, and the navigation arrow
     * finishes the screen. The category-button color is applied only when nonzero, and
     * hasCartItems may later override it on retail_appbar.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.retail_inventory_toolbar_small);
        toolbar.setNavigationIcon(getBackIcon());
        setSupportActionBar(toolbar);
        // add custom store view
        TextView tv = new TextView(this);
        tv.setText(storeName);
        tv.setTextAppearance(this, android.R.style.TextAppearance_Material_Widget_ActionBar_Title_Inverse);
        tv.setTextColor(getResources().getColor(android.R.color.white));
        toolbar.addView(tv);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor() != 0) {
            findViewById(R.id.retail_appbar).setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor());
            findViewById(R.id.retail_inventory_collapsing_toolbar).setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor());
        }
    }

    /**
     * The first category flagged primaryCategory decides the result: true only if its categoryType
     * equals "Retail" ignoring case. No categories, no primary category, or a JSON error give
     * false. Example: a non-primary "Retail" entry followed by a primary "retail" entry returns
     * true.
     */
    public static boolean isRetailPrimary(JSONObject storeData) {
        JSONArray categories = storeData.optJSONArray("categories");
        if(categories == null || categories.length() == 0) return false;
        try {
            for (int idx = 0; idx < categories.length(); idx++) {
                JSONObject category = categories.getJSONObject(idx);
                if (category.optBoolean("primaryCategory", false)) {
                    return category.optString("categoryType").equalsIgnoreCase("Retail");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The array is sized to the titles, so ids[i] belongs to title i. An entry that fails to read
     * stays null instead of shifting later ids.
     */
    private String[] extractTitleIds(JSONArray data) {
        String ids[] = new String[data.length()];
        for (int index = 0; index < data.length(); index++) {
            try {
                ids[index] = data.getJSONObject(index).getString("inventoryTitleID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }
}
