/*
 * Sends customer-account calls to the server: login, signup and update, password reset, customer
 * and favorites lookup, promotions, message and marketing preferences, Facebook linking, SMS phone
 * verification, EULA acceptance and tracking. Each method resolves an endpoint name through
 * StringUtils.buildUrl, creates a fresh WebServiceRequest typed to JSONObject with the caller's
 * callback, and executes one ApiRequest. GET calls fill a string map, seeded by
 * StringUtils.putParams, with the caller's fields. POST calls pass null parameters and a body:
 * Gson JSON of a request object, a pipe-joined text, or a JSONObject. The class declares no
 * fields, and each call builds its own map, Gson and request, so calls are independent and may be
 * made in any order.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import com.welsanix.sky.grabsdk.CursusCreateAccountRequest;
import com.welsanix.sky.grabsdk.CursusLoginRequest;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class CursusAccountRequests extends BaseService {

    /**
     * Gson turns the whole CursusLoginRequest into the POST body, leaving out null fields as Gson
     * does by default, and the parameter map is null. showLoadingDialog fills both of the first
     * two boolean flags of WebServiceRequest, as in most methods here.
     */
    public void loginCursusAccount(final FragmentActivity fragmentActivity, final CursusLoginRequest request, final boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        // StringUtils.buildUrl gets a fresh StringBuilder and the endpoint name; the three Gson
        // posts use endpoint names ending in _POST.
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerLoginCursusAccount_POST");
        Gson gson = new Gson();
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, null, (gson.toJson(request)), ApiRequest.HttpMethod.HTTP_POST));
    }

    /**
     * Password reset needs only the email. It goes into the map after StringUtils.putParams has
     * seeded it, so if putParams ever wrote an email key, the explicit put would overwrite it.
     */
    public void requestPasswordReset(final FragmentActivity fragmentActivity, final String email, final boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerPasswordResetRequest");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Uses the same parameters as requestPasswordReset and only the endpoint name differs, so
     * email is the sole lookup field sent.
     */
    public void getCustomer(final FragmentActivity fragmentActivity, final String email, final boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetCustomer");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Favorites are fetched with the same email-only parameter set as getCustomer, against a
     * different endpoint.
     */
    public void getCustomerFavorites(final FragmentActivity fragmentActivity, final String email, final boolean showLoadingDialog,
            Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetCustomerFavorite");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Four fields go out as GET parameters. The boolean becomes the literal text "true" or "false"
     * because the map holds strings, e.g. isAppliedToAccount=true gives isAppliedToAccount=true. A
     * null promoCode or storeWaypointID is stored as a null map value, since HashMap allows it.
     */
    public void validatePromotion(final FragmentActivity fragmentActivity, final String email, final String promoCode, final String storeWaypointID,
            final boolean isAppliedToAccount, final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("promotionCode", promoCode);
        params.put("storeWaypointID", storeWaypointID);
        params.put("isAppliedToAccount", isAppliedToAccount ? "true" : "false");

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_ValidatePromotion");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Takes the same CursusCreateAccountRequest type as createCustomerAccount and serializes it
     * the same way with Gson; only the endpoint name separates an update from a create.
     */
    public void updateCustomerAccount(final FragmentActivity fragmentActivity, final CursusCreateAccountRequest request,
            final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerUpdateCursusAccount_POST");
        Gson gson = new Gson();
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, null, (gson.toJson(request)), ApiRequest.HttpMethod.HTTP_POST));
    }

    /**
     * Both message flags arrive as strings and are forwarded as given, so the caller chooses their
     * text form. validatePromotion and acceptEula instead convert Java booleans here.
     */
    public void saveMessagePreference(final FragmentActivity fragmentActivity, final String email, final String bTextMessage,
            final String bNotificationMessage, final String notificationID, final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("bTextMessage", bTextMessage);
        params.put("bNotificationMessage", bNotificationMessage);
        params.put("notificationID", notificationID);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_SaveCustomerMessagePreference");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Posts the Gson JSON of the account request with no query parameters. The callback goes
     * straight to WebServiceRequest and is not wrapped by this class.
     */
    public void createCustomerAccount(final FragmentActivity fragmentActivity, final CursusCreateAccountRequest request,
            final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerCreateCursusAccount_POST");
        Gson gson = new Gson();
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, null, (gson.toJson(request)), ApiRequest.HttpMethod.HTTP_POST));
    }

    /**
     * Has no showLoadingDialog parameter: it passes true for both leading flags, where most
     * methods here let the caller choose.
     */
    public void quickValidateCustomer(final FragmentActivity fragmentActivity, final String email, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetCustomerQuickValidation");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, true, true, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * The body is plain text, not JSON. StringUtils.concat receives the email, a literal "|" and
     * the Base64 image text, in that order, and the result is posted with no parameters.
     */
    public void saveAccountImage(final FragmentActivity fragmentActivity, final String email,
            final String base64, final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        String bodyRequest = StringUtils.concat(email, "|", base64);
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_SaveAccountImage");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, null, bodyRequest, ApiRequest.HttpMethod.HTTP_POST));
    }

    /**
     * Sends seven caller values plus the putParams entries as GET parameters. All are strings;
     * phoneCountry and promotionAppDisplayID are forwarded exactly as given.
     */
    public void authenticateFacebook(final FragmentActivity fragmentActivity, final String email, final String firstName,
            final String lastName, final String facebookUserID, final String mobilePhone, final String promotionAppDisplayID,
            final String phoneCountry, final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("facebookUserID", facebookUserID);
        params.put("mobilePhone", mobilePhone);
        params.put("phoneCountry", phoneCountry);
        params.put("promotionAppDisplayID", promotionAppDisplayID);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerAuthenticateFacebookV3");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Sends email, deviceUniqueKey and customerID. Both leading flags are fixed at false and there
     * is no showLoadingDialog argument, the same as in saveCreateCustomerTrack, saveTrack,
     * acceptEula and saveAirportMarketingOptIn.
     */
    public void updateTrackEmail(final FragmentActivity fragmentActivity, final String email, final String deviceUniqueKey,
            final String customerID, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("deviceUniqueKey", deviceUniqueKey);
        params.put("customerID", customerID);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_Track_UpdateEmailByCustomerID");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Sends both email and facebookUserID, whereas checkExistingFacebookEmail sends the Facebook
     * ID alone.
     */
    public void getMobilePhoneByFacebook(final FragmentActivity fragmentActivity, final String email, final String facebookUserID,
            final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("facebookUserID", facebookUserID);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetCustomerMobilePhoneByFacebookV3");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * The Facebook user ID is the only caller field; no email is included.
     */
    public void checkExistingFacebookEmail(final FragmentActivity fragmentActivity, final String facebookUserID,
            final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("facebookUserID", facebookUserID);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CheckForExistingFacebookEmail");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Sends email, deviceUniqueKey and deviceType as GET parameters with both leading flags false.
     * Unlike updateTrackEmail, no customerID is included.
     */
    public void saveCreateCustomerTrack(final FragmentActivity fragmentActivity, final String email, String deviceUniqueKey,
            String deviceType, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("deviceUniqueKey", deviceUniqueKey);
        params.put("deviceType", deviceType);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_Track_SaveCreateCustomerID");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Unlike the other POSTs, the body is the caller's own JSONObject. This method writes a kobp
     * entry into it, replacing any existing kobp, so the caller sees the added key afterwards. It
     * uses the five-argument ApiRequest constructor with true as the last argument. bundle must
     * not be null: the try would catch a null there, but bundle.toString() below runs outside the
     * try and would throw.
     */
    public void saveTrack(final FragmentActivity fragmentActivity, final JSONObject bundle, Callback<Result<JSONObject>> callback) {
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_Track_SaveTrackByCustomerID");

        // Any exception from buildUserAgent or put is dropped, and the request still goes out with
        // the bundle as it stands.
        try {
            bundle.put("kobp", WebServiceRequest.buildUserAgent());
        } catch (Exception e) {
        }

        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, null, bundle.toString(), ApiRequest.HttpMethod.HTTP_POST, true));
    }

    /**
     * Both consents become "true" or "false" text under names that differ from the Java ones. For
     * example, acceptLocationPermissions=true and b_receivePromotions=false send
     * locationPermission=true and receivePromotions=false. The leading flags are fixed at false.
     */
    public void acceptEula(final FragmentActivity fragmentActivity, final String email,
            final boolean acceptLocationPermissions, final boolean b_receivePromotions, Callback<Result<JSONObject>> callback) {
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_EULegalAcceptance");
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("locationPermission", acceptLocationPermissions ? "true" : "false");
        params.put("receivePromotions", b_receivePromotions ? "true" : "false");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * Sends email, country and phone as GET parameters; validateVerificationSms sends the same
     * three fields plus validationCodeMobilePhone.
     */
    public void sendVerificationSms(final FragmentActivity fragmentActivity, final String email, final String mobilePhoneCountry,
            final String mobilePhone, final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("mobilePhoneCountry", mobilePhoneCountry);
        params.put("mobilePhone", mobilePhone);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerSendVerificationRequestSMS_V2");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * The code string is sent as validationCodeMobilePhone next to the phone fields. No format
     * check happens here, so any text, including empty, is forwarded.
     */
    public void validateVerificationSms(final FragmentActivity fragmentActivity, final String email, final String mobilePhoneCountry,
            final String mobilePhone, final String validationCodeMobilePhone, final boolean showLoadingDialog, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("mobilePhoneCountry", mobilePhoneCountry);
        params.put("mobilePhone", mobilePhone);
        params.put("validationCodeMobilePhone", validationCodeMobilePhone);

        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_CustomerValidateVerificationSMS");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, showLoadingDialog, showLoadingDialog, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }

    /**
     * bOptInYes is a caller string forwarded as is. Both leading flags are false, so this call
     * takes no showLoadingDialog.
     */
    public void saveAirportMarketingOptIn(final FragmentActivity fragmentActivity, final String email,
            final String airportIdent, final String firstName, final String lastName,
            final String bOptInYes, Callback<Result<JSONObject>> callback) {
        HashMap<String, String> params = new HashMap<>();
        StringUtils.putParams(params, "kobp", "messageFormat", "JSON");
        params.put("email", email);
        params.put("airportIdent", airportIdent);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("bOptInYes", bOptInYes);
        String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_SaveAirportMarketingMessageOptIn");
        WebServiceRequest<JSONObject> webserviceRequest = new WebServiceRequest<>(JSONObject.class, fragmentActivity, false, false, false, false, callback);
        webserviceRequest.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
    }
}
