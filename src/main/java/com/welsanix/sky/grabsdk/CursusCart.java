/*
 * Shows the stored cart in a RecyclerView through CartAdapter and drives checkout. The cart is
 * loaded from CartStorage in onCreate and again in onResume. After a change from the adapter's
 * CartChangeListener or a swipe-to-remove confirmed in showAlert, OrderApi reprices the cart.
 * Items the reply lists as exceptions are stripped, the message is shown through
 * showContinueDialog, and the cart is saved back. Place Order first offers the cart's upsale item
 * through CursusCartUpsell when the inventory holds it and it isn't already ordered; otherwise the
 * cart goes to the cart provider's onCartReady.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.store.AppResources;
import app.store.Callback;
import app.store.CartAdapter;
import app.store.CartStorage;
import app.store.GrabPrefs;
import app.store.OrderApi;
import app.store.StoreInventoryItem;
import app.store.Result;
import app.store.ViewUtils;
import app.order.model.CartResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CursusCart extends CursusActivityBase {
    /**
     * Set to the newest instance in onCreate. getCurrentContext and the upsell cancel path pass it
     * to onCartReady.
     */
    public static Context context;
    public static String buyAgainMessageExtra = "buyAgainMsg";
    public StyledTextView titleView;
    public RecyclerView recyclerView;
    public CartAdapter cartAdapter = null;
    public Button extraButton;
    public Button placeOrderButton;
    public RecyclerView.ViewHolder pendingHolder;
    /**
     * Becomes true once the upsell screen is launched, and within this class only onCreate resets
     * it. Later taps on Place Order therefore skip the upsell and call onCartReady directly.
     */
    public Boolean orderPlacing = false;
    /**
     * Decoded from the launch extras and stays null without them, which also makes Place Order
     * skip the upsell.
     */
    public List<StoreInventoryItem> storeInventory;
    public View.OnClickListener itemClickListener;
    /**
     * Order-item index of the row awaiting removal confirmation. onSwiped sets it and showAlert's
     * YES button reads it.
     */
    public int selectedIndex = 0;
    public GrabCart cart;

    /**
     * Reprices the cart whenever the adapter reports a change, then saves it and either redraws or
     * closes the screen.
     */
    public CartAdapter.CartChangeListener cartChangeListener = new CartAdapter.CartChangeListener() {
        @Override
        public void onCartChanged(GrabCart updatedCart) {
            // The updated cart replaces the field before pricing, so the callback edits and saves
            // that same object.
            CursusCart.this.cart = updatedCart;
            OrderApi helper = new OrderApi();
            helper.getCartTaxFee(CursusCart.this, cart, false, new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                    try {
                        Gson gson = new Gson();
                        CartResponse cartResponse = gson.fromJson(result.message, CartResponse.class);
                        // removeExceptions drops the listed items from the cart and returns the
                        // text shown in the continue dialog.
                        if (!cartResponse.cartExceptions.isEmpty()) {
                            String listToString = cart.removeExceptions(cartResponse.cartExceptions);
                            boolean isEmpty = cart.getOrderItems().isEmpty();
                            showContinueDialog(listToString, isEmpty);
                            // If nothing is left, the empty cart is saved and shown. Leaving the
                            // screen is left to the continue dialog, whose button finishes this
                            // activity when the cart is empty.
                            if (isEmpty) {
                                CartStorage.saveCart(cart);
                                cartAdapter.bindCart(cart);
                                cartAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } catch (Exception x) {
                    }
                    // Reached with no exceptions, with items left after removing them, or when the
                    // reply could not be parsed. A cart left empty here closes the screen.
                    CartStorage.saveCart(cart);
                    if (cart.getOrderItems().size() > 0) {
                        cartAdapter.bindCart(cart);
                        cartAdapter.notifyDataSetChanged();
                    } else {
                        finish();
                    }
                }
            });
        }
    };

    /**
     * May return an instance that has already been destroyed, since the field only changes when
     * another CursusCart is created.
     */
    public static Context getCurrentContext() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the base class already chose to finish.
        if (isFinishing()) return;
        orderPlacing = false;
        Bundle extras = getResolvedBundle(savedInstanceState);
        context = this;
        setContentView(AppResources.Layout.activity_cart);
        toolbar = (Toolbar) findViewById(AppResources.Id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan("Your Cart"));
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));

        // Extras carry the inventory JSON from CursusActivityCartIconBase and, optionally, a
        // buy-again message that is shown at once.
        if (extras != null) {
            String mStoreInventoryList = extras.getString("bundle_extra_store_inventory", "");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<StoreInventoryItem>>() {
            }.getType();
            // A missing inventory extra leaves the empty default, which Gson turns into null.
            storeInventory = gson.fromJson(mStoreInventoryList, listType);
            String buyMessage = extras.getString(buyAgainMessageExtra, "");
            if (!StringUtils.isEmpty(buyMessage)) {
                showAlertOptionalFinish(buyMessage, false);
            }
        }

        // The same stored cart backs the adapter; onResume reloads it again.
        cart = CartStorage.loadCart();
        recyclerView = (RecyclerView) findViewById(AppResources.Id.cart_list);

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == AppResources.Id.cart_place_order_btn) {
                    // The upsell is only tried when the inventory is known and no upsell has been
                    // launched yet.
                    if (storeInventory != null && !orderPlacing) {
                        StoreInventoryItem upsaleItem = findUpsaleItem();
                        if (upsaleItem != null) {
                            Gson gson = new Gson();
                            String skyRequest = gson.toJson(upsaleItem);
                            try {
                                new AnalyticsTracker().trackEvent(CursusCart.this, "8", "inventoryItemID:" + upsaleItem.getInventoryItemId());
                            } catch (Exception x) {

                            }
                            Intent unlockIntent = new Intent(getApplicationContext(), CursusCartUpsell.class);
                            unlockIntent.putExtra("bundle_extra_upsell_item", skyRequest);
                            // Request code 5 is matched in onActivityResult. There the screen
                            // either takes the upsold cart or, on cancel, hands over the cart as
                            // it was.
                            startActivityForResult(unlockIntent, 5);
                            orderPlacing = true;
                        } else {
                            // Without an upsell, analytics events are sent for matching items and
                            // then the cart is handed over.
                            trackPendingItems();
                            StoreSdk.getCartProvider().onCartReady(CursusCart.getCurrentContext(), cart);
                        }
                    } else {
                        StoreSdk.getCartProvider().onCartReady(CursusCart.getCurrentContext(), cart);
                    }
                } else if (id == AppResources.Id.cart_header_add_more) {
                    try {
                        new AnalyticsTracker().trackEvent(CursusCart.this, "38", "");
                    } catch (Exception x) {

                    }
                    // Add More closes the cart and returns to the previous screen.
                    finish();
                }

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cartAdapter = new CartAdapter(cart, itemClickListener, cartChangeListener);
        recyclerView.setAdapter(cartAdapter);
        placeOrderButton = (Button) findViewById(AppResources.Id.cart_place_order_btn);
        // With a style colour set, the button gets a state-list background built from that colour,
        // a darkened copy and the light-gray resource. Otherwise the layout's background stays.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int darkerColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            placeOrderButton.setBackground(ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), darkerColor, darkerColor, getResources().getColor(AppResources.ColorIds.grab_text_light_gray), getResources().getColor(AppResources.ColorIds.grab_text_light_gray), ViewUtils.dpToPxRounded(this, 3.0F), 0));
        }
        placeOrderButton.setOnClickListener(itemClickListener);

        // Swipe to the left asks to remove the item; only item rows are swipeable.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Header, delivery, cost and footer rows hold no order item.
                if (!(viewHolder instanceof CartAdapter.ItemViewHolder))
                    return 0;
                else return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                pendingHolder = viewHolder;
                // The subtraction assumes exactly one row before the first order item. For
                // example, swiping the row at adapter position 3 targets order item 2.
                selectedIndex = viewHolder.getAdapterPosition() - 1;
                GrabOrderItem item = cart.getOrderItems().get(selectedIndex);
                // The row stays swiped until the dialog is answered. YES removes the item, while
                // NO or a cancel rebuilds the adapter so the row is drawn again.
                showAlert("Would you like to remove " + item.getInventoryItemName() + "?");
            }
        };
        // Only leftward swipes are enabled, and dragging is refused by onMove.
        ItemTouchHelper mIth = new ItemTouchHelper(simpleItemTouchCallback);
        mIth.attachToRecyclerView(recyclerView);


    }

    /**
     * Returns the first inventory item whose ID equals the cart's upsale ID, ignoring case. It
     * returns null when there is no upsale ID, no match, or the order already contains that item.
     * storeInventory must be non-null when an upsale ID exists; the caller checks this.
     */
    private StoreInventoryItem findUpsaleItem() {
        String upsaleInventoryItemID = cart == null ? null : cart.getUpsaleInventoryItemID();
        StoreInventoryItem matchingItem = null;
        if (!StringUtils.isEmpty(upsaleInventoryItemID)) {
            for (StoreInventoryItem item : storeInventory) {
                if (item.getInventoryItemId().equalsIgnoreCase(upsaleInventoryItemID)) {
                    matchingItem = item;
                    break;
                }
            }
        }

        // If we found an upsale item, make sure it's not already in the order
        if (matchingItem != null && cart != null) {
            for (GrabOrderItem cartItem : cart.getOrderItems()) {
                if (cartItem.getInventoryItemID().equalsIgnoreCase(matchingItem.getInventoryItemId())) {
                    matchingItem = null;
                    break;
                }
            }
        }

        return matchingItem;
    }

    /**
     * For each order item whose inventory ID equals, ignoring case, the string cached under
     * cachedGrabUserPhoneKey, analytics event "11" is sent. Nothing is sent when that string is
     * empty, and any failure is ignored so checkout continues.
     */
    private void trackPendingItems() {
        try {
            String mEmployeeId = GrabPrefs.getDefaultPreferences().getString(GrabPrefs.cachedGrabUserPhoneKey, "");
            List<GrabOrderItem> grabOrderItems = cart.getOrderItems();
            if (!StringUtils.isEmpty(mEmployeeId)) {
                for (int i = 0; i < grabOrderItems.size(); i++) {
                    if (grabOrderItems.get(i).getInventoryItemID().equalsIgnoreCase(mEmployeeId)) {
                        String mString = "inventoryItemID:" + grabOrderItems.get(i).getInventoryItemID();
                        new AnalyticsTracker().trackEvent(CursusCart.this, "11", mString);
                    }
                }
            }
        } catch (Exception x) {

        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the upsell screen's result, request code 5, is handled.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String msg = data.getExtras().getString("upsell");
                    Gson gson = new Gson();
                    // The upsell screen returns the whole cart as GrabCart JSON in the "upsell"
                    // extra, and a fresh adapter shows it. A missing extra or bad JSON keeps the
                    // old cart.
                    cart = gson.fromJson(msg, GrabCart.class);
                    cartAdapter = new CartAdapter(cart, itemClickListener, cartChangeListener);
                    recyclerView.setAdapter(cartAdapter);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                // Declining the upsell places the order with the current cart.
                StoreSdk.getCartProvider().onCartReady(context, cart);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage so changes saved by other screens appear on return.
        cart = CartStorage.loadCart();
        cartAdapter.bindCart(cart);
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAlert(String message) {
        // The dialog is built on the SDK's current activity, which need not be this screen.
        LayoutInflater li = LayoutInflater.from(StoreSdk.getInstance().getActivity());
        View promptAlert = li.inflate(AppResources.Layout.post_webservice_alert_prompt, null);
        TextView btnOk = (StyledTextView) promptAlert.findViewById(AppResources.Id.okayConfirmation);
        TextView btnCancel = (StyledTextView) promptAlert.findViewById(AppResources.Id.cancelConfirmation);
        TextView alertHeader = (StyledTextView) promptAlert.findViewById(AppResources.Id.alertHeader);
        TextView alertText = (StyledTextView) promptAlert.findViewById(AppResources.Id.alertText);
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setText("YES");
        btnCancel.setText("NO");
        alertHeader.setText(StoreSdk.getBrandName());
        alertText.setText(message);
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            btnOk.setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            btnCancel.setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoreSdk.getInstance().getActivity());
        alertDialogBuilder.setView(promptAlert);
        alertDialogBuilder.setCancelable(true);

        final AlertDialog dialog = alertDialogBuilder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    new AnalyticsTracker().trackEvent(CursusCart.this, "39", "inventoryItemId:" + cart.getOrderItems().get(selectedIndex).getInventoryItemID());
                } catch (Exception x) {
                }

                // The item is removed from the in-memory cart first. removeItemAndRefresh then
                // reprices, saves and redraws.
                cart.getOrderItems().remove(selectedIndex);

                removeItemAndRefresh(dialog);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancel by NO, back or a tap outside rebuilds the adapter, which restores the
                // half-swiped row.
                cartAdapter = new CartAdapter(cart, itemClickListener, cartChangeListener);
                recyclerView.setAdapter(cartAdapter);
            }
        });
        dialog.show();
    }

    /**
     * Single-button notice listing the removed items. Its Continue button refetches the store
     * inventory and restarts this screen through CartContinueClickListener. It finishes the screen
     * when isempty is true and otherwise only dismisses the dialog.
     */
    public void showContinueDialog(String message, boolean isempty) {
        LayoutInflater li = LayoutInflater.from(StoreSdk.getInstance().getActivity());
        View promptAlert = li.inflate(AppResources.Layout.post_webservice_alert_prompt, null);
        TextView btnOk = (StyledTextView) promptAlert.findViewById(AppResources.Id.okayConfirmation);
        TextView alertHeader = (StyledTextView) promptAlert.findViewById(AppResources.Id.alertHeader);
        TextView alertText = (StyledTextView) promptAlert.findViewById(AppResources.Id.alertText);
        btnOk.setText("Continue");
        alertHeader.setText(StoreSdk.getBrandName());
        alertText.setText(message);
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            btnOk.setTextColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoreSdk.getInstance().getActivity());
        alertDialogBuilder.setView(promptAlert);
        alertDialogBuilder.setCancelable(true);


        final AlertDialog dialog = alertDialogBuilder.create();
        btnOk.setOnClickListener(new CartContinueClickListener(this, isempty, dialog));
        dialog.show();
    }

    /**
     * Follows the same pricing path as cartChangeListener, with two differences. The confirm
     * dialog is dismissed on every exit, and the adapter is rebuilt rather than rebound.
     */
    private void removeItemAndRefresh(final AlertDialog dialog) {
        OrderApi helper = new OrderApi();
        helper.getCartTaxFee(CursusCart.this, cart, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                try{
                    Gson gson = new Gson();
                    CartResponse cartResponse = gson.fromJson(result.message, CartResponse.class);
                    if(!cartResponse.cartExceptions.isEmpty()){
                        String listToString = cart.removeExceptions(cartResponse.cartExceptions);
                        boolean isEmpty = cart.getOrderItems().isEmpty();
                        showContinueDialog(listToString, isEmpty);
                        // Here the remaining cart is empty, so it is saved and shown empty while
                        // the continue dialog stays up to close the screen.
                        if(isEmpty){
                            CartStorage.saveCart(cart);
                            cartAdapter.bindCart(cart);
                            cartAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            return;
                        }
                    }
                } catch (Exception x) {}
                CartStorage.saveCart(cart);
                // Reached with no exceptions, with items left, or after a parse failure. The cart
                // has already been saved either way.
                if(cart.getOrderItems().size()>0){
                    cartAdapter = new CartAdapter(cart, itemClickListener, cartChangeListener);
                    recyclerView.setAdapter(cartAdapter);
                    dialog.dismiss();
                }
                else{
                    // An empty cart closes the screen after saving.
                    CursusCart.this.finish();
                    dialog.dismiss();
                }
            }
        });
    }



}
