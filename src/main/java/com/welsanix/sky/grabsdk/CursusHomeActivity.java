/*
 * Runs the store-browsing home screen. It picks an airport ident, loads that airport's JSON over
 * the network, keeps it in the shared static airportJson and shows its stores in one or three
 * filtered tabs. onResume chooses between a cart-restore prompt, an airport load and a pending
 * store navigation, and it always calls refreshOrders. The callback of refreshOrders reconciles
 * the store geofences and rebuilds the order snackbar, which reposts refreshOrdersRunnable, so
 * active orders are polled every pollingSeconds. An airport load goes through loadAirportData,
 * applyAirportResponse, applyAirportJson and updateAirportUi, and ends in navigateToStoreWaypoint
 * when pendingStoreNavigation is set. Most hand-offs between steps go through fields and GrabPrefs
 * keys that one step writes and a later onResume reads.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.GrabPrefs;
import app.store.StoreSdk;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.wunderlist.slidinglayer.SlidingLayer;

import app.store.SocialSessionProvider;
import app.store.AirportInfo;
import app.store.AirportRequest;
import app.store.AirportUtils;
import app.store.Callback;
import app.store.CartStorage;
import app.store.CustomProgressDialog;
import app.store.CustomTypefaceSpan;
import app.store.EditPromptDialog;
import app.store.FontCache;
import app.store.GeoFenceErrors;
import app.store.GeoFenceStore;
import app.store.InventoryService;
import app.store.Order;
import app.store.OrderApi;
import app.store.OrderHistory;
import app.store.OrderHistoryAdapter;
import app.store.OrderHistoryAdapter2;
import app.store.Promotion;
import app.store.PromotionService;
import app.store.sdk.core.PushRegistrationService;
import com.welsanix.sky.cursus.notifications.RegistrationIntentService;
import app.store.sdk.core.R;
import app.store.Result;
import app.store.sdk.core.StoreListFragment;
import app.store.ViewUtils;
import app.store.WebServiceRequest;
import app.cursus.data.AirportCache;
import app.cursus.data.StoreUtil;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own GoogleApiClient connection listener for the geofence work, its own
 * ResultCallback for addGeofences (answered in onResult), the click handler for the FAB and
 * top-bar buttons, and the cancel listener of the loading dialog. onCancelled uses that last role
 * to abort the running airport request.
 */
public class CursusHomeActivity extends CursusActivityCartIconBase implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>,
        View.OnClickListener,
        CustomProgressDialog.CancelListener {

    /**
     * An inner class rather than a static one, because its pixel defaults call ViewUtils.dpToPx
     * with the enclosing activity as context. A color left at 0 means "not set": callers check for
     * 0 and then skip that part of the styling, so a style built by the default branch of
     * buildSnackbarStyle changes no colors.
     */
    public class SnackbarStyle {
        public int textColor = 0;
        public int borderColor = 0;
        public int iconColor = 0;
        public int backgroundColor = 0;
        /**
         * Border width of 1 dp, converted to pixels and truncated by the int cast. For example, at
         * a density of 2.625 this gives 2 px.
         */
        public int borderWidth = (int) ViewUtils.dpToPx(CursusHomeActivity.this, 1.0f);
        public int cornerRadius = (int) ViewUtils.dpToPx(CursusHomeActivity.this, 5.0f);
        /**
         * The empty default stays when buildSnackbarStyle matches no case. The main card then
         * shows an empty title, and createStackItemView skips setting the text.
         */
        public String message = "";
    }

    /**
     * Fallback ident used when no ident is stored, when airport JSON cannot be parsed in
     * loadAirportData, and when the first entry of the airport list cannot be read in
     * onActivityResult.
     */
    public static final String DEFAULT_AIRPORT_IDENT = "ATL";
    /**
     * Bundle keys for onSaveInstanceState. onCreate reads them back when the activity is
     * recreated, so a rotation restores the airport without a network call.
     */
    public static final String makeAirportCallKey = "BUNDLE_KEY_MAKE_AIRPORT_CALL_ON_RESUME";
    public static final String airportsObjectKey = "BUNDLE_KEY_AIRPORTS_OBJECT";
    public static final String airportIdentKey = "BUNDLE_KEY_AIRPORT_IDENT";
    /**
     * The minimum time the loading dialog stays up, compared with the time elapsed since
     * airportRequestStart. At 0, any positive elapsed time hides the dialog at once. A request
     * measured at 0 ms goes through the background-thread path with a sleep of 0 ms.
     */
    public static final long NO_DELAY = 0L;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them. The tipping and
     * rating screen uses the literal 7 instead of a named constant.
     */
    public static final int REQUEST_AIRPORT_SELECT = 1;
    public static final int REQUEST_STORE_SELECT = 2;
    public static final int REQUEST_NO_CONNECTION = 3;
    public static final int REQUEST_FILTER = 4;
    public static final int REQUEST_ORDER_HISTORY = 5;
    public static final int REQUEST_MAP = 6;

    public static final String TAG = "CursusHomeActivity";

    public static final int PLAY_SERVICES_REQUEST = 9000;
    /**
     * Matched in onRequestPermissionsResult against the code passed to
     * ActivityCompat.requestPermissions in onConnected.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 11;

    /**
     * Static, so every instance of this activity and any caller of getAirportJson share the same
     * object. It is an empty object until applyAirportJson replaces it, so
     * getJSONObject("currentAirport") throws until then, and each reader catches that.
     */
    public static JSONObject airportJson = new JSONObject();
    public static String privacyPolicyUrl = "https://sdk-docs.example/airportinformation/privacypolicy/PrivacyPolicy.html";
    public static String eulaUrl = "https://sdk-docs.example/airportinformation/eula/MobileApplicationEndUserLicenseAgreement.html";

    /**
     * Created once in updateOrderSnackbar. The null checks there keep a rebuild every polling
     * cycle from attaching new listeners.
     */
    public SlidingLayer.OnInteractListener snackbarLayerListener;
    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    public GridLayout categoryGrid;
    public DrawerLayout drawerLayout;
    public FloatingActionFragment fabFragment;
    public CustomProgressDialog loadingDialog;
    /**
     * Active orders from the last refreshOrders response. It stays null until the first answer and
     * becomes an empty array on a parse or request failure.
     */
    public JSONArray orders;
    /**
     * Each list holds exactly three entries, indexed by tab position (0, 1, 2), and onCreate seeds
     * every entry with "Show All". buildTabJson and onActivityResult index them by tab, so the
     * size must stay three even in single-tab mode.
     */
    public ArrayList<String> categoryFilters;
    public ArrayList<String> terminalFilters;
    /**
     * State passed from refreshGeofences to onConnected. geofenceKeys holds stored fence keys with
     * no matching active order, to be removed. geofenceLatLngs holds new order locations to fence.
     * geofences holds the Geofence objects built from geofenceLatLngs.
     */
    public ArrayList<String> geofenceKeys;
    public HashMap<String, LatLng> geofenceLatLngs;
    public ArrayList<com.google.android.gms.location.Geofence> geofences;
    public PendingIntent geofencePendingIntent;
    public GoogleApiClient googleApiClient;
    public Location lastLocation;
    public BroadcastReceiver orderRefreshReceiver;
    public OrderHistoryAdapter.PositionListener stackDismissListener;
    public OrderHistoryAdapter.ConfirmedListener stackActionListener;
    public View.OnClickListener peekClickListener;
    /**
     * Empty until onCreate reads it from GrabPrefs. loadAirportData overwrites it from prefs
     * again, so prefs are the real source of truth for the ident.
     */
    public String airportIdent = "";
    public int airportVersion = 0;
    /**
     * True at construction, so the first onResume loads the airport. onActivityResult, the saved
     * state and the refreshHomeActivityOnResumeKey pref set it, and onResume clears it before
     * starting the load.
     */
    public boolean needsAirportRefresh = true;
    /**
     * Tells onResume or applyAirportResponse to run navigateToStoreWaypoint.
     * navigateToStoreWaypoint resets it at its end, before its inventory request answers.
     */
    public boolean pendingStoreNavigation = false;
    public boolean pendingFirstLoad = true;
    /**
     * Comes from the launch bundle. While it is set, onResume shows only a dialog,
     * refreshGeofences always connects the GoogleApiClient, and onConnected asks for the location
     * permission. onRequestPermissionsResult clears it.
     */
    public boolean locationPermissionsNeeded = false;
    /**
     * Set by updateAirportUi only after the current airport JSON has been read. In
     * onActivityResult it decides whether a dismissed airport selector triggers picking an airport
     * automatically.
     */
    public boolean airportLoaded = false;
    /**
     * onResume sets these from the one-shot buyAgainOrderDictionaryKey pref.
     * navigateToStoreWaypoint then goes to startBuyAgain instead of opening the store directly,
     * and clears hasCartToRestore.
     */
    public boolean hasCartToRestore = false;
    public String cartJson = null;
    /**
     * The target waypoint for navigateToStoreWaypoint. When it is empty but poiId or
     * storeWaypointFilter is set, navigateToStoreWaypoint searches the airport's waypoints to fill
     * it.
     */
    public String storeWaypointId = "";
    public String poiId = "";
    public String storeWaypointFilter = "";
    public String poiProvider = "";
    /**
     * Matching counters for the GoogleApiClient session. onConnected zeroes both and counts each
     * remove or add request it sends. Each answer raises geofenceResponseCount, and checkAllLoaded
     * disconnects once the two are equal.
     */
    public int geofenceRequestCount = 0;
    public int geofenceResponseCount = 0;
    /**
     * A value of -1 means "not yet known". readGeofenceRadius turns it into 100 when airportJson
     * has no geoFenceRadius. onActivityResult and loadAirportFromGeofence set their own proximity
     * values, such as 1600.
     */
    public float geofenceRadius = -1.0f;
    /**
     * A fresh UUID for each loadAirportData call. The same id goes to both the loading dialog and
     * fetchAirportWithRequestId, which ties the dialog to the request.
     */
    public String loadingRequestId = "";
    public boolean snackbarOn = false;
    /**
     * Seconds between order polls, multiplied by 1000 in updateOrderSnackbar. The default 30 gives
     * a delay of 30000 ms, and the server's pollingSeconds value replaces it.
     */
    public int pollingSeconds = 30;
    /**
     * Kept only so onCancelled can cancel the airport request that is running.
     */
    public WebServiceRequest<JSONObject> airportCall = null;
    /**
     * The order the snackbar is arranged around. It is set from the one-shot
     * openSnackbarForOrderIdKey pref or from a click on a stacked item.
     */
    public String snackbarOrderId = "";

    /**
     * One shared instance, so mainHandler.removeCallbacks in onPause, onStop and the stack click
     * can find and drop the post that updateOrderSnackbar queued.
     */
    public Runnable refreshOrdersRunnable = new Runnable() {
        @Override
        public void run() {
            refreshOrders();
        }
    };
    /**
     * Bound to the thread that constructs the activity, so the polling posts run on the UI thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Loaded from CartStorage in onCreate when the launch bundle asks for check_previous_cart. A
     * non-empty cart makes onResume show the restore prompt instead of loading the airport.
     */
    public GrabCart grabCart = null;
    /**
     * Start time of the last airport request. It is Long.MIN_VALUE until loadAirportData sets it,
     * so any elapsed time computed before the first load is a very large positive number.
     */
    public long airportRequestStart = Long.MIN_VALUE;

    /**
     * Used by cartSyncListener to compare this instance with the activity that StoreSdk reports.
     */
    public final WeakReference<CursusHomeActivity> activityRef = new WeakReference<>(this);

    /**
     * On a login change this reloads the airport at once when this activity is the one
     * StoreSdk.instance reports. Otherwise it sets refreshHomeActivityOnResumeKey, so onResume reloads
     * when the user returns.
     */
    public SocialSessionProvider.SessionListener cartSyncListener = new SocialSessionProvider.SessionListener() {
        @Override
        public void onLoginStateChanged(boolean isLoggedIn) {
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get() == StoreSdk.getInstance().getActivity()) {
                    // clear pref
                    SharedPreferences sharedPreferences = GrabPrefs.getDefaultPreferences();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove(GrabPrefs.refreshHomeActivityOnResumeKey);
                    editor.apply();
                    // reload the airport
                    CursusHomeActivity.this.loadAirportData();
                } else {
                    // onResume reads this flag only when its own needsAirportRefresh is false, and
                    // removes it there.
                    SharedPreferences sharedPreferences = GrabPrefs.getDefaultPreferences();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(GrabPrefs.refreshHomeActivityOnResumeKey, true);
                    editor.apply();
                }
            }
        }
    };

    /**
     * Keeps the tag of each fragment it instantiates, so refreshFragment can look the live
     * fragments up with findFragmentByTag and push new store lists into them without recreating
     * them.
     */
    public class HomeFragmentAdapter extends FragmentPagerAdapter {

        public Observable observable = new Observable();
        /**
         * getPageTitle indexes into this resource array by position, so the array needs at least
         * as many entries as getCount returns.
         */
        public final String[] tabNames = CursusHomeActivity.this.getResources().getStringArray(R.array.mainTabNames);
        /**
         * The length is fixed at construction from getCount, which gives 1 or 3 depending on
         * StoreSdk.isSingleTab.
         */
        public String[] fragmentTags = new String[getCount()];
        public String allFilterValue = "Show All";

        public HomeFragmentAdapter(FragmentManager fm) {
            super(fm);
            // An empty tag marks a position that has not been instantiated yet; refreshFragment
            // and getFragmentTag treat it as "no fragment".
            for (int i = 0; i < getCount(); i++){
                fragmentTags[i] = "";
            }
        }

        /**
         * Rebuilds the store list for one tab from the current airportJson and that tab's category
         * and terminal filters. The loop only acts where i equals position, so nothing happens
         * when that tab was never instantiated or its fragment is gone from the FragmentManager.
         */
        public void refreshFragment(FragmentManager fm, int position) {
            boolean showMaps = false;
            // Maps show only if the user provider supports them and the current airport has
            // dorvoMexEnabled. Any failure, including no airport loaded yet, means no maps.
            try
            {
                JSONObject currentAirport = getAirportJson().getJSONObject("currentAirport");
                showMaps = StoreSdk.getUserProvider().isMapSupported() &&
                        currentAirport.getBoolean("dorvoMexEnabled") ;
            } catch (Exception ex){
                showMaps = false;
            }
            for (int i = 0; i < getCount(); i++) {
                String tag = this.getFragmentTag(i);
                StoreListFragment fragment = null;
                if (tag.equalsIgnoreCase("")) {
                    continue;
                }
                fragment = (StoreListFragment) fm.findFragmentByTag(tag);
                if (fragment != null && position == i){
                    fragment.setShowMaps(showMaps);
                    JSONArray tabJson = buildTabJson(i);
                    fragment.setStores(tabJson);
                }
            }
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists under the position's tag.
         * The new fragment therefore gets the stores as a JSON string built from the filters as
         * they are now. The empty catch leaves showMaps false when there is no current airport
         * yet.
         */
        @Override
        public Fragment getItem(int position) {
            boolean showMaps = false;
            try
            {
                JSONObject currentAirport = getAirportJson().getJSONObject("currentAirport");
                showMaps = StoreSdk.getUserProvider().isMapSupported() &&
                        currentAirport.getBoolean("dorvoMexEnabled") ;
            } catch (Exception ex){
            }

            String tabJson = getTabJsonString(position);
            return StoreListFragment.newInstance(position, tabJson, showMaps);
        }

        /**
         * Gives the same empty result for a position out of range and for one not yet
         * instantiated. For example, in single-tab mode, positions 1 and 2 both give "".
         */
        public String getFragmentTag(int position) {
            if (position >= 0 && fragmentTags.length > position) {
                return fragmentTags[position];
            }
            return "";
        }

        /**
         * Three tabs by default, or one when StoreSdk.isSingleTab().
         */
        @Override
        public int getCount() {
            int retVal = 3;
            if (StoreSdk.isSingleTab()) {
                retVal = 1;
            }
            return retVal;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        /**
         * FragmentPagerAdapter returns an existing fragment when one is already registered under
         * its tag, so the tags are also recorded for fragments the FragmentManager restored after
         * recreation. Both overloads record them.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            fragmentTags[position] = fragment.getTag();
            return fragment;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(view, position);
            fragmentTags[position] = fragment.getTag();
            return fragment;
        }
    }

    /**
     * Handles the results of the screens this activity opens. Most branches only set fields such
     * as needsAirportRefresh and pendingStoreNavigation, and the onResume that follows does the
     * loading or navigating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AIRPORT_SELECT) {
            // GrabPrefs are written before the fields because loadAirportData reads the ident and
            // version back from prefs. needsAirportRefresh makes the next onResume start that
            // load.
            if (resultCode == Activity.RESULT_OK) {
                String newAirportIdent = data.getStringExtra("bundle_extra_key_airport_ident");
                int newAirportVersion = data.getIntExtra("bundle_extra_key_airport_version", 0);
                SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(GrabPrefs.currentAirportIdentKey, newAirportIdent);
                editor.putInt(GrabPrefs.currentAirportVersionKey, newAirportVersion);
                editor.apply();
                airportIdent = newAirportIdent;
                airportVersion = newAirportVersion;
                needsAirportRefresh = true;
                FloatingActionButton airportButton = this.fabFragment.findButtonById(R.id.fab_airport_button);
                if (airportButton != null) {
                    airportButton.setImageDrawable(createFabIcon(airportIdent));
                }
            } else {
                if (!airportLoaded) {
                    JSONArray airports = null;
                    try {
                        // The "cursus" file holds the last airport response, written by
                        // applyAirportJson. It carries the cursusAirports list and
                        // geoFenceAirportProximity. Without it, the bundled initial list and a
                        // 1600 radius are used.
                        if (!AirportUtils.fileExists(this, "cursus")) {
                            airports = AirportUtils.loadInitialAirports();
                            this.geofenceRadius = 1600;
                        } else {
                            JSONObject airportsObject = new JSONObject(AirportUtils.readFileContents(this, "cursus"));
                            airports = airportsObject.getJSONArray("cursusAirports");
                            int geoFenceAirportProximity = airportsObject.getInt("geoFenceAirportProximity");
                            this.geofenceRadius = geoFenceAirportProximity;
                        }
                    } catch (JSONException e) {

                    }

                    SharedPreferences mPrefs = GrabPrefs.getDefaultPreferences();
                    // Double.MIN_VALUE, the smallest positive double, is the sentinel for "never
                    // saved". A stored coordinate exactly equal to it counts as missing.
                    Double latitude = GrabPrefs.getDouble(mPrefs, GrabPrefs.mostRecentLocationLatitudeKey, Double.MIN_VALUE);
                    Double longitude = GrabPrefs.getDouble(mPrefs, GrabPrefs.mostRecentLocationLongitudeKey, Double.MIN_VALUE);
                    Date timestamp = GrabPrefs.getDate(mPrefs, GrabPrefs.mostRecentLocationTimestampKey);


                    // Without a complete saved location (latitude, longitude and timestamp), the
                    // first airport in the list is used, and the default ident when even that
                    // cannot be read.
                    if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE || timestamp == null) {

                        try {
                            JSONObject defaultAirport = airports.getJSONObject(0);
                            this.airportIdent = defaultAirport.getString("airportIdent");
                        } catch (JSONException e) {
                            this.airportIdent = DEFAULT_AIRPORT_IDENT;
                        }
                        needsAirportRefresh = true;
                        return;
                    }

                    // With a saved location, the airport nearest to those coordinates is picked,
                    // with no radius limit.
                    JSONObject closestAirport = AirportUtils.findNearestAirport(airports, latitude, longitude);
                    try {
                        airportIdent = closestAirport.getString("airportIdent");
                    } catch (JSONException e) {

                    }
                    needsAirportRefresh = true;


                    return;
                }
            }
        } else if (requestCode == REQUEST_STORE_SELECT) {
            // A store picked at the current airport only needs navigation. A store at another
            // airport also switches the airport and loads it; applyAirportResponse then navigates
            // once the new airport is in place.
            if (resultCode == Activity.RESULT_OK){
                // save the user's selected store
                String newAirportIdent = data.getStringExtra("bundle_extra_key_airport_ident");
                int newAirportVersion = data.getIntExtra("bundle_extra_key_airport_version", 0);
                storeWaypointId = data.getStringExtra("bundle_extra_store_way_point_id");

                // if the selected store is at the airport we are already at, pop over to InventoryActivity
                if (airportIdent != null && airportIdent.equals(newAirportIdent)){
                    // Returning here leaves needsAirportRefresh as it was, so onResume reaches
                    // navigateToStoreWaypoint directly when no cart or reload is pending.
                    pendingStoreNavigation = true;
                    return;
                }
                // save the new airport as the user's selection
                SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(GrabPrefs.currentAirportIdentKey, newAirportIdent);
                editor.putInt(GrabPrefs.currentAirportVersionKey, newAirportVersion);
                editor.apply();
                airportIdent = newAirportIdent;
                airportVersion = newAirportVersion;
                needsAirportRefresh = true;
                storeWaypointId = data.getStringExtra("bundle_extra_store_way_point_id");
                pendingStoreNavigation = true;
                FloatingActionButton airportButton = this.fabFragment.findButtonById(R.id.fab_airport_button);
                if (airportButton != null) {
                    airportButton.setImageDrawable(createFabIcon(airportIdent));
                }
            }
        } else if (requestCode == REQUEST_NO_CONNECTION) {
            // OK retries the airport load on the next onResume. Cancelling the no-connection
            // screen closes the home screen.
            if (resultCode == Activity.RESULT_OK) {
                needsAirportRefresh = true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                this.finish();
            }
        } else if (requestCode == REQUEST_FILTER) {
            // The chosen filters are stored only at the index of the current tab, and only that
            // tab's fragment is rebuilt. The other tabs keep their own filters.
            if (resultCode == Activity.RESULT_OK) {
                String category = data.getStringExtra("categoryDescription");
                String terminal = data.getStringExtra("terminalDescription");
                this.categoryFilters.set(this.viewPager.getCurrentItem(), category);
                this.terminalFilters.set(this.viewPager.getCurrentItem(), terminal);
                // The instanceof check also covers a pager that has no adapter yet, because null
                // fails instanceof.
                if (this.viewPager.getAdapter() instanceof HomeFragmentAdapter)
                ((HomeFragmentAdapter)this.viewPager.getAdapter()).refreshFragment(getSupportFragmentManager(), this.viewPager.getCurrentItem());
            }
        } else if (requestCode == REQUEST_MAP) {
            if (resultCode == Activity.RESULT_OK) {
                String newStoreWaypoint = data.getStringExtra("bundle_extra_store_way_point_id");
                // This local shadows the field; this.airportIdent below is the field. A map result
                // for another airport, or one with an empty waypoint, is ignored.
                String airportIdent = data.getStringExtra("bundle_extra_key_airport_ident");

                if (this.airportIdent != null && airportIdent != null && this.airportIdent.equalsIgnoreCase(airportIdent)) {
                    if (!StringUtils.isEmpty(newStoreWaypoint)){
                        this.storeWaypointId = newStoreWaypoint;
                        pendingStoreNavigation = true;
                    }
                }
            }
        } else if (requestCode == 7){
            if (resultCode == RESULT_OK){
                refreshOrders();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open left drawer before it leaves the screen.
        if (this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            this.drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Launches the screen for the tapped button. Buttons inside the FAB menu first click
     * fab_open_button through callOnClick before they launch anything, while the top-bar buttons
     * do not.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab_airport_button || id == R.id.home_top_choose_airport_btn) {
            Intent i = new Intent(this, AirportSelectorActivity.class);
            if (id == R.id.fab_airport_button) {
                View fabButton = this.fabFragment.findViewById(R.id.fab_open_button);
                fabButton.callOnClick();
            } else {
                // KEY_FROM_TOP_BAR is added only for the top-bar button. Both paths set
                // KEY_SHORT_CIRCUIT, and the result arrives as REQUEST_AIRPORT_SELECT.
                i.putExtra(AirportSelectorActivity.KEY_FROM_TOP_BAR, true);
            }

            i.putExtra(AirportSelectorActivity.KEY_SHORT_CIRCUIT, true);
            startActivityForResult(i, REQUEST_AIRPORT_SELECT);
        } else if (id == R.id.fab_map_button){
            try
            {
                // When the user provider does not support maps, the tap does nothing and shows no
                // alert.
                if (StoreSdk.getUserProvider().isMapSupported()) {

                    // dorvoMexEnabled is read as a string and parsed with Boolean.valueOf, so
                    // only "true" in any case enables maps. A missing currentAirport or key throws
                    // and ends in the "Could not load maps" alert.
                    Boolean mapAvailable = Boolean.valueOf(CursusHomeActivity.getAirportJson().getJSONObject("currentAirport").getString("dorvoMexEnabled"));
                    if (!mapAvailable) {
                        showAlert("No maps are available for this airport");
                        return;
                    }
                    View fabButton = this.fabFragment.findViewById(R.id.fab_open_button);
                    fabButton.callOnClick();

                    // The ident is passed in lower case with an empty second argument. A selected
                    // store comes back through REQUEST_MAP.
                    Intent mapsIntent = StoreSdk.getUserProvider().createMapIntent(this.airportIdent.toLowerCase(),
                            "", this);
                    startActivityForResult(mapsIntent, REQUEST_MAP);
                }
            }
            catch (Exception ex)
            {
                showAlert("Could not load maps for this airport");
            }
        } else if (id == R.id.fab_filter_button || id == R.id.home_top_filter_loc_button || id == R.id.home_top_filter_cat_button) {
            // Tracking is wrapped in its own try, so a failure there cannot stop the filter screen
            // from opening.
            try {
                AnalyticsTracker tracker = new AnalyticsTracker();
                tracker.trackEvent(this,"31",airportIdent);
            } catch(Exception ex){

            }
            // The default tab, unless the location or category top-bar button picked a specific
            // one.
            String filterTab = CursusMobileShoppingSortFragmentHolder.defaultTab;
            if (id == R.id.fab_filter_button){
                View fabButton = this.fabFragment.findViewById(R.id.fab_open_button);
                fabButton.callOnClick();
            } else if (id == R.id.home_top_filter_loc_button){
                filterTab = CursusMobileShoppingSortFragmentHolder.locationTab;
            } else if (id == R.id.home_top_filter_cat_button){
                filterTab = CursusMobileShoppingSortFragmentHolder.categoryTab;
            }

            Intent intent = new Intent(getBaseContext(), CursusMobileShoppingSortFragmentHolder.class);

            Bundle bundle = new Bundle();
            String catType = "";
            // Same mapping as buildTabJson: tab 0 is Food, tab 1 is Retail, and any other index is
            // Services.
            if (viewPager.getCurrentItem() == 0)
            {
                catType = "Food";
            }
            else if (this.viewPager.getCurrentItem() == 1)
            {
                catType = "Retail";
            }
            else
            {
                catType = "Services";
            }
            bundle.putString("CATEGORYVIEWTYPE", catType);
            bundle.putString(CursusMobileShoppingSortFragmentHolder.tabKey, filterTab);
            bundle.putString(CursusMobileShoppingSortFragmentHolder.aptCodeKey, this.airportIdent);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_FILTER);
        } else if (id == R.id.fab_orders_button) {
            View fabButton = this.fabFragment.findViewById(R.id.fab_open_button);
            fabButton.callOnClick();
            // When the order provider is connected, history opens normally. Otherwise it opens
            // from the application context with loadOrdersFromCache. Android needs
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
            if (StoreSdk.getOrderProvider().isConnected(this))
            {
                Intent intent = new Intent(this, OrdersHistoryActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), OrdersHistoryActivity.class);
                intent.putExtra("loadOrdersFromCache", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String localMessages;
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during super.onCreate, and then
        // nothing else is set up.
        if (this.isFinishing()) {
            return;
        }
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();

        airportIdent = prefs.getString(GrabPrefs.currentAirportIdentKey, "");
        airportVersion = prefs.getInt(GrabPrefs.currentAirportVersionKey, 0);

        // The deep-link values are read and their keys removed in the same editor commit, so each
        // link is acted on only once.
        this.poiId = prefs.getString(GrabPrefs.poiIdKey, "");
        this.poiProvider = prefs.getString(GrabPrefs.poiProviderKey, "");
        this.storeWaypointFilter = prefs.getString(GrabPrefs.waypointIdKey, "");
        SharedPreferences.Editor editor = prefs.edit();
        // The force-logout flag is also one-shot: the logout runs and the key is removed.
        if(prefs.getBoolean(GrabPrefs.grabForceLogoutKey, false)) {
            StoreSdk.getOrderProvider().logOut(this);
            editor.remove(GrabPrefs.grabForceLogoutKey);
        }
        editor.remove(GrabPrefs.poiIdKey);
        editor.remove(GrabPrefs.poiProviderKey);
        editor.remove(GrabPrefs.waypointIdKey);
        editor.apply();

        // Either deep-link value makes the next onResume or airport load run
        // navigateToStoreWaypoint.
        if (!StringUtils.isEmpty(this.poiId) || !StringUtils.isEmpty(this.storeWaypointFilter)) {
            this.pendingStoreNavigation = true;
        }
        this.setContentView(R.layout.activity_cursus_home);

        this.toolbar = (Toolbar) this.findViewById(R.id.app_bar);
        this.setSupportActionBar(this.toolbar);

        showBottomNavigation((View) findViewById(R.id.common_bottom_navigation));

        this.terminalFilters = new ArrayList<>();
        this.categoryFilters = new ArrayList<>();
        // Three slots even in single-tab mode, since the filter code indexes by tab position up to
        // 2.
        for (int i = 0; i < 3; i++) {
            terminalFilters.add("Show All");
            categoryFilters.add("Show All");
        }

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(createTitleSpan("Getting airport restaurant list..."));

        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.categoryGrid = (GridLayout) this.findViewById(R.id.fab_container_grid);

        setupSnackbarTouchDelegate();

        this.tabLayout = (SlidingTabLayout) this.findViewById(R.id.sliding_tab);
        // A tab style color of 0 means "not configured": the selected indicator falls back to the
        // white resource, and the background stays unchanged.
        if (!StoreSdk.isSingleTab()){
            tabLayout.setVisibility(View.VISIBLE);
            this.tabLayout.setDistributeEvenly(true);
            this.tabLayout.setTabViewIds(R.layout.tab_item,
                    R.id.tab_name);
            int selectedTabColor = 0;
            if (StoreSdk.getGrabStyles().getFoodRetailServicesButtonTextColor() != 0){
                selectedTabColor = StoreSdk.getGrabStyles().getFoodRetailServicesButtonTextColor();
            } else {
                selectedTabColor = getResources().getColor(R.color.cursus_white);
            }
            this.tabLayout.setSelectedIndicatorColors(selectedTabColor, selectedTabColor, selectedTabColor);
            if (StoreSdk.getGrabStyles().getFoodRetailServicesButtonBackgroundColor() != 0){
                this.tabLayout.setBackgroundColor(StoreSdk.getGrabStyles().getFoodRetailServicesButtonBackgroundColor());
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            this.tabLayout.setShowDivider(false);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        LinearLayout filterLayout = (LinearLayout)this.findViewById(R.id.home_top_filter_layout);
        Button filterLocationButton = (Button) this.findViewById(R.id.home_top_filter_loc_button);
        Button filterCategoryButton = (Button) this.findViewById(R.id.home_top_filter_cat_button);
        TextView filterTextField = (TextView)this.findViewById(R.id.home_top_filter_text);
        View separator = this.findViewById(R.id.home_top_separator);
        ImageButton chooseAirportButton = (ImageButton) this.findViewById(R.id.home_top_choose_airport_btn);

        // The top filter bar exists only with guest checkout. A restored cart also shows the
        // airport button and separator, and the weight sum grows from 16 to 20 to fit them.
        if (!StoreSdk.getGuestCheckoutEnabled()) {
            filterLayout.setVisibility(View.GONE);
        } else {
            if (StoreSdk.getCartRestored()){
                separator.setVisibility(View.VISIBLE);
                chooseAirportButton.setVisibility(View.VISIBLE);
                filterLayout.setWeightSum(20.0f);
                chooseAirportButton.setOnClickListener(this);
            } else {
                separator.setVisibility(View.GONE);
                chooseAirportButton.setVisibility(View.GONE);
                filterLayout.setWeightSum(16.0f);
            }
            filterLayout.setVisibility(View.VISIBLE);
            filterLocationButton.setOnClickListener(this);
            filterCategoryButton.setOnClickListener(this);
            int btnBordersColor = StoreSdk.getGrabStyles().getHomeTopFilterButtonBorderColor();
            int btnBackgroundColor = StoreSdk.getGrabStyles().getHomeTopFilterButtonBackgroundColor();
            // Custom filter colors are applied only when both the border and the background color
            // are configured. Otherwise the layout defaults stay.
            if (btnBordersColor != 0 && btnBackgroundColor != 0){
                int grayColor = getResources().getColor(R.color.grab_text_light_gray);
                int defaultBorderWidth = ViewUtils.dpToPxRounded(this, 1.0f);

                int clickBorderWidthIncrease = 0;

                filterLocationButton.setBackground(ViewUtils.createStateListDrawable(btnBackgroundColor,
                        btnBordersColor,
                        grayColor,
                        btnBordersColor,
                        clickBorderWidthIncrease,
                        defaultBorderWidth));
                filterLocationButton.setTextColor(btnBordersColor);
                filterCategoryButton.setBackground(ViewUtils.createStateListDrawable(btnBackgroundColor,
                        btnBordersColor,
                        getResources().getColor(R.color.grab_text_light_gray),
                        btnBordersColor,
                        clickBorderWidthIncrease,
                        ViewUtils.dpToPxRounded(this, 1.0f)));
                filterCategoryButton.setTextColor(btnBordersColor);
                filterTextField.setTextColor(btnBordersColor);
                chooseAirportButton.setColorFilter(btnBordersColor, PorterDuff.Mode.SRC_IN);
                separator.setBackgroundColor(btnBordersColor);
            }
        }

        RecyclerView orderListView = (RecyclerView) this.findViewById(R.id.home_order_listview);
        orderListView.setLayoutManager(new LinearLayoutManager(this));
        this.fabFragment = (FloatingActionFragment) this.findViewById(R.id.home_fab_fragment);
        // Each FAB item is enabled or disabled first. removeDisabledChildren then runs once, after
        // all of them, so it sees their final states.
        if (this.fabFragment != null) {

            TextView clickText1 = fabFragment.findLabelById(R.id.fab_airport_textview);
            FloatingActionButton clickButton1 = fabFragment.findButtonById(R.id.fab_airport_button);
            clickButton1.setImageDrawable(createFabIcon(this.airportIdent));
            clickButton1.setOnClickListener(this);
            if (!StoreSdk.getStoreProvider().isAvailable()) {
                clickButton1.setEnabled(false);
                clickText1.setEnabled(false);
            }

            TextView clickText2 = fabFragment.findLabelById(R.id.fab_map_textview);
            ImageButton clickButton2 = fabFragment.findButtonById(R.id.fab_map_button);
            clickButton2.setOnClickListener(this);

            TextView clickText3 = fabFragment.findLabelById(R.id.fab_orders_textview);
            ImageButton clickButton3 = fabFragment.findButtonById(R.id.fab_orders_button);
            clickButton3.setOnClickListener(this);

            TextView clickText4 = fabFragment.findLabelById(R.id.fab_filter_textview);
            ImageButton clickButton4  = fabFragment.findButtonById(R.id.fab_filter_button);
            // With guest checkout, the top bar's filter buttons are wired instead, and the FAB
            // filter gets no click listener.
            if (StoreSdk.getGuestCheckoutEnabled()) {
                clickButton4.setEnabled(false);
                clickText4.setEnabled(false);
            } else {
                clickButton4.setOnClickListener(this);
            }
            if (!StoreSdk.getUserProvider().isMapSupported()) {
                clickButton2.setEnabled(false);
                clickText2.setEnabled(false);
            }

            // Orders are reachable only when the app is not the own partner, the splash has not
            // been shown, and either the order provider or StoreSdk reports a connection.
            if (!StoreSdk.isOwnPartner() && !StoreSdk.getSplashShown() && (StoreSdk.getOrderProvider().isConnected(this) || StoreSdk.isConnected())) {
                clickButton3.setEnabled(true);
                clickText3.setEnabled(true);
            }
            else {
                clickButton3.setEnabled(false);
                clickText3.setEnabled(false);
            }
            fabFragment.removeDisabledChildren();
        }

        // On recreation, the saved flag decides whether onResume reloads, and a missing key
        // defaults to reloading. The airport JSON is restored from the compressed bytes and
        // assigned without touching files or prefs, so the tabs can be drawn at once.
        if (savedInstanceState != null){
            needsAirportRefresh = savedInstanceState.getBoolean(makeAirportCallKey, true);
            localMessages = deserializeCompressed(savedInstanceState.getByteArray(airportsObjectKey));
            airportIdent = savedInstanceState.getString(airportIdentKey, "");
            if (localMessages != "") {
                try {
                    JSONObject object = new JSONObject(localMessages);
                    applyAirportJson(object, false);

                } catch (JSONException e) {
                    airportJson = new JSONObject();
                }
                updateAirportUi();
            }
        } else {
            // On a fresh start, the store provider's navigation panel is attached when it is
            // available; otherwise the toolbar gets a back icon.
            if (StoreSdk.getStoreProvider().isAvailable()) {
                StoreSdk.getStoreProvider().showPanel(getSupportFragmentManager(),
                        R.id.fragment_nav_drawer, R.id.drawer_layout, R.id.app_bar);
            } else {
                this.toolbar.setNavigationIcon(getBackIcon());
            }
            Bundle homeActivityBundle = this.getResolvedBundle(savedInstanceState);
            if (homeActivityBundle != null) {
                String alertMessage = homeActivityBundle.getString("BundleKeyAlertMsg");
                String alertKey = homeActivityBundle.getString("BundleKeyAlert");
                // Only a message longer than one character is shown.
                if (alertMessage != null && alertMessage.length() > 1){
                    showAlert(alertMessage);
                }
                // A request to open the selector takes the place of the alert-key handling. Both
                // "eligible" keys open order history, and "order_cancelled" deliberately does
                // nothing.
                if (homeActivityBundle.getBoolean("launchAirportSelector", false)) {
                    openAirportSelector();
                } else {
                    if (!StringUtils.isEmpty(alertKey) && alertKey.equalsIgnoreCase("order_cancelled")){

                    } else if (!StringUtils.isEmpty(alertKey) && alertKey.equalsIgnoreCase("orderCompleteTippingEligible")){
                        Intent intentOH = new Intent(this, OrdersHistoryActivity.class);
                        startActivity(intentOH);
                    } else if (!StringUtils.isEmpty(alertKey) && alertKey.equalsIgnoreCase("orderCompleteRatingEligible")){
                        Intent intentOH = new Intent(this, OrdersHistoryActivity.class);
                        startActivity(intentOH);
                    }
                }


                if (homeActivityBundle.getBoolean("locationPermissionsNeeded", false)) {
                    locationPermissionsNeeded = true;
                } else {
                    locationPermissionsNeeded = false;
                }
                // The stored cart is loaded here only. onResume then sees its items and shows the
                // restore prompt before any airport load.
                Boolean shouldCheckPreviousCart = homeActivityBundle.getBoolean("check_previous_cart", false);
                if (shouldCheckPreviousCart) {
                    this.grabCart = CartStorage.loadCart();
                }
            }
        }
        // The client must exist before onResume, because refreshOrders, refreshGeofences and
        // onStop all use it.
        buildGoogleApiClient();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.welsanix.sky.cursus",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // Triggered by the "registrationComplete" local broadcast, which is registered in onResume
        // and unregistered in onPause, so tokens are registered only while the screen is in front.
        orderRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                registerPushToken();
            }
        };
        // Gets this device's push token; home then registers it on "registrationComplete".
        startService(new Intent(this, RegistrationIntentService.class));
        // Paired with removeListener in onDestroy, so the provider stops calling back into this
        // instance once it is destroyed.
        StoreSdk.getOrderProvider().addListener(cartSyncListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreSdk.getOrderProvider().removeListener(cartSyncListener);
    }

    /**
     * LAUNCH_ORDERS opens order history from cache. FINISH_AFTER_LAUNCH closes this screen. Both
     * can apply to the same intent, in that order.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if (intent.getExtras()!= null)
        {
            if(intent.getExtras().getBoolean("LAUNCH_ORDERS",false)){
                intent.getExtras().remove("LAUNCH_ORDERS");
                Intent orderPage = new Intent(getApplicationContext(), OrdersHistoryActivity.class);
                orderPage.putExtra("loadOrdersFromCache", true);
                startActivity(orderPage);
            }
        }
        if (intent.getExtras()!= null)
        {
            if (intent.getExtras().getBoolean("FINISH_AFTER_LAUNCH", false)){
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button finishes the screen instead of opening the drawer.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes what onResume started: the push receiver, the pending order poll and the loading
     * dialog. hideLoadingDialog also makes the drawer visible again.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orderRefreshReceiver);
        mainHandler.removeCallbacks(refreshOrdersRunnable);
        hideLoadingDialog();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST: {
                // The flag is cleared before either branch, so a later connect does not ask again.
                // A grant picks the airport from location; a refusal opens the selector.
                locationPermissionsNeeded = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.loadAirportFromGeofence();
                } else {
                    openAirportSelector();
                    hideLoadingDialog();
                }
                break;
            }
        }
    }

    /**
     * Decides what this return to the screen does, in this priority: a stored cart to restore,
     * then an airport reload, then a pending store navigation. It then refreshes orders and
     * registers the push receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // The buy-again dictionary is one-shot: it is read and its key removed on the same resume.
        cartJson = prefs.getString(GrabPrefs.buyAgainOrderDictionaryKey,"");
        // The refresh pref is read and removed only when no reload is already planned. If
        // needsAirportRefresh is true here, the key stays and is read on a later resume.
        if (!this.needsAirportRefresh){
            needsAirportRefresh = prefs.getBoolean(GrabPrefs.refreshHomeActivityOnResumeKey, false);
            editor.remove(GrabPrefs.refreshHomeActivityOnResumeKey);
        }
        if (!StringUtils.isEmpty(cartJson)){
            this.hasCartToRestore = true;
            editor.remove(GrabPrefs.buyAgainOrderDictionaryKey);
        } else {
            this.hasCartToRestore = false;
        }
        editor.apply();
        // A cart with items blocks the other branches. The restore prompt appears once the dialog
        // has started, and the cart-restore paths call onResume again afterwards.
        boolean cartHasItems = this.grabCart != null && grabCart.getOrderItems() != null && this.grabCart.getOrderItems().size() > 0;
        if (cartHasItems) {
            if (this.loadingDialog == null) {
                boolean shouldBlock = !StoreSdk.isOwnPartner();
                this.loadingDialog = showDialogFull(this,
                        shouldBlock,
                        this,
                        this.loadingRequestId,
                        false,
                        R.layout.loading_store_activity_indicator_dialog,
                        -1, "Loading...", "",
                        false,
                        true,
                        true);
            } else {
                this.loadingDialog.setMessageText("Loading...");
            }
            this.loadingDialog.setStartListener(new CustomProgressDialog.StartListener() {
                @Override
                public void onDialogStart(CustomProgressDialog dialog) {
                    promptRestoreCart();
                }
            });
        } else if (needsAirportRefresh) {
            // Cleared before loading, so a nested onResume from the cart dialog does not start a
            // second load.
            needsAirportRefresh = false;
            // With locationPermissionsNeeded only the dialog is shown here. refreshGeofences,
            // reached through refreshOrders below, calls googleApiClient.connect() while this flag
            // is set, and onConnected then asks for the permission.
            if (!locationPermissionsNeeded) {
                if (this.airportIdent == "") {
                    this.airportIdent = DEFAULT_AIRPORT_IDENT;
                    loadAirportData();
                } else {
                    loadAirportData();
                }
            } else {
                String dialogTitle;
                String dialogMessage;
                boolean showCursor = false;
                // The own partner gets a titled dialog with no message. Others get the generic
                // loading text with a cursor.
                if (!StoreSdk.isOwnPartner()) {
                    dialogTitle = "";
                    dialogMessage = getString(R.string.store_progress_dialog_loading);
                    showCursor = true;
                }
                else {
                    dialogTitle = "Locating nearest Acme airport";
                    dialogMessage = "";
                }
                if (this.loadingDialog == null) {
                    boolean shouldBlock = !StoreSdk.isOwnPartner();
                    this.loadingDialog = showDialogFull(this,
                            shouldBlock,
                            this,
                            this.loadingRequestId,
                            false,
                            R.layout.loading_store_activity_indicator_dialog,
                            R.color.cursus_white, dialogTitle, dialogMessage,
                            showCursor,
                            true,
                            true);
                } else {
                    this.loadingDialog.setMessageText(dialogTitle);
                }
            }
        } else if (pendingStoreNavigation) {
            navigateToStoreWaypoint();
        }

        // Runs on every resume, whichever branch was taken above. This restarts the order polling
        // loop that onPause and onStop stopped.
        refreshOrders();

        try {
            AnalyticsTracker tracker = new AnalyticsTracker();
            JSONObject customerInfo = tracker.getDeviceInfo(this);
            // Session analytics are sent only when the device info carries a customerID. Failures
            // are swallowed so the resume continues.
            if (!customerInfo.isNull("customerID")) {
                tracker.trackEvent(this, "5", airportIdent);
                tracker.trackSessionStart(this);
                tracker.identifyUser(this);
            }
        } catch(Exception ex){

        }
        LocalBroadcastManager.getInstance(this).registerReceiver(orderRefreshReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The airport JSON is stored compressed to keep the bundle small. onCreate reverses it
        // with deserializeCompressed.
        outState.putBoolean(makeAirportCallKey, needsAirportRefresh);
        outState.putByteArray(airportsObjectKey, serializeCompressed(airportJson.toString()));
        outState.putString(airportIdentKey, airportIdent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the polling loop and ends any geofence session that is still connected, so no
        // callbacks arrive while the screen is stopped.
        mainHandler.removeCallbacks(refreshOrdersRunnable);
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Opens the selector with its not-at-airport modal. The result is handled like the FAB airport
     * button, under REQUEST_AIRPORT_SELECT.
     */
    private void openAirportSelector() {
        Intent i = new Intent(this, AirportSelectorActivity.class);
        i.putExtra(AirportSelectorActivity.KEY_SHORT_CIRCUIT, true);
        i.putExtra("showNotAtAirportModal", true);
        startActivityForResult(i, REQUEST_AIRPORT_SELECT);
    }

    /**
     * Asks whether to keep the stored cart. Clearing it drops the cart and runs onResume again,
     * which then goes on to the airport branch. Viewing it asks the server whether the cart can be
     * reordered.
     */
    private void promptRestoreCart(){
        final EditPromptDialog mDialog = new EditPromptDialog(this,
                StoreSdk.getBrandName(),
                getString(R.string.previous_cart_dialog_text),
                "Clear Cart",
                "View Cart",
                "",
                false);
        mDialog.setLeftClickListener(new View.OnClickListener(){
            public void onClick(View _view){
                grabCart = null;
                CartStorage.clearCart();
                mDialog.dismiss();
                onResume();
            }
        });
        mDialog.setRightClickListener(new View.OnClickListener(){
            public void onClick(View _view2){
                mDialog.dismiss();
                // request the cart from the server
                OrderApi api = new OrderApi();
                api.getCartReorderStatus(CursusHomeActivity.this, grabCart, false, new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> response) {
                        // On a successful check, the local cart is cleared whatever the answer. A
                        // restorable cart is handed on through prefs and pendingStoreNavigation
                        // instead of grabCart.
                        if (response.exception == null){
                            // clear the cart
                            grabCart = null;
                            CartStorage.clearCart();
                            // A cart counts as restorable when the server marks it partial or
                            // repeatable. When neither flag is true, only the alert is shown.
                            if (!response.data.optBoolean("bOrderPartial", false) && !response.data.optBoolean("bOrderRepeatable", false)){
                                // can't restore this thing
                                showAlert(getString(R.string.cart_message_unable_to_restore));
                            } else {
                                // save the json cart
                                SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                                SharedPreferences.Editor editor = prefs.edit();
                                // The cart's airport becomes current, and its waypoint is set as
                                // the deep-link filter. This way navigateToStoreWaypoint finds the
                                // store, and the saved dictionary makes onResume set
                                // hasCartToRestore for startBuyAgain.
                                airportIdent = response.data.optString("airportIdent", "");
                                storeWaypointFilter = response.data.optString("storeWaypointID", "");
                                poiId = "";
                                poiProvider = "";
                                GrabPrefs.putString(editor, GrabPrefs.currentAirportIdentKey, airportIdent);
                                GrabPrefs.putString(editor, GrabPrefs.buyAgainOrderDictionaryKey, response.message);
                                editor.apply();
                                pendingStoreNavigation = true;
                            }
                            onResume();
                            return;
                        }
                        grabCart = null;
                        CartStorage.clearCart();
                        showAlert(getString(R.string.cart_message_unable_to_restore));
                        onResume();
                    }
                });
            }
        });
        mDialog.show();
    }

    /**
     * With no orders, refreshGeofences leaves every stored fence key unmatched, so all of them are
     * removed. The snackbar hides, and updateOrderSnackbar still reposts the poll.
     */
    private void resetOrders() {
        orders = new JSONArray();
        refreshGeofences();
        updateOrderSnackbar();
    }

    /**
     * Registers the push token only while the order provider is connected. The flags are sent as
     * the strings "true" and "false", and a missing token as "". The reply is ignored.
     */
    private void registerPushToken() {
        if (StoreSdk.getOrderProvider().isConnected(this)) {
            PushRegistrationService service = new PushRegistrationService();
            String pushToken = GrabPrefs.getString(GrabPrefs.getDefaultPreferences(), GrabPrefs.pushTokenKey);
            service.registerDevice(this,
                    StoreSdk.getOrderProvider().getDisplayName(this),
                    StoreSdk.getOrderProvider().isPermissionGranted(this) ? "true" : "false",
                    StoreSdk.getOrderProvider().isLocationEnabled(this) ? "true" : "false",
                    pushToken == null ? "" : pushToken,
                    false,
                    new Callback<Result<JSONObject>>() {
                        @Override
                        public void accept(Result<JSONObject> response) {
                        }
                    });
        }
    }

    /**
     * Bolds two fixed character ranges of the EULA string resource: 41 to 67 and 72 to 86. The
     * resource must be at least 86 characters long, or setSpan throws IndexOutOfBoundsException.
     * Two span objects are needed because attaching the same span instance again only moves it.
     */
    private CharSequence buildEulaText()
    {
        MetricAffectingSpan boldSpanOne, boldSpanTwo;
        Typeface tf = FontCache.getTypefaceByStyle("bold");
        if(tf != null) {
            boldSpanOne = new CustomTypefaceSpan(tf);
            boldSpanTwo = new CustomTypefaceSpan(tf);
        } else {
            boldSpanOne = new StyleSpan(Typeface.BOLD);
            boldSpanTwo = new StyleSpan(Typeface.BOLD);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.loading_screen_EULA));
        builder.setSpan(boldSpanOne, 41, 41 + 26, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(boldSpanTwo, 46 + 26, 46+26+14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * The client is only built here. Connecting is left to refreshGeofences, and onConnected,
     * onConnectionSuspended and onConnectionFailed on this activity receive its events.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Reconciles stored fences with active orders. Each fence key is "storeWaypointDescription
     * orderID". For example, with stored keys "Gate A 12" and "Gate B 9" and active orders 12 and
     * 15 at gate C: "Gate A 12" is kept, "Gate B 9" is left in geofenceKeys for removal, and "Gate
     * C 15" goes into geofenceLatLngs to be added.
     */
    public void refreshGeofences() {
        geofences = new ArrayList<>();
        geofenceLatLngs = new HashMap<>();

        GeoFenceSavedObjectHolder fencesHolder = GeoFenceStore.getInstance().getHolder();
        geofenceKeys = new ArrayList<>();
        for (GeoFenceSavedObject fenceObject : fencesHolder.getSavedObjects()) {
            geofenceKeys.add(fenceObject.getFenceKey());
        }
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                try {
                    JSONObject orderObject = orders.getJSONObject(i);

                    // Any missing field or unparsable coordinate throws into the catch below. That
                    // order is skipped, so its stored key, if there is one, stays in geofenceKeys
                    // and is removed.
                    boolean beyondDeliveryTime = this.isAfterMinDate(orderObject.getString("deliveryDateUTC"));

                    String orderID = orderObject.getString("orderID");
                    String storeWaypointDescription = orderObject.getString("storeWaypointDescription");
                    double latitude = Double.parseDouble(orderObject.getString("storeWaypointLatitude"));
                    double longitude = Double.parseDouble(orderObject.getString("storeWaypointLongitude"));
                    String match = storeWaypointDescription + " " + orderID;
                    boolean storeFenceExists = false;
                    for (int x = 0; x < geofenceKeys.size(); x++) {
                        // Only the first equal key is taken off the removal list. A duplicate
                        // stored key stays on it and is removed.
                        if (match.equals(geofenceKeys.get(x))) {
                            geofenceKeys.remove(x);
                            storeFenceExists = true;
                            break;
                        }
                    }
                    // No fence is added for an order whose delivery time isAfterMinDate reports as
                    // passed, or one that already has a stored fence.
                    if (!storeFenceExists && !beyondDeliveryTime) {
                        // geofenceLatLngs is keyed like GeoFenceStore, so each order gets its own
                        // fence and the same key later removes it.
                        geofenceLatLngs.put(match, new LatLng(latitude, longitude));
                        GeoFenceStore.getInstance().addFence(match);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }
        // googleApiClient.connect() is called only when there is a fence to remove, a fence to add
        // or a permission to ask for. The removal, adding and permission request themselves happen
        // in onConnected.
        if (geofenceKeys.size() > 0 || geofenceLatLngs.size() > 0 || this.locationPermissionsNeeded) {
            googleApiClient.connect();
        }
    }

    public void reloadOrders() {
        refreshOrders();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Counters restart for each connection, so checkAllLoaded compares only requests sent from
        // this session.
        geofenceRequestCount = 0;
        geofenceResponseCount = 0;
        readGeofenceRadius();
        // One removal request covers all stale keys at once, and is counted as one request.
        if (geofenceKeys.size() > 0) {
            geofenceRequestCount++;
            LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceKeys)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                // When status.isSuccess() is true the stale keys are dropped from
                                // GeoFenceStore. Otherwise they stay stored and come back in
                                // geofenceKeys on the next reconcile. The answer is counted in
                                // both cases.
                                GeoFenceStore.getInstance().removeFences(geofenceKeys);
                                geofenceResponseCount++;
                                checkAllLoaded();
                            } else {
                                status.getStatusMessage();
                                geofenceResponseCount++;
                                checkAllLoaded();
                            }
                        }
                    });
        }
        if (geofenceLatLngs.size() > 0) {
            for (Map.Entry<String, LatLng> entry : geofenceLatLngs.entrySet()) {
                String geofenceKey = entry.getKey();
                // Each order gets a circular fence of geofenceRadius meters around its store. The
                // fence expires after 43200000 ms, which is 12 hours.
                geofences.add(new com.google.android.gms.location.Geofence.Builder()
                        .setRequestId(entry.getKey())
                        .setCircularRegion(entry.getValue().latitude,
                                entry.getValue().longitude,
                                geofenceRadius)
                        .setExpirationDuration(43200000L)
                        .setTransitionTypes(3)
                        .build());
            }
            // The add request is counted before it is sent. Its answer arrives in this activity's
            // onResult, which counts the response.
            geofenceRequestCount++;
            try{
                LocationServices.GeofencingApi.addGeofences(googleApiClient, getGeofencingRequest(), getGeofencePendingIntent())
                        .setResultCallback(this);
            } catch (SecurityException e) {
                // location permissions probably not granted
            }
        }
        // The permission prompt appears only when it was asked for and neither fine nor coarse
        // location is granted, and only coarse is requested. Otherwise checkAllLoaded runs now,
        // and it disconnects at once if no request was sent (both counters 0).
        if (this.locationPermissionsNeeded
                && android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
            android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST);
        } else {
            checkAllLoaded();
        }
    }

    /**
     * googleApiClient.disconnect() runs only after every request sent in onConnected has been
     * answered and isConnected() is true.
     */
    private void checkAllLoaded() {
        if (geofenceRequestCount == geofenceResponseCount && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * geoFenceRadius from the airport JSON wins when present. Otherwise the current value stays,
     * and only the -1 sentinel becomes 100. For example, after onActivityResult set 1600 and the
     * JSON lacks the key, 1600 remains.
     */
    private void readGeofenceRadius() {
        if (airportJson != null) {
            try {
                geofenceRadius = airportJson.getInt("geoFenceRadius");
            } catch (Exception ex) {

            }
        }
        if (geofenceRadius == -1) {
            geofenceRadius = 100;
        }
    }

    /**
     * Every add request targets GeofenceTransitionsIntentService through request code 0.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and FLAG_MUTABLE lets the location
     * service fill transition data into the intent it delivers.
     */
    private PendingIntent getGeofencePendingIntent()
    {

        if (this.geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Wraps every Geofence in the geofences list into one request with initial trigger 1.
     */
    private GeofencingRequest getGeofencingRequest()
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(1);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Runs after the location permission is granted. It takes the airport list and proximity
     * radius from the saved "cursus" file or the bundled list, finds the nearest airport to the
     * last known location within that radius, saves the location and either loads that airport or
     * falls back to the selector.
     */
    private void loadAirportFromGeofence() {
        JSONArray airports = null;
        float geoFenceRadius = -1;
        if (!AirportUtils.fileExists(this, "cursus")) {
            airports = AirportUtils.loadInitialAirports();
            geoFenceRadius = 1600;
        } else {
            try {
                JSONObject airportsObject = new JSONObject(AirportUtils.readFileContents(this, "cursus"));
                airports = airportsObject.getJSONArray("cursusAirports");
                int geoFenceAirportProximity = airportsObject.getInt("geoFenceAirportProximity");
                geoFenceRadius = geoFenceAirportProximity;
            } catch (JSONException e) {
                geoFenceRadius = -1;
            }
        }
        try {
            // getLastLocation may return null, and a missing permission throws SecurityException.
            // In both cases lastLocation keeps its previous value, which may be null.
            this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
        } catch (SecurityException ex) {
            // permissions probably not granted
        }
        boolean usedApi = false;
        if (this.lastLocation != null && airports != null && airports.length() > 0) {
            JSONObject closestAirport = AirportUtils.findNearestAirportWithinRadius(airports,
                    this.lastLocation.getLatitude(),
                    this.lastLocation.getLongitude(),
                    geoFenceRadius);
            try {
                airportIdent = closestAirport.getString("airportIdent");
                // usedApi becomes true when the nearest airport lies outside the radius. The
                // selector then opens instead of loading that airport.
                usedApi = !closestAirport.getBoolean("withinGeofenceRadius");
            } catch (JSONException e) {
                usedApi = false;
            }
        }
        if (this.lastLocation != null) {
            AirportUtils.saveLocation(airportIdent,
                    this.lastLocation.getLatitude(),
                    this.lastLocation.getLongitude());
        }
        // The geofence session may already be finished at this point, so checkAllLoaded gets a
        // chance to disconnect.
        this.checkAllLoaded();
        if (usedApi) {
            openAirportSelector();
            hideLoadingDialog();
        } else {
            loadAirportData();
        }
    }

    /**
     * Shared by every snackbar rebuild; it closes the layer only when the layer is open.
     */
    private View.OnClickListener createLayerClickListener(final SlidingLayer layer) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layer != null && layer.isOpened()) {
                    layer.closeLayer(true);
                }
            }
        };
    }

    /**
     * Both listeners refresh orders at once instead of waiting for the next poll.
     */
    private OrderHistoryAdapter.ConfirmedListener createConfirmedListener() {
        return new OrderHistoryAdapter.ConfirmedListener() {
            @Override
            public void onConfirmed() {
                refreshOrders();
            }
        };
    }

    private OrderHistoryAdapter.PositionListener createPositionListener() {
        return new OrderHistoryAdapter.PositionListener() {
            @Override
            public void onPosition(int position) {
                refreshOrders();
            }
        };
    }

    /**
     * Entries that fail to parse are skipped, so the list can be shorter than orders.
     */
    private List<Order> buildOrderList() {
        LinkedList<Order> orderList = new LinkedList<>();
        for (int i = 0; i < orders.length(); i++) {
            try {
                orderList.add(Order.parseOrder(orders.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderList;
    }

    /**
     * Rebuilds the order snackbar from orders. The first order returned by parseOrders fills the
     * main card and its list adapter, and each further order becomes a stacked text view above the
     * card. Listeners are attached once, and the next poll is always queued at the end.
     */
    private void updateOrderSnackbar() {
        final SlidingLayer layer = (SlidingLayer) findViewById(R.id.slidingLayer1);
        ImageButton homeButton = (ImageButton) findViewById(R.id.orderhistory_snackbar_homebutton);
        StyledTextView peekTitle = (StyledTextView) findViewById(R.id.orderhistory_snackbar_tabpeek_title);
        final RecyclerView orderListView = (RecyclerView) findViewById(R.id.home_order_listview);
        LinearLayout container = (LinearLayout) findViewById(R.id.order_history_snackbar_sliding_layer_main_container);
        RelativeLayout card = (RelativeLayout) findViewById(R.id.order_history_snackbar_sliding_layer_main_card);
        SharedPreferences prefs = GrabPrefs.getPreferences(this);
        // One-shot key: read, removed, and copied to snackbarOrderId. storedSnackbarOrderId stays
        // null otherwise, and equalsIgnoreCase(null) is false, so the layer opens by itself only
        // when this key was just set.
        String storedSnackbarOrderId = GrabPrefs.getString(prefs, GrabPrefs.openSnackbarForOrderIdKey);
        if (storedSnackbarOrderId != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(GrabPrefs.openSnackbarForOrderIdKey);
            editor.apply();
            snackbarOrderId = storedSnackbarOrderId;
        }
        if (snackbarLayerListener == null) {
            layer.setOnInteractListener(snackbarLayerListener = createSlidingLayerListener(homeButton, peekTitle, orderListView, container, card));
        }
        if (peekClickListener == null) {
            homeButton.setOnClickListener(peekClickListener = createLayerClickListener(layer));
        }
        List<Order> sortedOrders = OrderHistory.parseOrders(orders, snackbarOrderId);
        if (snackbarOn && sortedOrders.size() > 0) {
            layer.setVisibility(View.VISIBLE);
            ImageView doubleLines = (ImageView) findViewById(R.id.orderhistory_snackbar_doublelines);
            int childCount = container.getChildCount();
            // drop the stacked order views that sit above the main card
            for (int i = 0; i < childCount && container.getChildAt(0) != card; i++) {
                container.removeViewAt(0);
            }
            int index = 0;
            for (Order order : sortedOrders) {
                if (index == 0) {
                    boolean isSnackbarOrder = order.getOrderId().equalsIgnoreCase(storedSnackbarOrderId);
                    // The main card counts feedback as left unless the rating string is empty or
                    // reading it throws.
                    boolean leftAFeedback = true;
                    if (isSnackbarOrder) {
                        layer.openLayer(true);
                    }
                    boolean enableLeaveRating = false;
                    try {
                        enableLeaveRating = order.isRatingsSnackbarOn();
                        if (order.getStoreRating().length() <= 0) {
                            leftAFeedback = false;
                        }
                    } catch (Exception ex) {
                        leftAFeedback = false;
                    }
                    SnackbarStyle style = buildSnackbarStyle(order.getStatus(), order.getDisplayName(), false, leftAFeedback, enableLeaveRating, order.isDeliverySelected());
                    peekTitle.setText(style.message);
                    // Background and border are replaced only when both colors are set. The
                    // double-lines icon is tinted in the same step.
                    if (style.backgroundColor != 0 && style.borderColor != 0) {
                        card.setBackground(ViewUtils.createGradientDrawable(style.backgroundColor,
                                style.borderColor,
                                style.cornerRadius,
                                style.borderWidth));
                        doubleLines.setColorFilter(style.iconColor, PorterDuff.Mode.SRC_IN);
                    }
                    if (style.textColor != 0) {
                        peekTitle.setTextColor(style.textColor);
                        homeButton.setColorFilter(style.textColor, PorterDuff.Mode.SRC_IN);
                    }
                    // The adapter is created once and updated in place on later polls. Setting the
                    // adapter to null in the hidden branch makes the next visible rebuild create a
                    // new one.
                    if (orderListView.getAdapter() == null) {
                        AirportInfo airportInfo = (AirportInfo) ViewUtils.loadAirportMap(this).get(order.getAirportIdent());
                        OrderHistoryAdapter adapter = new OrderHistoryAdapter2(this, order, airportInfo, false);
                        if (stackDismissListener == null) {
                            adapter.setPositionListener(stackDismissListener = createPositionListener());
                        }
                        if (stackActionListener == null) {
                            adapter.setConfirmedListener(stackActionListener = createConfirmedListener());
                        }
                        adapter.setOrderClickListener(new OrderHistoryAdapter.OrderClickListener() {
                            @Override
                            public void onOrderClick(Order selectedOrder) {
                                if (StoreSdk.getUserProvider().isMapSupported()) {
                                    startActivity(StoreSdk.getUserProvider()
                                            .createMapIntent(selectedOrder.getAirportIdent(), selectedOrder.getPoiId(), CursusHomeActivity.this));
                                }
                            }
                        });
                        adapter.setRatingListener(new OrderHistoryAdapter.RatingListener() {
                            @Override
                            public void onRatingChanged(int position, Order selectedOrder) {
                                // Finds the raw order JSON by orderID, ignoring case, so the
                                // rating screen gets the full object. The result comes back under
                                // request code 7.
                                JSONObject orderObject = null;
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject candidate = orders.optJSONObject(i);
                                    if (candidate != null && candidate.optString("orderID", "").equalsIgnoreCase(selectedOrder.getOrderId())) {
                                        orderObject = candidate;
                                        break;
                                    }
                                }
                                if (orderObject != null) {
                                    Intent intent = new Intent(CursusHomeActivity.this, CursusTippingRatingActivity.class);
                                    intent.putExtra("Intent_Order_Json_String_Key", orderObject.toString());
                                    startActivityForResult(intent, 7);
                                }
                            }
                        });
                        orderListView.setAdapter(adapter);
                    } else {
                        AirportInfo airportInfo = (AirportInfo) ViewUtils.loadAirportMap(this).get(order.getAirportIdent());
                        ((OrderHistoryAdapter2) orderListView.getAdapter()).update(order, airportInfo);
                    }
                } else {
                    // A stacked item's click first drops the pending poll, because
                    // updateOrderSnackbar queues a new one and only one should be waiting. It then
                    // sets snackbarOrderId from the view's tag and rebuilds.
                    TextView stackView = createStackItemView(order, index, order.getStatus(), order.getDisplayName(), order.getOrderId(), container);
                    stackView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mainHandler.removeCallbacks(refreshOrdersRunnable);
                            String orderId = view.getTag(R.string.view_tag_order_id).toString();
                            snackbarOrderId = orderId;
                            orderListView.scrollToPosition(0);
                            updateOrderSnackbar();
                        }
                    });
                    // Stacked items are visible only while the layer is open. The sliding-layer
                    // listener toggles them on later state changes.
                    if (!layer.isOpened()) {
                        stackView.setVisibility(View.GONE);
                    } else {
                        stackView.setVisibility(View.VISIBLE);
                    }
                    // Inserted at index 0, so each later order lands above the previous one and
                    // the last order in the list ends on top.
                    container.addView(stackView, 0);
                }
                index++;
            }
        } else {
            layer.setVisibility(View.GONE);
            orderListView.setAdapter(null);
        }
        // pollingSeconds is in seconds, so the default 30 gives a 30000 ms delay.
        mainHandler.postDelayed(refreshOrdersRunnable, pollingSeconds * 1000);
    }

    /**
     * Shows the loaded airport: the title as "City (IDENT)", the pager adapter created on first
     * use or its tabs refreshed afterwards, and airportLoaded set. Any missing key throws into the
     * empty catch, and airportLoaded then stays unchanged.
     */
    private void updateAirportUi() {
        try {
            JSONObject currentAirportJSON = airportJson.getJSONObject("currentAirport");
            String city = currentAirportJSON.getString("city");
            String airportCode = currentAirportJSON.getString("airportIdent");
            String airportTitle = String.format("%s (%s)", city, airportCode);
            CharSequence cityTitle = createTitleSpan(airportTitle);

            this.getSupportActionBar().setTitle(cityTitle);

            this.viewPager = (ViewPager) this.findViewById(R.id.pager);

            String storedLocationFilter = GrabPrefs.getDefaultPreferences().getString(GrabPrefs.currentLocationFilterKey, "");

            // A stored location filter applies only to tab 0, and only after resolveTerminalName
            // maps it to a terminal with food stores.
            if (!StringUtils.isEmpty(storedLocationFilter)) {
                storedLocationFilter = resolveTerminalName(storedLocationFilter, currentAirportJSON);
                terminalFilters.set(0, storedLocationFilter);
            }

            if (this.viewPager.getAdapter() == null) {
                this.viewPager.setAdapter(new HomeFragmentAdapter(getSupportFragmentManager()));
                if (!StoreSdk.isSingleTab()) {
                    this.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int currentDisplayedIndex) {
                            AnalyticsTracker tracker = new AnalyticsTracker();
                            switch (currentDisplayedIndex) {
                                case 0: // food
                                    tracker.trackEvent(CursusHomeActivity.this, "56", airportIdent);
                                    break;
                                case 1: // retail
                                    tracker.trackEvent(CursusHomeActivity.this, "57", airportIdent);
                                    break;
                                case 2: // services
                                    tracker.trackEvent(CursusHomeActivity.this, "58", airportIdent);
                                    break;
                            }
                            CursusHomeActivity.HomeFragmentAdapter adapter = (HomeFragmentAdapter) CursusHomeActivity.this.viewPager.getAdapter();
                            for (int fragmentIndex = 0; fragmentIndex < CursusHomeActivity.this.categoryFilters.size(); fragmentIndex++) {
                                if (CursusHomeActivity.this.categoryFilters == null || CursusHomeActivity.this.categoryFilters.get(fragmentIndex) == null || CursusHomeActivity.this.terminalFilters == null || CursusHomeActivity.this.terminalFilters.get(fragmentIndex) == null) {
                                    adapter.refreshFragment(CursusHomeActivity.this.getSupportFragmentManager(), fragmentIndex);
                                    continue;
                                }
                                if (!CursusHomeActivity.this.categoryFilters.get(fragmentIndex).equals("Show All")) {
                                    CursusHomeActivity.this.categoryFilters.set(fragmentIndex, "Show All");
                                    if (CursusHomeActivity.this.viewPager.getAdapter() instanceof HomeFragmentAdapter) {
                                        adapter.refreshFragment(CursusHomeActivity.this.getSupportFragmentManager(), fragmentIndex);
                                    }
                                }
                                if (!CursusHomeActivity.this.terminalFilters.get(fragmentIndex).equals("Show All")) {
                                    CursusHomeActivity.this.terminalFilters.set(fragmentIndex, "Show All");
                                    if (CursusHomeActivity.this.viewPager.getAdapter() instanceof HomeFragmentAdapter) {
                                        adapter.refreshFragment(CursusHomeActivity.this.getSupportFragmentManager(), fragmentIndex);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            } else {
                // All three positions are refreshed. In single-tab mode, positions 1 and 2 have no
                // tag, so those calls do nothing.
                if (this.viewPager.getAdapter() instanceof HomeFragmentAdapter) {
                    ((HomeFragmentAdapter) this.viewPager.getAdapter()).refreshFragment(getSupportFragmentManager(), 0);
                    ((HomeFragmentAdapter) this.viewPager.getAdapter()).refreshFragment(getSupportFragmentManager(), 1);
                    ((HomeFragmentAdapter) this.viewPager.getAdapter()).refreshFragment(getSupportFragmentManager(), 2);
                }
            }
            if (!StoreSdk.isSingleTab()){
                // The tab strip is bound only in multi-tab mode, where it is visible.
                this.tabLayout.setViewPager(this.viewPager);
            }
            airportLoaded = true;
        } catch (JSONException ex) {
        }
    }

    private String getTabJsonString(int position)
    {
        JSONArray tabJson = buildTabJson(position);
        return tabJson.toString();
    }

    /**
     * Any position other than 0 or 1 maps to Services, so the filter lists must have an entry at
     * index 2.
     */
    private JSONArray buildTabJson(int position) {
        if (position == 0) {
            return AirportUtils.getFilteredStores(airportJson, "Food",
                    this.categoryFilters.get(0),
                    this.terminalFilters.get(0));
        } else if (position == 1) {
            return AirportUtils.getFilteredStores(airportJson, "Retail",
                    this.categoryFilters.get(1),
                    this.terminalFilters.get(1));
        } else {
            return AirportUtils.getFilteredStores(airportJson, "Services",
                    this.categoryFilters.get(2),
                    this.terminalFilters.get(2));
        }
    }

    /**
     * Undoes loadAirportData's hidden drawer and drops the dialog. Nulling the field makes the
     * next show create a new dialog instead of updating a dismissed one.
     */
    private void hideLoadingDialog() {
        this.drawerLayout.setVisibility(View.VISIBLE);
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
    }

    /**
     * A cancelled request comes back to loadAirportData's callback with the cancelled error
     * message, and that path finishes the activity.
     */
    @Override
    public void onCancelled() {
        if (this.airportCall != null) {
            this.airportCall.cancel();
        }
    }

    /**
     * Posted so it runs after layout, when getHitRect returns real bounds. The rectangle (left,
     * top, right, bottom) becomes (left + 100, top, right + 100, bottom + 100), in pixels.
     */
    private void setupSnackbarTouchDelegate() {
        final SlidingLayer layer = (SlidingLayer)findViewById(R.id.slidingLayer1);
        layer.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                ImageView delegate = (ImageView) findViewById(R.id.orderhistory_snackbar_doublelines);
                delegate.getHitRect(delegateArea);
                int increaseBy = 100;

                delegateArea.right += increaseBy;
                delegateArea.left += increaseBy;
                delegateArea.bottom += increaseBy;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, delegate);
                layer.setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * Shows at most two alerts after an airport load: an app-wide message once per
     * appTitleVersionID, and a per-airport message once per airportTitleVersionID unless repeat is
     * set. A missing required key throws into the outer catch and skips whatever remains.
     */
    private void showAirportMessages(){
        try{
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            JSONObject currentAirportJSON = airportJson.getJSONObject("currentAirport");

            String airportIdent = currentAirportJSON.getString("airportIdent");

            if (!airportJson.has("appTitle"))
                return;

            String appTitleVersionId = airportJson.getJSONObject("appTitle").optString("appTitleVersionID");

            if (appTitleVersionId == null){
                return;
            }
            int versionInt = -1;
            try {
                versionInt = Integer.parseInt(appTitleVersionId);
            } catch (NumberFormatException ex){
                ex.printStackTrace();
            }
            // The version must parse to a positive integer: "abc" gives -1 and "0" gives 0, and
            // neither is shown. For example, with "3" stored and "4" received, the message is
            // shown and "4" is stored.
            if (!StringUtils.isEmpty(appTitleVersionId) && versionInt > 0) {
                appTitleVersionId = airportJson.getJSONObject("appTitle").getString("appTitleVersionID");
                String storedAppTitleVersion = prefs.getString(GrabPrefs.appTitleVersionKey, "");

                if (StringUtils.isEmpty(storedAppTitleVersion) || !storedAppTitleVersion.equalsIgnoreCase(appTitleVersionId)) {
                    String appTitleMessage = airportJson.getJSONObject("appTitle").has("appTitleMessage") ?
                            airportJson.getJSONObject("appTitle").getString("appTitleMessage") :
                            "";
                    String appTitleSubject = airportJson.getJSONObject("appTitle").has("appTitleSubject") ?
                            airportJson.getJSONObject("appTitle").getString("appTitleSubject") :
                            StoreSdk.getBrandName();

                    showAlertDialog(appTitleMessage, appTitleSubject, false);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(GrabPrefs.appTitleVersionKey, appTitleVersionId);
                    editor.apply();
                }
            }

            if (currentAirportJSON.has("airportTitleVersionID") && !StringUtils.isEmpty(currentAirportJSON.getString("airportTitleVersionID"))){
                String storedVersionId = "airportTitleVersionID";
                String versionId = currentAirportJSON.getString(storedVersionId);
                int versionInt2 = 0;
                try {
                    versionInt2 = Integer.parseInt(versionId);
                } catch (NumberFormatException ex){
                    ex.printStackTrace();
                    versionInt2 = 0;
                }
                if (versionInt2 > 0){
                    // The key is the airportMessageVersionsKey, an underscore and the ident, so
                    // each airport keeps its own last shown version.
                    String prefsKey = String.format("%s_%s", GrabPrefs.airportMessageVersionsKey, airportIdent);
                    String storedVersion = prefs.getString(prefsKey, null);
                    // getBoolean throws when airportTitleRepeatMessage is missing, so no airport
                    // message is shown without it.
                    boolean repeatMessage = currentAirportJSON.getBoolean("airportTitleRepeatMessage");
                    if (repeatMessage || StringUtils.isEmpty(storedVersion) || !storedVersion.equalsIgnoreCase(versionId)){
                        String airportMessage = currentAirportJSON.has("airportTitleMessage") ? currentAirportJSON.getString("airportTitleMessage") : "";
                        String airportMessageSubject = currentAirportJSON.has("airportTitleSubject") ? currentAirportJSON.getString("airportTitleSubject") : StoreSdk.getBrandName();
                        showAlertDialog(airportMessage, airportMessageSubject, false);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(prefsKey, versionId);
                        editor.apply();
                    }
                }
            }
        } catch (Exception ex) {
            // don't display dialog
        }
    }

    /**
     * Answer to the add request from onConnected. It is counted whether it succeeded or not, so
     * checkAllLoaded can still disconnect.
     */
    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            geofenceResponseCount++;
            checkAllLoaded();
        } else {
            GeoFenceErrors.getErrorMessage(this, status.getStatusCode());
            geofenceResponseCount++;
            checkAllLoaded();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended client reconnects, and onConnected then sends its requests again.
        googleApiClient.connect();
    }

    /**
     * Without an ident, the user picks the airport. Otherwise the airport still loads, although no
     * geofence work was done.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        if (this.airportIdent == "") {
            hideLoadingDialog();
            openAirportSelector();
        } else {
            loadAirportData();
        }
    }

    /**
     * Starts a network load of the airport stored in prefs. The loading dialog names the airport,
     * the drawer is hidden until hideLoadingDialog, and the answer goes to applyAirportResponse. A
     * failure that is not a cancellation switches to the mirror and fetches once more.
     */
    private void loadAirportData(){
        String dialogText = "";
        try {
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            // Reads the ident from prefs, overwriting any value in the field, so callers that
            // change airports write the prefs first.
            this.airportIdent = prefs.getString(GrabPrefs.currentAirportIdentKey, DEFAULT_AIRPORT_IDENT);
            this.airportVersion = prefs.getInt(GrabPrefs.currentAirportVersionKey, 0);
            JSONArray airportOptions;
            if (!AirportUtils.fileExists(this, "cursus")) {
                airportOptions = AirportUtils.loadInitialAirports();
            } else {
                JSONObject airportsObject = new JSONObject(AirportUtils.readFileContents(this, "cursus"));
                airportOptions = airportsObject.getJSONArray("cursusAirports");
            }
            // A known airport is titled "City (IDENT)". An unknown one is shown by its ident
            // alone, or by a fixed title for the default ident.
            JSONObject airportOption = AirportUtils.findAirportByIdent(airportOptions, this.airportIdent);
            if (airportOption != null) {
                String loadingTitle = airportOption.getString("city") + " (" + airportOption.getString("airportIdent") + ")";
                dialogText = String.format(this.getString(R.string.store_progress_dialog_you_are_in), loadingTitle);
            } else {
                if (this.airportIdent == "ATL") {
                    dialogText = String.format(this.getString(R.string.store_progress_dialog_you_are_in), "Atlanta (ATL)");
                } else {
                    dialogText = String.format(this.getString(R.string.store_progress_dialog_you_are_in), this.airportIdent);
                }
            }
        } catch (JSONException e) {
            this.airportIdent = DEFAULT_AIRPORT_IDENT;
            dialogText = String.format(this.getString(R.string.store_progress_dialog_you_are_in), this.airportIdent);
        }
        CharSequence loadingMessage = "";
        boolean showCursor = false;
        // The own partner gets no message. Others get the generic loading text with a cursor until
        // the partner is ready, and the EULA text after that.
        if (!StoreSdk.isOwnPartner()) {
            if (!StoreSdk.getPartnerReady()) {
                loadingMessage = getString(R.string.store_progress_dialog_loading);
                showCursor = true;
            } else {
                loadingMessage = this.buildEulaText();
            }
        } else {
            loadingMessage = "";
        }
        this.loadingRequestId = UUID.randomUUID().toString();

        if (this.loadingDialog == null) {
            boolean shouldBlock = !StoreSdk.isOwnPartner();
            this.loadingDialog = showDialogFull(this,
                    shouldBlock,
                    this,
                    this.loadingRequestId,
                    false,
                    R.layout.loading_store_activity_indicator_dialog,
                    -1, dialogText, loadingMessage,
                    showCursor,
                    true,
                    true);
        } else {
            this.loadingDialog.setMessageText(dialogText);
        }

        this.drawerLayout.setVisibility(View.INVISIBLE);
        // Start time for the NO_DELAY checks in applyAirportResponse and navigateToStoreWaypoint.
        airportRequestStart = System.currentTimeMillis();
        this.airportCall = new AirportRequest().fetchAirportWithRequestId(this,
                StoreSdk.getOrderProvider().getDisplayName(this),
                this.airportIdent,
                airportVersion,
                false,
                this.loadingRequestId,
                new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> result) {
                        if (result.exception == null) {
                            applyAirportResponse(result);
                        } else {
                            // A cancellation is recognised by comparing the exception message with
                            // the cancelled string resource; it closes the screen instead of
                            // retrying.
                            if (!result.exception.getMessage().equalsIgnoreCase(getString(R.string.common_webserivce_error_cancelled))){
                                AirportUtils.switchToMirror();
                                refreshFromResponse(result);
                            }
                            else {
                                finish();
                            }
                        }
                    }
                }
        );
    }

    /**
     * A connected user's active orders come from the server. Otherwise they are looked up by the
     * locally kept order ids, and an empty id list resets at once. Every path ends by reconciling
     * geofences and rebuilding the snackbar, so the polling loop keeps running after failures too.
     */
    private void refreshOrders(){
        OrderApi orderApi = new OrderApi();
        if (StoreSdk.getOrderProvider().isConnected(this)) {
            orderApi.getActiveOrderHistory(this,
                    StoreSdk.getOrderProvider().getDisplayName(this),
                    false, new Callback<Result<JSONObject>>() {
                        @Override
                        public void accept(Result<JSONObject> response) {
                            if (response.exception == null) {
                                try {
                                    JSONObject object = response.data;
                                    orders = object.getJSONArray("orders");
                                    snackbarOn = object.optBoolean("bSnackbarOn", false);

                                    // On the connected path, the server's pollingSeconds is taken
                                    // only when there are orders. The local path below always
                                    // takes it.
                                    if (orders != null && orders.length() > 0) {
                                        pollingSeconds = object.optInt("pollingSeconds", 30);
                                    }
                                } catch (JSONException ex) {
                                    ex.getMessage();
                                    orders = new JSONArray();
                                }
                                refreshGeofences();
                                updateOrderSnackbar();
                            } else {
                                response.exception.getMessage();
                                resetOrders();
                            }
                        }
                    });
        } else {
            String orderIdsCsv = OrderHistory.getOrderIdsCsv();
            if (!StringUtils.isEmpty(orderIdsCsv)) {
                orderApi.getActiveOrderHistoryLocal(this, orderIdsCsv, false, new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> response) {
                        if (response.exception == null) {
                            try {
                                JSONObject object = response.data;
                                orders = object.getJSONArray("orders");
                                snackbarOn = object.optBoolean("bSnackbarOn", false);
                                pollingSeconds = object.optInt("pollingSeconds", 30);
                            } catch (JSONException ex) {
                                ex.getMessage();
                                orders = new JSONArray();
                            }
                            refreshGeofences();
                            updateOrderSnackbar();
                        } else {
                            response.exception.getMessage();
                            resetOrders();
                        }
                    }
                });
            } else {
                resetOrders();
            }
        }
    }

    /**
     * Builds one stacked snackbar line for an order below the first. Its tags carry the index and
     * the order id that the click handler reads back. The horizontal margins grow with the index,
     * so deeper items sit narrower.
     */
    private StyledTextView createStackItemView(Order order, int index,
                                               Order.OrderState status,
                                               String identity,
                                               String orderId,
                                               LinearLayout container){
        LayoutInflater inflater = LayoutInflater.from(this);

        StyledTextView peekText = (StyledTextView) inflater.inflate(
                R.layout.orderhistory_snackbar_orderstack_textview,
                container, false);
        peekText.setTag(R.string.view_tag_order_index, index);
        peekText.setTag(R.string.view_tag_order_id, orderId);
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) peekText.getLayoutParams();
        // The 5 dp value is truncated to whole pixels before it is multiplied. For example, at
        // density 2.625, 13.125 becomes 13, and index 2 gives 26 px on each side.
        int sixDp = (int)ViewUtils.dpToPx(this, 5.0f) * index;
        lparams.setMargins(sixDp, lparams.topMargin, sixDp, lparams.bottomMargin);

        boolean enableLeaveRating = false;
        boolean leftAFeedback = false;
        try {
            enableLeaveRating = order.isRatingsSnackbarOn();
            if (order.getStoreRating().length() > 0)
                leftAFeedback =true;
        } catch (Exception ex){
            leftAFeedback = false;
        }

        SnackbarStyle style = buildSnackbarStyle(status, identity, true, leftAFeedback, enableLeaveRating, order.isDeliverySelected());
        if (style.backgroundColor != 0 && style.borderColor != 0) {
            peekText.setBackground(ViewUtils.createGradientDrawable(style.backgroundColor,
                    style.borderColor,
                    style.cornerRadius,
                    style.borderWidth));
        }
        if (!StringUtils.isEmpty(style.message)) {
            peekText.setText(style.message);
        }
        if (style.textColor != 0) {
            peekText.setTextColor(style.textColor);
        }
        return peekText;
    }

    /**
     * Sets the snackbar's look for each layer state. Open shows the order list and stacked items,
     * preview shows the title without them, and closed hides the button and stack. The FAB stays
     * hidden while the layer is open or previewed.
     */
    private SlidingLayer.OnInteractListener createSlidingLayerListener(
            final ImageButton button,
            final StyledTextView text,
            final RecyclerView recycler,
            final LinearLayout container,
            final RelativeLayout card) {
        return new SlidingLayer.OnInteractListener() {

            @Override
            public void onOpen() {
                button.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                fabFragment.setVisibility(View.GONE);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view == card)
                        continue;
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowPreview() {
                button.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                fabFragment.setVisibility(View.GONE);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view == card)
                        continue;
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClose() {
                button.setVisibility(View.INVISIBLE);
                text.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                fabFragment.removeDisabledChildren();
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view == card)
                        continue;
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onPreviewShowed() {
            }

            @Override
            public void onClosed() {
            }
        };
    }

    /**
     * Picks the message and colors for one order state. Each configured style color wins, and a
     * value of 0 falls back to resource colors. Stacked items use a format string with the
     * identity, while the main card uses a plain message.
     */
    private SnackbarStyle buildSnackbarStyle(Order.OrderState status,
                                             String identity,
                                             boolean stacked,
                                             boolean leftAFeedback,
                                             boolean enableLeaveRating,
                                             boolean delivery) {
        SnackbarStyle style = new SnackbarStyle();
        // Branches on the enum's ordinal, so reordering Order.OrderState constants changes which
        // branch a state gets.
        switch (status.ordinal()) {
            case 0: {
                if (stacked) {
                    style.message = String.format(
                            getString(R.string.orderhistory_snackbar_peek_stack_msg_placed_format),
                            identity);
                } else {
                    style.message = getString(R.string.orderhistory_snackbar_peek_msg_placed);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedTopTextAndIconColor() != 0) {
                    style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedTopTextAndIconColor();
                    style.textColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedTopTextAndIconColor();
                } else {
                    if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor() != 0) {
                        style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor();
                    } else {
                        style.iconColor = getResources().getColor(R.color.grab_orderhistory_mustardyellow);
                    }
                    style.textColor = getResources().getColor(R.color.cursus_black);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor() != 0) {
                    style.borderColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor();
                } else {
                    style.borderColor = getResources().getColor(R.color.grab_orderhistory_mustardyellow);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedBackgroundColor() != 0) {
                    style.backgroundColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBackgroundColor();
                } else {
                    style.backgroundColor = getResources().getColor(R.color.grab_orderhistory_offyellow);
                }
                break;
            }
            case 1:
            case 4: {
                if (stacked) {
                    // In the shared branch, a state other than Ready gets the delivery message
                    // when delivery was selected, and the ready message otherwise.
                    if (status != Order.OrderState.Ready && delivery) {
                        style.message = String.format(
                                getString(R.string.orderhistory_snackbar_peek_stack_msg_delivery_format),
                                identity);
                    } else {
                        style.message = String.format(
                                getString(R.string.orderhistory_snackbar_peek_stack_msg_ready_format),
                                identity);
                    }
                } else {
                    if (status != Order.OrderState.Ready && delivery) {
                        style.message = getString(R.string.orderhistory_snackbar_peek_msg_delivery);
                    } else {
                        style.message = getString(R.string.orderhistory_snackbar_peek_msg_ready);
                    }
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderReadyTopTextAndIconColor() != 0) {
                    style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyTopTextAndIconColor();
                    style.textColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyTopTextAndIconColor();
                } else {
                    if (StoreSdk.getGrabStyles().getSnackbarOrderReadyBorderColor() != 0) {
                        style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyBorderColor();
                    } else {
                        style.iconColor = getResources().getColor(R.color.grab_orderhistory_blue);
                    }
                    style.textColor = getResources().getColor(R.color.cursus_black);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderReadyBorderColor() != 0) {
                    style.borderColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyBorderColor();
                } else {
                    style.borderColor = getResources().getColor(R.color.grab_orderhistory_blue);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderReadyBackgroundColor() != 0) {
                    style.backgroundColor = StoreSdk.getGrabStyles().getSnackbarOrderReadyBackgroundColor();
                } else {
                    style.backgroundColor = getResources().getColor(R.color.grab_orderhistory_lightblue);
                }
                break;
            }
            case 2: {
                if (stacked) {
                    style.message = String.format(
                            getString(R.string.orderhistory_snackbar_peek_stack_msg_complete_format),
                            identity);
                } else {
                    // The main card shows a prompt for a missing rating only when ratings are
                    // enabled and no feedback was left.
                    if (enableLeaveRating){
                        if (leftAFeedback) {
                            style.message = getString(R.string.orderhistory_snackbar_peek_msg_complete);
                        } else {
                            style.message = getString(R.string.orderhistory_snackbar_peek_msg_complete_no_rating);
                        }
                    } else {
                        style.message = getString(R.string.orderhistory_snackbar_peek_msg_complete);
                    }
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderCompleteTopTextAndIconColor() != 0) {
                    style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderCompleteTopTextAndIconColor();
                    style.textColor = StoreSdk.getGrabStyles().getSnackbarOrderCompleteTopTextAndIconColor();
                } else {
                    if (StoreSdk.getGrabStyles().getSnackbarOrderCompleteBorderColor() != 0) {
                        style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderCompleteBorderColor();
                    } else {
                        style.iconColor = getResources().getColor(R.color.primaryColor_green);
                    }
                    style.textColor = getResources().getColor(R.color.cursus_black);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderCompleteBorderColor() != 0) {
                    style.borderColor = StoreSdk.getGrabStyles().getSnackbarOrderCompleteBorderColor();
                } else {
                    style.borderColor = getResources().getColor(R.color.primaryColor_green);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderCompleteBackgroundColor() != 0) {
                    style.backgroundColor = StoreSdk.getGrabStyles().getSnackbarOrderCompleteBackgroundColor();
                } else {
                    style.backgroundColor = getResources().getColor(R.color.grab_orderhistory_green_ordercomplete);
                }
                break;
            }
            case 3: {
                if (stacked) {
                    style.message = String.format(
                            getString(R.string.orderhistory_snackbar_peek_stack_msg_cancelled_format),
                            identity);
                } else {
                    style.message = getString(R.string.orderhistory_snackbar_peek_msg_cancelled);
                }

                if (StoreSdk.getGrabStyles().getSnackbarOrderCanceledBorderColor() != 0) {
                    style.borderColor = StoreSdk.getGrabStyles().getSnackbarOrderCanceledBorderColor();
                } else {
                    style.borderColor = getResources().getColor(R.color.grab_text_gray);
                }

                if (StoreSdk.getGrabStyles().getSnackbarOrderCanceledBackgroundColor() != 0) {
                    style.backgroundColor = StoreSdk.getGrabStyles().getSnackbarOrderCanceledBackgroundColor();
                } else {
                    style.backgroundColor = getResources().getColor(R.color.grab_orderhistory_lightgray);
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderCanceledTopTextAndIconColor() != 0) {
                    style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderCanceledTopTextAndIconColor();
                    style.textColor = StoreSdk.getGrabStyles().getSnackbarOrderCanceledTopTextAndIconColor();
                } else {
                    // The cancelled icon falls back to the configured border color, then to light
                    // red, although the border itself falls back to gray.
                    if (StoreSdk.getGrabStyles().getSnackbarOrderCanceledBorderColor() != 0) {
                        style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderCanceledBorderColor();
                    } else {
                        style.iconColor = getResources().getColor(R.color.grab_orderhistory_lightred);
                    }
                    style.textColor = getResources().getColor(R.color.cursus_black);
                }
                break;
            }
            case 5: {
                if (stacked) {
                    style.message = String.format(
                            getString(R.string.orderhistory_snackbar_peek_stack_msg_pending_format),
                            identity);
                } else {
                    style.message = getString(R.string.orderhistory_snackbar_peek_msg_pending);
                }
                // The pending state reuses the placed-order colors. Its icon falls back to the
                // placed background color before the mustard resource.
                if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor() != 0) {
                    style.borderColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor();
                    style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBorderColor();
                } else {
                    style.borderColor = getResources().getColor(R.color.grab_orderhistory_mustardyellow);
                    if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedBackgroundColor() != 0) {
                        style.iconColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBackgroundColor();
                    } else {
                        style.iconColor = getResources().getColor(R.color.grab_orderhistory_mustardyellow);
                    }
                }
                if (StoreSdk.getGrabStyles().getSnackbarOrderPlacedBackgroundColor() != 0) {
                    style.backgroundColor = StoreSdk.getGrabStyles().getSnackbarOrderPlacedBackgroundColor();
                } else {
                    style.backgroundColor = getResources().getColor(R.color.grab_orderhistory_offyellow);
                }
                break;
            }

            // An unmatched ordinal returns the default style: an empty message and all colors 0,
            // which callers skip.
            default:
                break;
        }
        return style;
    }

    /**
     * Counts pending orders per airport ident. For example, two pending orders at one airport and
     * one at another give {first: 2, second: 1}, and non-pending orders are not counted.
     */
    private HashMap<String, Integer> countPendingOrdersByAirport(List<Order> orders) {
        HashMap<String, Integer> airportMap = new HashMap<>();

        for (Order order : orders) {
            if (!order.isPending()) {
                continue;
            } else if (airportMap.containsKey(order.getAirportIdent())) {
                airportMap.put(order.getAirportIdent(), airportMap.get(order.getAirportIdent()) + 1);
            } else {
                airportMap.put(order.getAirportIdent(), 1);
            }
        }
        return airportMap;
    }

    /**
     * Sends a local broadcast whose "types" extra is empty to clear the menu badge, or holds
     * "ORDERS" to show it.
     */
    private void broadcastMenuNotification(boolean show){
        Intent intent2 = new Intent("menu-show-notification-event");
        String[] types = new String[]{};
        if (show){
            types = new String[]{"ORDERS"};
        }
        intent2.putExtra("types", types);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
    }


    public static JSONObject getAirportJson() {
        return airportJson;
    }

    /**
     * Draws the ident as text on a rectangle with background color 0. The text is 14 sp converted
     * to pixels, so at a scaledDensity of 3 the font is 42 px. The color is the configured FAB
     * icon color or the nav-drawer header resource.
     */
    public com.amulyakhare.textdrawable.TextDrawable createFabIcon(String airportIdent) {

        Typeface defaultTypeFace = Typeface.create("sans-serif", Typeface.BOLD);
        int defaultFabIconColor = StoreSdk.getGrabStyles().getFabIconColor() != 0
                ? StoreSdk.getGrabStyles().getFabIconColor()
                : getResources().getColor(R.color.nav_draw_header_background);
        return com.amulyakhare.textdrawable.TextDrawable.builder()
                .beginConfig()
                .useFont(defaultTypeFace)
                .textColor(defaultFabIconColor)
                .fontSize(Math.round(getResources().getDisplayMetrics().scaledDensity * 14.0f))
                .bold()
                .endConfig()
                .buildRect(airportIdent, 0);
    }

    /**
     * Fetches the airport again after AirportUtils.switchToMirror, without a request id. Its
     * result, success or failure, goes through applyAirportResponse like the first attempt.
     */
    private void refreshFromResponse(Result<JSONObject> response) {
        new AirportRequest().fetchAirport(this,
                StoreSdk.getOrderProvider().getDisplayName(this),
                this.airportIdent,
                this.airportVersion,
                false,
                new Callback<Result<JSONObject>>() {
                    @Override
                    public void accept(Result<JSONObject> result) {
                        applyAirportResponse(result);
                    }
                });
    }

    /**
     * Rebuilds a reorder cart from the buy-again dictionary in cartJson and the store inventory
     * response in orderObject. An item is kept only when it is marked available and the store
     * still lists a main with the same inventoryItemID, ignoring case. The cart is saved, the
     * first customer promotion is added when connected, and then submitReorder runs.
     */
    private void startBuyAgain(final Intent storeInventoryIntent, JSONObject orderObject){
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        JSONObject cartObject = null;
        if (!StringUtils.isEmpty(cartJson)){
            try{
                cartObject = new JSONObject(cartJson);
            }catch (JSONException ex)
            {
                cartObject = null;
            }
        }
        if (cartObject != null) {
            CartStorage.clearCart();
            final GrabCart cart = new GrabCart();
            cart.setAirportIdentifier(cartObject.optString("airportIdent"));
            cart.setStoreWaypointID(cartObject.optString("storeWaypointID"));
            cart.setStoreName(orderObject.optString("storeName"));
            cart.setStoreNearGate(orderObject.optString("nearGate"));
            cart.setStorePrepTime(orderObject.optString("storePrepTime"));
            cart.setStoreID(orderObject.optString("storeID"));
            cart.setStoreWaypointDescription(orderObject.optString("storeWaypointDescription"));
            cart.setUserEmail(StoreSdk.getOrderProvider().getDisplayName(this));
            cart.setOrderItems(new ArrayList<>());
            cart.checkForDeliveryInformation(orderObject);
            boolean orderPartial = cartObject.optBoolean("bOrderPartial", false);
            String orderPartialMessage = "";
            // The partial-order message is passed on only when the order is partial and not
            // repeatable.
            if (orderPartial && !cartObject.optBoolean("bOrderRepeatable", false)){
                orderPartialMessage = cartObject.optString("sOrderPartialMessage", "");
            }
            JSONArray inventoryItems = null;
            try {
                inventoryItems = cartObject.getJSONArray("inventoryItems");
            } catch (JSONException e) {

            }
            if (inventoryItems != null) {
                for (int index = 0; index < inventoryItems.length(); index++) {
                    JSONObject item = inventoryItems.optJSONObject(index);
                    if (item != null && item.optBoolean("inventoryItemAvailable", false)) {
                        JSONArray inventoryItemMains = orderObject.optJSONArray("inventoryItemMains");
                        JSONObject mainToUse = null;
                        if (inventoryItemMains != null) {
                            for (int x = 0; x < inventoryItemMains.length(); x++) {
                                try {
                                    if (inventoryItemMains.getJSONObject(x).getString("inventoryItemID").equalsIgnoreCase(item.getString("inventoryItemID"))) {
                                        mainToUse = inventoryItemMains.getJSONObject(x);
                                        break;
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }
                        // items no longer listed by the store are left out of the cart
                        if (mainToUse != null) {
                            cart.getOrderItems().add(new GrabOrderItem(item, mainToUse));
                        }
                    }
                }
                // The cart is saved even when no item survived the filter.
                CartStorage.saveCart(cart);
                if (StoreSdk.getOrderProvider().isConnected(this)) {
                    final String partialText = orderPartialMessage;
                    PromotionService promotionService = new PromotionService();
                    promotionService.fetchCustomerPromotions(this, StoreSdk.getOrderProvider().getDisplayName(this), cart.getStoreWaypointID(), true, new Callback<Result<JSONObject>>() {
                        @Override
                        public void accept(Result<JSONObject> response) {
                            try {
                                if (response.exception == null) {
                                    JSONObject responseObject = response.data;
                                    JSONArray promotions = responseObject.getJSONArray("promotions");
                                    if (promotions != null && promotions.length() > 0) {
                                        Promotion promotion = Promotion.fromJson(promotions.getJSONObject(0));
                                        cart.setPromotion(promotion);
                                        CartStorage.saveCart(cart);
                                    }
                                }
                            } catch (Exception e) {

                            }
                            submitReorder(cart, partialText, storeInventoryIntent);
                        }
                    });
                } else {
                    submitReorder(cart, orderPartialMessage, storeInventoryIntent);
                }
            } else {
                showAlert(getString(R.string.order_history_buy_again_error));
            }
        } else {
            showAlert(getString(R.string.order_history_buy_again_error));
        }
    }

    /**
     * Prices the rebuilt cart. On success, the store inventory screen and the cart are started
     * together, with the cart on top, so back returns to the inventory. On failure, the stored
     * cart is cleared.
     */
    private void submitReorder(final GrabCart cart, final String orderPartialMessage, final Intent storeInventoryIntent) {
        OrderApi api = new OrderApi();
        api.getCartTaxFee(this, cart, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> response) {
                if (response.exception == null) {
                    cart.setUpsaleInventoryItemID(response.data.optString("upsaleInventoryItemID"));
                    CartStorage.saveCart(cart);
                    Intent cartIntent = new Intent(CursusHomeActivity.this, CursusCart.class);
                    if (!StringUtils.isEmpty(orderPartialMessage)) {
                        cartIntent.putExtra(CursusCart.buyAgainMessageExtra, orderPartialMessage);
                    }
                    startActivities(new Intent[]{storeInventoryIntent, cartIntent});
                } else {
                    CartStorage.clearCart();
                    CursusHomeActivity.this.showAlert("Sorry, we were unable to load the specified purchase for re-order.");
                }
            }
        });
    }

    /**
     * On success, it saves the service URLs and timeouts, stores and shows the airport, then
     * navigates or hides the dialog. On failure, it routes to the no-connection screen, or for
     * other partners to the unavailable screen when the error text matches.
     */
    private void applyAirportResponse(Result<JSONObject> response) {
        if (response.exception == null) {
            try {
                // All six values are read before anything is saved, so one missing key skips every
                // setting. Empty URLs and non-positive timeouts are not saved.
                String prodBaseUrl = response.data.getString("GrabPRODBaseURL");
                String prodImageUrl = response.data.getString("GrabPRODImageURL");
                String stageBaseUrl = response.data.getString("GrabSTAGEBaseURL");
                String stageImageUrl = response.data.getString("GrabSTAGEImageURL");
                int longTimeout = response.data.getInt("iWebServiceTimeoutLONGSeconds");
                int shortTimeout = response.data.getInt("iWebServiceTimeoutSeconds");
                if (!StringUtils.isEmpty(prodBaseUrl)) {
                    AirportUtils.saveApiUrl(prodBaseUrl);
                }
                if (!StringUtils.isEmpty(prodImageUrl)) {
                    AirportUtils.saveBaseUrl(prodImageUrl);
                }
                if (!StringUtils.isEmpty(stageBaseUrl)) {
                    AirportUtils.saveStagingApiUrl(stageBaseUrl);
                }
                if (!StringUtils.isEmpty(stageImageUrl)) {
                    AirportUtils.saveStagingBaseUrl(stageImageUrl);
                }
                if (longTimeout > 0) {
                    AirportUtils.saveRefreshInterval(longTimeout);
                }
                if (shortTimeout > 0) {
                    AirportUtils.saveTimeout(shortTimeout);
                }
            } catch (Exception e) {

            }
            try {
                applyAirportJson(response.data, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateAirportUi();
            showAirportMessages();
            if (pendingStoreNavigation) {
                navigateToStoreWaypoint();
            } else {
                // Keeps the dialog up until NO_DELAY has passed. The wait happens on a background
                // thread, and runOnUiThread is needed because the dialog and drawer can only be
                // changed on the UI thread.
                final long requestDuration = System.currentTimeMillis() - airportRequestStart;
                if (requestDuration > NO_DELAY) {
                    hideLoadingDialog();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(NO_DELAY - requestDuration);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                    }
                                });
                            } catch (Exception ex) {

                            }
                        }
                    }).start();
                }
            }
        } else {
            final long requestDuration = System.currentTimeMillis() - airportRequestStart;
            if (StoreSdk.isOwnPartner()) {
                if (requestDuration > NO_DELAY) {
                    hideLoadingDialog();
                    Intent noConnectionIntent = new Intent(getApplicationContext(), NoConnectionActivity.class);
                    startActivityForResult(noConnectionIntent, REQUEST_NO_CONNECTION);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(NO_DELAY - requestDuration);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                        Intent finalIntent = new Intent(getApplicationContext(), NoConnectionActivity.class);
                                        startActivityForResult(finalIntent, REQUEST_NO_CONNECTION);
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    }).start();

                }
            } else {
                // For other partners, an error text containing "An error has occurred" with no
                // data leads to the unavailable screen. FLAG_ACTIVITY_CLEAR_TOP is set and this
                // screen is finished.
                if (response.exception != null && response.exception.getMessage().contains("An error has occurred") && response.data == null) {
                    hideLoadingDialog();
                    Intent grabAppIntent = new Intent(getApplicationContext(), CursusPartnerGrabUnavailable.class);
                    grabAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(grabAppIntent);
                    finish();
                } else {
                    if (requestDuration > NO_DELAY) {
                        hideLoadingDialog();
                        Intent noConnectionIntent = new Intent(getApplicationContext(), NoConnectionActivity.class);
                        startActivityForResult(noConnectionIntent, REQUEST_NO_CONNECTION);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(NO_DELAY - requestDuration);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog();
                                            Intent finalIntent = new Intent(getApplicationContext(), NoConnectionActivity.class);
                                            startActivityForResult(finalIntent, REQUEST_NO_CONNECTION);
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Opens the inventory of storeWaypointId. When that is empty but a deep-link poiId or waypoint
     * filter exists, the current airport's waypoints are searched first. The inventory response is
     * saved to prefs, then either the buy-again flow starts or the retail or store inventory
     * screen opens.
     */
    private void navigateToStoreWaypoint() {
        try {
            JSONObject waypointObject = null;
            boolean found;
            boolean searchedDeepLink;
            // The search runs only for deep links. A waypoint chosen through the selector or the
            // map already fills storeWaypointId.
            if (StringUtils.isEmpty(this.storeWaypointId) && (!StringUtils.isEmpty(this.poiId) || !StringUtils.isEmpty(this.storeWaypointFilter))) {
                // we found a deep link from notification or shortcut/URL
                found = false;
                for (int x = 0; x < airportJson.getJSONObject("currentAirport").getJSONArray("terminals").length(); x++) {
                    JSONObject terminal = airportJson.getJSONObject("currentAirport").getJSONArray("terminals").getJSONObject(x);

                    for (int y = 0; y < terminal.getJSONArray("waypoints").length(); y++) {
                        JSONObject waypoint = terminal.getJSONArray("waypoints").getJSONObject(y);
                        if (!StringUtils.isEmpty(this.poiId)) {
                            if (!StringUtils.isEmpty(this.poiProvider)) {
                                // A "LOCUS" provider matches the waypoint's own poiID. Other
                                // providers are matched against the poiIDs array by provider and
                                // poiID, and a waypoint id filter is used only when there is no
                                // poiId.
                                if (this.poiProvider.equalsIgnoreCase("LOCUS")
                                        && waypoint.optString("poiID", "").equalsIgnoreCase(this.poiId)) {
                                    this.storeWaypointId = waypoint.getString("waypointID");
                                    waypointObject = waypoint;
                                    // found stays false while a cart is being restored, so
                                    // StoreSdk.setTargetActivity is set only for a plain deep link.
                                    if (!this.hasCartToRestore) {
                                        found = true;
                                    }
                                    break;
                                }
                                // there may be poiIds from several providers in an array
                                JSONArray poiIds = waypoint.optJSONArray("poiIDs");
                                if (poiIds != null && poiIds.length() > 0) {
                                    for (int z = 0; z < poiIds.length(); z++) {
                                        JSONObject poiIdObject = poiIds.optJSONObject(z);
                                        if (poiIdObject != null
                                                && poiIdObject.optString("provider").equalsIgnoreCase(this.poiProvider)
                                                && poiIdObject.optString("poiID").equalsIgnoreCase(this.poiId)) {
                                            this.storeWaypointId = waypoint.getString("waypointID");
                                            waypointObject = waypoint;
                                            if (!this.hasCartToRestore) {
                                                found = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (!StringUtils.isEmpty(this.storeWaypointFilter) && waypoint.getString("waypointID").equalsIgnoreCase(this.storeWaypointFilter)) {
                            this.storeWaypointId = waypoint.getString("waypointID");
                            waypointObject = waypoint;
                            if (!this.hasCartToRestore) {
                                found = true;
                            }
                            break;
                        }
                        // Stops both loops at the first match, so the first waypoint in terminal
                        // order wins.
                        if (!StringUtils.isEmpty(this.storeWaypointId))
                            break;
                    }
                    if (!StringUtils.isEmpty(this.storeWaypointId))
                        break;
                }
                searchedDeepLink = true;
            } else {
                searchedDeepLink = false;
                found = false;
            }
            if (!StringUtils.isEmpty(this.storeWaypointId)) {
                final JSONObject finalWaypointObject = waypointObject;
                final boolean finalFound = found;
                InventoryService service = new InventoryService();
                // The fourth argument is false after a deep-link search and true otherwise.
                service.fetchStoreInventory(this,
                        StoreSdk.getOrderProvider().getDisplayName(this),
                        this.storeWaypointId, !searchedDeepLink, new Callback<Result<JSONObject>>() {
                            @Override
                            public void accept(Result<JSONObject> response) {
                                if (response.exception == null) {
                                    String nearestGate = getString(R.string.no_info);
                                    String category = getString(R.string.no_info);
                                    String storeName = getString(R.string.no_info);
                                    String storePoiId;
                                    if (!StringUtils.isEmpty(poiId)) {
                                        storePoiId = poiId;
                                    } else {
                                        storePoiId = finalWaypointObject != null ? StoreUtil.getPoiId(finalWaypointObject) : getString(R.string.no_info);
                                    }
                                    JSONObject serviceResponse;
                                    try {
                                        serviceResponse = response.data;
                                        nearestGate = serviceResponse.getString("nearGate");
                                        category = serviceResponse.getJSONArray("categories").getJSONObject(0).getString("categoryDescription");
                                        storeName = serviceResponse.getString("storeName");
                                        JSONArray inventoryItemMains = serviceResponse.getJSONArray("inventoryItemMains");

                                        // A store without inventory mains only hides the dialog
                                        // and opens nothing.
                                        if (inventoryItemMains == null || inventoryItemMains.length() < 1) {
                                            hideLoadingDialog();
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    SharedPreferences sharedPreferences = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString(GrabPrefs.currentStoreKey, response.message);
                                    editor.apply();
                                    Class inventoryClass;
                                    if (RetailInventoryActivity.isRetailPrimary(response.data)) {
                                        inventoryClass = RetailInventoryActivity.class;
                                    } else {
                                        inventoryClass = StoreInventoryActivity.class;
                                    }
                                    Intent targetIntent = new Intent(CursusHomeActivity.this.getApplicationContext(), inventoryClass);
                                    // The target activity is recorded only for a plain deep link,
                                    // not during a cart restore.
                                    if (finalFound) {
                                        StoreSdk.setTargetActivity(inventoryClass);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("nearestGate", nearestGate);
                                    bundle.putString("category", category);
                                    bundle.putString("storeName", storeName);
                                    bundle.putString("poiID", storePoiId);
                                    targetIntent.putExtras(bundle);
                                    if (hasCartToRestore) {
                                        CursusHomeActivity.this.hasCartToRestore = false;
                                        startBuyAgain(targetIntent, response.data);
                                    } else {
                                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(targetIntent);
                                    }
                                } else {
                                    showAlert(getString(R.string.common_webserivce_error_generic));
                                }
                                final long requestDuration1 = System.currentTimeMillis() - airportRequestStart;
                                // The dialog is hidden here only when no deep-link value is set.
                                if (StringUtils.isEmpty(poiId) && StringUtils.isEmpty(storeWaypointFilter)) {
                                    if (requestDuration1 > NO_DELAY) {
                                        hideLoadingDialog();
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(NO_DELAY - requestDuration1);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoadingDialog();
                                                        }
                                                    });
                                                } catch (Exception ex) {

                                                }
                                            }
                                        }).start();

                                    }
                                }
                            }
                        });
            } else {
                final long requestDuration = System.currentTimeMillis() - airportRequestStart;
                if (requestDuration > NO_DELAY) {
                    hideLoadingDialog();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(NO_DELAY - requestDuration);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                    }
                                });
                            } catch (Exception ex) {

                            }
                        }
                    }).start();

                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        // Cleared right after the request is sent, not when it answers, so a resume in between
        // does not navigate twice.
        this.pendingStoreNavigation = false;
    }

    /**
     * With shouldDeepCopy, the response is written to the "cursus" file, the per-airport cache is
     * merged and saved, the currency symbol, POI map and prefs are updated, and then airportJson
     * is replaced. Without it, airportJson is only replaced. Both paths then read the geofence
     * radius.
     */
    private void applyAirportJson(JSONObject object, boolean shouldDeepCopy) throws JSONException {
        if (shouldDeepCopy) {
            AirportUtils.writeFile(getApplicationContext(), object.toString(), "cursus");
            // A missing grabAirportVersion throws to the caller after the file has already been
            // written. Version 0 empties the dictAllAirportsCache file instead of using the cache.
            int airportVersionInt = object.getJSONObject("currentAirport").getInt("grabAirportVersion");
            if (airportVersionInt == 0) {
                AirportUtils.writeFile(getApplicationContext(), "", "dictAllAirportsCache");
            }
            else {
                AirportCache cache = new AirportCache(getApplicationContext());
                JSONObject airportJson = object.getJSONObject("currentAirport");
                String airportIdent = airportJson.getString("airportIdent");
                int lastAirportVersion = cache.getAirportVersion(airportIdent);
                boolean cachableResponse = airportJson.getBoolean("grabAirportCache");
                // The cached airport is merged in only when the cached version matches and the
                // response allows caching. The merge also writes the combined waypoints into the
                // fresh terminals, so the object saved below carries them too.
                if (lastAirportVersion == airportVersionInt && cachableResponse) {
                    JSONObject airportObject = mergeCachedAirport(cache, object);
                    if (airportObject != null) {
                        object.put("currentAirport", airportObject);
                    }
                }
                cache.saveAirport(airportIdent, airportJson);
            }
            String currencySymbol = object.getJSONObject("currentAirport").optString("currencySymbol");
            if (!StringUtils.isEmpty(currencySymbol)) {
                AirportUtils.saveCurrencySymbol(currencySymbol);
            }
            airportJson = object;
            AirportUtils.buildPoiMap(airportJson);
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            try {
                // A failure here skips both prefs keys, even though the in-memory airport has
                // already been replaced.
                editor.putString(GrabPrefs.currentAirportIdentKey, airportJson.getJSONObject("currentAirport").getString("airportIdent"));
                editor.putInt(GrabPrefs.currentAirportVersionKey, airportJson.getJSONObject("currentAirport").getInt("grabAirportVersion"));

            } catch (Exception ex) {

            }
            editor.apply();
        } else {
            airportJson = object;
        }
        readGeofenceRadius();
    }

    /**
     * Maps a stored location filter to a terminal with food stores at this airport. Link entries
     * with terminalID "0" redirect the name to the linked terminal's description, and the terminal
     * must have a waypoint whose store has storeMenuItemsCount above 0. The result, or "" when
     * nothing qualifies, is saved in lower case and returned as found.
     */
    private String resolveTerminalName(String name, JSONObject airportObject) {
        String terminalName = name;
        boolean foundFood = false;
        String result = "";
        JSONArray terminals = StoreSdk.loadAirportTerminals();
        if (terminals != null && terminals.length() > 0) {
            try {
                String airportIdent = airportObject.getString("airportIdent");
                int terminalId = -1;
                for (int x = 0; x < terminals.length(); x++) {
                    JSONObject terminalObject = terminals.getJSONObject(x);
                    String terminalIdent = terminalObject.optString("airportIdent", "");
                    if (airportIdent.equalsIgnoreCase(terminalIdent)) {
                        // When several link entries match, the last one wins, because the loop
                        // does not break.
                        if ((name.equalsIgnoreCase(terminalObject.optString("terminalName")) || name.equalsIgnoreCase(terminalObject.optString("terminalDescription"))) &&
                                terminalObject.getString("terminalID").equals("0") &&
                                !terminalObject.getString("terminalLinkID").equals("0")) {
                            terminalId = terminalObject.getInt("terminalLinkID");
                        }
                    }
                }
                if (terminalId > -1) {
                    for (int x = 0; x < terminals.length(); x++) {
                        JSONObject terminalObject = terminals.getJSONObject(x);
                        String terminalIdent = terminalObject.optString("airportIdent", "");
                        if (airportIdent.equalsIgnoreCase(terminalIdent)) {
                            if (terminalId == terminalObject.getInt("terminalID")) {
                                terminalName = terminalObject.getString("terminalDescription");
                            }
                        }
                    }
                }
                JSONArray airportTerminals = airportObject.getJSONArray("terminals");
                if (airportTerminals != null && airportTerminals.length() > 0) {
                    for (int x = 0; x < airportTerminals.length(); x++) {
                        JSONObject terminalObject = airportTerminals.getJSONObject(x);
                        if (terminalName.equalsIgnoreCase(terminalObject.getString("terminalName")) || terminalName.equalsIgnoreCase(terminalObject.getString("terminalDescription"))) {
                            JSONArray waypoints = terminalObject.getJSONArray("waypoints");
                            if (waypoints != null && waypoints.length() > 0) {
                                for (int y = 0; y < waypoints.length(); y++) {
                                    JSONObject wayPointObject = waypoints.getJSONObject(y);
                                    JSONObject storeObject = wayPointObject.getJSONObject("store");
                                    if (storeObject != null && storeObject.optInt("storeMenuItemsCount", 0) > 0) {
                                        foundFood = true;
                                        break;
                                    }
                                }
                                if (foundFood) {
                                    terminalName = terminalObject.getString("terminalDescription");
                                    break;
                                }
                            }
                            // A matching terminal without food ends the search, and the result is
                            // "".
                            terminalName = "";
                            break;
                        }
                    }
                }

            } catch (JSONException e) {

            }
        }
        if (foundFood) {
            result = terminalName;
        }
        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // Stored in lower case. The matching above ignores case, so the next call still finds the
        // terminal.
        GrabPrefs.putString(editor, GrabPrefs.currentLocationFilterKey, result.toLowerCase());
        editor.apply();
        return result;
    }

    /*
     * Replaces each cached waypoint with its fresh counterpart where one exists,
     * so the cached airport carries the latest store info.
     */
    private JSONObject mergeCachedAirport(AirportCache cache, JSONObject freshAirot) {
        // For each cached terminal, every cached waypoint is swapped for the fresh one with the
        // same id when one exists. Fresh waypoints missing from the cache are not added. It
        // returns the cached airport, or null when currentAirport or the cached terminals are
        // missing or the JSON fails.
        if (!freshAirot.has("currentAirport")) {
            return null;
        }
        try {
            JSONObject freshCurrentAirport = freshAirot.getJSONObject("currentAirport");
            JSONObject cachedAirport = cache.getAirport(freshCurrentAirport.getString("airportIdent"));
            JSONArray cachedTerminals = cachedAirport.optJSONArray("terminals");
            if (cachedTerminals == null) {
                return null;
            }
            for (int x = 0; x < cachedTerminals.length(); x++) {
                JSONArray props = new JSONArray();
                JSONObject temporaryTerminal = cachedTerminals.getJSONObject(x);
                JSONArray tempWaypoints = temporaryTerminal.getJSONArray("waypoints");
                String tempID = temporaryTerminal.getString("terminalID");
                JSONObject freshTempJSONObject = findTerminalById(freshCurrentAirport.optJSONArray("terminals"), tempID);
                for (int y = 0; y < tempWaypoints.length(); y++) {
                    JSONObject waypoint = tempWaypoints.getJSONObject(y);
                    JSONObject freshWaypoint = findWaypointInTerminal(freshCurrentAirport, tempID, waypoint.getString("waypointID"));
                    if (freshWaypoint != null) {
                        props.put(freshWaypoint);
                    } else {
                        props.put(waypoint);
                    }
                }
                temporaryTerminal.remove("waypoints");
                temporaryTerminal.put("waypoints", props);
                freshTempJSONObject.remove("waypoints");
                freshTempJSONObject.put("waypoints", props);
            }
            return cachedAirport;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches terminal ids ignoring case. It returns null when nothing matches, and also when the
     * array is null, because that exception is caught.
     */
    private JSONObject findTerminalById(JSONArray freshTerminals, String cachedId) {
        try {
            for (int x = 0; x < freshTerminals.length(); x++) {
                JSONObject terminalObject = freshTerminals.getJSONObject(x);
                String freshTerminalId = terminalObject.getString("terminalID");
                if (cachedId.equalsIgnoreCase(freshTerminalId)) {
                    return terminalObject;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when there are no terminals or the terminal has no waypoints; otherwise it
     * returns the first waypoint whose id matches, ignoring case.
     */
    private JSONObject findWaypointInTerminal(JSONObject airportObject, String terminalId, String waypointId) throws JSONException {
        JSONArray terminals = airportObject.optJSONArray("terminals");
        if (terminals == null) {
            return null;
        }
        JSONObject terminal = findTerminalById(terminals, terminalId);
        JSONArray waypoints = terminal.optJSONArray("waypoints");
        if (waypoints == null) {
            return null;
        }
        for (int x = 0; x < waypoints.length(); x++) {
            JSONObject tempWaypoint = waypoints.getJSONObject(x);
            if (waypointId.equalsIgnoreCase(tempWaypoint.getString("waypointID"))) {
                return tempWaypoint;
            }
        }
        return null;
    }

    /**
     * Searches terminal by terminal for the first waypoint whose waypointID matches, ignoring
     * case.
     */
    private JSONObject findWaypointById(JSONObject airportObject, String waypointId) throws JSONException {
        JSONArray airportTerminals = airportObject.getJSONArray("terminals");
        if (airportTerminals == null) {
            return null;
        }
        for (int x = 0; x < airportObject.length(); x++) {
            JSONObject terminalObject = airportTerminals.getJSONObject(x);
            JSONArray waypoints = terminalObject.getJSONArray("waypoints");
            if (waypoints == null) {
                return null;
            }
            for (int y = 0; y < waypoints.length(); y++) {
                JSONObject wayPointObject = waypoints.getJSONObject(y);
                if (wayPointObject.has("waypointID") &&
                        wayPointObject.getString("waypointID").equalsIgnoreCase(waypointId)) {
                    return wayPointObject;
                }
            }
        }
        return null;
    }

    /**
     * Opens tipping for an order. The rating comes from storeOrderRating, and is 0 when that is
     * empty or not a number. The full order JSON is passed as a string.
     */
    private void startTippingActivity(JSONObject orderObject) {
        if (orderObject == null){
            return;
        }
        Intent intent = new Intent(getApplicationContext(), CursusTippingActivity.class);
        int orderRating = 0;
        String orderRatingString = orderObject.optString("storeOrderRating");
        if (!StringUtils.isEmpty(orderRatingString)){
            try {
                orderRating = Integer.parseInt(orderRatingString);
            } catch (NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        intent.putExtra("Intent_Rating_Key", orderRating);
        intent.putExtra("Intent_Order_Json_String_Key", orderObject.toString());
        this.startActivity(intent);
    }
}
