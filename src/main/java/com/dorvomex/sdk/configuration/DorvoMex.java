/*
 * Starts the SDK in a fixed order. It builds Configuration.shared, initializes the JavaScript
 * environment pool and the Logger, and sets the log level to warnings. It then marks itself
 * initialized and publishes itself in the static shared field. Ready listeners added after
 * construction run at once because initialized is already true. registerOnReadyListener needs
 * initialize to have run first, since shared is null until then.
 */
package com.dorvomex.sdk.configuration;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.utility.InputStreamUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DorvoMex {

    public static DorvoMex shared;
    public final Context context;
    public boolean initialized = false;
    public final ArrayList<OnReadyListener> onReadyListeners = new ArrayList<>();

    public interface OnReadyListener {
        void onReady();
    }

    public static void initialize(final Context context) {
        new DorvoMex(context, null);
    }

    public static void initialize(final Context context, final String accountId) {
        new DorvoMex(context, accountId);
    }

    /**
     * Registration happens after the constructor has returned, so the listener is called at once
     * on the calling thread.
     */
    public static void initialize(final Context context, final String accountId, final OnReadyListener onReadyListener) {
        new DorvoMex(context, accountId);
        shared.internalRegisterOnReadyListener(onReadyListener);
    }

    public DorvoMex(final Context context, final String accountId) {
        this.context = context;
        initializeConfiguration(accountId);
        JavaScriptEnvironmentPool.initialize(context);
        // Logger is set up only after the configuration is read. On a first start, the loading
        // messages from initializeConfiguration therefore take Logger's unfiltered path.
        Logger.initialize();
        Logger.shared.setLogLevel(Logger.LogLevelWarn);
        initialized = true;
        // It is now initialized. Tell listeners that all is ready.
        for (OnReadyListener listener : onReadyListeners){
            listener.onReady();
        }
        shared = this;
    }

    /**
     * The accountId argument is used only on the fallback paths. When config.json parses, the
     * account comes from config.json unless the previous Configuration.shared already held one.
     */
    private void initializeConfiguration(final String accountId) {
        // Read config from the asset "config.json" or fall back to the built-in defaults
        final String configurationJson;
        try {
            final InputStream inputStream = context.getAssets().open("config.json");
            configurationJson = InputStreamUtilities.readAll(inputStream);
        } catch (IOException e) {
            Logger.debug(Logger.LogTopicLoading, "Unable to open configuration file; using default configuration");
            if (accountId != null) {
                Configuration.shared = new Configuration(accountId);
            } else {
                Configuration.shared = new Configuration();
            }
            return;
        }
        try {
            // Read before Gson replaces shared, because these values from the previous instance
            // may override config.json.
            final Configuration sharedConfiguration = Configuration.shared;
            String assetsBase = null;
            String accountId2 = null;
            if (sharedConfiguration != null) {
                assetsBase = Configuration.shared.getAssetsBase();
                accountId2 = Configuration.shared.getAccountId();
            }
            // Gson returns null for empty input. That result is rejected here, and the catch
            // falls back to defaults.
            Configuration.shared = new Gson().fromJson(configurationJson, Configuration.class);
            if (Configuration.shared == null) {
                throw new IllegalStateException("Empty configuration");
            }
            // Only an assetsBase the host set before initializing wins over config.json; the built-in
            // default does not.
            if (assetsBase != null && !assetsBase.equals(new Configuration().getAssetsBase())) {
                Logger.info(Logger.LogTopicLoading, "Overriding Configuration parameter 'assetsBase' from "+Configuration.shared.getAssetsBase()+" to "+assetsBase);
                Configuration.shared.setAssetsBase(assetsBase);
            }
            // A non-null accountId on the previous instance wins. A default Configuration has
            // none, so config.json's value is kept.
            if (accountId2 != null) {
                Logger.info(Logger.LogTopicLoading, "Overriding Configuration parameter 'accountId' from "+Configuration.shared.getAccountId()+" to "+accountId2);
                Configuration.shared.setAccountId(accountId2);
            }
        } catch (Exception e) {
            Logger.debug(Logger.LogTopicLoading, String.format("Unable to parse json for configuration; using defaults. Error: %s\nJSON: %s", e.getLocalizedMessage(), configurationJson));

            if (accountId != null) {
                Configuration.shared = new Configuration(accountId);
            } else {
                Configuration.shared = new Configuration();
            }
        }
        // update language
        Configuration.shared.setLanguage(Locale.getDefault().getLanguage());
        final boolean is24h = DateFormat.is24HourFormat(context);
        Configuration.shared.setHours24format(is24h);
    }

    private List<OnReadyListener> getOnReadyListeners(){
        return onReadyListeners;
    }


    /**
     * Before initialized is set, the listener is queued in onReadyListeners. After that, it runs
     * immediately and is not stored.
     */
    private void internalRegisterOnReadyListener(final OnReadyListener onReadyListener) {
        if (initialized){
            onReadyListener.onReady();
        } else {
            getOnReadyListeners().add(onReadyListener);
        }
    }

    public static void registerOnReadyListener(final OnReadyListener onReadyListener){
        shared.internalRegisterOnReadyListener(onReadyListener);
    }

    /**
     * True only when both BLUETOOTH and BLUETOOTH_ADMIN are granted.
     */
    public boolean isBluetoothPermitted(){
        final int permissionBluetooth = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        final int permissionBluetoothAdmin = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        return ((permissionBluetooth == PackageManager.PERMISSION_GRANTED) && (permissionBluetoothAdmin == PackageManager.PERMISSION_GRANTED));
    }

}
