/*
 * Builds GET requests for airport data and runs each one through a WebServiceRequest, whose
 * callback receives the parsed JSONObject or JSONArray. Every call starts from the kobp
 * messageFormat=JSON parameters. fetchAirportWithRequestId also adds the email, airport ident,
 * cached version and optional request id, then the default parameters. Each showProgress argument
 * fills both of the request's first two flags. The package-visible static helpers get and kobp are
 * shared with AirlineRequest, so a change to them changes the airline call too.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Airport calls: the airport with its terminals and stores, the terminal list, the EULA, the
 * delivery airports and their version, and any named call against production or staging.
 */
public class AirportRequest extends BaseService {

    /**
     * The only call here that returns its started request, so the caller keeps a handle on the
     * request in flight.
     */
    public WebServiceRequest<JSONObject> fetchAirportWithRequestId(FragmentActivity activity, String email, String airportIdent,
            int airportVersion, boolean showProgress, String requestId, Callback<Result<JSONObject>> callback) {
        // Starts from an empty map each time, so no parameters leak between calls.
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("airportIdent", airportIdent);
        // The version is sent as a decimal string; 7 becomes "7".
        params.put("grabAirportVersion", Integer.toString(airportVersion));
        // requestID is sent only when given; with null the key is left out entirely, not sent
        // empty.
        if (requestId != null) {
            params.put("requestID", requestId);
        }
        // Runs after the call-specific keys are in place, with all four of its flags set to true.
        addDefaultParams(params, true, true, true, true);
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetAirportV3");
        // The URL comes from StringUtils.buildUrl with the endpoint name, and the GET goes out
        // with a null third argument.
        return new WebServiceRequest<>(JSONObject.class, activity, showProgress, showProgress, false, false, callback)
                .execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    public WebServiceRequest<JSONObject> fetchAirport(FragmentActivity activity, String email, String airportIdent,
            int airportVersion, boolean showProgress, Callback<Result<JSONObject>> callback) {
        // Passes a null requestId, so this form never sends requestID.
        return fetchAirportWithRequestId(activity, email, airportIdent, airportVersion, showProgress, null, callback);
    }

    /** A JSON array of {airportIdent, terminalID, terminalLinkID, terminalName, terminalDescription}. */
    public void fetchTerminals(FragmentActivity activity, boolean showProgress, Callback<Result<JSONArray>> callback) {
        // The only request here that parses its body into a JSONArray rather than a JSONObject.
        new WebServiceRequest<>(JSONArray.class, activity, showProgress, showProgress, false, false, callback)
                .execute(new ApiRequest(StringUtils.buildUrl(new StringBuilder(), "Cursus_GetAirportTerminals"), kobp(), null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Sends only the kobp parameters, with no user or airport.
     */
    public void fetchEula(FragmentActivity activity, boolean showProgress, Callback<Result<JSONObject>> callback) {
        get(activity, StringUtils.buildUrl(new StringBuilder(), "Cursus_GetEULA"), showProgress, callback);
    }

    /** {value}: the version of the delivery airport list. */
    public void fetchVersion(FragmentActivity activity, boolean showProgress, Callback<Result<JSONObject>> callback) {
        get(activity, StringUtils.buildUrl(new StringBuilder(), "Cursus_GetDeliveryAirportsVersion"), showProgress, callback);
    }

    /** {version, airports[]}. */
    public void fetchDeliveryAirports(FragmentActivity activity, boolean showProgress, Callback<Result<JSONObject>> callback) {
        get(activity, StringUtils.buildUrl(new StringBuilder(), "Cursus_GetDeliveryAirports"), showProgress, callback);
    }

    /** The named call against the production (bProd) or the staging service. */
    public void fetchData(FragmentActivity activity, String endpoint, boolean bProd, boolean showProgress, Callback<Result<JSONObject>> callback) {
        get(activity, (bProd ? AirportUtils.getApiUrl() : AirportUtils.getStagingApiUrl()) + endpoint, showProgress, callback);
    }

    /**
     * Returns a fresh map on each call, so a caller may add keys without touching any other
     * request.
     */
    static HashMap<String, String> kobp() {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        return params;
    }

    /**
     * Every JSONObject GET in this class and in AirlineRequest passes through here, carrying only
     * the kobp parameters.
     */
    static void get(FragmentActivity activity, String url, boolean showProgress, Callback<Result<JSONObject>> callback) {
        new WebServiceRequest<>(JSONObject.class, activity, showProgress, showProgress, false, false, callback)
                .execute(new ApiRequest(url, kobp(), null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
