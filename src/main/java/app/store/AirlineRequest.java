/*
 * Fetches the airline list with a single GET request through AirportRequest.get. That helper adds
 * the kobp messageFormat=JSON parameters and passes the parsed JSON object to the callback.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

/**
 * The airlines offered in the flight search: {airlines[]{airlineCodeIATA, airlineImage, airlineName}}.
 */
public class AirlineRequest extends BaseService {

    /**
     * The same showProgress value drives both progress flags of the underlying request.
     */
    public void fetch(FragmentActivity activity, boolean showProgress, Callback<Result<JSONObject>> callback) {
        AirportRequest.get(activity, StringUtils.buildUrl(new StringBuilder(), "Cursus_GetAirlines"), showProgress, callback);
    }
}
