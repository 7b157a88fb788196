/*
 * Shows one upsell inventory item passed in as JSON and lets the user add it to the cart or
 * decline it. onCreate decodes the item and fills the image, name, description and price views,
 * and one click listener handles both buttons. Adding builds a one-unit order line. The line is
 * appended to the stored cart, or to a new cart seeded from the saved airport and store
 * preferences, and OrderApi is then asked for tax and fees. Only on a successful reply is the cart
 * saved and returned as JSON in the result; declining returns RESULT_CANCELED.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StoreSdk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import com.android.volley.toolbox.ImageLoader;
import app.store.StringUtils;
import app.store.AirportUtils;
import app.store.AppResources;
import app.store.Callback;
import app.store.CartStorage;
import app.store.GrabPrefs;
import app.store.OrderApi;
import app.store.StoreInventoryItem;
import app.store.Result;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CursusCartUpsell extends CursusActivityBase {
    /**
     * Assigned the latest instance in onCreate; this class never resets it.
     */
    public static Context currentInstance = null;

    public StoreInventoryItem upsellItem;
    public StyledTextView nameView;
    public StyledTextView descriptionView;
    public StyledTextView priceView;
    public ImageView itemImage;

    public StyledTextView addButton, noThanksButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRotationEnabled(true);
        super.onCreate(savedInstanceState);

        // If finish was already requested during the base setup, the layout is not built.
        if (isFinishing()) {
            return;
        }

        savedInstanceState = getResolvedBundle(savedInstanceState);

        currentInstance = this;

        setContentView(AppResources.Layout.activity_cart_upsell);

        // With no resolved bundle the buttons get no listeners and the item views stay empty, so
        // the screen does nothing.
        if (savedInstanceState != null) {
            addButton = findViewById(AppResources.Id.cart_upsell_button_add);
            addButton.setOnClickListener(buttonClickListener);

            noThanksButton = findViewById(AppResources.Id.cart_upsell_button_nothanks);
            noThanksButton.setOnClickListener(buttonClickListener);

            // A zero color means no highlight is configured, so the buttons keep their default
            // text color.
            if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                StringUtils.applyHighlightedTextColor(addButton);
                StringUtils.applyHighlightedTextColor(noThanksButton);
            }

            // Get our item chosen for adding to cart
            String upsellJson = savedInstanceState.getString("bundle_extra_upsell_item", "");
            // A missing extra falls back to an empty string, and when parsing yields null the
            // views below are not filled.
            upsellItem = new Gson().fromJson(upsellJson, StoreInventoryItem.class);

            if (upsellItem != null) {
                // Slot in the properties
                itemImage = findViewById(AppResources.Id.cart_upsell_image);
                nameView = findViewById(AppResources.Id.cart_upsell_item_name);
                descriptionView = findViewById(AppResources.Id.cart_upsell_item_description);
                priceView = findViewById(AppResources.Id.cart_upsell_item_price);

                //Display bitmap data
                try {
                    // The listener puts the bitmap on itemImage when it arrives; passing 0 for
                    // both resource ids means the loader sets no default or error image of its
                    // own.
                    StoreSdk.getInstance().getImageLoader().get(AirportUtils.getMenuImageUrl(upsellItem.getImageName()), ImageLoader.getImageListener(itemImage, 0, 0));
                    // if unable to load bitmap data use placeholder
                    if (!hasLoadedBitmap(itemImage)) {
                        itemImage.setImageResource(AppResources.DrawableIds.upsell_bg);
                    }
                } catch (Exception e) {
                    itemImage.setImageResource(AppResources.DrawableIds.upsell_bg);
                }
                nameView.setText(upsellItem.getName());
                descriptionView.setText(upsellItem.getDescription());
                // The cost string is shown as is; it is parsed to a number only when the item is
                // added.
                priceView.setText(upsellItem.getCost());
            }
        }
    }

    /**
     * Returns true when the view has any drawable, except a BitmapDrawable whose bitmap is null; a
     * drawable set from a resource counts, an empty BitmapDrawable does not.
     */
    private boolean hasLoadedBitmap(ImageView view) {
        Drawable imageDrawable = view.getDrawable();
        boolean hasImage = (imageDrawable != null);

        // A bitmap drawable must also hold a bitmap.
        if (hasImage && (imageDrawable != null) && (imageDrawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
            hasImage = bitmap != null;
        }
        return hasImage;
    }

    /**
     * Builds the order line for upsellItem and merges it into the cart; the cart is committed only
     * after the tax and fee request succeeds.
     */
    private void addUpsellItemToCart() {
        GrabOrderItem orderItem = new GrabOrderItem();
        // Empty arrays rather than null mark the item as having no options and no choices.
        orderItem.setInventoryOptions(new GrabInventoryOption[0]); //None
        orderItem.setInventoryChoices(new GrabInventoryChoice[0]); //None
        orderItem.setInventorySubID(upsellItem.getSubId());
        orderItem.setSingleSubItem(true);
        orderItem.setInventorySubName(upsellItem.getSubName());
        orderItem.setInventoryUpsellItem(upsellItem.isUpsaleItem());
        // A failure reading these fields is ignored, leaving the item's order, ID or name unset
        // from that point on.
        try {
            orderItem.setInventoryOrder(upsellItem.getInventoryOrder());
            orderItem.setInventoryItemID(upsellItem.getInventoryItemId());
            orderItem.setInventoryItemName(upsellItem.getName());
        } catch (Exception e) {
        }
        try {
            // Parses the cost string, so "4.50" gives 4.5; a non-numeric cost gives a base price
            // of 0.0 instead of stopping the add.
            orderItem.setBasePrice(Double.valueOf(upsellItem.getCost()));
        } catch (NumberFormatException e) {
            orderItem.setBasePrice(0.0);
            e.printStackTrace();
        }
        orderItem.setQuantity(1);

        GrabCart cart = CartStorage.loadCart();
        // No stored cart, so a new one is started and stamped with the current airport and store
        // read from the preferences file.
        if (cart == null) {
            cart = new GrabCart();
            SharedPreferences preferences = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            cart.setAirportIdentifier(preferences.getString(GrabPrefs.currentAirportIdentKey, ""));

            JSONObject storeObject = null;
            // The stored store entry is a JSON object; if it is absent or lacks a key, parsing
            // stops at that field and the remaining store fields stay unset, but the item is still
            // added.
            try {
                storeObject = new JSONObject(preferences.getString(GrabPrefs.currentStoreKey, ""));
                cart.setStoreWaypointID(storeObject.getString("storeWaypointID"));
                cart.setStoreName(storeObject.getString("storeName"));
                cart.setStoreNearGate(storeObject.getString("nearGate"));
                cart.setStorePrepTime(storeObject.getString("storePrepTime"));
                cart.setStoreID(storeObject.getString("storeID"));
                cart.setStoreWaypointDescription(storeObject.getString("storeWaypointDescription"));
                cart.setUserEmail(StoreSdk.getOrderProvider().getDisplayName(this));
                cart.checkForDeliveryInformation(storeObject);
            } catch (JSONException e) {
            }

            List<GrabOrderItem> orderItems = new ArrayList<GrabOrderItem>();
            orderItems.add(orderItem);
            cart.setOrderItems(orderItems);
        } else {
            // An existing cart keeps its store details and gets the new line appended, even if it
            // already holds the same item.
            List<GrabOrderItem> orderItems = cart.getOrderItems();
            orderItems.add(orderItem);
            cart.setOrderItems(orderItems);
        }
        // The callback needs one final reference to the cart built on either branch.
        final GrabCart finalCart = cart;

        OrderApi api = new OrderApi();
        // The cart is saved only in the success branch, so a failed request leaves the stored cart
        // unchanged and the activity stays open behind an alert.
        api.getCartTaxFee(this, cart, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception == null) {
                    CartStorage.saveCart(finalCart);
                    orderItem.logItemAddToAnswers(true, finalCart.getStoreName());

                    // The whole cart, not just the new line, is serialized and returned under the
                    // "upsell" extra.
                    String itemJson = new Gson().toJson(finalCart);

                    //Build response intent with JSON parameter
                    Intent appIntent = new Intent();
                    appIntent.putExtra("upsell", itemJson);

                    //Set result and finish this activity
                    setResult(RESULT_OK, appIntent);
                    CursusCartUpsell.this.finish();
                } else {
                    showAlert(getResources().getString(AppResources.StringIds.upsell_failed_to_add));
                }
            }
        });
    }

    /**
     * Both buttons share this listener and are told apart by view ID.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == AppResources.Id.cart_upsell_button_nothanks) {
                // Analytics failures are swallowed so they never block cancelling or adding.
                try {
                    new AnalyticsTracker().trackEvent(CursusCartUpsell.this, "10", "inventoryItemID:" + upsellItem.getInventoryItemId());
                } catch (Exception e){}
                setResult(RESULT_CANCELED);
                finish();
            } else if (id == AppResources.Id.cart_upsell_button_add) {
                try {
                    new AnalyticsTracker().trackEvent(CursusCartUpsell.this, "9", "inventoryItemID:" + upsellItem.getInventoryItemId());
                } catch (Exception e){}
                // The activity finishes only after the asynchronous tax and fee call succeeds, not
                // here.
                addUpsellItemToCart();
            }
        }
    };
}
