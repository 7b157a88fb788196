/*
 * Sends store-related GET requests to named web service endpoints and returns the parsed JSON only
 * through the caller's callback. Each method fills a string parameter map, builds the endpoint URL
 * from a service name, and wraps the callback in a WebServiceRequest typed to the expected JSON
 * root, an object or an array. That request is then run with an ApiRequest. Only the store
 * inventory call also adds the base service's default parameters; the other calls send just the
 * keys they set themselves.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryService extends BaseService {

    /**
     * Returns nothing. showLoadingIndicator fills two WebServiceRequest constructor slots, so one
     * flag controls both of them.
     */
    public void fetchStoreInventory(
            final FragmentActivity activity,
            final String airportCodeIATA,
            final String storeId,
            final boolean showLoadingIndicator,
            Callback<Result<JSONObject>> callback) {

        HashMap<String, String> args = new HashMap<String, String>();
        StringUtils.putParams(args, "kobp", "messageFormat", "JSON");
        args.put("storeWaypointID", storeId);
        args.put("email", airportCodeIATA);

        addDefaultParams(args, true, true, true, true);

        String endpoint = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetStoreInventory");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, activity, showLoadingIndicator, showLoadingIndicator, false, false, callback);
        request.execute(new ApiRequest(endpoint, args, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    public void saveCustomerFavorite(final FragmentActivity activity,
                              final String airportCodeIATA,
                              final String storeId,
                              final String itemId,
                              final boolean bSaveFavorite,
                              final boolean showLoadingIndicator,
                              Callback<Result<JSONArray>> callback) {
        HashMap<String, String> args = new HashMap<>();
        StringUtils.putParams(args, "kobp", "messageFormat", "JSON");
        args.put("email", airportCodeIATA);
        args.put("storeWaypointID", storeId);
        args.put("inventoryItemID", itemId);
        // The argument map holds only strings, so the flag is sent as the literal text "true" or
        // "false".
        args.put("bSaveFavorite", bSaveFavorite? "true": "false");

        String endpoint = StringUtils.buildUrl(new StringBuilder(), "Cursus_SaveCustomerFavorite");
        // This call expects a JSON array as the response root, while the other calls in this class
        // expect an object.
        WebServiceRequest<JSONArray> request = new WebServiceRequest<>(JSONArray.class, activity, showLoadingIndicator, showLoadingIndicator, false, false, callback);
        request.execute(new ApiRequest(endpoint, args, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    public void fetchCatalogVersions(final FragmentActivity activity,
                                     final boolean showLoadingIndicator,
                                     Callback<Result<JSONObject>> callback){

        HashMap<String, String> args = new HashMap<String, String>();
        // Sets kobp from the user agent directly, instead of through StringUtils.putParams as the
        // first two methods do.
        args.put("kobp", WebServiceRequest.buildUserAgent());
        args.put("messageFormat", "JSON");

        String endpoint = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetAllCatalogVersions");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, activity, showLoadingIndicator, showLoadingIndicator, false, false, callback);
        request.execute(new ApiRequest(endpoint, args, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    public void fetchDutyFreeLimitation(final FragmentActivity activity, Callback<Result<JSONObject>> callBack){

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("kobp", WebServiceRequest.buildUserAgent());

        String endpoint = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetDutyFreeLimitation");
        // Both loading-indicator slots are always true here, because this method takes no flag for
        // them.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, activity, true, true, false, false, callBack);
        request.execute(new ApiRequest(endpoint, args, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
