/*
 * Keeps the cart as one Gson-serialised JSON string under a single preferences key. saveCart
 * writes it and loadCart parses it back. updateCartUserEmail and restoreCartFromPrefs change a
 * cart and then write it through saveCart. restoreCartFromPrefs fills the cart's airport and store
 * fields from separately stored preference entries and starts it with an empty item list.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.welsanix.sky.grabsdk.GrabCart;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/* Stores the shopping cart as JSON in the shared preferences, loads it back and clears it
 */
public class CartStorage {

    /**
     * Uses apply(), so the method returns before the value reaches disk, while reads in this
     * process see the new value at once.
     */
    public static void saveCart(GrabCart grabCart) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(grabCart);

        if (jsonStr != null && jsonStr != "") {

            SharedPreferences.Editor sharedPreferencesEditor = GrabPrefs.getDefaultPreferences().edit();
            sharedPreferencesEditor.putString(GrabPrefs.shoppingCartKey, jsonStr);
            sharedPreferencesEditor.apply();
        }
    }

    /**
     * Returns null when the key is absent, because the empty default string skips parsing, so
     * callers must handle a null cart.
     */
    public static GrabCart loadCart() {
        GrabCart grabCart = null;
        SharedPreferences sharedPreferences = GrabPrefs.getDefaultPreferences();

        String jsonStr = sharedPreferences.getString(GrabPrefs.shoppingCartKey, "");

        if (jsonStr != null && jsonStr != "") {
            Gson gson = new Gson();
            grabCart = gson.fromJson(jsonStr, GrabCart.class);
        }

        return grabCart;
    }

    /**
     * Reads the cart from GrabPrefs.getPreferences(context) but writes it back through saveCart,
     * which uses GrabPrefs.getDefaultPreferences(). The new email is the order provider's display
     * name for this context.
     */
    public static void updateCartUserEmail(Context context) {
        SharedPreferences sharedPreferences = GrabPrefs.getPreferences(context);

        String jsonStr = sharedPreferences.getString(GrabPrefs.shoppingCartKey, "");

        if (jsonStr != null && !jsonStr.isEmpty()) {
            Gson gson = new Gson();
            GrabCart grabCart = gson.fromJson(jsonStr, GrabCart.class);

            grabCart.setUserEmail(StoreSdk.getOrderProvider().getDisplayName(context));
            saveCart(grabCart);
        }
    }

    public static void restoreCartFromPrefs(GrabCart grabCart, Activity fragmentActivity) {
        SharedPreferences sharedPreferences = fragmentActivity.getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);

        // A missing airport entry leaves the identifier as an empty string.
        grabCart.setAirportIdentifier(sharedPreferences.getString(GrabPrefs.currentAirportIdentKey, ""));

        JSONObject storeJson;

        try {
            // If the stored store JSON is missing or lacks any of these keys, a JSONException
            // stops the remaining setters. The item list and email are then not reset, yet the
            // cart is still saved below.
            storeJson = new JSONObject(sharedPreferences.getString(GrabPrefs.currentStoreKey, ""));
            grabCart.setStoreWaypointID(storeJson.getString("storeWaypointID"));
            grabCart.setStoreName(storeJson.getString("storeName"));
            grabCart.setStoreNearGate(storeJson.getString("nearGate"));
            grabCart.setStorePrepTime(storeJson.getString("storePrepTime"));
            grabCart.setStoreID(storeJson.getString("storeID"));
            grabCart.setStoreWaypointDescription(storeJson.getString("storeWaypointDescription"));
            grabCart.setMealPreparationTime(storeJson.getInt("prepTimeMax"));
            grabCart.checkForDeliveryInformation(storeJson);

            grabCart.setOrderItems(new ArrayList<>());
            grabCart.setUserEmail(StoreSdk.getOrderProvider().getDisplayName(fragmentActivity));

            if (grabCart.getOrderItems() == null) {
                grabCart.setOrderItems(new ArrayList<>());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CartStorage.saveCart(grabCart);
    }

    public static void clearCart(){
        SharedPreferences.Editor sharedPreferencesEditor = GrabPrefs.getDefaultPreferences().edit();
        sharedPreferencesEditor.putString(GrabPrefs.shoppingCartKey, "");
        sharedPreferencesEditor.apply();
    }
}
