/*
 * Handles the Continue button of the cart's notice dialog. It reads the saved current-store JSON
 * and takes its storeWaypointID. It then asks InventoryService to fetch that store's inventory
 * again. The reply goes to ContinueResponseCallback, which carries this listener's cart,
 * finishActivity flag and dialog.
 */
package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.store.GrabPrefs;
import app.store.InventoryService;

import org.json.JSONObject;

public class  CartContinueClickListener implements View.OnClickListener {
    public final CursusCart cart;
    /**
     * CursusCart sets this to whether the cart emptied. The callback uses it to choose between
     * finishing the cart screen and only dismissing the dialog.
     */
    public final boolean finishActivity;
    public final AlertDialog dialog;

    public CartContinueClickListener(CursusCart cartInstance, boolean finishActivity, AlertDialog dialog) {
        this.cart = cartInstance;
        this.finishActivity = finishActivity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        // Any failure here is swallowed, so the tap does nothing and the dialog stays open.
        // Examples are no saved store (parsing "" throws) or a missing storeWaypointID.
        try {
            SharedPreferences sharedPreferences = cart.getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            JSONObject storeData = new JSONObject(sharedPreferences.getString(GrabPrefs.currentStoreKey, ""));
            String storeId = storeData.getString("storeWaypointID");
            InventoryService so = new InventoryService();
            so.fetchStoreInventory(cart,StoreSdk.getOrderProvider().getDisplayName(cart), storeId, true, new ContinueResponseCallback(CartContinueClickListener.this, sharedPreferences));
        } catch (Exception e) {
        }
    }
}
