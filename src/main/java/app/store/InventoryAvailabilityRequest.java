/*
 * Sends one GET request to the CursusPOS_CheckInventoryAvailability service for a store waypoint
 * and an inventory item, asking for a JSON reply, and delivers the JSONObject result to the
 * caller's callback.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class InventoryAvailabilityRequest extends BaseService
{

    public void fetchInventoryAvailability(
            FragmentActivity activity,
            String storeID,
            String inventoryItemID,
            boolean showProgressIndicator,
            Callback<Result<JSONObject>> callback)
    {
        HashMap<String, String> parameters = new HashMap<String, String>();

        StringUtils.putParams(parameters, "kobp", "messageFormat", "JSON");
        parameters.put("storeWaypointID", storeID);
        parameters.put("inventoryItemID", inventoryItemID);

        String serviceUrl = StringUtils.buildUrl(new StringBuilder(), "CursusPOS_CheckInventoryAvailability");
        ApiRequest request = new ApiRequest(serviceUrl, parameters, null, ApiRequest.HttpMethod.HTTP_GET);

        // showProgressIndicator fills both of the first two flag arguments, so those two flags
        // always match.
        new WebServiceRequest<>(JSONObject.class, activity, showProgressIndicator, showProgressIndicator, false, false, callback).execute(request);
    }



}
