/*
 * Wraps one HTTP call in a Volley request. execute appends the encoded query params to the URL,
 * picks POST or GET, merges the headers, sets the body and content type, shows an optional loader
 * and queues the request. The success and error listeners both go to deliver, which dismisses the
 * loader and converts the body into the requested type. It may show an alert and then calls the
 * callback once. cancel and deliver share the cancelled flag, so a cancelled call reports only its
 * cancellation. The static helpers read the stage flag from prefs on every call, so switching
 * environment affects the next URL built.
 */
package app.store;

import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the service: sends the ApiRequest through StoreSdk's Volley queue and hands
 * Result{data, message (raw body), url, exception} to the callback on the main thread. The base
 * URLs come from the prefs read by AirportUtils; the wsUseStage pref picks staging over production.
 */
public class WebServiceRequest<T> {
    /**
     * Decides how deliver converts the body: JSONArray.class and JSONObject.class are parsed, and
     * any other type gets the raw body string cast to T.
     */
    private final Class<T> type;
    private final FragmentActivity activity;
    private final boolean showLoading;
    private final boolean showError;
    private final boolean cancellable;
    private final boolean fullScreenLoader;
    /**
     * May be null. getHeaders merges these before the ApiRequest's own headers, so a per-request
     * header with the same name replaces one given here.
     */
    private final HashMap<String, String> headers;
    private final Callback<Result<T>> callback;
    /**
     * Set only by execute and null before it, which cancel checks before cancelling.
     */
    private Request<String> request;
    /**
     * Non-null only while a loader is showing: showLoadingDialog sets it and dismissLoadingDialog
     * clears it, so a second dismiss does nothing.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Set once by cancel. deliver checks it, so a reply that arrives after cancel never reaches
     * the callback a second time.
     */
    private boolean cancelled = false;

    public WebServiceRequest(Class<T> type, FragmentActivity activity, boolean showLoading, boolean showError,
            boolean cancellable, boolean fullScreenLoader, Callback<Result<T>> callback) {
        // Passes null headers, so only the ApiRequest's headers are sent.
        this(type, activity, showLoading, showError, cancellable, fullScreenLoader, null, callback);
    }

    public WebServiceRequest(Class<T> type, FragmentActivity activity, boolean showLoading, boolean showError,
            boolean cancellable, boolean fullScreenLoader, HashMap<String, String> headers, Callback<Result<T>> callback) {
        this.type = type;
        this.activity = activity;
        this.showLoading = showLoading;
        this.showError = showError;
        this.cancellable = cancellable;
        this.fullScreenLoader = fullScreenLoader;
        this.headers = headers;
        this.callback = callback;
    }

    public static String buildUserAgent() {
        return "CursusAndroid/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Read from the default prefs on each call, so no environment is cached; a key that was never
     * set means production.
     */
    private static boolean useStage() {
        return GrabPrefs.getDefaultPreferences().getBoolean(GrabPrefs.wsUseStageKey, false);
    }

    /** Base of the service calls: <base>/api/ from the prefs. */
    public static String getCursusUrl() {
        return useStage() ? AirportUtils.getStagingApiUrl() : AirportUtils.getApiUrl();
    }

    /** Base of the image folders. */
    public static String getWebUrl() {
        return useStage() ? AirportUtils.getStagingBaseUrl() : AirportUtils.getBaseUrl();
    }

    public static String getEnvironmentName() {
        return useStage() ? "STAGING" : "PRODUCTION";
    }

    /** Flips between production and staging; returns the new environment's name. */
    public static String switchEnvironment() {
        // Writes the negation of the current flag. apply updates the in-memory prefs at once, so
        // getEnvironmentName on the next line already sees the new environment.
        GrabPrefs.getDefaultPreferences().edit().putBoolean(GrabPrefs.wsUseStageKey, !useStage()).apply();
        return getEnvironmentName();
    }

    public WebServiceRequest<T> execute(final ApiRequest apiRequest) {
        // Params go into the query string for POST as well as GET; a request body comes only from
        // getBody.
        final String url = withQuery(apiRequest.getUrl(), apiRequest.getParams());
        // Both POST variants become a Volley POST; every other method is sent as GET.
        boolean post = apiRequest.getMethod() == ApiRequest.HttpMethod.HTTP_POST || apiRequest.getMethod() == ApiRequest.HttpMethod.HTTP_POST_CONCUR;
        request = new StatusStringRequest(post ? Request.Method.POST : Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                deliver(url, body, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error body is decoded with the platform default charset, while success
                // bodies follow the charset in the response headers.
                String body = null;
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    body = new String(error.networkResponse.data);
                }
                // Volley errors may carry no message; callers read getMessage()
                deliver(url, body, error.getMessage() != null ? error
                        : new Exception(StoreSdk.getAppContext().getString(R.string.common_webserivce_error_generic), error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map on each call. The later putAll overwrites, so ApiRequest headers
                // take precedence over constructor headers with the same name.
                Map<String, String> all = new HashMap<>();
                if (headers != null) { all.putAll(headers); }
                if (apiRequest.getHeaders() != null) { all.putAll(apiRequest.getHeaders()); }
                return all;
            }

            @Override
            public String getBodyContentType() {
                // OCTET and FORM get their own types; any other format, including null, is
                // declared as JSON.
                if (apiRequest.getFormat() == ApiRequest.BodyFormat.OCTET) { return "application/octet-stream"; }
                if (apiRequest.getFormat() == ApiRequest.BodyFormat.FORM) { return "application/x-www-form-urlencoded; charset=UTF-8"; }
                return "application/json; charset=UTF-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body string is sent as UTF-8 bytes; a null body means the request
                    // carries no body.
                    return apiRequest.getBody() == null ? null : apiRequest.getBody().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                // Records the HTTP status on the request before the body is decoded.
                statusCode = response.statusCode;
                try {
                    // Uses the charset named in the Content-Type header and UTF-8 when none is
                    // given. An unsupported charset name falls through to the platform-default
                    // decoding below.
                    return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        // Caching is off, so every execute goes to the network.
        request.setShouldCache(false);
        // The timeout in milliseconds comes from the ApiRequest, with zero retries, so a single
        // timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(apiRequest.getTimeout(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The loader is shown before the request is queued, so the deliver triggered by the
        // response finds it and dismisses it.
        showLoadingDialog();
        StoreSdk.getInstance().addRequest(request, null);
        // Returns this so the caller can keep the object and cancel it later.
        return this;
    }

    /** Stops the call; the callback gets an exception whose message is the "cancelled" text. */
    public void cancel() {
        // Repeated calls return here, so the callback receives the cancellation exception at most
        // once.
        if (cancelled) { return; }
        cancelled = true;
        if (request != null) { request.cancel(); }
        dismissLoadingDialog();
        if (callback != null) {
            // The Result carries only the exception; data, url and body are all null.
            callback.accept(new Result<T>(null, null, null, new Exception(StoreSdk.getAppContext().getString(R.string.common_webserivce_error_cancelled))));
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String url, String body, Exception error) {
        // Dismisses before the cancelled check, so the loader goes away even when the result is
        // dropped.
        dismissLoadingDialog();
        if (cancelled) { return; }
        T data = null;
        Exception exception = error;
        // Parsing happens only when there was no network error. A parse failure becomes the
        // exception and leaves data null.
        if (exception == null) {
            try {
                if (type == JSONArray.class) {
                    data = (T) new JSONArray(body);
                } else if (type == JSONObject.class) {
                    data = (T) new JSONObject(body);
                } else {
                    // Every other type receives the raw body string unparsed.
                    data = (T) body;
                }
            } catch (Exception e) {
                exception = e;
            }
        }
        // The alert appears only when showError is set and the activity is still alive; the
        // callback runs in every case.
        if (exception != null && showError && activity != null && !activity.isFinishing()) {
            ViewUtils.showAlert(activity, activity.getString(R.string.common_webserivce_error_generic));
        }
        URL resultUrl = null;
        try {
            // A malformed URL leaves resultUrl null instead of failing the delivery.
            resultUrl = new URL(url);
        } catch (MalformedURLException e) { }
        if (callback != null) {
            // The body is passed on errors too, so callers can read the server's error text from
            // the result.
            callback.accept(new Result<T>(data, resultUrl, body, exception));
        }
    }

    private void showLoadingDialog() {
        // When no loader was asked for, or the activity is gone or finishing, loadingDialog stays
        // null and the call runs without one.
        if (!showLoading || activity == null || activity.isFinishing()) { return; }
        try {
            loadingDialog = CustomProgressDialog.newInstance(cancellable, true, -1, -1, "", "", true, true, fullScreenLoader);
            loadingDialog.setCancelable(cancellable);
            if (cancellable) {
                // A user cancel of the dialog goes to cancel(), which stops the request and
                // reports the cancellation to the callback.
                loadingDialog.setCancelListener(new CustomProgressDialog.CancelListener() {
                    @Override
                    public void onCancelled() {
                        cancel();
                    }
                });
            }
            loadingDialog.show(activity.getSupportFragmentManager(), "WebServiceRequest");
        } catch (IllegalStateException e) {
            // the activity has saved its state: the call runs without a loader
            loadingDialog = null;
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss lets the dismissal go through even after the activity has
            // saved its state.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    private static String withQuery(String url, Map<String, String> params) {
        // With null or empty params the URL is returned unchanged.
        if (params == null || params.isEmpty()) { return url; }
        // The separator depends on whether the URL already has a query. For example, "a/b" with
        // {x=1,y=2} gives "a/b?x=1&y=2", and "a/b?k=v" gives "a/b?k=v&x=1&y=2". The pair order
        // follows the map's iteration order.
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) { builder.append('&'); }
            first = false;
            try {
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(param.getKey()).append('=').append(param.getValue());
            }
        }
        return builder.toString();
    }
}
