/*
 * Builds the request bodies for the signed-in customer's saved-card calls and posts each one
 * through a single private sender. Adding and updating both start from the same base map: format
 * flag, email, holder name, zip, the split expiry and the nickname. Adding then puts in the nonce,
 * last four and card type. Updating puts in the cvv and card token instead. Deleting builds a
 * smaller map with only the format flag, email and card token. Each public method names its
 * web-service method, and send turns that name into a URL and posts the map as a JSON body,
 * passing the caller's callback along.
 */
package app.store.client.sdk;

import android.support.v4.app.FragmentActivity;

import app.store.ApiRequest;
import app.store.Callback;
import app.store.Result;
import app.store.StringUtils;
import app.store.WebServiceRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The signed-in customer's saved cards: add (from a payment nonce), update and delete. Replies
 * carry "exception" (longer than one character means refused), like the account calls.
 */
public class PaymentRequests {

    /**
     * Saves a tokenized card; the nonce stands for the card at the processor, the other values are
     * what the card list shows. The expiry is "MM/YY".
     */
    public void addPaymentMethod(FragmentActivity activity, String email, String nonce, String cardHolderName, String zipcode,
            String expiration, String nickname, String lastFour, String cardType, boolean showLoader,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = cardParams(email, cardHolderName, zipcode, expiration, nickname);
        params.put("btNonce", nonce);
        params.put("cardLastFour", lastFour);
        params.put("cardType", cardType);
        send(activity, "Cursus_SaveCustomerPaymentMethod", params, showLoader, callback);
    }

    /**
     * Changes the saved card with this token. The holder, zip, expiry and nickname are sent again
     * in full, together with the cvv.
     */
    public void updatePaymentMethod(FragmentActivity activity, String email, String cardHolderName, String zipcode, String expiration,
            String nickname, String cvv, String cardToken, boolean showLoader, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = cardParams(email, cardHolderName, zipcode, expiration, nickname);
        params.put("cvv", cvv);
        params.put("btCardToken", cardToken);
        send(activity, "Cursus_UpdateCustomerPaymentMethod", params, showLoader, callback);
    }

    /**
     * Removes the saved card with this token. Only the email and the token go with the format
     * flag; no card details are sent.
     */
    public void deletePaymentMethod(FragmentActivity activity, String email, String cardToken, boolean showLoader,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Sets the same format flag that cardParams sets for the other two calls, through the
        // shared helper.
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("btCardToken", cardToken);
        send(activity, "Cursus_DeleteCustomerPaymentMethod", params, showLoader, callback);
    }

    private HashMap<String, String> cardParams(String email, String cardHolderName, String zipcode, String expiration, String nickname) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("cardHolderName", cardHolderName);
        params.put("zipcode", zipcode);
        // Splitting on "/" turns "09 / 27" into "09 " and " 27", which are trimmed to month "09"
        // and year "27". Input with no slash, such as "0927", puts the whole string in the month
        // and leaves the year empty. A null expiration throws before any request is built.
        String[] monthYear = expiration.split("/");
        params.put("cardExpirationMonth", monthYear[0].trim());
        params.put("cardExpirationYear", monthYear.length > 1 ? monthYear[1].trim() : "");
        params.put("cardDescription", nickname);
        return params;
    }

    private void send(FragmentActivity activity, String name, HashMap<String, String> params, boolean showLoader,
            Callback<Result<JSONObject>> callback) {
        // The URL is built from a fresh builder plus the web-service method name, so every call
        // gets its own URL.
        String url = StringUtils.buildUrl(new StringBuilder(), name);
        // showLoader is passed for both of the first two flags. The body is the parameter map
        // serialized as one JSON object, and the ApiRequest's second argument is null.
        new WebServiceRequest<>(JSONObject.class, activity, showLoader, showLoader, false, false, callback)
                .execute(new ApiRequest(url, null, new JSONObject(params).toString(), ApiRequest.HttpMethod.HTTP_POST));
    }
}
