/*
 * Drives the indoor map end to end under Robolectric, with the test playing the web page's part. A
 * shadow WebView records every script the Java side evaluates. script() finds the newest script
 * for a page method, and answer() pulls the first dispatchCallback arguments out of that script
 * and sends JSON back through the first in-use JavaScript environment. The answers come from the
 * venue asset: the airport is copied with fresh uuids for its two load replies, and keyword and
 * search replies are filtered by the typed query. After each answer the main looper is idled so
 * the Java side reacts before the next script is looked up.
 */
package com.welsanix.sky.cursus.dorvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.internal.maps.view.DefaultMapViewController;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsanix.sky.grabsdk.CursusHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import com.welsanix.sky.cursus.login.AccountTestApp;

/**
 * The indoor map from home. No JavaScript runs here: the test does the map page's part, reading the scripts the Java side
 * hands the page and calling the bridge (android.ready, android.dispatchCallback) with the JSON of
 * the page's venue file (dorvomex/js-sdk/venue.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class, shadows = DorvoMexMapActivityTest.Page.class)
public class DorvoMexMapActivityTest {

    /** The WebView as the page sees it: every script the Java side evaluates, in order. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * This list is static, so it collects scripts from every WebView instance. Nothing in this
         * class clears it, so scripts from earlier steps stay in it and script() has to search
         * from the end.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Each script is recorded before the normal shadow behaviour runs, so script() can see
            // it even when evaluation itself does nothing.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * The venue is parsed at the start of the test. matching, keywords and results all read it, so
     * they must not run before then.
     */
    JsonObject venue;

    @After
    public void stop() {
        // Each test app starts its own backend, so the backend is shut down after every test.
        AccountTestApp.backend().stop();
    }

    @Test
    public void mapFromHomeShowsLevelsSearchPoiDirectionsAndReturnsTheStore() throws Exception {
        // The asset is read through the app's AssetManager, so the test uses the same venue file
        // the page would load.
        venue = JsonParser.parseReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("dorvomex/js-sdk/venue.json"))).getAsJsonObject();
        final CursusHomeActivity home = Robolectric.buildActivity(CursusHomeActivity.class).setup().get();
        // The map is opened only after the home screen reports that its airport has loaded from
        // the backend.
        AccountTestApp.waitFor(() -> home.airportLoaded);
        home.findViewById(com.welsanix.sky.cursus.R.id.fab_map_button).performClick();
        // The map is started for a result. The captured request is kept so that its intent can be
        // handed back to home together with the result at the end.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DorvoMexMapActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the map activity is built
        // from the captured intent.
        DorvoMexMapActivity map = Robolectric.buildActivity(DorvoMexMapActivity.class, started.intent).setup().get();

        // the pages report ready; the Java side asks for the airport and its map
        for (JavaScriptEnvironment environment : JavaScriptEnvironmentPool.shared.pools.get(JavaScriptEnvironmentPool.applicationContext).inUse) {
            environment.ready();
        }
        // Idling lets the ready handlers post their first scripts before the test looks for the
        // load call.
        idle();
        String load = script("loadAirportMapAndMapViewForNativeApp");
        // The load call's arguments must begin with the airport code, then an empty string, then a
        // uuid. Only that prefix is checked.
        assertTrue(load, load.contains("[\"atl\", \"\", \"uuid:"));
        // the page finds its venue file under config.json's assetsBase, not the built-in default
        assertEquals("file:///android_asset/dorvomex/js-sdk/", Configuration.shared.getAssetsBase());
        // the page hands each copy of its objects to the Java side under fresh uuids
        for (String copy : new String[]{"1 initial-load", "2 full-load"}) {
            // For "1 initial-load", n is "1" and the text after the space, "initial-load", is sent
            // as the last answer argument.
            String n = copy.substring(0, 1);
            // Each copy is deep, so setting the uuid and the search and POI database objects never
            // changes the venue that later answers read.
            JsonObject airport = venue.getAsJsonObject("airport").deepCopy();
            airport.addProperty("uuid", "venue-" + n);
            airport.add("search", JsonParser.parseString("{\"uuid\":\"search-" + n + "\"}"));
            airport.add("poiDatabase", JsonParser.parseString("{\"uuid\":\"pois-" + n + "\"}"));
            // Both copies answer the same load script. The arguments are, in order: the airport
            // carrying its search and POI-database uuids, the map, the view, null, and the copy's
            // label as a JSON string.
            answer(load, airport.toString(), "{\"uuid\":\"map-" + n + "\"}", "{\"uuid\":\"view-" + n + "\"}", "null", "\"" + copy.substring(2) + "\"");
        }
        // The loop runs over a snapshot, because answering can make the Java side evaluate more
        // scripts, and those would otherwise change Page.scripts while it is being iterated.
        for (String script : new ArrayList<>(Page.scripts)) {
            // A POI request carries its id as the first element of its array. That id keys the
            // venue's pois object, and String.valueOf turns an unknown id into the JSON literal
            // null.
            Matcher poi = Pattern.compile("'loadPOIForNativeApp', \\[\"([^\"]+)\"").matcher(script);
            if (poi.find()) {
                answer(script, String.valueOf(venue.getAsJsonObject("pois").get(poi.group(1))));
            }
        }
        assertNotNull(map.findViewById(R.id.ll_map_view_coordinator));

        // the levels
        map.findViewById(R.id.levelsFloatingButton).performClick();
        idle();
        View levels = map.findViewById(R.id.ll_map_view_levels_overlay);
        // shown() counts only views that are actually displayed, so both level names must be
        // visible in the overlay.
        assertNotNull(shown(levels, "Level 1"));
        assertNotNull(shown(levels, "Level 2"));

        // a POI search lists the matching POIs; picking one shows its popup
        View results = map.findViewById(R.id.ll_map_view_search_overlay).findViewById(R.id.searchResultsRecyclerView);
        TextView search = map.findViewById(R.id.searchTextView);
        search.performClick();
        search.setText("coffee");
        idle();
        // The page's three search calls are answered from the venue. Autocomplete gets the
        // matching keywords; the proximity search and the plain search both get the same result
        // list. Each reply echoes the query.
        answer(script("autocompleteForNativeApp"), keywords("coffee"), "\"coffee\"");
        answer(script("proximitySearchWithTermsForNativeApp"), results("coffee"), "\"coffee\"");
        answer(script("searchForNativeApp"), results("coffee"), "\"coffee\"");
        ((View) shown(results, "Magnolia Coffee").getParent()).performClick();
        idle();
        // Picking a result asks the page for that POI by its venue id.
        assertTrue(script("loadPOIForNativeApp").contains("\"atl-102\""));
        map.mapView.showMissingPOIInfo();
        answer(script("loadPOIForNativeApp"), venue.getAsJsonObject("pois").get("atl-102").toString());
        View popup = map.findViewById(R.id.ll_poi_view);
        assertEquals("Magnolia Coffee", ((TextView) popup.findViewById(R.id.poiName)).getText().toString());
        // asked to, the popup keeps a row for the website the POI lacks
        assertEquals(View.VISIBLE, popup.findViewById(R.id.poiWebSite).getVisibility());
        // The cast is needed to reach the popup's bottom-sheet controller. Its state must be
        // collapsed, not expanded or hidden.
        DefaultMapViewController controller = (DefaultMapViewController) map.mapView.controller;
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, controller.poiPopupController.getState());

        // directions from a searched start to the POI list their steps
        shown(popup, "DIRECTIONS").performClick();
        idle();
        View directions = map.findViewById(R.id.ll_map_view_navigation_overlay);
        TextView start = directions.findViewById(R.id.startPointEditText);
        View places = directions.findViewById(R.id.searchResultsRecyclerView);
        start.performClick();
        start.setText("grill");
        idle();
        // Autocomplete is answered with the keyword "grill". Tapping that keyword row runs a full
        // search, and its reply lists the grill POI to pick as the start.
        answer(script("autocompleteForNativeApp"), keywords("grill"), "\"grill\"");
        ((View) shown(places, "grill").getParent()).performClick();
        idle();
        answer(script("searchForNativeApp"), results("grill"), "\"grill\"");
        ((View) shown(places, "Peach Street Grill").getParent()).performClick();
        idle();
        // Once the start point is chosen, Enter on the start field leads to the navigation summary
        // request that is read next.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        String route = script("getNavigationSummaryForNativeApp");
        assertTrue(route, route.contains("Peach Street Grill") && route.contains("Magnolia Coffee"));
        // the start point keeps its POI id in the route request
        assertTrue(route, route.contains("\"poiId\":\"atl-101\""));
        // The first venue route's steps answer the summary request. The start step is checked
        // before the summary button is pressed, and the later steps after it.
        answer(route, venue.getAsJsonArray("routes").get(0).getAsJsonObject().get("steps").toString());
        assertNotNull(shown(directions, "Start at Peach Street Grill"));
        directions.findViewById(R.id.summary_btn).performClick();
        idle();
        assertNotNull(shown(directions, "Take the escalator up to Level 2"));
        assertNotNull(shown(directions, "Arrive at Magnolia Coffee"));

        // the Order button returns the store to home
        shown(popup, "Order").performClick();
        // Order must finish the map with RESULT_OK and a waypoint id of "102", which is the
        // numeric part of the picked POI atl-102.
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("102", result.getStringExtra("bundle_extra_store_way_point_id"));
        // Robolectric does not deliver activity results by itself, so the original request intent
        // and the map's result intent are passed to home directly.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("102", home.storeWaypointId);
    }

    static void idle() {
        // Advances the main looper's clock by one second, running every task posted or delayed
        // within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The last script that calls the page's method. */
    static String script(String method) {
        // The scan runs backwards so that a method asked for several times, such as
        // loadPOIForNativeApp, yields its newest script. The quotes around the name stop
        // 'searchForNativeApp' from matching inside 'proximitySearchWithTermsForNativeApp'.
        for (int i = Page.scripts.size() - 1; i >= 0; i--) {
            if (Page.scripts.get(i).contains("'" + method + "'")) {
                return Page.scripts.get(i);
            }
        }
        throw new AssertionError("the page was not asked for " + method);
    }

    /** Calls the script's first callback function, as the page does, with JSON arguments. */
    static void answer(String script, String... json) {
        // Groups 1 and 2 are the first two single-quoted arguments of the first dispatchCallback
        // in the script. Any later callback in the same script is ignored.
        Matcher callback = Pattern.compile("android\\.dispatchCallback\\('([^']+)', '([^']+)'").matcher(script);
        assertTrue(script, callback.find());
        // The answer always goes to the first environment in use, whichever page issued the
        // script.
        JavaScriptEnvironmentPool.shared.pools.get(JavaScriptEnvironmentPool.applicationContext).inUse.get(0).dispatchCallback(callback.group(1), callback.group(2), json);
        idle();
    }

    /**
     * A POI matches when the lowercased text of its name, category and keywords contains the
     * query. Only the POI side is lowercased, so queries must be lowercase. Gson prints these
     * fields as JSON, so strings keep their quotes and a missing field prints as null.
     */
    List<JsonObject> matching(String query) {
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, com.google.gson.JsonElement> poi : venue.getAsJsonObject("pois").entrySet()) {
            JsonObject p = poi.getValue().getAsJsonObject();
            if ((p.get("name") + " " + p.get("category") + " " + p.get("keywords")).toLowerCase().contains(query)) {
                found.add(p);
            }
        }
        return found;
    }

    String keywords(String query) {
        JsonArray words = new JsonArray();
        for (JsonObject poi : matching(query)) {
            // The category and keywords are joined into one comma list. For example, category
            // "Coffee" with keywords "coffee,espresso" gives Coffee, coffee and espresso. The
            // contains check is case-sensitive, so for the query "coffee" only the lowercase word
            // is kept.
            for (String word : (poi.get("category").getAsString() + "," + poi.get("keywords").getAsString()).split(",")) {
                // Comparing against a JsonPrimitive keeps each word only once, even when several
                // POIs share it.
                if (word.contains(query) && !words.contains(new com.google.gson.JsonPrimitive(word))) {
                    words.add(word);
                }
            }
        }
        return words.toString();
    }

    /**
     * Builds a search reply: the query, its single term, one entry per matching POI (name, id as
     * poiId, terminal, gate and position), and an empty otherResults.
     */
    String results(String query) {
        JsonArray results = new JsonArray();
        for (JsonObject poi : matching(query)) {
            JsonObject result = new JsonObject();
            result.add("name", poi.get("name"));
            result.add("poiId", poi.get("id"));
            result.add("terminal", poi.get("terminal"));
            result.add("gate", poi.get("gate"));
            result.add("position", poi.get("position"));
            results.add(result);
        }
        return "{\"query\":\"" + query + "\",\"queryTerms\":[\"" + query + "\"],\"results\":" + results + ",\"otherResults\":[]}";
    }

    /** The shown TextView with exactly this text under root, or null. */
    static TextView shown(View root, String text) {
        // Only a displayed TextView whose entire text equals the given string counts.
        // contentEquals compares directly against the CharSequence.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        // The search is depth-first through children in index order, and the first hit wins, so
        // with duplicate texts the earliest view in the layout is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
