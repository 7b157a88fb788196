/*
 * Receives the inventory reply started by CartContinueClickListener. When the call succeeded, it
 * stores the reply as the current store. Either way it reopens CursusCart on a cleared stack and
 * closes the old screen or its dialog.
 */
package com.welsanix.sky.grabsdk;

import android.content.Intent;
import android.content.SharedPreferences;

import app.store.Callback;
import app.store.GrabPrefs;
import app.store.Result;

import org.json.JSONObject;

public class ContinueResponseCallback implements Callback<Result<JSONObject>> {
    public final CartContinueClickListener listener;
    public final SharedPreferences sharedPreferences;

    public ContinueResponseCallback(CartContinueClickListener listener, SharedPreferences sp) {
        this.listener = listener;
        this.sharedPreferences = sp;
    }

    @Override
    public void accept(Result<JSONObject> result) {
        // A failed fetch keeps the previously saved store JSON, and the cart screen is restarted
        // either way.
        if (result.exception == null) {
            sharedPreferences.edit().putString(GrabPrefs.currentStoreKey, result.message).apply();
        }
        Intent intent = new Intent(listener.cart.getApplicationContext(), CursusCart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        listener.cart.startActivity(intent);
        listener.cart.finish();
        // When the cart emptied, the old screen is finished; otherwise only the notice dialog is
        // dismissed.
        if (listener.finishActivity)
            listener.cart.finish();
        else
            listener.dialog.dismiss();
    }
}
