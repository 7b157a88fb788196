/*
 * Keeps one process-wide instance that configures the store SDK, holds its settings and flags,
 * routes its network requests and launches its screens. A full constructor stores the given
 * providers, replaces the static instance, connects a Google Play services location client and
 * fetches partner settings asynchronously into GrabPrefs. The instance counts as ready only after
 * two independent callbacks finish: the settings callback sets ready, and the location path (or a
 * connection failure) sets initialized. Whichever finishes second runs the queued ReadyCallbacks.
 * The session methods write airport, terminal, gate and session code to shared preferences before
 * starting the home activity. Most static accessors dereference instance with no null check, so a
 * constructor must have run before they are called.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welsanix.sky.grabsdk.AirportSelectorActivity;
import com.welsanix.sky.grabsdk.CursusHomeActivity;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.GrabStyles;
import com.welsanix.sky.grabsdk.OrdersHistoryActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import app.navigation2.DeliveryNavigator;
import app.navigation2.DorvoMexIntentFactory;
import app.navigation2.DrawerFragmentInstaller;
import app.navigation2.SessionManager;
import app.security.PinnedTrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the GoogleApiClient as both the connection callback and the failure
 * listener, so onConnected, onConnectionSuspended and onConnectionFailed drive the initialized
 * half of the readiness check.
 */
public class StoreSdk implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Default tag given to requests by addRequest when no tag is passed, so cancelAll(logTag)
     * cancels all such requests in both queues.
     */
    public final String logTag = "com.welsanix.sky.cursus.Grab";

    private LocationProvider userProvider = null;
    private FragmentPanel storeProvider = null;
    private AppCompatActivity activity = null;
    public AppCompatActivity getActivity() { return this.activity; }
    public void setActivity(AppCompatActivity activity) { this.activity = activity; }
    /**
     * Ident of the nearest airport found while initializing location, later passed to
     * AirportUtils.saveLocation along with the fix.
     */
    private String airportIdent = "";

    /**
     * A stored location younger than this (3600 s) is reused by onConnected instead of querying
     * the fused provider; a fix saved 45 minutes ago (2700 s) is reused, one saved 61 minutes ago
     * is not.
     */
    private static final int CACHE_AGE_SECONDS = 60 * 60; //valid for 60 minutes
    protected GoogleApiClient googleApiClient;
    private Location lastLocation;
    /**
     * The only static getter here that returns null instead of failing when no instance exists
     * yet.
     */
    public static Context getAppContext() {
        if (instance != null) { return instance.context.getApplicationContext(); }
        return null;
    }

    public static Resources getResources() {
        return instance.context.getResources();
    }

    public static Boolean getShowCart() {
        return instance.showCart;
    }
    public static String getSearchTerm() { return instance.searchTerm; }

    public static Boolean getSessionActive() { return instance.sessionActive; }
    public static Boolean getGuestCheckoutEnabled() { return instance.guestCheckoutEnabled; }
    public static Boolean getSearchEnabled() { return instance.searchEnabled; }
    public static Boolean getTrackingEnabled() { return instance.trackingEnabled; }
    public static Class<?> getTargetActivity() { return instance.targetActivity; }
    public static Boolean getSplashShown() { return instance.splashShown; }
    public static Boolean getCartRestored() { return instance.cartRestored; }
    public static Boolean getPartnerReady() { return instance.partnerReady; }
    /** Stores show in the Food, Retail and Services tabs; no host setting asks for a single list. */
    public static Boolean isSingleTab() { return instance.singleTab; }

    /**
     * Returns the cached terminal list at once and, in parallel, starts a refresh whose response
     * overwrites the cache file, so fresh data shows only on the next call.
     */
    public static JSONArray loadAirportTerminals() {
        JSONArray airportTerminals = null;
        try {
            airportTerminals = new JSONArray(AirportUtils.readFileContents(instance.context,"airport_terminals.json"));
        } catch (JSONException je) { }

        // Also falls back when the cached file parses to an empty array.
        if (airportTerminals == null || airportTerminals.length() < 1) {
            airportTerminals = AirportUtils.loadInitialAirportTerminals();
        }

        AirportRequest request = new AirportRequest();
        request.fetchTerminals(null, false, new Callback<Result<JSONArray>>() {
            @Override
            public void accept(Result<JSONArray> result) {
                if (result.exception == null) {
                    // Writes the raw response text (result.message), not the parsed array, so the
                    // next readFileContents call parses it again.
                    AirportUtils.writeFile(StoreSdk.instance.context, result.message, "airport_terminals.json");
                }
            }});

        return airportTerminals;
    }

    public interface AirportListener {
        /**
         * Unlike TerminalListener, implementations may throw JSONException, and callers must
         * handle it.
         */
        void onResult(JSONObject data) throws JSONException;
    }

    public interface TerminalListener {
        void onResult(JSONObject data);
    }

    private AirportListener airportListener = null;
    /**
     * Null-safe, like the terminal listener getter and both of their setters; the other static
     * accessors are not.
     */
    public static AirportListener getAirportListener() { return (instance != null) ? instance.airportListener : null; }

    private TerminalListener terminalListener = null;
    public static TerminalListener getTerminalListener() { return (instance != null) ? instance.terminalListener : null; }

    private SessionListener sessionListener = null;
    public static SessionListener getSessionListener() { return instance.sessionListener; }

    private ResultCallback orderListener = null;
    public static ResultCallback getOrderListener() { return instance.orderListener; }

    public static void setShowCart(Boolean showCart) { instance.showCart = showCart; }
    public static void setTrackingEnabled(Boolean trackingEnabled) { instance.trackingEnabled = trackingEnabled; }
    public static void setAirportListener(AirportListener airportListener) { if (instance != null) { instance.airportListener = airportListener; } }
    public static void setTerminalListener(TerminalListener terminalListener) { if (instance != null) { instance.terminalListener = terminalListener; } }
    public static void setOrderListener(ResultCallback orderListener) { instance.orderListener = orderListener; }
    public static void setGuestCheckoutEnabled(Boolean guestCheckoutEnabledFlag) { instance.guestCheckoutEnabled = guestCheckoutEnabledFlag; }
    public static void setPartnerReady(Boolean partnerReady) { instance.partnerReady = partnerReady; }
    public static void setTargetActivity(Class<?> targetActivity) { instance.targetActivity = targetActivity; }
    public static void setCartRestored(Boolean cartRestored) { instance.cartRestored = cartRestored; }
    public static void setLoggedIn(Boolean loggedIn) { instance.loggedIn = loggedIn; }
    public static void setSplashShown(Boolean splashShown) { instance.splashShown = splashShown; }
    public static void setSearchEnabled(Boolean searchEnabled) { instance.searchEnabled = searchEnabled; }

    public static void setSessionListener(SessionListener sessionListener) { instance.sessionListener = sessionListener; }

    /**
     * Checked by the init methods so they can reuse an existing instance. Each constructor resets
     * it to false, and in this class only setConfigured sets it to true.
     */
    private Boolean configured = false;
    /**
     * Set by the location path: markInitialized, onConnectionFailed, or the JSON failure branch in
     * onConnected.
     */
    private Boolean initialized = false;
    /**
     * Set to true by the partner settings callback whether or not the request succeeded.
     */
    private Boolean ready = false;
    /**
     * Set only by resolveNearestAirport, when the nearest airport is outside the radius and the
     * radius came from a downloaded airport file. startSession reads it to decide whether to show
     * the airport selector.
     */
    private Boolean outsideGeofence = false;
    /**
     * Set when neither fine nor coarse location permission is granted. startSession then adds
     * LOCATION_PERMISSIONS_NEEDED_EXTRA when no airport is given.
     */
    private Boolean permissionsNeeded = false;
    private Boolean guestCheckoutEnabled = false;
    private Boolean loggedIn = false;
    private Boolean trackingEnabled = false;
    private Boolean sessionActive = false;
    private Boolean showCart = true;
    private Boolean splashShown = false;
    private Boolean partnerReady = false;
    private Boolean cartRestored = false;
    private Boolean singleTab = false;

    private String searchTerm = "";
    private Boolean searchEnabled = false;
    /**
     * Set by the public setSearchTerm, which tells the partner settings callback to keep the
     * caller's term instead of writing its default.
     */
    private Boolean searchTermPending = false;

    private String selectedAirport = "";
    public static String getSelectedAirport() { return instance.selectedAirport; }
    public static void setSelectedAirport(String airport) { instance.selectedAirport = airport; }

    private String terminalName = "";
    public static String getTerminalName() { return instance.terminalName; }
    public static void setTerminalName(String terminalName) { instance.terminalName = terminalName; }

    public static final String LOCUS_PROVIDER = "LOCUS";
    public static final String POINTR_PROVIDER = "POINTR";

    /**
     * ReadyCallbacks queued by whenReady until both ready and initialized are true. They run in
     * the order they were added.
     */
    private final ArrayList<ReadyCallback> pendingCallbacks = new ArrayList<ReadyCallback>();
    public static String getBrandName() { return instance.brandName; }
    public static void setBrandName(String brandName) { instance.brandName = brandName; }

    /**
     * Matches a string made only of letters. resolveGate passes it a single character, so a gate
     * starting with a digit never matches.
     */
    public static Pattern GATE_PATTERN = Pattern.compile("^[a-zA-Z]+$", Pattern.CASE_INSENSITIVE);

    private String partnerKey = "";
    private String brandName = "Acme";
    private GrabStyles styles;

    public static GrabStyles getGrabStyles() {
        return instance.styles;
    }

    public static final String LOCATION_PERMISSIONS_NEEDED_EXTRA = "locationPermissionsNeeded";
    public static final String CHECK_PREVIOUS_CART_EXTRA = "check_previous_cart";
    private Class<?> targetActivity;

    /**
     * Reassigned by every constructor, so the most recently built instance is the one that all
     * static accessors use.
     */
    public static StoreSdk instance = null;

    public static StoreSdk getInstance() {
        return instance;
    }

    public static CartCallback getCartProvider() {
        return instance.cartProvider;
    }

    public static SocialSessionProvider getOrderProvider() {
        return instance.orderProvider;
    }

    public static LocationProvider getUserProvider() {
        return instance.userProvider;
    }

    public static FragmentPanel getStoreProvider() {
        return instance.storeProvider;
    }

    /**
     * The comparison ignores case, so a partner key of "GRAB" also counts.
     */
    public static boolean isOwnPartner() {
        return (instance.partnerKey.equalsIgnoreCase("grab"));
    }

    public static String getPartnerKey() {
        return instance.partnerKey;
    }

    private SocialSessionProvider orderProvider = null;
    private CartCallback cartProvider = null;
    public Context context;

    RequestQueue requestQueue;
    RequestQueue sslRequestQueue;
    ImageLoader imageLoader;
    ImageLoader.ImageCache imageCache;

    HostnameVerifier hostnameVerifier;

    /**
     * isTrustedDomain tests these as substrings of the lower-cased URL.
     */
    private static final String[] trustedDomains = { "alpha-host.example", "beta-host.example", "gamma-host.example" };

    public static boolean isConnected() {
        return com.dorvomex.sdk.internal.ViewUtils.isNetworkAvailable(instance.context);
    }

    public static Object getSystemService(String name) {
        return instance.context.getSystemService(name);
    }
    public static Object getSdkVersion() {
        return "1.1.33";
    }

    /**
     * Either queue may still be null because both are created lazily; a missing queue is skipped.
     */
    public void cancelAll(Object tag) {
        if (this.sslRequestQueue != null) { this.sslRequestQueue.cancelAll(tag); }
        if (this.requestQueue != null) { this.requestQueue.cancelAll(tag); }
    }

    /**
     * Sets only the static instance. Context, providers and the location client stay unset, and no
     * settings fetch starts, so readiness never arrives through this path.
     */
    public StoreSdk() {
        instance = this;
    }

    public StoreSdk(Context context, String partnerKey) {
        // Supplies the default fragment, cart, order and user providers and default styles.
        this(context, partnerKey, new DrawerFragmentInstaller(), new DeliveryNavigator(), new SessionManager(), new DorvoMexIntentFactory(), new GrabStyles());
    }

    /**
     * Both async flows start here: the location client connect and the partner settings fetch.
     * Readiness depends on both of them finishing.
     */
    public StoreSdk(Context context, final String partnerKey, final FragmentPanel storeProvider, CartCallback cartProvider, SocialSessionProvider orderProvider, LocationProvider userProvider, GrabStyles styles) {
        this.context = context;
        this.storeProvider = storeProvider;
        this.cartProvider = cartProvider;
        this.orderProvider = orderProvider;
        this.userProvider = userProvider;
        this.styles = styles;
        this.configured = false;
        // Disconnects the previous instance's location client before it is replaced, so the older
        // client does not stay connected.
        if (instance != null) {
            instance.disconnectClient();
        }
        instance = this;
        this.partnerKey = partnerKey;

        VolleyLog.DEBUG = false;
        // In a freshly constructed object the field is still null here, so the client is built
        // before connecting.
        if (googleApiClient == null) {
            buildClient();
        }
        if (!googleApiClient.isConnected()) {
            // connect returns at once; the result arrives later through onConnected or
            // onConnectionFailed.
            googleApiClient.connect();
        }

        final Context partnerContext = context;

        PrivacyPolicyRequests partnerRequest = new PrivacyPolicyRequests();
        // partnerKey may be null when this constructor is reached through initialize.
        partnerRequest.fetchPrivacyPolicyUrl(null, this.partnerKey, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                SharedPreferences.Editor editor = GrabPrefs.getPreferences().edit();
                // Stays "Acme Partner" on a failed request. On success it is reset to "" and then
                // set from the response.
                String partnerName = "Acme Partner";
                if (result.exception == null) {
                    partnerName = "";
                    // A missing key throws at that getString or getBoolean and skips the remaining
                    // puts. The puts already made stay in the editor and are still applied below.
                    try {
                        partnerName = result.data.getString("partnerName");
                        GrabPrefs.put(editor, GrabPrefs.grabPartnerNameKey, partnerName);
                        GrabPrefs.put(editor, GrabPrefs.privacyPolicyUrlKey, result.data.getString("urlPrivacyPolicy"));
                        GrabPrefs.put(editor, GrabPrefs.eulaUrlKey, result.data.getString("urlEULA"));
                        GrabPrefs.put(editor, GrabPrefs.wsProductionFlagKey, result.data.getBoolean("bProd"));
                        GrabPrefs.put(editor, GrabPrefs.paymentMessageKey, result.data.getString("paymentMessage"));
                        GrabPrefs.put(editor, GrabPrefs.showEulaLegalKey, result.data.getBoolean("showEULegal"));
                        GrabPrefs.put(editor, GrabPrefs.showEulaLegalLocationCheckboxKey, result.data.getBoolean("showEULegalLocationCheckbox"));
                        GrabPrefs.put(editor, GrabPrefs.showEulaLegalPromosCheckboxKey, result.data.getBoolean("showEULegalPromosCheckbox"));
                    } catch (JSONException je) { }
                } else {
                    // Fallback settings written when the request fails, so later readers always
                    // find these keys.
                    GrabPrefs.put(editor, GrabPrefs.grabPartnerNameKey, partnerName);
                    GrabPrefs.put(editor, GrabPrefs.privacyPolicyUrlKey, "https://alpha-host.example/airportinformation/privacypolicy/PrivacyPolicy.html");
                    GrabPrefs.put(editor, GrabPrefs.eulaUrlKey, "https://alpha-host.example/airportinformation/eula/MobileApplicationEndUserLicenseAgreement.html");
                    GrabPrefs.put(editor, GrabPrefs.wsProductionFlagKey, true);
                    GrabPrefs.put(editor, GrabPrefs.paymentMessageKey, "");
                    GrabPrefs.put(editor, GrabPrefs.showEulaLegalKey, false);
                    GrabPrefs.put(editor, GrabPrefs.showEulaLegalLocationCheckboxKey, true);
                    GrabPrefs.put(editor, GrabPrefs.showEulaLegalPromosCheckboxKey, true);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();

                StoreSdk.setReady(StoreSdk.this, true);

                //keep a search term that was already set
                if (!StoreSdk.getHasSearchTerm(StoreSdk.this)) {
                    // Builds the default term from a format resource and the partner name. On a
                    // failed request the name is "Acme Partner"; if the JSON lacked partnerName it
                    // is "".
                    StoreSdk.setSearchTerm(StoreSdk.this, String.format(partnerContext.getString(R.string.guest_checkout_login_with_button_format), partnerName));
                }

                // ready was just set, so this depends only on initialized. If the location path
                // finished first, the queued callbacks run here; otherwise markInitialized runs
                // them later.
                if (StoreSdk.getInitialized(StoreSdk.this) && StoreSdk.getReady(StoreSdk.this)) {
                    StoreSdk.invokePendingCallbacks(StoreSdk.this);
                }
                // Starts the delivery airport download with no callback for its result.
                AirportUtils.downloadDeliveryAirports((AirportUtils.ResultCallback)null);
            }
        });
    }

    /**
     * A configured instance is reused and the new providers and styles are ignored. Otherwise a
     * new instance is built; whenReady either runs the callback at once or queues it.
     */
    public static void initWithProviders(Context context, String partnerKey, FragmentPanel fragmentPanel, CartCallback cartProvider, SocialSessionProvider orderProvider, LocationProvider userProvider, GrabStyles styles, ReadyCallback callback) {
        if (instance != null && instance.configured) {
            instance.whenReady(callback);
        } else {
            instance = new StoreSdk(context, partnerKey, fragmentPanel, cartProvider, orderProvider, userProvider, styles);
            instance.whenReady(callback);
        }
    }

    public static void init(Context context, String partnerKey, GrabStyles styles, ReadyCallback callback) {
        initWithProviders(context, partnerKey, new DrawerFragmentInstaller(), new DeliveryNavigator(), new SessionManager(), new DorvoMexIntentFactory(), styles, callback);
    }

    /**
     * Same reuse rule as initWithProviders, with default providers; once ready it opens the home
     * screen with no airport.
     */
    public static void initWithContext(Context context, String partnerKey) {
        if (instance != null && instance.configured) {
            instance.whenReady(new ReadyCallback() {
                @Override
                public void onReady() {
                    startWithAirport("");
                }
            });
        } else {
            instance = new StoreSdk(context, partnerKey);
            instance.whenReady(new ReadyCallback() {
                @Override
                public void onReady() {
                    startWithAirport("");
                }
            });
        }
    }

    /**
     * Builds with a null partner key and queues no ready callback.
     */
    public static void initialize(Context context) {
        if (instance == null || !instance.configured) {
            instance = new StoreSdk(context, null);
        }
    }

    public static void startWithAirport(String airport) {
        startSession(airport, "", "");
    }

    /**
     * Clears gate, gate provider, session code and the previous session and selection, so no
     * earlier session's state carries into the new one.
     */
    public static void startSession(String airport, String terminal, String gate) {
        SharedPreferences.Editor editor = GrabPrefs.getPreferences().edit();

        GrabPrefs.put(editor, GrabPrefs.GATE, "");
        GrabPrefs.put(editor, GrabPrefs.GATE_PROVIDER, "");
        GrabPrefs.put(editor, GrabPrefs.SESSION_CODE, "");
        GrabPrefs.remove(editor, GrabPrefs.PREVIOUS_SESSION);
        GrabPrefs.remove(editor, GrabPrefs.PREVIOUS_SELECTION);
        // An empty airport keeps whatever airport ident was stored before.
        if (!StringUtils.isEmpty(airport)) {
            GrabPrefs.put(editor, GrabPrefs.currentAirportIdentKey, airport);
            editor.putInt(GrabPrefs.AIRPORT_INDEX, 0);
        }
        if (!StringUtils.isEmpty(terminal) || !StringUtils.isEmpty(gate)) {
            // The gate can override the terminal: terminal "B" with gate "Gate C12" resolves to
            // "C", which is stored as "c" together with the airport it belongs to.
            String resolvedTerminal = resolveGate(terminal, gate);
            if (!StringUtils.isEmpty(resolvedTerminal)) {
                GrabPrefs.put(editor, GrabPrefs.TERMINAL_AIRPORT, airport);
                GrabPrefs.put(editor, GrabPrefs.TERMINAL, resolvedTerminal.toLowerCase());
            } else {
                GrabPrefs.remove(editor, GrabPrefs.TERMINAL_AIRPORT);
                GrabPrefs.remove(editor, GrabPrefs.TERMINAL);
            }
        } else {
            // Neither terminal nor gate was given, so any stored terminal is cleared.
            GrabPrefs.remove(editor, GrabPrefs.TERMINAL_AIRPORT);
            GrabPrefs.remove(editor, GrabPrefs.TERMINAL);
        }
        // Committed before the activity starts; apply updates in-memory values at once, so the
        // activity reads the new session.
        editor.apply();

        instance.targetActivity = CursusHomeActivity.class;
        // show the airport selector on top of the home screen when no airport was given,
        // the store provider is available and the user is outside the airport geofence
        if (StringUtils.isEmpty(airport) && getStoreProvider().isAvailable() && instance.outsideGeofence) {
            Intent homeIntent = new Intent(getAppContext(), CursusHomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            attachCartFlag(homeIntent);

            Intent pickupsIntent = new Intent(getAppContext(), AirportSelectorActivity.class);
            pickupsIntent.putExtra("showNotAtAirportModal", true);
            // Builds a two-entry back stack, so leaving the selector returns to the home screen.
            TaskStackBuilder.create(getAppContext()).addNextIntent(homeIntent).addNextIntent(pickupsIntent).startActivities();
        } else {
            Intent pickupsIntent = new Intent(instance.context, CursusHomeActivity.class);
            pickupsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The permissions extra is added only when no airport was given, since a given airport
            // needs no location lookup.
            if (StringUtils.isEmpty(airport) && instance.permissionsNeeded) {
                pickupsIntent.putExtra(LOCATION_PERMISSIONS_NEEDED_EXTRA, true);
            }
            attachCartFlag(pickupsIntent);
            getAppContext().startActivity(pickupsIntent);
        }
    }

    /**
     * Acts only when both airport and session code are non-empty; otherwise it just sets
     * targetActivity. Unlike startSession, the terminal keys are always removed here.
     */
    public static void startSession2(String airport, String sessionCode) {
        instance.targetActivity = CursusHomeActivity.class;
        if (!StringUtils.isEmpty(airport) && !StringUtils.isEmpty(sessionCode)) {
            SharedPreferences.Editor editor = GrabPrefs.getPreferences().edit();

            GrabPrefs.put(editor, GrabPrefs.currentAirportIdentKey, airport);
            editor.putInt(GrabPrefs.AIRPORT_INDEX, 0);

            GrabPrefs.put(editor, GrabPrefs.SESSION_CODE, sessionCode);
            GrabPrefs.put(editor, GrabPrefs.GATE, "");
            GrabPrefs.put(editor, GrabPrefs.GATE_PROVIDER, "");

            GrabPrefs.remove(editor, GrabPrefs.PREVIOUS_SESSION);
            GrabPrefs.remove(editor, GrabPrefs.TERMINAL_AIRPORT);
            GrabPrefs.remove(editor, GrabPrefs.TERMINAL);
            GrabPrefs.remove(editor, GrabPrefs.PREVIOUS_SELECTION);
            editor.apply();

            Intent pickupsIntent = new Intent(instance.context, CursusHomeActivity.class);
            // NO_HISTORY keeps this home screen out of the back stack once the user leaves it.
            pickupsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            attachCartFlag(pickupsIntent);
            getAppContext().startActivity(pickupsIntent);
        }
    }

    /**
     * The two-argument overload is the same as startLocusSession.
     */
    public static void startSession(String airport, String gate) {
        startSessionWithPartner(airport, gate, LOCUS_PROVIDER);
    }

    public static void startLocusSession(String airport, String gate) {
        startSessionWithPartner(airport, gate, LOCUS_PROVIDER);
    }

    public static void startPointrSession(String airport, String gate) {
        startSessionWithPartner(airport, gate, POINTR_PROVIDER);
    }

    /**
     * Does nothing but set targetActivity unless both airport and gate are non-empty. The gate is
     * stored as given, with no terminal resolution.
     */
    public static void startSessionWithPartner(String airport, String gate, String provider) {
        instance.targetActivity = CursusHomeActivity.class;
        if (!StringUtils.isEmpty(airport) && !StringUtils.isEmpty(gate)) {
            SharedPreferences.Editor editor = GrabPrefs.getPreferences().edit();

            GrabPrefs.put(editor, GrabPrefs.currentAirportIdentKey, airport);
            editor.putInt(GrabPrefs.AIRPORT_INDEX, 0);

            GrabPrefs.put(editor, GrabPrefs.GATE, gate);
            GrabPrefs.put(editor, GrabPrefs.GATE_PROVIDER, provider);
            GrabPrefs.put(editor, GrabPrefs.SESSION_CODE, "");

            GrabPrefs.remove(editor, GrabPrefs.PREVIOUS_SESSION);
            GrabPrefs.remove(editor, GrabPrefs.TERMINAL_AIRPORT);
            GrabPrefs.remove(editor, GrabPrefs.TERMINAL);
            GrabPrefs.remove(editor, GrabPrefs.PREVIOUS_SELECTION);
            editor.apply();

            Intent pickupsIntent = new Intent(instance.context, CursusHomeActivity.class);
            pickupsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            attachCartFlag(pickupsIntent);
            getAppContext().startActivity(pickupsIntent);
        }
    }

    /**
     * Returns the gate's first letter when it has one, otherwise the given terminal. "B7" gives
     * "B". "Gate 12" becomes "GATE 12" and then "12"; "1" is not a letter, so the terminal is
     * kept. The "GATE " prefix is stripped only when at least one character follows it, so "GATE"
     * gives "G".
     */
    public static String resolveGate(String terminal, String gate) {
        if (!StringUtils.isEmpty(gate)) {
            String upperGate = gate.trim().toUpperCase();
            // first character of the gate, skipping a leading "GATE "; a letter replaces the given terminal
            String firstLetter = (upperGate.length() >= 6 && upperGate.substring(0, 5).equalsIgnoreCase("GATE ") ? upperGate.substring(5) : upperGate)
                    .substring(0, 1);
            if (GATE_PATTERN.matcher(firstLetter).matches()) {
                terminal = firstLetter;
            }
        }
        return terminal;
    }

    /**
     * Marks the term as pending so the partner settings callback does not replace it with its
     * default.
     */
    public static void setSearchTerm(String searchTerm) {
        StoreSdk instance = StoreSdk.instance;
        instance.searchTerm = searchTerm;
        instance.searchTermPending = true;
    }

    /**
     * Failures reach the callback as null, so callers must check for null instead of expecting an
     * error.
     */
    public static void requestData(String endpoint, boolean bProd, final Callback<JSONObject> callback) {
        AirportRequest request = new AirportRequest();
        request.fetchData(null, endpoint, bProd, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception == null) { callback.accept(result.data); } else { callback.accept(null); }
            }

        });
    }

    /**
     * On success the raw response also replaces the cache file that loadAirportTerminals reads.
     * Failure yields null.
     */
    public static void fetchAirportTerminals(final Callback<JSONArray> callback) {
        AirportRequest request = new AirportRequest();
        request.fetchTerminals(null, false, new Callback<Result<JSONArray>>() {
            @Override
            public void accept(Result<JSONArray> result) {
                if (result.exception == null) {
                    AirportUtils.writeFile(instance.context, result.message, "airport_terminals.json");
                    callback.accept(result.data);
                } else {
                    callback.accept(null);
                }
            }
        });
    }

    /**
     * Failure is passed on as null.
     */
    public static void fetchEula(final Callback<JSONObject> callback) {
        AirportRequest request = new AirportRequest();
        request.fetchEula(null, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception == null) { callback.accept(result.data); } else { callback.accept(null); }
            }
        });
    }

    public static void showOrdersHistory() {
        openOrders(true, false);
    }

    /**
     * clearTopActivity records the orders screen as targetActivity. pushWhenOpen adds CLEAR_TOP,
     * so an orders screen already on the stack is brought forward instead of stacking a new one.
     */
    public static void openOrders(boolean clearTopActivity, boolean pushWhenOpen) {
        if (clearTopActivity) { instance.targetActivity = OrdersHistoryActivity.class; }
        Intent orderIntent = new Intent(getAppContext(), OrdersHistoryActivity.class);
        orderIntent.putExtra("loadOrdersFromCache", true);
        if (pushWhenOpen) { orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); } else { orderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); }
        getAppContext().startActivity(orderIntent);
    }

    /**
     * Created once on first use on the plain queue. The LruCache uses its default sizeOf, so it
     * holds 20 bitmaps whatever their size.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(),
                    new ImageLoader.ImageCache() {
                        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }

                    });
        }
        return imageLoader;
    }
    public static ImageLoader getImageLoaderShared() {
        ImageLoader loader = instance.getImageLoader();
        return loader;
    }
    /**
     * Created lazily with the default HTTP stack and platform trust.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HurlStack httpStack = new HurlStack();
            requestQueue = Volley.newRequestQueue(context, httpStack);
        }
        return requestQueue;
    }

    public RequestQueue getRequestQueueFor(String url) {
        if (requestQueue == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            HurlStack httpStack = new HurlStack();
            requestQueue = Volley.newRequestQueue(context, httpStack);
        }

        if (sslRequestQueue == null && url.toLowerCase().contains("https:") && isTrustedDomain(url) && AirportUtils.getFlag()) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            HurlStack httpStack = null;
            if (url.toLowerCase().contains("https:") && isTrustedDomain(url) && AirportUtils.getFlag()) {
                try {
                    httpStack = new HurlStack(null, createSslSocketFactory(context));
                } catch (Exception e) {
                    // A failure to build the pinned socket factory surfaces unchecked, so it
                    // propagates out of addRequest to the caller.
                    throw new IllegalStateException(e);
                }
            } else {
                httpStack = new HurlStack();
            }
            sslRequestQueue = Volley.newRequestQueue(context, httpStack);
        }

        if (url.toLowerCase().contains("https:") && isTrustedDomain(url) && AirportUtils.getFlag()) {
            return sslRequestQueue;
        }
        return requestQueue;
    }

    /**
     * Trusts only what PinnedTrustManager accepts, with default key managers and randomness. On
     * API 19 (KitKat) and below the context is wrapped in TlsSocketFactory; newer versions use the
     * context's own factory.
     */
    private SSLSocketFactory createSslSocketFactory(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException, IOException {
        SSLSocketFactory sslSocketFactory = null;
        TrustManager[] trustManagers = new TrustManager[] { new PinnedTrustManager(context) };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, null);
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                new TlsSocketFactory(sslContext);
                sslSocketFactory = new TlsSocketFactory(sslContext);
            }
            else {
                sslSocketFactory = sslContext.getSocketFactory();
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        return sslSocketFactory;
    }

    private boolean isTrustedDomain(String url) {
        // A URL containing this marker, in any case, is never routed to the pinned queue.
        if (url.toLowerCase().contains("Cursus_SSL_Pinning".toLowerCase())) { return false; }

        boolean trustedDomain = false;
        for (String domain : trustedDomains) {
            if (url.toLowerCase().contains(domain)) {
                trustedDomain = true;
                break;
            }
        }
        return trustedDomain;
    }

    public <T> void addRequest(Request<T> req, String tag) {
        // An empty or null tag falls back to logTag.
        req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
        getRequestQueueFor(req.getUrl()).add(req);
    }
    public <T> void addRequest(Request<T> req) {
        req.setTag(logTag);
        getRequestQueueFor(req.getUrl()).add(req);
    }

    /**
     * Requests updates every 120 s, no faster than every 30 s, at balanced power accuracy.
     */
    public LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(120000L);
        mLocationRequest.setFastestInterval(30000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            SharedPreferences prefs = GrabPrefs.getPreferences();
            // Double.MIN_VALUE marks a coordinate that was never stored.
            Double oldLat = GrabPrefs.getDouble(prefs, GrabPrefs.mostRecentLocationLatitudeKey, Double.MIN_VALUE);
            Double oldLng = GrabPrefs.getDouble(prefs, GrabPrefs.mostRecentLocationLongitudeKey, Double.MIN_VALUE);
            Date oldUpdate = GrabPrefs.getDate(prefs, GrabPrefs.mostRecentLocationTimestampKey);

            JSONArray cursusAirports;
            // 1600 is the radius used with the bundled airport list; a downloaded "cursus" file
            // supplies its own geoFenceAirportProximity.
            float radius = 1600.0F;
            boolean useDefaultGeofence = false;

            // Without the downloaded file, the bundled airports are used and useDefaultGeofence
            // stops the geofence check from flagging the user as outside.
            if (!AirportUtils.fileExists(context, "cursus")) {
                cursusAirports = AirportUtils.loadInitialAirports();
                useDefaultGeofence = true;
            } else {
                JSONObject obj = new JSONObject(AirportUtils.readFileContents(context, "cursus"));
                cursusAirports = obj.getJSONArray("cursusAirports");
                radius = obj.getInt("geoFenceAirportProximity");
            }

            // A cached fix younger than an hour sets the airport with no permission check and no
            // geofence test. 3599 s old is reused; 3600 s is not.
            if (oldLat != Double.MIN_VALUE && oldLng != Double.MIN_VALUE && oldUpdate != null &&
                    TimeUnit.MILLISECONDS.toSeconds((new Date()).getTime() - oldUpdate.getTime()) < CACHE_AGE_SECONDS) {
                JSONObject nearestAirport = AirportUtils.findNearestAirport(cursusAirports, oldLat, oldLng);
                this.airportIdent = nearestAirport.getString("airportIdent");
                this.markInitialized();
            } else {
                int fineGranted = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
                int coarseGranted = ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION");
                // Only when both permissions are denied; either one allows the fused lookup.
                if (fineGranted != PackageManager.PERMISSION_GRANTED && coarseGranted != PackageManager.PERMISSION_GRANTED) {
                    StoreSdk.instance.permissionsNeeded = true;
                    this.markInitialized();
                } else {
                    this.resolveNearestAirport(cursusAirports, useDefaultGeofence, radius);
                }
            }
        } catch (JSONException jex) { this.markInitialized(); }
    }

    /**
     * Called only after at least one location permission was found granted. getLastLocation can
     * return null, in which case airportIdent and outsideGeofence keep their earlier values.
     */
    private void resolveNearestAirport(JSONArray cursusAirports, boolean useDefaultGeofence, float radius) throws JSONException, SecurityException {
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (this.lastLocation != null && cursusAirports != null && cursusAirports.length() > 0) {
            JSONObject result = AirportUtils.findNearestAirportWithinRadius(cursusAirports, this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), radius);
            this.airportIdent = result.getString("airportIdent");
            // The geofence is judged only against the downloaded file's radius, never against the
            // bundled default.
            if ( !result.getBoolean("withinGeofenceRadius") && !useDefaultGeofence ) {
                this.outsideGeofence = true;
            }
        }

        // lastLocation may be null
        if (lastLocation != null) {
            AirportUtils.saveLocation(this.airportIdent, lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        this.markInitialized();
    }

    /**
     * Disconnects the location client once a result is recorded. initialized is always true at the
     * check, so it depends only on ready.
     */
    private void markInitialized() {
        this.initialized = true;

        disconnectClient();
        if (this.initialized && this.ready) {
            runPendingCallbacks();
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects, which leads again to onConnected or onConnectionFailed.
        if (!googleApiClient.isConnected()) { googleApiClient.connect(); }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection counts as initialized with no airport, so startup is not blocked
        // waiting for location.
        this.initialized = true;
        if (this.initialized && this.ready) {
            runPendingCallbacks();
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Runs the callback synchronously when already ready and initialized; otherwise it runs later
     * from the settings callback or the location path.
     */
    private void whenReady(ReadyCallback callback) {
        if (this.ready && this.initialized) {
            callback.onReady();
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * The only place in this class where configured can become true, which makes the init methods
     * reuse the instance.
     */
    public static void setConfigured(Boolean configured) { instance.configured = configured; }
    public static void setSessionActive(Boolean sessionActive) { instance.sessionActive = sessionActive; }

    private static void invokePendingCallbacks(StoreSdk instance) {
        instance.runPendingCallbacks();
    }

    private void runPendingCallbacks() {
        for ( ReadyCallback callback : pendingCallbacks ) {
            callback.onReady();
        }
    }

    // Accessors used by the partner settings callback
    private static Boolean getReady(StoreSdk instance) { return instance.ready; }
    /**
     * Returns the value it stored.
     */
    private static Boolean setReady(StoreSdk instance, Boolean ready) { instance.ready = ready; return ready; }
    private static Boolean getInitialized(StoreSdk instance) { return instance.initialized; }
    private static Boolean getHasSearchTerm(StoreSdk instance) { return instance.searchTermPending; }
    /**
     * Unlike the public overload, this leaves searchTermPending unchanged, so the default term is
     * not marked as user-set.
     */
    private static String setSearchTerm(StoreSdk instance, String searchTerm) { instance.searchTerm = searchTerm; return searchTerm; }
    public static Boolean getLoggedIn() { return instance.loggedIn; }

    /**
     * Passes the three strings and the app context to FontCache.loadFontAssets; nothing is
     * recorded in this class.
     */
    public static void trackEvent(String tag, String action, String name) {
        FontCache.loadFontAssets(tag, action, name, instance.context);
    }

    public static void trackEvent(int actionId, int categoryId, int labelId) {
        FontCache.loadFontResources(actionId, categoryId, labelId, instance.context);
    }

    /**
     * Adds the extra only when a saved cart has at least one item; a null cart or null item list
     * adds nothing.
     */
    public static void attachCartFlag(Intent intent) {
        GrabCart cart = CartStorage.loadCart();
        if ((cart != null) && (cart.getOrderItems() != null) && (cart.getOrderItems().size() > 0)) {
            intent.putExtra(CHECK_PREVIOUS_CART_EXTRA, true);
        }
    }

    /**
     * Guards against a client that was never built or is already disconnected.
     */
    private void disconnectClient() {
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
    }

    /**
     * Registers this object for both connection callbacks and adds only the location API.
     */
    protected synchronized void buildClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
                .addApi(LocationServices.API)
                .build();
    }


}
