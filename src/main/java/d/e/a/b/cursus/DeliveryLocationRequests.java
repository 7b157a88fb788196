package d.e.a.b.cursus;

import app.store.StringUtils;
import android.support.v4.app.FragmentActivity;

import app.store.ApiRequest;
import app.store.BaseService;
import app.store.Callback;
import app.store.Result;
import app.store.WebServiceRequest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * GET requests for delivery data. Both methods send the same airport and waypoint query
 * parameters.
 */
public class DeliveryLocationRequests extends BaseService {
    /**
     * Fetches delivery locations
     * @param fragmentActivity calling activity
     * @param airport identifier of the airport
     * @param waypointId identifier of the selected waypoint
     * @param showLoadingAnimation show or hide loading animation
     * @param callback result handler
     */
    public void fetchDeliveryLocations(FragmentActivity fragmentActivity, String airport, String waypointId,
            boolean showLoadingAnimation, Callback<Result<JSONObject>> callback) {

        // Shared parameters go in first and the per-call values are added after them.
        HashMap<String, String> queryParameters = new HashMap<>();
        StringUtils.putParams(queryParameters, "kobp", "messageFormat", "JSON");
        queryParameters.put("airportIdent", airport);
        queryParameters.put("waypointID", waypointId);

        String path = StringUtils.buildPath(new StringBuilder(), "Cursus_PartnerDirect_Delivery_GetDeliveryLocations");

        // One flag drives both display arguments, so the loading animation is shown or hidden as a
        // whole. The other two flags are always false.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class,
                fragmentActivity, showLoadingAnimation, showLoadingAnimation, false, false, callback);

        // No body is sent. Everything travels in the query string of the GET.
        request.execute(new ApiRequest(path, queryParameters, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Fetches the local time of a delivery location
     * @param fragmentActivity calling activity
     * @param airport identifier of the airport
     * @param waypointId identifier of the selected waypoint
     * @param showLoadingAnimation show or hide loading animation
     * @param callback result handler
     */
    public void fetchDeliveryLocalTime(FragmentActivity fragmentActivity, String airport,
            String waypointId, boolean showLoadingAnimation,
            Callback<Result<JSONObject>> callback) {
        // Built the same way as fetchDeliveryLocations. Only the endpoint name differs.
        HashMap<String, String> queryParameters = new HashMap<>();
        StringUtils.putParams(queryParameters, "kobp", "messageFormat", "JSON");
        queryParameters.put("airportIdent", airport);
        queryParameters.put("waypointID", waypointId);

        String path = StringUtils.buildPath(new StringBuilder(),
                "Cursus_PartnerDirect_Delivery_GetDeliveryLocationLocalTime");

        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class,
                fragmentActivity, showLoadingAnimation, showLoadingAnimation, false, false, callback);

        request.execute(new ApiRequest(path, queryParameters, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
