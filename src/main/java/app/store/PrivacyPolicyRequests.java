/*
 * Asks the server for the privacy policy and EULA URL of one airport. The airport code goes out as
 * customerCode in a GET, and addDefaultParams adds its entries to the same map before the request
 * is built.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class PrivacyPolicyRequests extends BaseService {

    public void fetchPrivacyPolicyUrl(final FragmentActivity fragmentActivity,
            final String airportCode, final boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("kobp", "grab");
        params.put("messageFormat", "JSON");
        params.put("customerCode", airportCode);

        addDefaultParams(params, true, true, true, true);
        // Built by joining getCursusUrl() and the endpoint name, not through StringUtils.buildUrl.
        String url = WebServiceRequest.getCursusUrl() + "CursusAdmin_GetPrivacyPolicyEulaUrl";
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class,
                fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(
                new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
