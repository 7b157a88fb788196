/*
 * Hosts a two-tab filter screen, cuisine and location, for one airport code. onCreate styles the
 * toolbar and tab strip, reads the starting tab and airport from the saved state or the intent,
 * and restores earlier filter strings only when they were saved for the same airport. setupPager
 * attaches a SortTabAdapter, which gives each fragment its tab index and stored filter. Applying a
 * selection writes both tabs' labels to the result intent and to preferences and finishes with
 * RESULT_OK. Back and the toolbar arrow finish with RESULT_CANCELED.
 */
package com.welsanix.sky.grabsdk;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.app.FragmentPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import app.store.AppResources;
import app.store.GrabPrefs;
import app.store.SortFilterFragment;
import app.store.SortTabSource;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CursusMobileShoppingSortFragmentHolder extends CursusActivityBase {
    /**
     * Assigned the latest instance in onCreate; this class never resets it.
     */
    public static Context currentInstance = null;

    //Tab view controls
    public SlidingTabLayout tabLayout;
    public ViewPager pager;

    //Static values for bundle keys and tab names
    public static JSONObject filterJson = new JSONObject();
    public static JSONArray filterArray = new JSONArray();
    public static String defaultTab = "DEFAULT";
    public static String locationTab = "LOCATION";
    public static String categoryTab = "CATEGORY";
    public static String tabKey = "TAB";
    public static String aptCodeKey = "APTCODE";

    public static ArrayList<String> sortOptions;
    /**
     * Pager index to open first: 0 is cuisine, 1 is location.
     */
    public int initialTab = 0;

    public String aptCode = "";
    public String categoryFilter = "";
    public String locationFilter = "";
    public String selectedTab = defaultTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        currentInstance = this;

        setContentView(AppResources.Layout.activity_mobile_shopping_sorting_holder);

        //Setup toolbar
        toolbar = (Toolbar) findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Filter"));

        //Setup back icon
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));

        //Setup tabs
        tabLayout = (SlidingTabLayout) findViewById(AppResources.Id.sliding_tab);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setTabViewIds(AppResources.Layout.tab_item, AppResources.Id.tab_name);
        // These base indicator and divider colors are replaced below when the styles give nonzero
        // values.
        tabLayout.setSelectedIndicatorColors(getResources().getColor(AppResources.Color2.primaryColor_green));
        tabLayout.setDividerColor(getResources().getColor(AppResources.Color2.background_gray_highlight));

        if(StoreSdk.getGrabStyles().getFilterTabTextColor() != 0){
            tabLayout.setTextColor(StoreSdk.getGrabStyles().getFilterTabTextColor());
        }

        // The underline color wins; the navigation background color is used only when no underline
        // color is set, and zero means unset for both.
        if(StoreSdk.getGrabStyles().getFilterTabUnderlineColor() != 0) {
            int color = StoreSdk.getGrabStyles().getFilterTabUnderlineColor();
            tabLayout.setSelectedIndicatorColors(color, color, color);
        } else if(StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor() != 0){
            int color = StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor();
            tabLayout.setSelectedIndicatorColors(color, color, color);
        }

        // The saved state is used only if it carries an airport code; otherwise the launching
        // intent's extras are read instead.
        if (savedInstanceState == null || !savedInstanceState.containsKey(aptCodeKey)) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getString(tabKey, defaultTab);
            aptCode = savedInstanceState.getString(aptCodeKey, "");
        }

        // Tab names match ignoring case, so "location" opens index 1 and "CATEGORY" opens index 0.
        // Any other value, including the default, leaves index 0.
        if (selectedTab.equalsIgnoreCase(locationTab)){
            initialTab = 1;
        } else if(selectedTab.equalsIgnoreCase(categoryTab)){
            initialTab = 0;
        }

        SharedPreferences preferences = GrabPrefs.getDefaultPreferences();

        // Saved filters are tied to the airport stored with them, so a different aptCode starts
        // both tabs with empty filters.
        String filterAirport = preferences.getString(GrabPrefs.currentFilterAirportKey, "");
        if (!StringUtils.isEmpty(filterAirport) && filterAirport.equalsIgnoreCase(aptCode)) {
            categoryFilter = preferences.getString(GrabPrefs.currentCuisineFilterKey, "");
            locationFilter = preferences.getString(GrabPrefs.currentLocationFilterKey, "");
        }

        setupPager();
    }

    private void setupPager(){
        // Any exception while wiring is swallowed, which can leave the pager and tab strip only
        // partly set up.
        try {
            pager = (ViewPager) findViewById(AppResources.Id.pager);
            // The adapter is created only once, so a pager that already has one keeps it and its
            // fragments.
            if (pager.getAdapter() == null) {
                pager.setAdapter(new SortTabAdapter(getSupportFragmentManager()));
            } else if (pager.getAdapter() instanceof SortTabAdapter) {
                SortTabAdapter tabAdapter = (SortTabAdapter) pager.getAdapter();
            }
            // The starting page is set before tabLayout is bound to the pager, so the strip opens
            // on that page.
            pager.setCurrentItem(initialTab);
            tabLayout.setViewPager(pager);
        } catch (Exception e){
        }
    }

    public class SortTabAdapter extends FragmentPagerAdapter implements SortTabSource {
        /**
         * Filled by getItem, with each index matching the tab title at the same position.
         */
        public SortFilterFragment fragments[] = new SortFilterFragment[2];
        public final String tabTitles[] = new String[]{"CUISINE", "LOCATION"};
        /**
         * Calling getCount here works because tabTitles is declared above and is already set when
         * this initializer runs.
         */
        public String[] tagNames = new String[getCount()];

        public SortTabAdapter(FragmentManager fm) {
            super(fm);
            for(int index = 0; index < getCount(); index++){
                tagNames[index] = "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Called when the pager needs a new fragment for a position; position 0 receives
            // categoryFilter, position 1 receives locationFilter, and each gets its index under
            // "Location".
            fragments[position] = new SortFilterFragment();
            Bundle args = new Bundle();
            args.putInt("Location", position);
            String filter = position == 0 ? categoryFilter : locationFilter;
            args.putString("FilterString", filter);
            fragments[position].setArguments(args);
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Records the tag the fragment manager assigned, whether the fragment is new or was
            // already attached.
            this.tagNames[position] = f.getTag();
            return f;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            this.tagNames[position] = f.getTag();
            return f;
        }

        @Override
        public void applySelection(int currentTabPosition) {
            // Returns without finishing when the position has no fragment slot, such as 2 or more
            // with two tabs.
            if (fragments == null || fragments.length <= currentTabPosition)
                return;

            Intent appIntent = new Intent();
            // If reading a fragment fails, the error is only printed and the intent keeps whatever
            // extras were added before the failure.
            try {
                String keys[] = new String[2];
                keys[0] = "categoryDescription";
                keys[1] = "terminalDescription";

                // Storing aptCode with the labels lets the next onCreate restore them only for
                // this airport.
                SharedPreferences.Editor editor = GrabPrefs.getDefaultPreferences().edit();
                editor.putString(GrabPrefs.currentFilterAirportKey, aptCode);
                // Both tabs are read whichever tab is current: index 0 yields the cuisine labels
                // and index 1 the location labels, and the keys and preference entries follow the
                // same order.
                for (int index = 0; index < keys.length; index++) {
                    String value = this.fragments[index].getSelectedLabels(index);
                    appIntent.putExtra(keys[index], value);
                    if (keys[index].equalsIgnoreCase("categoryDescription")) {
                        editor.putString(GrabPrefs.currentCuisineFilterKey, value);
                    } else {
                        editor.putString(GrabPrefs.currentLocationFilterKey, value);
                    }
                }
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
            } catch (Exception e){
                e.printStackTrace();
            }

            //Set result and finish this activity
            this.fragments[currentTabPosition].getActivity().setResult(RESULT_OK, appIntent);
            this.fragments[currentTabPosition].getActivity().finish();
        }
    }

    /**
     * Applies using the pager's current page, and does nothing if the adapter is of another type.
     */
    public void applyCurrentSelection(){
        if(pager.getAdapter() instanceof SortTabAdapter){
            SortTabAdapter adapter = (SortTabAdapter) pager.getAdapter();
            adapter.applySelection(pager.getCurrentItem());
        }
    }

    /**
     * Shared by the toolbar arrow and the back key, so both discard changes and leave the stored
     * filters untouched.
     */
    private void cancelAndFinish(){
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }
}
