/*
 * Sends one device registration call. It builds params from the email, the two flag strings and
 * the notification id, adds the base service's default params, and sends them as a GET query to
 * the register endpoint. The reply is parsed as a JSONObject.
 */
package app.store.sdk.core;

import android.support.v4.app.FragmentActivity;

import app.store.ApiRequest;
import app.store.BaseService;
import app.store.Callback;
import app.store.Result;
import app.store.StringUtils;
import app.store.WebServiceRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends this device's push registration (its push token and the user's push and location flags) to
 * the backend, as a GET like the other account calls.
 */
public class PushRegistrationService extends BaseService {

    public void registerDevice(FragmentActivity fragmentActivity, String email, String bNotificationMessage,
            String bLocationEnabled, String notificationID, boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        // Defaults are added before the explicit values, so the puts below replace any default
        // that uses the same key.
        addDefaultParams(params, true, true, true, false);
        params.put("email", email);
        params.put("bNotificationMessage", bNotificationMessage);
        params.put("bLocationEnabled", bLocationEnabled);
        params.put("notificationID", notificationID);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_RegisterPushDevice");
        // showLoadingDialog drives both the loader and the error alert. The loader is not
        // cancellable.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class, fragmentActivity,
                showLoadingDialog, showLoadingDialog, false, false, callback);
        request.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
