/*
 * Drives a JavaScript-side airport database from Java. Each instance gets a JavaScript environment
 * from a shared pool. Once that environment is ready, it builds a data cache and a proxy object
 * bound to the JavaScript class named below. Public calls only register ready listeners, so they
 * may be made before the environment is ready; the deferred work calls a JavaScript method through
 * the proxy and passes generated callback functions that invoke the Java listener interfaces
 * declared here. Loading an airport acquires a separate environment named after the venue and runs
 * the load on a new AirportDatabase built over it.
 */
package com.dorvomex.sdk.maps.model;

import android.support.annotation.NonNull;

import android.view.View;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.configuration.NativeMapDataCache;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.implementation.DefaultAirport;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.view.MapView;

public class AirportDatabase {

    //
    // Nested classes
    //
    public interface OnListAirportsListener {
        void onListAirports(VenueInfo[] allVenues);
    }

    public interface OnLoadFailedListener {
        void onLoadFailed(String message);
    }

    public interface OnLoadProgressListener {
        void onLoadProgress(final Integer percentDecimal);
    }

    public interface OnLoadAirportListener {
        void onLoadAirport(Airport airport);
    }

    public interface OnLoadCompletedListener {
        void onLoadCompleted(Airport airport, Map map, MapView mapView, Floor floor, Marker activeMarker);
    }

    public interface OnLoadedInitialViewListener {
        void onLoadedInitialView(View view);
    }

    /**
     * Set by a constructor, either acquired from the pool or passed in; close() hands it back to
     * the pool. Being transient, Java serialization and Gson leave it out.
     */
    public transient JavaScriptEnvironment javaScriptEnvironment;
    /**
     * Created only inside the ready listener from continueInitializingOnReady, so it stays null
     * until the environment is ready, and every *WhenReady method dereferences it.
     */
    public transient JavaScriptProxyObject javaScriptProxyObject;

    /**
     * Name of the JavaScript class the proxy object is created for.
     */
    public static final String JAVA_SCRIPT_CLASS = "dorvomex.maps.AirportDatabase";

    /**
     * Also created in the ready listener; its uuid is sent with every list and load call, prefixed
     * with "uuid:".
     */
    public transient NativeMapDataCache nativeMapDataCache;

    public interface InternalOnLoadAirportProgressListener {
        /**
         * Target of the function generated in defaultProgressCallback; the second argument is read
         * as an error message when the percentage is negative.
         */
        void onLoadAirportProgress(final Integer percentDecimal, final String stage);
    }

    public interface OnListAirportsWithErrorListener {
        /**
         * Receives the error message alongside the venue list; the plain OnListAirportsListener
         * path passes on only the list.
         */
        void onListAirports(VenueInfo[] allVenues, String errorMessage);
    }

    public interface InternalOnLoadAirportMapAndJavaScriptMapViewListener {
        /**
         * Called once per loading stage; loadAirportAndMapWhenReady acts only on the stage strings
         * "initial-load" and "full-load".
         */
        void onLoadAirportMapAndJavaScriptMapView(final Airport airport, JavaScriptMap javaScriptMap, JavaScriptMapView initialJavaScriptMapView, final Position position, final String stage);
    }

    public interface InternalOnLoadAirportListener {
        void onLoadAirport(final DefaultAirport airport);
    }

    //
    // public API
    //
    public static class OnLoadAirportProgressListeners {

        public OnLoadProgressListener loadProgressListener;
        public OnLoadFailedListener loadFailedListener;

        /**
         * Fills both listeners with defaults so a caller replaces only the ones it needs; subclass
         * constructors get these too through the implicit super() call.
         */
        public OnLoadAirportProgressListeners() {
            loadProgressListener = defaultLoadProgressListener();
            loadFailedListener = defaultLoadFailedListener();
        }
    }

    public static OnLoadProgressListener defaultLoadProgressListener() {
        return new OnLoadProgressListener() {
            @Override
            public void onLoadProgress(Integer percentDecimal) {
                // Logs, for example, "Airport loading 42% complete"; %% is the escape for a
                // literal percent sign.
                Logger.debug(String.format("Airport loading %d%% complete", percentDecimal));
            }
        };
    }

    public static OnLoadedInitialViewListener defaultLoadedInitialViewListener() {
        return new OnLoadedInitialViewListener() {
            @Override
            public void onLoadedInitialView(View mapView) {
                // this space intentionally left blank
            }
        };
    }

    public static OnLoadFailedListener defaultLoadFailedListener() {
        return new OnLoadFailedListener() {
            @Override
            public void onLoadFailed(String message) {
                // A failure report that reaches this default listener ends in an Error carrying
                // the JavaScript message, thrown from inside the callback.
                throw new Error(message);
            }
        };
    }

    public static class OnLoadAirportListeners extends OnLoadAirportProgressListeners {

        /**
         * No default here: loadAirport(String, OnLoadAirportListener) sets it, otherwise the
         * caller must.
         */
        public OnLoadAirportListener loadCompletedListener;

    }

    public static class OnLoadAirportAndMapListeners extends OnLoadAirportProgressListeners {

        public OnLoadedInitialViewListener loadedInitialViewListener;
        public OnLoadCompletedListener loadCompletedListener;

        /**
         * Only the initial-view listener gets a default, a no-op; loadCompletedListener must be
         * set before a full-load stage arrives, since it is called without a null check.
         */
        public OnLoadAirportAndMapListeners() {
            loadedInitialViewListener = defaultLoadedInitialViewListener();
        }

    }

    public static int airportDatabaseCount;
    /**
     * Shared by all instances; nextVenueName increments it to give each loaded venue a distinct
     * environment name.
     */
    public static int venueCount;

    // A negative progress value signals a failure; its message goes to the failure listener.
    private JavaScriptProxyObject.JavaScriptCallbackToFakeClosure defaultProgressCallback(final JavaScriptProxyObject javaScriptProxyObject, final OnLoadAirportProgressListeners onLoadAirportProgressListeners) {
        // Wraps an internal listener in a generated JavaScript function; the returned callback is
        // the last argument of both load calls, through which JavaScript reports progress or
        // failure.
        return javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(new InternalOnLoadAirportProgressListener() {
            @Override
            public void onLoadAirportProgress(Integer percentDecimal, String errorMessage) {
                // For example, -1 with a message goes to loadFailedListener, while 42 goes to
                // loadProgressListener unchanged.
                if(percentDecimal < 0) {
                    onLoadAirportProgressListeners.loadFailedListener.onLoadFailed(errorMessage);
                } else {
                    onLoadAirportProgressListeners.loadProgressListener.onLoadProgress(percentDecimal);
                }
            }
        }, InternalOnLoadAirportProgressListener.class);
    }

    /**
     * Acquires the pooled environment under the fixed name from nextAirportDatabaseName, then
     * defers proxy and cache setup until that environment is ready.
     */
    public AirportDatabase() {
        javaScriptEnvironment = JavaScriptEnvironmentPool.acquire(nextAirportDatabaseName());

        continueInitializingOnReady();
    }

    /**
     * Uses an environment supplied by the caller; loadAirport and loadAirportAndMap build their
     * per-venue databases this way.
     */
    public AirportDatabase(JavaScriptEnvironment javaScriptEnvironment) {
        this.javaScriptEnvironment = javaScriptEnvironment;

        continueInitializingOnReady();
    }

    private void listAirportsWhenReady(final OnListAirportsListener onListAirportsListener) {
        OnListAirportsWithErrorListener onListAirportsWithErrorListener = new OnListAirportsWithErrorListener() {
            @Override
            public void onListAirports(VenueInfo[] venues, String errorMessage) {
                // A null venue array from JavaScript becomes an empty array, so this listener
                // never receives null; the error message is not forwarded.
                if(venues == null) {
                    VenueInfo[] empty = {};
                    venues = empty;
                }

                onListAirportsListener.onListAirports(venues);
            }
        };

        // The uuid goes to JavaScript as "uuid:" followed by its value, and the generated function
        // lets JavaScript call onListAirports on the wrapper above.
        String uuid = nativeMapDataCache.getUuid();

        javaScriptProxyObject.callJavaScriptMethod(
            "listAirportsForNativeApp",
            new StringBuilder("uuid:").append(uuid).toString(),
            javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListAirportsWithErrorListener, OnListAirportsWithErrorListener.class)
        );
    }

    /**
     * Same JavaScript call as the overload above, but the caller's listener gets the raw result,
     * including a null array and the error message.
     */
    private void listAirportsWhenReady(final OnListAirportsWithErrorListener onListAirportsWithErrorListener) {
        String uuid = nativeMapDataCache.getUuid();

        javaScriptProxyObject.callJavaScriptMethod(
            "listAirportsForNativeApp",
            new StringBuilder("uuid:").append(uuid).toString(),
            javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListAirportsWithErrorListener, OnListAirportsWithErrorListener.class)
        );
    }

    private void loadAirportWhenReady(final String venueId, final OnLoadAirportListeners onLoadAirportListeners) {

        // The caller's completion listener is wrapped directly, so the JavaScript result reaches
        // OnLoadAirportListener.onLoadAirport unchanged.
        final JavaScriptProxyObject.JavaScriptCallbackToFakeClosure callbackToFakeClosure = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onLoadAirportListeners.loadCompletedListener, OnLoadAirportListener.class);

        final JavaScriptProxyObject.JavaScriptCallbackToFakeClosure progressCallbackToFakeClosure = defaultProgressCallback(javaScriptProxyObject, onLoadAirportListeners);

        // Argument order is venue id, the "uuid:"-prefixed cache uuid, the completion callback,
        // then the progress callback.
        javaScriptProxyObject.callJavaScriptMethod(
            "loadAirportForNativeApp",
            venueId,
            new StringBuilder("uuid:").append(nativeMapDataCache.getUuid()).toString(),
            callbackToFakeClosure,
            progressCallbackToFakeClosure
        );
    }

    private void loadAirportAndMapWhenReady(final String venueId, final String facilityId, final OnLoadAirportAndMapListeners onLoadAirportAndMapListeners) {

        // Carries the objects built at the initial-load stage over to the later full-load stage. A
        // local class is needed because the anonymous listener can capture only final locals,
        // while the fields of this object can still be reassigned.
        class _1ClosureData {
            private DefaultMap map;
            private MapView mapView;
            Airport airport;
            Floor floor;
            Marker marker;
        }
        final _1ClosureData closureData = new _1ClosureData();

        InternalOnLoadAirportMapAndJavaScriptMapViewListener onLoadAirportMapAndMapViewListener = new InternalOnLoadAirportMapAndJavaScriptMapViewListener() {

            @Override
            public void onLoadAirportMapAndJavaScriptMapView(final Airport incomingAirport, final JavaScriptMap javaScriptMap, final JavaScriptMapView javaScriptMapView, final Position destinationPosition, String loadingStage) {

                // Stage strings are compared ignoring case, and any other stage falls through with
                // no effect.
                if(loadingStage.equalsIgnoreCase("initial-load")) {

                    // The incoming airport must be a DefaultAirport, otherwise this cast throws
                    // ClassCastException.
                    DefaultVenue defaultVenue = (DefaultAirport)incomingAirport;
                    closureData.map = new DefaultMap(defaultVenue, javaScriptMap, javaScriptMapView);
                    // The first map view of the new map becomes the view handed to listeners.
                    closureData.mapView = closureData.map.getMapViews().get(0);
                    closureData.airport = incomingAirport;


                    if(onLoadAirportAndMapListeners.loadedInitialViewListener != null) {
                        onLoadAirportAndMapListeners.loadedInitialViewListener.onLoadedInitialView(closureData.mapView);
                    }

                    // Without a destination, floor and marker stay null and are passed as null at
                    // full-load.
                    if(destinationPosition != null) {
                        // Building and floor are looked up by the ids the destination position
                        // carries; the marker is a fixed, fully opaque pin at that position that
                        // can be neither clicked nor dragged.
                        Building building = defaultVenue.getBuilding(destinationPosition.getBuildingId());

                        closureData.floor = building.getFloor(destinationPosition.getFloorId());

                        Marker.Options markerOptions = new Marker.Options()
                            .opacity(1.0)
                            .position(destinationPosition)
                            .clickable(false)
                            .draggable(false)
                            .icon(
                                new Marker.Icon().url("images/map_pin_depart_ontime.svg")
                            );

                        closureData.marker = closureData.map.addMarker(markerOptions);
                    }

                } else if (loadingStage.equalsIgnoreCase("full-load")) {

                    // Reports whatever initial-load stored; if full-load comes first, all five
                    // arguments are null.
                    onLoadAirportAndMapListeners.loadCompletedListener.onLoadCompleted(
                        closureData.airport,
                        closureData.map,
                        closureData.mapView,
                        closureData.floor,
                        closureData.marker
                    );

                }
            }
        };

        final JavaScriptProxyObject.JavaScriptCallbackToFakeClosure callbackToFakeClosure = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onLoadAirportMapAndMapViewListener, InternalOnLoadAirportMapAndJavaScriptMapViewListener.class);

        final JavaScriptProxyObject.JavaScriptCallbackToFakeClosure progressCallbackToFakeClosure = defaultProgressCallback(javaScriptProxyObject, onLoadAirportAndMapListeners);

        // The search argument of loadAirportAndMap arrives here as facilityId and is passed in
        // second position, before the uuid and the two callbacks.
        javaScriptProxyObject.callJavaScriptMethod(
            "loadAirportMapAndMapViewForNativeApp",
            venueId,
            facilityId,
            new StringBuilder("uuid:").append(nativeMapDataCache.getUuid()).toString(),
            callbackToFakeClosure,
            progressCallbackToFakeClosure
        );
    }


    private void continueInitializingOnReady() {
        // Registers the listener that creates nativeMapDataCache and javaScriptProxyObject; the
        // proxy is created with this database as its Java-side object and an empty argument array.
        javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
            @Override
            public void onReady() {

                nativeMapDataCache = new NativeMapDataCache(javaScriptEnvironment);

                javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, AirportDatabase.this, JAVA_SCRIPT_CLASS, new Object[0]);
            }
        });
    }


    public void close() {
        // Returns this instance's environment to the pool.
        JavaScriptEnvironmentPool.release(javaScriptEnvironment);
    }


    @NonNull
    private String nextAirportDatabaseName() {
        // Returns the same name on every call, so each default-constructed database asks the pool
        // for the environment named "airportdatabase".
        return "airportdatabase";
    }


    @NonNull
    private String nextVenueName(final String venueId) {
        // Appends the current venueCount, then increments it: venue "v1" gives "v1-0", and the
        // next call gives "v1-1".
        return new StringBuilder().append(venueId).append("-").append(venueCount++).toString();
    }

    //
    // public API (instance)
    //
    public void listAirports(final OnListAirportsListener onListAirportsListener) {
        // Deferred until the environment is ready, so it may be called right after construction.
        javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
            @Override
            public void onReady() {
                listAirportsWhenReady(onListAirportsListener);
            }
        });
    }

    public void listAirports(final OnListAirportsWithErrorListener onListAirportsWithErrorListener) {
        javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
            @Override
            public void onReady() {
                listAirportsWhenReady(onListAirportsWithErrorListener);
            }
        });
    }

    public void listAirports(final OnListAirportsListener onListAirportsListener, final String ignored) {
        // Delegates to the single-argument form; the string argument plays no part.
        listAirports(onListAirportsListener);
    }

    public void loadAirport(final String venueId, final OnLoadAirportListener onLoadAirportListener) {
        // Wraps the single listener in a listener set whose progress and failure listeners are the
        // defaults from the base constructor.
        OnLoadAirportListeners onLoadAirportListeners = new OnLoadAirportListeners();
        onLoadAirportListeners.loadCompletedListener = onLoadAirportListener;

        loadAirport(venueId, onLoadAirportListeners);
    }

    public void loadAirport(final String venueId, final OnLoadAirportListeners onLoadAirportListeners) {
        AirportDatabase airportDatabase;

        // Each call acquires a new environment named by nextVenueName and builds a separate
        // AirportDatabase over it, whose constructor registers its own setup listener first.
        JavaScriptEnvironment javaScriptEnvironment = JavaScriptEnvironmentPool.acquire(nextVenueName(venueId));

        airportDatabase = new AirportDatabase(javaScriptEnvironment);

        final AirportDatabase finalAirportDatabase = airportDatabase;

        // Registered after the new database's constructor listener; loadAirportWhenReady needs
        // that database's proxy and cache to exist when it runs.
        javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
            @Override
            public void onReady() {
                finalAirportDatabase.loadAirportWhenReady(venueId, onLoadAirportListeners);
            }
        });
    }

    public void loadAirportAndMap(final String venueId, final String search, final OnLoadAirportAndMapListeners onLoadAirportAndMapListeners) {
        AirportDatabase airportDatabase;

        // Same per-venue environment and database as in loadAirport, with the map load deferred
        // the same way.
        JavaScriptEnvironment javaScriptEnvironment = JavaScriptEnvironmentPool.acquire(nextVenueName(venueId));

        airportDatabase = new AirportDatabase(javaScriptEnvironment);

        final AirportDatabase finalAirportDatabase = airportDatabase;

        javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
            @Override
            public void onReady() {
                finalAirportDatabase.loadAirportAndMapWhenReady(venueId, search, onLoadAirportAndMapListeners);
            }
        });
    }


}
