package d.e.a.b.cursus;

import app.store.StringUtils;
import android.support.v4.app.FragmentActivity;

import com.welsanix.sky.grabsdk.CursusPartnerLoginRequest;
import com.google.gson.Gson;

import app.store.ApiRequest;
import app.store.BaseService;
import app.store.Callback;
import app.store.Result;
import app.store.WebServiceRequest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests for logging in and confirming a customer with Partner Direct.
 */
public class PartnerLoginRequests extends BaseService {

    /**
     * Logs in a user with Partner Direct
     * @param fragmentActivity calling activity
     * @param loginRequest login info
     * @param showLoadingAnimation show or hide loading animation
     * @param callback result handler
     */
    public void loginPartner(FragmentActivity fragmentActivity, CursusPartnerLoginRequest loginRequest,
                             boolean showLoadingAnimation, Callback<Result<JSONObject>> callback) {

        String path = StringUtils.buildPath(new StringBuilder(), "Cursus_PartnerLogin_POST");

        // The login object is sent as a Gson JSON body, with field names following Gson's
        // defaults.
        Gson gson = new Gson();

        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class,
                fragmentActivity, showLoadingAnimation, showLoadingAnimation, false, false, callback);

        // Unlike the GET requests, no query parameters are sent here. All login data is in the
        // POST body.
        request.execute(new ApiRequest(path, null, gson.toJson(loginRequest), ApiRequest.HttpMethod.HTTP_POST));
    }

    /**
     * Confirms that the user has been created as Partner Direct customer
     *
     * @param fragmentActivity calling activity
     * @param email user's email address
     * @param callback result handler
     */
    public void confirmPartnerCustomer(FragmentActivity fragmentActivity, String email,
                                       Callback<Result<JSONObject>> callback) {

        // The email travels as a plain query parameter alongside the shared ones.
        HashMap<String, String> queryParameters = new HashMap<>();
        StringUtils.putParams(queryParameters, "kobp", "messageFormat", "JSON");
        queryParameters.put("email", email);

        String path = StringUtils.buildPath(new StringBuilder(),
                "Cursus_ConfirmPartnerCustomerCreated");

        // Both display flags are fixed to false, so this confirmation never shows a loading
        // animation.
        WebServiceRequest<JSONObject> request = new WebServiceRequest<>(JSONObject.class,
                fragmentActivity, false, false, false, false, callback);

        request.execute(new ApiRequest(path, queryParameters, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
