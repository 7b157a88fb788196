/*
 * Continues a Facebook login after checkExistingFacebookEmail, carrying the Facebook profile and
 * phone data gathered earlier. If the response reports success with a non-empty value, that value
 * is used as the email to authenticate. SavedValueCallback then routes that result to the login
 * response handler. Otherwise the login falls back to registration with the original data.
 */
package com.welsanix.sky.cursus.login;

import app.store.CursusAccountRequests;
import app.store.StringUtils;
import app.store.Callback;
import app.store.Result;
import org.json.JSONObject;

public class EmailLookupCallback implements Callback<Result<JSONObject>> {

    /**
     * Its activityRef must already be set, because authentication is started with
     * activityRef.get().
     */
    public final CursusLogin login;
    public final String fbToken;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String mobilePhone;
    public final String phoneCountry;
    public final String referralCode;

    public EmailLookupCallback(CursusLogin login,
                               final String fbToken,
                               final String firstName,
                               final String lastName,
                               final String email,
                               final String mobilePhone,
                               final String phoneCountry,
                               final String referralCode){
        this.login = login;
        this.fbToken = fbToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobilePhone = mobilePhone;
        this.phoneCountry = phoneCountry;
        this.referralCode = referralCode;
    }


    @Override
    public void accept(Result<JSONObject> response) {
        // Stays empty when the response failed, has no data, reports success as false, or has an
        // empty value. Any of these cases opens registration.
        String newendtoendurl = "";
        if(response.exception == null) {
            JSONObject json = response.data;
            if(json != null) {
                boolean bSuccess = json.optBoolean("success");
                if (bSuccess) {
                    String value = json.optString("value");
                    if (value.length() > 0) {
                        newendtoendurl = json.optString("value");
                    }
                }
            }
        }
        if(StringUtils.isEmpty(newendtoendurl) ){
            CursusLogin.relayRegistrationData(this.login, fbToken, firstName, lastName, email);
        }
        else{
            CursusAccountRequests customerReq = new CursusAccountRequests();
            // The looked-up value is passed in the email position and kept in SavedValueCallback,
            // so the session is saved under that email.
            customerReq.authenticateFacebook(this.login.activityRef.get(), newendtoendurl, firstName, lastName, fbToken,
                    mobilePhone, referralCode, phoneCountry, true, new SavedValueCallback(this, newendtoendurl));
        }
    }

}
