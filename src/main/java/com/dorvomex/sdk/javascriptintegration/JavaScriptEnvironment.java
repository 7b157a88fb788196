/*
 * Runs the SDK's JavaScript in a hidden WebView that loads Configuration.shared.getSdkUrl(), and
 * exposes this object to the page as "android" so script and Java can call each other. The page
 * calls ready() once loaded, which pushes the native log level and notifies queued listeners.
 * After that, Java code runs script through executeJavaScriptString, always posted to the main
 * thread. Page console output is parsed and sent to Logger under this environment's name. Calls
 * from script to native objects and callbacks are moved to the main thread and forwarded to
 * JavaScriptProxyObject. close() detaches the WebView and destroys it on the main thread.
 */
package com.dorvomex.sdk.javascriptintegration;

import app.store.StringUtils;
import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaScriptEnvironment {

    public interface OnReadyListener {
        void onReady();
    }

    public static final boolean reduceStringUsage = true;

    public static final String DORVOMEX = "dorvomex";

    /**
     * Main-thread handler; all WebView work and all forwarded bridge calls go through it.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public final ArrayList<OnReadyListener> onReadyListeners = new ArrayList<>();

    public WebView webView;

    /**
     * Read inside the posted setup runnable, not in the constructor, so a value set before that
     * runnable runs decides both the cache mode and the URL.
     */
    public boolean cache = false;

    public boolean ready = false;

    /**
     * Used as the Logger tag for this environment; the pool renames an environment when it hands
     * it out.
     */
    public String name;

    public final Context context;

    /**
     * Strings handed to script by generated name; entries stay until script calls deleteJavaValue.
     */
    public Map<String, String> javaValues = new HashMap<>();

    public JavaScriptEnvironment(Context context, String name)
    {
        this.name = name;
        this.context = context;
        // The WebView object is created right away, but its settings and page load are deferred to
        // the main thread.
        initializeWebView(context);
    }

    private void addJellyBeanSettings( WebSettings settings) {
        settings.setAllowFileAccessFromFileURLs(true);
    }

    /**
     * Turns on WebView content debugging only when the app's FLAG_DEBUGGABLE bit is set, which is
     * the case for debuggable builds.
     */
    private void addKitKatSettings(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void initializeWebView(final Context context) {
        webView = new WebView(context);

        HANDLER.post(new Runnable() {
            @Override
            @SuppressLint("SetJavaScriptEnabled")
            public void run() {
                final WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setGeolocationEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setAllowUniversalAccessFromFileURLs(true);
                settings.setAllowContentAccess(true);
                settings.setMinimumFontSize(1);
                settings.setLoadsImagesAutomatically(true);
                settings.setSupportMultipleWindows(false);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setBuiltInZoomControls(false);
                settings.setDisplayZoomControls(false);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                settings.setSupportZoom(false);

                webView.setScrollContainer(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setHorizontalScrollbarOverlay(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.setVerticalScrollbarOverlay(false);
                webView.setInitialScale(100);

                addJellyBeanSettings(settings);
                addKitKatSettings(context);

                // With cache true, cached content is used before the network; otherwise every load
                // skips the cache.
                settings.setCacheMode(cache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);

                settings.setAppCacheEnabled(false);

                // Forward the page's console output to the SDK logger.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                        String webviewLogString = consoleMessage.message();
                        // For example "12:30:01 INFO - loaded" gives group 2 "INFO" and group 3
                        // "loaded". Lines that do not match this form go to the fallback branch
                        // below.
                        String patternString = "^([0-9:]+) (DEBUG|INFO|WARNING|ERROR) +- (.*)$";
                        Pattern pattern = Pattern.compile(patternString);
                        Matcher matcher = pattern.matcher(webviewLogString);
                        if (matcher.find())
                        {
                            String levelString = matcher.group(2);
                            String messageString = matcher.group(3);

                            if (levelString.equalsIgnoreCase("DEBUG")) {
                                debug(messageString);
                            } else if (levelString.equalsIgnoreCase("INFO")) {
                                info(messageString);
                            }
                            else if (levelString.equalsIgnoreCase("WARNING")) {
                                warning(messageString);
                            }
                            else {
                                error(messageString);
                            }
                        }
                        else {
                            // If we can't match it, fall back to the console message level.
                            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
                                debug(consoleMessage.message());
                            }
                            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                                debug(consoleMessage.message());
                            }
                            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP) {
                                debug(consoleMessage.message());
                            }
                            else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING)
                            {
                                warning(consoleMessage.message());
                            }
                            else {
                                error(consoleMessage.message() + " " +
                                        consoleMessage.sourceId() +
                                        ": " + consoleMessage.lineNumber());
                            }
                        }

                        // Returning true marks the message as handled, so the WebView does not
                        // also log it itself.
                        return true;
                    }
                });

                // Exposes this object to the page as window.android; script can reach only the
                // methods marked @JavascriptInterface.
                webView.addJavascriptInterface(JavaScriptEnvironment.this, "android");

                // Without caching, a random UUID is appended as the "s" query parameter so every
                // load uses a distinct URL.
                String urlToUse = cache ? Configuration.shared.getSdkUrl() :
                        new StringBuilder(String.format("%s?s=%s", Configuration.shared.getSdkUrl(), UUID.randomUUID()))
                                .toString();
                webView.loadUrl(urlToUse);
            }
        });
    }

    /**
     * If the page is already ready, the listener runs at once on the caller's thread; otherwise it
     * is queued until ready() is called.
     */
    public void registerOnReadyListener(final OnReadyListener listener) {
        if (ready) {
            listener.onReady();
        }
        else {
            onReadyListeners.add(listener);
        }
    }

    private void setLogLevel(long logLevel) {
        executeJavaScriptString(String.format("dorvomex.log.setNativeLogLevel(%d)", logLevel));
    }

    /**
     * Called by script, on the WebView's bridge thread rather than the main thread. It marks the
     * environment ready, pushes Logger's level into script, then posts each queued listener to the
     * main thread 100 ms later. The list is not cleared afterwards.
     */
    @JavascriptInterface
    public void ready() {
        ready = true;

        setLogLevel(Logger.shared.getLogLevel());

        for (final OnReadyListener listener : onReadyListeners) {
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            }, 100);
        }
    }

    @JavascriptInterface
    public void callFunction(String func, String args) {
        Logger.error("JavaScript called dorvomex.android.callFunction");
    }

    public void debug(String message) {
        Logger.debug(getName(), message);
    }

    public void info(String message) {
        Logger.info(getName(), message);
    }

    public void warning(String message) {
        Logger.warning(getName(), message);
    }

    public void error(String message) {
        Logger.error(getName(), message);
    }

    /**
     * Returns null for a name that was never posted or has already been deleted.
     */
    @JavascriptInterface
    public String javaValue(String name)
    {
        return javaValues.get(name);
    }

    @JavascriptInterface
    public String configurationParameters()
    {
        final Gson gson = new Gson();
        // Serializes the whole Configuration.shared object to JSON with Gson for script to read.
        return gson.toJson(Configuration.shared);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Bridge calls arrive off the main thread; posting hands them to JavaScriptProxyObject on the
     * main thread in the order they were received.
     */
    @JavascriptInterface
    public void callMethodOnNativeObject(final String uuid, final String methodName, final String pendingResultUuid, final String json) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                JavaScriptProxyObject.callMethodOnNativeObject(uuid, methodName, pendingResultUuid, json);
            }
        });
    }


    @JavascriptInterface
    public void dispatchCallback(final String objectUuid, final String callbackUuid, final String... args) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                JavaScriptProxyObject.dispatchCallback(objectUuid, callbackUuid, args);
            }
        });
    }

    public static class JavaValue {
        public String name;
        public String value;

        public JavaValue(String value) {
            // The name is "javaValue_" plus a random UUID with hyphens turned into underscores, so
            // it contains only letters, digits and underscores.
            this.name = StringUtils.newBuilder("javaValue_").append(UUID.randomUUID().toString().replace("-", "_")).toString();
            this.value = value;
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return value;
        }
    }

    /**
     * Stores the value under a fresh name and returns that name for the caller to embed in script.
     * Script reads the value back through javaValue.
     */
    public String postJavaValue(String value) {
        JavaValue javaValueObject = new JavaValue(value);
        String name = javaValueObject.name;
        javaValues.put(name, javaValueObject.value);

        return name;
    }

    @JavascriptInterface
    public void deleteJavaValue(String name) {
        javaValues.remove(name);
    }

    // Utilities for subclassing.

    public void close() {
        // webView is cleared before the destroy is posted, so runnables still queued in
        // executeJavaScriptString find null and skip; a second close does nothing.
        if (webView != null) {
            final WebView existingWebView = webView;
            webView = null;

            // Destroy on the main thread.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    existingWebView.destroy();
                }
            });
        }
    }

    public void executeJavaScriptString(final String javaScript)
    {
        Date now = new Date();

        String callingData = StringUtilities.ellipse(javaScript, 1000);

        String snippet = "";
        String prefix = "dorvomex.android.callForNativeApp";
        // Script calls starting with the prefix must contain at least one comma, because the
        // second comma-separated field is used as the method name in the snippet.
        if (javaScript.startsWith(prefix)) {
            String[] parts = javaScript.split(",");
            String methodPart = parts[1];

            snippet = methodPart + ": " + callingData;
        }
        else {
            snippet = callingData;
        }

        String fullJavaScript = javaScript;

        // The label collapses whitespace runs to single spaces; for example "a\n  b" becomes
        // "calling: a b".
        String label = StringUtils.newBuilder("calling: ").append(snippet.trim()
        .replaceAll("\\s+", " ")).toString();

        executeJavaScriptString(fullJavaScript, label);
    }

    /**
     * Runs the script on the main thread and discards its result through an empty callback;
     * nothing runs once close() has cleared webView.
     */
    private void executeJavaScriptString(final String fullJavaScript, final String label)
    {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (webView!=null) {
                    webView.evaluateJavascript(fullJavaScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String stringValue) {
                        }
                    });
                }
            }
        });
    }
}
