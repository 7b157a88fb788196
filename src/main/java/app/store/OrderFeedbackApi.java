/*
 * Sends three kinds of after-order feedback to the web service: declining a tip, paying a tip, and
 * a star rating with a comment. Declining and rating are GETs with query parameters; tipping is a
 * POST of a JSON body. Each request passes true for both loader flags, and the outcome reaches the
 * caller only through the callback.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a service class which handles feedbacks about Order
 */
public class OrderFeedbackApi extends BaseService {
    public OrderFeedbackApi() {
    }

    /**
     * Sends only the email and orderID, with the email going in through the StringUtils.putParams
     * call.
     */
    public void saveOrderNoTipping(FragmentActivity fragmentActivity, final String orderId, final String email, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp",  "email", email);
        queryParams.put("orderID", orderId);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SaveOrderNoTipping");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, fragmentActivity, true, true, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    public void saveOrderTipping(FragmentActivity fragmentActivity, float tipPercentage, float deliveryFee, final String token, final String orderId, final String email, final Callback<Result<JSONObject>> callback) {
        final JSONObject body = new JSONObject();
        try {
            // Formats the value to two decimals and then drops the first character. For example,
            // 0.15 becomes "0.15" and then ".15".
            String tip = String.format("%1$.02f", tipPercentage);
            tip = tip.substring(1, tip.length());
            body.put("kobp", WebServiceRequest.buildUserAgent());
            body.put("tipPercentage", tip);
            // deliveryFee is sent as the tip amount, formatted to two decimals, so 3.5 becomes
            // "3.50".
            body.put("tipAmount", String.format("%1$.02f", deliveryFee));
            body.put("btCardToken", token);
            body.put("orderID", orderId);
            // The nonce field is always sent as an empty string.
            body.put("btNonce", "");
            body.put("email", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SaveOrderTipping");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, true, true, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, null, body.toString(), ApiRequest.HttpMethod.HTTP_POST, true);
        request.execute(apiRequest);
    }

    /**
     * Every value, including the free-text comment, travels as a GET query parameter. storeRating
     * is a string and is sent as given.
     */
    public void saveOrderStarRating(FragmentActivity fragmentActivity, final String email, final String orderId, final String storeWaypointId, final String storeRating, final String storeComment, final Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp",  "messageFormat", "JSON");
        queryParams.put("email", email);
        queryParams.put("orderID", orderId);
        queryParams.put("storeWaypointID", storeWaypointId);
        queryParams.put("storeRating", storeRating);
        queryParams.put("storeComment", storeComment);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SaveOrderStarRating");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, fragmentActivity, true, true, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }
}
