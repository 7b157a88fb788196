/*
 * Issues two GET calls to store web service endpoints, both keyed by customer email. Each one
 * builds a parameter map, adds the default parameters, builds the endpoint URL by name and runs a
 * WebServiceRequest that returns a JSONObject result to the caller's callback. showProgress fills
 * both of the request's matching constructor flags.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class PromotionService extends BaseService{

    /**
     * Only this call also sends the storeWaypointID parameter.
     */
    public void fetchCustomerPromotions(FragmentActivity activity, String email, String waypointId, boolean showProgress, Callback<Result<JSONObject>> callback){
        HashMap<String,String> uriParams = new HashMap<>();
        StringUtils.putParams(uriParams, "kobp", "messageFormat",  "JSON");
        uriParams.put("email", email);
        uriParams.put("storeWaypointID", waypointId);
        // The defaults are added after the call-specific entries; a HashMap keeps only the last
        // value put under a key.
        addDefaultParams(uriParams, true, true, true, true);
        String api = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetCustomerPromotions");

        new WebServiceRequest<>(JSONObject.class, activity, showProgress, showProgress, false, false, callback)
                .execute(new ApiRequest(api, uriParams, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Sends only the email besides messageFormat and the defaults.
     */
    public void removeEmployeePromotion(FragmentActivity activity, String email, boolean showProgress, Callback<Result<JSONObject>> callback){
        HashMap<String,String> uriParams = new HashMap<>();
        StringUtils.putParams(uriParams, "kobp", "messageFormat",  "JSON");
        uriParams.put("email", email);
        addDefaultParams(uriParams, true, true, true, true);
        String api = StringUtils.buildUrl(new StringBuilder(), "Cursus_RemoveEmployeePromotion");

        new WebServiceRequest<>(JSONObject.class, activity, showProgress, showProgress, false, false, callback)
                .execute(new ApiRequest(api, uriParams, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
