/*
 * Forwards the Facebook authentication result to the login response handler, using the stored
 * looked-up email in place of the lookup's own email.
 */
package com.welsanix.sky.cursus.login;

import app.store.Callback;
import app.store.Result;

import org.json.JSONObject;

public class SavedValueCallback implements Callback<Result<JSONObject>> {

    public final EmailLookupCallback lookup;
    /**
     * The value EmailLookupCallback found, which replaces the original email.
     */
    public final String email;

    public SavedValueCallback(EmailLookupCallback lookup, final String newEmail){
        this.lookup = lookup;
        this.email = newEmail;
    }


    @Override
    public void accept(Result<JSONObject> response) {
        CursusLogin.relayLoginResponse(this.lookup.login, response,
                this.lookup.fbToken, this.lookup.firstName, this.lookup.lastName,
                this.email, this.lookup.mobilePhone, this.lookup.phoneCountry);
    }

}
