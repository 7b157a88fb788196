/*
 * Calls the expense service under AirportUtils.getExpenseUrl() for token exchange, token refresh
 * and receipt upload. Each method builds its own headers map and passes it to the
 * WebServiceRequest constructor overload that takes headers, with every flag false. uploadReceipt
 * takes an access token, which the two token calls request.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Contains all the web services related to third party providers.
 */
public class OAuthRequests extends BaseService {

    /**
     * authorizationCode becomes the whole Authorization header and token the X-ConsumerKey header;
     * there are no parameters or body.
     */
    public void getAccessToken(final FragmentActivity fragmentActivity, final String token, final String authorizationCode,
            Callback<Result<JSONObject>> callback) {
        String url = AirportUtils.getExpenseUrl() + "net2/oauth2/accesstoken.ashx";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorizationCode);
        headers.put("X-ConsumerKey", token);
        headers.put("Accept", "application/json");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, headers, callback);
        webserviceRequest.execute(new ApiRequest(url, null, null, ApiRequest.HttpMethod.HTTP_GET_CONCUR));
    }

    public void uploadReceipt(final FragmentActivity fragmentActivity, final String accessToken, final String bodyRequest, Callback<Result<JSONObject>> callback) {
        // The receipt body is the caller's string, posted without parameters.
        String url = AirportUtils.getExpenseUrl() + "api/v3.0/common/receipts";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token is prefixed with "OAuth " including the space, e.g. token abc gives the header
        // value OAuth abc.
        headers.put("Authorization", "OAuth " + accessToken);
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, headers, callback);
        webserviceRequest.execute(new ApiRequest(url, null, bodyRequest, ApiRequest.HttpMethod.HTTP_POST));
    }

    /**
     * previousAccessToken goes out as the refresh_token parameter, with clientId and clientSecret
     * as client_id and client_secret; only an Accept header is set.
     */
    public void refreshAccessToken(final FragmentActivity fragmentActivity, final String previousAccessToken, final String clientId, final String clientSecret,
            Callback<Result<JSONObject>> callback) {
        String url = AirportUtils.getExpenseUrl() + "net2/oauth2/getaccesstoken.ashx";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", previousAccessToken);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, headers, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET_CONCUR));
    }
}
