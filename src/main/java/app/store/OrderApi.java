/*
 * Sends order-related requests to the web service: saving orders, reading history and active
 * orders, moving or cancelling hold orders, sending confirmations, and pricing or re-checking a
 * cart. Each method builds an endpoint path with StringUtils.buildPath. Parameters go into a query
 * map for GET or a JSON body for POST. The caller's callback is wrapped in a WebServiceRequest
 * given the activity, and the request is executed. Results reach the caller only through the
 * callback. getCartTaxFee also writes the priced cost, tokens and times back into the cart before
 * calling back.
 */
package app.store;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.GrabOrderCostTaxFee;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a service class containing all the methods related to Order
 */

public class OrderApi extends BaseService {
    public OrderApi() {
    }

    /**
     * Adds the user-agent string under kobp and replaces ccInfo.cardNumber in the caller's body
     * with its encrypted form. The body object is changed in place, so it must not be reused in
     * the expectation that it still holds the plain number. The request is a POST of the body's
     * text.
     */
    public void saveGuestCheckoutOrder(final FragmentActivity fragmentActivity, final JSONObject body, final boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SaveGuestCheckoutOrderV3_WithEncryption");
        try {
            body.put("kobp", WebServiceRequest.buildUserAgent());
        }
        catch (Exception e) {

        }
        JSONObject ccInfo = body.optJSONObject("ccInfo");
        // Without a ccInfo object, or with an empty card number, the body goes out without the
        // encryption step.
        if (ccInfo!=null){
            try {
                String cardNumber = ccInfo.optString("cardNumber", "");
                if (!StringUtils.isEmpty(cardNumber)){
                    String encCard = ViewUtils.encrypt(cardNumber);
                    ccInfo.put("cardNumber", encCard);
                    body.put("ccInfo",ccInfo);
                }
            }
            catch (JSONException e){

            }
        }
        // showLoaderOverlay fills both of the first two flags of the request.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, null, body.toString(), ApiRequest.HttpMethod.HTTP_POST, true);
        request.execute(apiRequest);
    }

    /**
     * Same POST as saveGuestCheckoutOrder, with kobp added, but to a different endpoint and with
     * no card encryption step.
     */
    public void saveOrder(final FragmentActivity fragmentActivity, final JSONObject body, final boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SaveOrderV3");
        try {
            body.put("kobp", WebServiceRequest.buildUserAgent());
        }
        catch (Exception e) {

        }
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, null, body.toString(), ApiRequest.HttpMethod.HTTP_POST, true);
        request.execute(apiRequest);
    }

    /**
     * arrayOfOrderIds is sent as one query value exactly as given; it is not formatted or split
     * here.
     */
    public void getOrderHistoryByArray(FragmentActivity fragmentActivity, String arrayOfOrderIds, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("arrOrderIDs", arrayOfOrderIds);

        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_GetOrderHistoryByOrderArrayV3");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    /**
     * Reads history for an email with no paging parameters, unlike getOrderHistoryPage.
     */
    public void getOrderHistoryByEmail(FragmentActivity fragmentActivity, String email, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("email", email);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_GetOrderHistoryV2");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    /**
     * cancelHoldOrder and saveHoldOrderToActive send the same email and orderID query pair to
     * different endpoints.
     */
    public void cancelHoldOrder(FragmentActivity fragmentActivity, String email, String orderId, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("email", email);
        queryParams.put("orderID", orderId);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_CancelHoldOrder");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    /**
     * Unlike the other GETs here, the email goes in through the StringUtils.putParams call instead
     * of a messageFormat pair. Both loader flags are fixed to true.
     */
    public void sendOrderConfirmation(FragmentActivity fragmentActivity, final String email, final String orderId, final boolean bExpensifyCC, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "email", email);
        queryParams.put("orderID", orderId);
        // The flag is sent as the text "true" or "false".
        String cc = "true";
        if (!bExpensifyCC) {
            cc = "false";
        }
        queryParams.put("bExpensifyCC", cc);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SendCustomerOrderConfirmation");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, true, true, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    public void saveHoldOrderToActive(FragmentActivity fragmentActivity, String email, String orderId, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("email", email);
        queryParams.put("orderID", orderId);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_SaveHoldOrderToActiveOrderV3");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    /**
     * Sends the same query shape as getOrderHistoryByArray, but to the active-order endpoint.
     */
    public void getActiveOrderHistoryLocal(FragmentActivity fragmentActivity, String orderIds, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("arrOrderIDs", orderIds);
        final String path = StringUtils.buildPath(new StringBuilder(), "GetActiveOrderHistoryV3_LocalOrderHistory");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);
    }

    /**
     * Paging is by index and count. For example, startIndex 20 with requestCount 10 sends the
     * query values "20" and "10".
     */
    public void getOrderHistoryPage(FragmentActivity fragmentActivity, String email, int startIndex, int requestCount, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("email", email);
        queryParams.put("orderHistoryStartIndex", Integer.toString(startIndex));
        queryParams.put("orderHistoryRequestedNumberOfRecords", Integer.toString(requestCount));

        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_GetOrderHistoryV3");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);

    }

    /**
     * Defaults showLoaderOverlay to true.
     */
    public void getCartTaxFee(final Context context, final GrabCart grabCart, final Callback<Result<JSONObject>> callback) {
        getCartTaxFee(context, grabCart, true, callback);
    }

    /**
     * The context must be a FragmentActivity because it is cast for the request. grabCart must be
     * non-null because its cost request body is built before sending. Only the callback is held
     * through a WeakReference, for the early-return check.
     */
    public void getCartTaxFee(final Context context, final GrabCart grabCart, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {

        final WeakReference<Callback<Result<JSONObject>>> responseCallback = new WeakReference<Callback<Result<JSONObject>>>(callback);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_GetShoppingCartTaxFee");
        // Here the second flag is always true, whatever showLoaderOverlay says.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, (FragmentActivity) context, showLoaderOverlay, true, false, false, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                //Nothing to do once the callback reference is cleared or there is no cart
                if (responseCallback.get() == null || grabCart == null) {
                    // When this return is taken, the caller's callback is never invoked.
                    return;
                }

                // On success, the reply is first parsed into the cart's cost. The lines after it
                // read tokens and times back from that cost, so they must stay after setOrderCost.
                if (result.exception == null) {
                    try {
                        grabCart.setOrderCost(new GrabOrderCostTaxFee(result.data));
                    } catch (IllegalArgumentException e) {
                        // A reply without the cost fields is passed on as a failure.
                        callback.accept(new Result<JSONObject>(result.data, result.url, result.message, e));
                        return;
                    }
                    // Copies the cart token, client token and origin local time from the priced
                    // cost onto the cart, and updates the cart's delivery time from that same
                    // time.
                    grabCart.setCartToken(grabCart.getOrderCost().getCartToken());
                    grabCart.setClientToken(grabCart.getOrderCost().getClientToken());
                    grabCart.updateDeliveryTime(grabCart.getOrderCost().getOriginTimeLocal());
                    grabCart.setOriginTimeLocal(grabCart.getOrderCost().getOriginTimeLocal());

                }
                // A request failure skips the cart update and reaches the caller with its
                // exception unchanged.
                callback.accept(result);
            }
        });
        // The body is built from the cart at call time, so cart changes made after this line do
        // not affect the priced request.
        ApiRequest apiRequest = new ApiRequest(path, null, grabCart.buildShoppingCartCostRequest().toString(), ApiRequest.HttpMethod.HTTP_POST, true);
        request.execute(apiRequest);
    }

    public void getActiveOrderHistory(FragmentActivity fragmentActivity, String email, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {
        final HashMap<String, String> queryParams = new HashMap<String, String>();
        StringUtils.putParams(queryParams, "kobp", "messageFormat", "JSON");
        queryParams.put("email", email);

        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_GetActiveOrderHistoryV3");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, queryParams, null, ApiRequest.HttpMethod.HTTP_GET);
        request.execute(apiRequest);

    }

    /**
     * Posts the cart's order request, built with false and null arguments. The reply goes straight
     * to the callback and the cart is not changed. The context must be a FragmentActivity because
     * of the cast.
     */
    public void getCartReorderStatus(final Context context, final GrabCart grabCart, boolean showLoaderOverlay, Callback<Result<JSONObject>> callback) {

        final WeakReference<GrabCart> grabCartRef = new WeakReference<GrabCart>(grabCart);
        final String path = StringUtils.buildPath(new StringBuilder(), "Cursus_GetCartReorderStatus");
        WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, (FragmentActivity) context, showLoaderOverlay, showLoaderOverlay, false, false, callback);
        ApiRequest apiRequest = new ApiRequest(path, null, grabCart.buildOrderRequest(false, null).toString(), ApiRequest.HttpMethod.HTTP_POST, true);
        request.execute(apiRequest);
    }
}
