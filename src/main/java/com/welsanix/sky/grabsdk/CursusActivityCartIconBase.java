/*
 * Base for screens that show a cart icon in the toolbar. onCreateOptionsMenu draws the icon filled
 * or empty depending on whether the stored cart holds items, and onResume invalidates the menu so
 * the icon is redrawn after the cart changes elsewhere. Tapping the icon opens CursusCart only
 * when the cart has items, passing the saved store's inventory as JSON built by
 * loadStoreInventory. The class also launches a map link and checks dates against a fixed 1900
 * reference.
 */
package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;

import app.store.AppResources;
import app.store.GrabPrefs;
import app.store.CartStorage;
import app.store.StoreInventoryItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CursusActivityCartIconBase extends CursusActivityBase {
    /**
     * Uses the saved airport identifier, or fallbackIdentifier when none is stored, in lower case.
     * Nothing happens when the user provider reports no map support, and a result comes back under
     * request code 6.
     */
    public void openCartLink(String linkTarget, String fallbackIdentifier) {
        String airportIdentifier = GrabPrefs.getDefaultPreferences().getString(GrabPrefs.currentAirportIdentKey, fallbackIdentifier);
        if (StoreSdk.getUserProvider().isMapSupported()) {
            Intent linkIntent = StoreSdk.getUserProvider().createMapIntent(airportIdentifier.toLowerCase(), linkTarget, this);
            startActivityForResult(linkIntent, 6);
        }
    }

    /**
     * Returns true only when d1 parses with the same pattern and is later than the fixed
     * reference. A parse failure prints the trace and returns false.
     */
    public boolean isAfterMinDate(String d1) {
        boolean storedDate = false;
        Date dStatic = null;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss aaa", Locale.US);

        try {

            dStatic = sdf.parse("1/1/1900 12:00:00 AM");
            Date date1 = sdf.parse(d1);


            if (date1.after(dStatic)) {
                storedDate = true;
            } else {
                storedDate = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return storedDate;
    }

    /**
     * Builds one StoreInventoryItem per entry of inventoryItemMains in the store JSON saved under
     * currentStoreKey. With nothing saved, parsing "" throws and the list comes back empty. A
     * failure partway returns the items built so far.
     */
    public List<StoreInventoryItem> loadStoreInventory() {
        List<StoreInventoryItem> mInventoryList = new ArrayList<>();

        SharedPreferences preferences = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
        try {
            JSONObject storeData = new JSONObject(preferences.getString(GrabPrefs.currentStoreKey, ""));
            // Only JSONException is caught. A missing array, missing key or wrong type stops the
            // loop and keeps the items already added.
            int count = storeData.getJSONArray("inventoryItemMains").length();
            if (count>0){
                for(int i=0;i<count;i++){
                    StoreInventoryItem mInventoryItem = new StoreInventoryItem();
                    JSONObject model = storeData.getJSONArray("inventoryItemMains").getJSONObject(i);
                    // Only the first entry of inventoryItemSubs supplies cost, calories and the
                    // sub fields, and an empty sub array throws and stops the loop.
                    JSONObject subItems = model.getJSONArray("inventoryItemSubs").getJSONObject(0);
                    mInventoryItem.setInventoryOrder(model.getString("inventoryOrder"));//inventoryOrder
                    mInventoryItem.setInventoryItemId(model.getString("inventoryItemID"));//inventoryItemID
                    mInventoryItem.setCost(subItems.getString("cost"));//cost
                    // calorieCount is optional and defaults to 0 when absent or not a number.
                    mInventoryItem.calorieCount=subItems.optInt("calorieCount",0);

                    mInventoryItem.setName(model.getString("inventoryItemName"));

                    mInventoryItem.setDescription(model.getString("inventoryItemDescription"));
                    mInventoryItem.setUpsaleItem(model.getBoolean("inventoryUpsaleItem"));
                    mInventoryItem.setImageName(model.getString("inventoryItemImageName"));
                    // The item joins the list before its tax rate and sub ID and name are set. A
                    // failure on those fields therefore leaves it in the returned list without
                    // them.
                    mInventoryList.add(mInventoryItem);

                    mInventoryItem.setTaxRate(model.getDouble("taxRate"));
                    mInventoryItem.setSubId(subItems.getString("inventoryItemSubID"));
                    mInventoryItem.setSubName(subItems.getString("inventoryItemSubName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mInventoryList;
    }

    /**
     * True only when a cart loads and holds at least one order item. A null cart, a null item list
     * or any exception gives false.
     */
    private boolean hasCartItems() {
        boolean hasItems = false;
        try {
            GrabCart cart = CartStorage.loadCart();
            if (cart != null && cart.getOrderItems() != null && cart.getOrderItems().size() > 0) {
                hasItems = true;
            }
        } catch (Exception x) {

        }
        return hasItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppResources.MenuIds.menu_cursus_cart, menu);
        // With items in the cart, the icon has two layers, the fill image drawn over the
        // empty-cart image, so each layer can be tinted separately.
        if (hasCartItems()) {
            MenuItem actionCart = menu.findItem(AppResources.Id.cart_settings);
            if (actionCart != null) {
                Resources res = getResources();
                Drawable drawableBg = res.getDrawable(AppResources.DrawableIds.icon_toolbar_cart_empty);
                Drawable drawableDot = res.getDrawable(AppResources.DrawableIds.icon_toolbar_cart_fill);
                Drawable[] layers = new Drawable[2];
                layers[0] = drawableBg;
                layers[1] = drawableDot;

                // A colour of 0 means no style colour is set, so that layer keeps its own colours.
                if (StoreSdk.getGrabStyles().getCartButtonBackgroundColor() != 0)
                    drawableBg.setColorFilter(StoreSdk.getGrabStyles().getCartButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
                if (StoreSdk.getGrabStyles().getCartButtonDotColor() != 0)
                    drawableDot.setColorFilter(StoreSdk.getGrabStyles().getCartButtonDotColor(), PorterDuff.Mode.SRC_IN);

                LayerDrawable drawable = new LayerDrawable(layers);
                actionCart.setIcon(drawable);
            }
        } else {
            // An empty cart gets the plain empty-cart icon, tinted with the background colour when
            // one is set.
            MenuItem melem = menu.findItem(AppResources.Id.cart_settings);
            if (melem != null) {
                melem.setIcon(AppResources.DrawableIds.icon_toolbar_cart_empty);
                if (StoreSdk.getGrabStyles().getCartButtonBackgroundColor() != 0)
                    melem.getIcon().setColorFilter(StoreSdk.getGrabStyles().getCartButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == AppResources.Id.search_settings) {
            // Search is left to the default handling below.
        } else if (id == AppResources.Id.cart_settings) {
            // Tapping the cart with no items opens nothing and falls through to the default
            // handling below.
            if (hasCartItems()) {
                Intent detailIntent = new Intent(this, CursusCart.class);
                detailIntent.putExtra("bundle_extra_store_inventory", new Gson().toJson(loadStoreInventory()));
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailIntent);

            }
        } else {
            // Any other item is reported as handled without reaching the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes onCreateOptionsMenu run again so the cart icon matches the stored cart on return.
        invalidateOptionsMenu();
    }

}
