/*
 * Shows an airport map for the intent's venueId and can focus a single POI whose id is passed in
 * the intent. onCreate reads the extras, shows a cancellable progress dialog, logs an analytics
 * event and starts an asynchronous load in which four listeners handle failure, progress text, the
 * first map view and completion. On completion the MapView is stored, and setupAirportMap adds
 * markers for POIs saved in preferences and installs the POI-popup "Order" button and the
 * marker-click confirmation. Both of those paths return the airport id and the POI's waypoint id
 * to the caller through returnResult and finish. onDestroy closes the map view and the airport
 * database.
 */
package com.welsanix.sky.cursus.dorvomex;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.GrabPrefs;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.GrabPOI;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.AirportDatabase;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.view.MapView;

import app.store.AirportUtils;
import app.store.CustomProgressDialog;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DorvoMexMapActivity extends CursusActivityBase {
    public static final String TAG = "DorvoMexMapActivity";

    /**
     * Created in onCreate and dismissed and set to null by dismissLoadingDialog, so later dismiss
     * calls do nothing.
     */
    public CustomProgressDialog loadingDialog;
    /**
     * Incremented each time setupAirportMap reaches a non-null map view.
     */
    public int loadCount;
    /**
     * Combined with maxLoadProgress to give the percentage label. For example, 5000 / 20000 × 100
     * gives 25%. It starts at 0.0, so the first label reads 0%.
     */
    public double loadProgress;
    public final double maxLoadProgress = 20000;
    public boolean isInitialized = false;
    /**
     * Becomes true only when the intent carries a non-empty "poiID". It decides between a close
     * zoom on that POI and the wider radius of 250.
     */
    public boolean hasPoiId = false;
    public AirportDatabase airportDatabase = null;
    public String poiId = "";
    public String venueId = "";
    public MapView mapView = null;

    @Override
    public void onBackPressed() {
        // Back is offered to the map view first. The activity handles it only when there is no map
        // view or the map view returns false.
        if (mapView == null || !mapView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null)
        {
            // An IllegalStateException from dismiss is caught and logged so that closing the
            // dialog cannot crash the activity.
            try {
                loadingDialog.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during super.onCreate. Returning
        // here skips the dialog and the map load.
        if (isFinishing()) {
            return;
        }

        loadCount = 0;

        Intent tapIntent = getIntent();
        try {
            venueId = tapIntent.getStringExtra("venueId");
            // A missing or empty "poiID" leaves poiId as "" and hasPoiId as false.
            if (tapIntent.getStringExtra("poiID") != null &&
                 !tapIntent.getStringExtra("poiID").equals(""))
            {
                poiId = tapIntent.getStringExtra("poiID");
                hasPoiId = true;
            }
        } catch (Exception ex) {
            try {
                String localizedMessage = ex.getLocalizedMessage();
                // An exception while reading the extras shows an alert with the finish flag set to
                // true instead of propagating.
                showAlertOptionalFinish("Unable to Load Maps", true);
            } catch (Exception ex2) {
            }
        }

        String loadingStr = "Loading Maps " + (int) (100 * (loadProgress / maxLoadProgress)) + "% Complete";
        // Cancelling the progress dialog closes the whole activity.
        CustomProgressDialog.CancelListener cancelListener = new CustomProgressDialog.CancelListener() {
            @Override
            public void onCancelled() {
                DorvoMexMapActivity.this.finish();
            }
        };

        // On a fresh instance the dialog is null and is created. Otherwise only its text is
        // updated.
        if (loadingDialog == null)
        {
            loadingDialog = showDialogWithSize(this, true, cancelListener, "", false, R.layout.check_availability_area, R.color.cursus_white, loadingStr, true);
        }
        else
        {
            loadingDialog.setMessageText(loadingStr);
        }

        airportDatabase = new AirportDatabase();

        // The analytics call is wrapped in a try block so that any exception from preferences or
        // logging cannot stop the map load.
        try
        {
            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
            AnalyticsTracker ats = new AnalyticsTracker();
            ats.logEvent(this, "32", prefs.getString(GrabPrefs.currentAirportIdentKey, "") );
        } catch (Exception ex) {

        }

        loadAirportAndMap();
    }

    private void showPoiPopup() {
        mapView.showPoiPopup(poiId);  // show popup for POI
        mapView.setRadius(20);  // zoom into POI
    }


    /**
     * The map is loaded asynchronously. This method only registers the four callbacks and starts
     * the load, and the results arrive later through those callbacks.
     */
    private void loadAirportAndMap() {
        // Create a RelativeLayout to add views to.
        final RelativeLayout layout = new RelativeLayout(this);

        // Create callbacks for AirportDatabase.loadAirportAndMap
        AirportDatabase.OnLoadAirportAndMapListeners onLoadAirportAndMapListeners = new AirportDatabase.OnLoadAirportAndMapListeners();

        // Create callback for load failed
        onLoadAirportAndMapListeners.loadFailedListener = new AirportDatabase.OnLoadFailedListener() {
            @Override
            public void onLoadFailed(String message) {
                // On failure the dialog is closed and an alert is shown, but the activity stays
                // open.
                dismissActivityDialog(DorvoMexMapActivity.this);
                showAlert("Failed to load map");
            }
        };

        // Create callback for load progress
        onLoadAirportAndMapListeners.loadProgressListener = new AirportDatabase.OnLoadProgressListener () {
            @Override
            public void onLoadProgress(Integer percent) {
                // Looks up the text view inside the current loading dialog, so it relies on that
                // dialog not yet being dismissed and set to null.
                TextView mLoadingText = (TextView) getLoadingDialog(DorvoMexMapActivity.this).getView().findViewById(R.id.common_custom_progress_dialog_text);
                mLoadingText.setText("Loading Maps " + percent + "% Complete");
            }
        };

        // Create callback for when MapView has completed loading
        onLoadAirportAndMapListeners.loadedInitialViewListener = new AirportDatabase.OnLoadedInitialViewListener() {
            @Override
            public void onLoadedInitialView(View mapView) {
                // A View can have only one parent, and addView throws if it already has one, so
                // the view is detached first.
                ViewGroup mapViewParent = (ViewGroup) mapView.getParent();
                if (mapViewParent != null) {
                    mapViewParent.removeView(mapView);
                }

                mapView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(mapView);

                // This first view replaces the activity's content. setupAirportMap later replaces
                // it again with the map view itself.
                setContentView(layout);
            }
        };

        // Create callback for when Airport object has been loaded
        onLoadAirportAndMapListeners.loadCompletedListener = new AirportDatabase.OnLoadCompletedListener() {
            @Override
            public void onLoadCompleted(Airport airport, Map map, MapView mapView, Floor floor, Marker contactMarker) {
                // The view is stored before setup because setupAirportMap reads the mapView field.
                setMapView(DorvoMexMapActivity.this, mapView);
                // Setup runs only when both the map view and the airport exist, but the loading
                // dialog is dismissed either way.
                if (getMapView(DorvoMexMapActivity.this) != null && airport != null) {
                    setupAirportMapFor(DorvoMexMapActivity.this, airport);
                }
                dismissActivityDialog(DorvoMexMapActivity.this);
            }
        };

        airportDatabase.loadAirportAndMap(venueId,"", onLoadAirportAndMapListeners);
    }

    /**
     * Sets the zoom, turns saved POIs into markers and then shows the map with its click handlers.
     * When mapView is null it alerts and finishes instead.
     */
    private void setupAirportMap(final Airport airport) {

        if ( hasPoiId )
        {
            showPoiPopup();
        }
        else
        {
            mapView.setRadius(250.0);
        }

        // Get the poi database from the airport object for loading POIs
        POIDatabase poiDatabase = airport.poiDatabase();
        // poiMap is keyed by POI id. markerIds maps each marker that gets created back to that id,
        // so a marker click can find its saved POI.
        final HashMap<String, GrabPOI> poiMap = AirportUtils.loadPoisFromPrefs();
        final HashMap<Marker,String> markerIds = new HashMap<Marker,String>();
        for (final java.util.Map.Entry<String, GrabPOI> entry : poiMap.entrySet()) {
            // Each POI loads asynchronously. Markers can therefore appear after the code below has
            // already shown the map.
            poiDatabase.loadPOI(entry.getKey(), new POIDatabase.OnLoadPoiListener() {
                @Override
                public void onLoadPoi(POI poi) {
                    // An id that does not resolve to a POI gets no marker and no entry in
                    // markerIds.
                    if (poi != null) {
                        Marker.Options mo = new Marker.Options();
                        mo.position(poi.getPosition())
                                .icon("http://maps.example/AirportInformation/DorvoMex_Icon_small2.svg");
                        mo.clickable(true);
                        Marker marker = getMapView(DorvoMexMapActivity.this).getMap().addMarker(mo);
                        markerIds.put(marker, entry.getKey());
                    }
                }
            });
        }

        // Once all the data has loaded, show the MapView
        if (mapView != null) {
            loadCount++;

            // The label is refreshed only if the dialog and its view still exist, because
            // completion may already have dismissed the dialog.
            if (loadingDialog != null && loadingDialog.getView() != null) {
                TextView mLoadingText = (TextView) loadingDialog.getView().findViewById(R.id.common_custom_progress_dialog_text);
                mLoadingText.setText("Loading Maps " + (int) (100 * (loadProgress / maxLoadProgress)) + "% Complete");
            }

            // The map view is detached from the RelativeLayout set in onLoadedInitialView so that
            // it can become the content view directly.
            ViewGroup mapViewParent = (ViewGroup) mapView.getParent();
            if (mapViewParent != null) {
                mapViewParent.removeView(mapView);
            }

            mapView.showAllWidgets();
            // Keeps the close zoom from showPoiPopup when a POI id was given, and otherwise resets
            // the radius to 250.
            if (!hasPoiId) {
                mapView.setRadius(250);
            }

            setContentView(mapView);

            // Both names refer to this activity. activity is used to build the resource URI and
            // activity2 is used to return the result.
            final Activity activity = this;
            final Activity activity2 = this;

            mapView.setOnExtraButtonForPoiPopupClickedListener(new MapView.OnExtraButtonForPoiPopupClickedListener() {
                @Override
                public void onExtraButtonForPoiPopupClicked(POI poi, MapView.ExtraButtonsForPoiPopupHandler.ButtonDefinition definition) {
                    // The action is ignored when the POI is null, when it is not among the saved
                    // POIs or when the button URL is empty.
                    if (poi == null) {
                        return;
                    }

                    final GrabPOI grabPoi = poiMap.get(poi.getId());

                    if (grabPoi == null)
                    {
                        return;
                    }

                // Check if shopping button was clicked
                if (!StringUtils.isEmpty(definition.url)) {
                    if (definition.url.endsWith("dorvomex_order")) {

                        try
                        {
                            SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                            AnalyticsTracker ats = new AnalyticsTracker();
                            ats.logEvent(DorvoMexMapActivity.this, "32", prefs.getString(GrabPrefs.currentAirportIdentKey, "") + " - poiID:" + poi.getId() );
                        } catch (Exception ex) {

                        }

                        finishWithAirport(DorvoMexMapActivity.this, activity2, airport.getId(), grabPoi.getWaypointId());
                        }
                    }
                }
            });

            mapView.setExtraButtonsForPoiPopupHandler(new MapView.ExtraButtonsForPoiPopupHandler() {
                @Override
                public List<ButtonDefinition> extraButtonsForPoiPopup(POI poi) {
                    // Only POIs found in the saved map get the Order button, and all others get an
                    // empty button list.
                    GrabPOI contact = poiMap.get(poi.getId());

                    if (contact == null) {
                        return Arrays.asList();
                    }
                    else {
                        Uri uri = getResourceUri(DorvoMexMapActivity.this, activity, R.drawable.dorvomex_order);
                        String url = (uri != null) ? uri.toString() : "order";
                        return Arrays.asList(
                                new ButtonDefinition("Order", url)
                        );
                    }
                }
            });

            mapView.getMap().setOnMarkerClickedListener(new Map.OnMarkerClickedListener() {
                @Override
                public void onMarkerClick(final Marker marker, MapView mapView) {
                    // Markers react only when this activity was started for a result, which is
                    // when getCallingActivity() is non-null.
                    if (getCallingActivity() == null ){
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(DorvoMexMapActivity.this);
                    builder.setTitle(getResources().getString(R.string.shopping_from_map_title))
                            .setMessage(getResources().getString(R.string.shopping_from_map_message))
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // A marker with no recorded id, or an id that is no longer in
                                    // poiMap, closes the dialog without returning anything.
                                    String poiFindId = markerIds.get(marker);
                                    if ( StringUtils.isEmpty(poiFindId))
                                    {
                                        return;
                                    }

                                    final GrabPOI grabPoi = poiMap.get(poiFindId);

                                    if (grabPoi == null)
                                    {
                                        return;
                                    }

                                    String waypointId = grabPoi.getWaypointId();

                                    try
                                    {
                                        SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                                        AnalyticsTracker ats = new AnalyticsTracker();
                                        ats.logEvent(DorvoMexMapActivity.this, "32", prefs.getString(GrabPrefs.currentAirportIdentKey, "") + " - poiID:" + poiFindId );
                                    } catch (Exception ex) {

                                    }

                                    finishWithAirport(DorvoMexMapActivity.this, activity2, airport.getId(), waypointId);
                                }
                            })
                            .show();
                }
            });

            try
            {
                // Logs the opening POI only when the intent supplied one.
                if ( !StringUtils.isEmpty(poiId))
                {
                    SharedPreferences prefs = GrabPrefs.getDefaultPreferences();
                    AnalyticsTracker ats = new AnalyticsTracker();
                    ats.logEvent(this, "32", prefs.getString(GrabPrefs.currentAirportIdentKey, "") + " - poiID:" + poiId );
                }
            } catch (Exception ex) {

            }
        } else {
                // Without a map view the alert is shown and the activity closes.
                showAlert("Unable to Load Maps");
                finish();
            }
    }

    private static void dismissActivityDialog(DorvoMexMapActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static Uri getResourceUri(DorvoMexMapActivity dorvoMexMapActivity, Context context, int resourceId) {
        return dorvoMexMapActivity.buildResourceUri(context, resourceId);
    }

    private Uri buildResourceUri(Context context, int resourceId) {
        return Uri.parse(new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").
                append(context.getResources().getResourcePackageName(resourceId)).
                append('/').append(context.getResources().getResourceTypeName(resourceId)).
                append('/').append(context.getResources().getResourceEntryName(resourceId)).
                toString());
    }

    private static void setupAirportMapFor(DorvoMexMapActivity dorvoMexMapActivity, Airport airport) {
        dorvoMexMapActivity.setupAirportMap(airport);
    }

    private static void finishWithAirport(DorvoMexMapActivity dorvoMexMapActivity, final Activity activity2, String airportIdent, String storeWayPointId)
    {
        dorvoMexMapActivity.returnResult(activity2, airportIdent, storeWayPointId);
    }

    /**
     * Returns nothing and keeps the activity open when the waypoint id is empty.
     */
    private void returnResult(Activity activity2, String airportIdent, String storeWayPointId) {
        if( StringUtils.isEmpty(storeWayPointId))
        {
            return;
        }
        // The activity's own launching intent is reused as the result data, so the two extras are
        // added alongside whatever extras it already carries.
        Intent intent = activity2.getIntent();
        intent.putExtra("bundle_extra_key_airport_ident", airportIdent);
        intent.putExtra("bundle_extra_store_way_point_id", storeWayPointId);

        activity2.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The static accessors below let the anonymous listeners read and write this instance's fields
     * through an explicit instance.
     */
    public static CustomProgressDialog getLoadingDialog(DorvoMexMapActivity instance)
    {
        return instance.loadingDialog;
    }

    public static MapView getMapView(DorvoMexMapActivity instance)
    {
        return instance.mapView;
    }

    public static MapView setMapView(DorvoMexMapActivity instance, MapView mapView)
    {
        instance.mapView = mapView;
        return mapView;
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both objects are closed and then set to null, so a late callback finds no map view.
        if (mapView != null)
        {
            mapView.close();
        }
        if (airportDatabase != null)
        {
            airportDatabase.close();
        }
        airportDatabase = null;
        mapView = null;
    }
}
