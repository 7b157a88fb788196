/*
 * Makes one request: the user agent, messageFormat=JSON and the reference go as parameters to the
 * Cursus_SavePromptResponse service, and the JSON result goes to the caller's callback.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the user's answer to a booking prompt (FlightPromptDialog): the booking reference the user
 * responded to, as a GET like the other calls.
 */
public class PromptResponseService extends BaseService {

    public void sendResponse(FragmentActivity fragmentActivity, String reference, boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Sets the user agent under "kobp" first, then the message format.
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("reference", reference);

        // The base URL depends on the prefs-chosen environment, and the empty builder keeps any
        // other prefix out.
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_SavePromptResponse");
        // The one showLoadingDialog flag is passed for both of the first two boolean arguments.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, fragmentActivity,
                showLoadingDialog, showLoadingDialog, false, false, callback);
        request.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
