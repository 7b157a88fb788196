/*
 * Shows one store inventory item (name, description, optional calorie line) above a list of option
 * rows, and keeps a price label in step with the adapter's running total. Store and item data come
 * from two JSON strings in shared preferences. Tapping the add-to-cart view validates the options,
 * then hasCartItems loads or creates the cart and inserts the built order item. For logged-in
 * users it fetches a promotion first; addUpsellToCart then asks for tax and fees, stores the
 * upsell item ID, saves the cart and opens the cart screen, finishing this one.
 */
package com.welsanix.sky.grabsdk;

import app.analytics.AnalyticsTracker;
import app.store.StoreSdk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import app.store.AirportUtils;
import app.store.AppResources;
import app.store.Callback;
import app.store.CartStorage;
import app.store.GrabPrefs;
import app.store.InventoryOptionsAdapter;
import app.store.MenuOptionAdapter;
import app.store.OrderApi;
import app.store.Promotion;
import app.store.PromotionService;
import app.store.Result;
import app.store.ViewUtils;
import app.cursus.data.format.CalorieFormatter;
import app.cursus.data.format.CurrencyFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the options adapter so that option changes call back into onTotalChanged,
 * and handles clicks on the add-to-cart view.
 */
public class StoreShoppingActivity extends CursusActivityCartIconBase implements MenuOptionAdapter.AmountListener, InventoryOptionsAdapter.TotalListener,
        View.OnClickListener {

    public RecyclerView recyclerView;
    public InventoryOptionsAdapter optionsAdapter;
    public RelativeLayout addToCartView;
    public TextView totalPriceView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.ItemAnimator itemAnimator;
    /**
     * Parsed current-item JSON, set in onCreate; the activity finishes when it stays null, so
     * every later method can rely on it.
     */
    public JSONObject inventoryItem;
    /**
     * Passed to the options adapter, while showCalorieDisplay only controls the header calorie
     * line.
     */
    public boolean showCalorieCount = false;
    public boolean showCalorieDisplay = false;
    /**
     * Both come from intent extras; editItemPosition stays -1 unless an edit was requested and is
     * later used as an index into the cart's item list.
     */
    public boolean isEditingItem;
    public int editItemPosition;
    public String storeLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before inflating anything if the base class setup has already finished the
        // activity.
        if (isFinishing()) {
            return;
        }
        setContentView(AppResources.Layout.activity_store_shopping_new);

        toolbar = findViewById(AppResources.Id.app_bar);
        StyledTextView item_name = findViewById(AppResources.Id.item_name);
        StyledTextView item_calorie = findViewById(AppResources.Id.item_calorie);
        TextView item_description = findViewById(AppResources.Id.item_description);
        totalPriceView = findViewById(AppResources.Id.total_price);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //region Bottom Navigation Bar
        View common_bottom_navigation = findViewById(AppResources.Id.common_bottom_navigation);
        showBottomNavigation(common_bottom_navigation);
        //endregion

        //region get some data if we are editing an existing item
        isEditingItem = false;
        editItemPosition = -1;

        boolean showSpecialNotes = true;

        // A single try covers every read, so the first JSONException skips the rest; for example,
        // a store object without "storeName" throws at the title line, which leaves special notes
        // on and isEditingItem false even when the intent asked for an edit.
        try {
            SharedPreferences sharedPreferences = getApplication().getSharedPreferences(
                    GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            // An empty default makes the JSONObject constructor throw, so a missing store behaves
            // like invalid JSON.
            String currentCompanyString = sharedPreferences.getString(GrabPrefs.currentStoreKey, "");
            JSONObject currentCompany = new JSONObject(currentCompanyString);

            showCalorieCount = currentCompany.optBoolean("bShowCalorieCount",false);
            showCalorieDisplay = currentCompany.optBoolean("bShowCalorieDisplay",false);

            getSupportActionBar().setTitle(createTitleSpan(currentCompany.getString("storeName")));

            showSpecialNotes = currentCompany.optBoolean("bSpecialNotes", true);

            isEditingItem = getIntent().getBooleanExtra("IS_EDIT_ITEM", false);
            editItemPosition = getIntent().getIntExtra("EDIT_ITEM_POSITION", -1);
        } catch (JSONException e) {
        }
        //endregion

        //region Setting Back Arrow
        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreShoppingActivity.this.finish();
            }
        });
        //endregion

        //region Setting Checkout Form
        try {
            SharedPreferences sharedPreferences = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            String currentItemString = sharedPreferences.getString(GrabPrefs.currentItemKey, "");
            // An empty or invalid item string leaves inventoryItem null, and the screen closes
            // below, since the adapter cannot be built without it.
            inventoryItem = new JSONObject(currentItemString);
            item_name.setText(inventoryItem.getString("inventoryItemName"));
            item_description.setText(inventoryItem.getString("inventoryItemDescription"));
            bindCalorieView(item_calorie, inventoryItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (inventoryItem == null) {
            finish();
            return;
        }

        addToCartView = findViewById(AppResources.Id.item_options_add_to_cart_view);
        addToCartView.setOnClickListener(this);

        // Zero means no custom continue color, so the layout's background is kept; otherwise
        // pressed states use a darkened copy, disabled states use light gray, and corners are 3dp.
        if (StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0) {
            int rippleColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            addToCartView.setBackground(ViewUtils.createStateListDrawable(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    rippleColor,
                    rippleColor,
                    getResources().getColor(AppResources.Color2.grab_text_light_gray),
                    getResources().getColor(AppResources.Color2.grab_text_light_gray),
                    ViewUtils.dpToPxRounded(this, 3.0F),
                    0));
        }

        recyclerView = findViewById(AppResources.Id.item_checkout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Built only after inventoryItem is known to be non-null; the adapter owns the option
        // state from which buildOrderItem later creates the cart entry.
        optionsAdapter = new InventoryOptionsAdapter(this, inventoryItem, showCalorieCount, showSpecialNotes, isEditingItem);

        recyclerView.setAdapter(optionsAdapter);
        // Without these two registrations, quantity and total changes would never reach this
        // activity and the price label would not update.
        optionsAdapter.setSubItemListener(this);
        optionsAdapter.setTotalListener(this);
        //endregion

        //region Track item inspection
        try {
            // Records that the item was viewed; a missing "inventoryItemID" only drops the event.
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.logEvent(this,
                    "7",
                    "inventoryItemID:" + inventoryItem.getString("inventoryItemID"));
        } catch (JSONException e) {
        }
        //endregion
    }

    private void addDemoItem(GrabCart grabCart) {
        grabCart.getOrderItems().clear();
        GrabOrderItem orderItem = new GrabOrderItem();
        orderItem.setBasePrice(15.99);
        orderItem.setInstructions("Make it spicy!");
        orderItem.setInventoryItemID("123");
        orderItem.setInventoryOrder("321");
        orderItem.setInventorySubID("1");
        orderItem.setQuantity(1);
        orderItem.setInventoryItemName("Spicy Garlic Wings");
        GrabInventoryOption option1 = new GrabInventoryOption();
        option1.setInventoryOptionId("1");
        option1.setInventoryOptionName("Extra sauce");
        option1.setInventoryOptionPrice(.99);
        GrabInventoryOption option2 = new GrabInventoryOption();
        option2.setInventoryOptionId("2");
        option2.setInventoryOptionName("Celery");
        option2.setInventoryOptionPrice(.99);
        GrabInventoryOption option3 = new GrabInventoryOption();
        option3.setInventoryOptionId("3");
        option3.setInventoryOptionName("Napkins");
        option3.setInventoryOptionPrice(0.00);

        orderItem.setInventoryOptions(new GrabInventoryOption[]{option1, option2, option3});
        grabCart.getOrderItems().add(orderItem);
        CartStorage.saveCart(grabCart);
    }

    @Override
    public void onTotalChanged(float total) {
        // Called by the adapter with the new total, which is formatted with the current airport's
        // currency symbol.
        totalPriceView.setText(CurrencyFormatter.formatCurrency(total, AirportUtils.getCurrencySymbol()));
    }

    @Override
    public void onClick(View view) {
        // Only the add-to-cart view is handled here; the toolbar back arrow has its own listener.
        if (view.getId() == addToCartView.getId()) {
            // At least one quantity is checked before choice requirements, so an empty selection
            // always shows the quantity alert first.
            boolean optionsSelected = optionsAdapter.hasQuantity();
            if (optionsSelected) {
                boolean choicesSelected = optionsAdapter.areChoiceRequirementsMet();
                if (choicesSelected) {
                    //Track add item to cart
                    try {
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.logEvent(this,
                                "37",
                                "inventoryItemId:" + inventoryItem.getString("inventoryItemID"));
                    } catch (Exception e) {
                    }
                    // Continues to the cart update, which ends by opening the cart screen.
                    hasCartItems();
                } else {
                    showAlert("Please make a selection on all Choices.");
                }
            } else {
                showAlert("Please add at least one item.");
            }
        }
    }

    /**
     * Loads the saved cart or builds a new one for the current store, places the adapter's order
     * item in it, then hands off to the promotion and upsell steps.
     */
    public void hasCartItems() {
        // Get existing cart
        new CartStorage();
        GrabCart grabCart = CartStorage.loadCart();

        // A null result means no cart is saved yet; the new cart takes its airport from
        // preferences and its store fields from the current store JSON.
        if (grabCart == null) {
            // Create a new cart
            grabCart = new GrabCart();

            SharedPreferences sharedPreferences = getApplication().getSharedPreferences(GrabPrefs.preferencesFileName, Context.MODE_PRIVATE);
            grabCart.setAirportIdentifier(sharedPreferences.getString(GrabPrefs.currentAirportIdentKey, ""));

            try {
                String currentCompanyString = sharedPreferences.getString(GrabPrefs.currentStoreKey, "");
                JSONObject currentCompany = new JSONObject(currentCompanyString);
                grabCart.setStoreWaypointID(currentCompany.getString("storeWaypointID"));
                grabCart.setStoreName(currentCompany.getString("storeName"));
                grabCart.setStoreNearGate(currentCompany.getString("nearGate"));
                grabCart.setStorePrepTime(currentCompany.getString("storePrepTime"));
                grabCart.setStoreID(currentCompany.getString("storeID"));
                grabCart.setStoreWaypointDescription(currentCompany.getString("storeWaypointDescription"));
                // Any missing store key stops the remaining store fields and the user email, but
                // the cart is still created and used.
                grabCart.checkForDeliveryInformation(currentCompany);

                // set the user's email into the cart
                grabCart.setUserEmail(StoreSdk.getOrderProvider().getUserEmail(this));
            } catch (JSONException e) {
            }
            // Set outside the try so the item list exists even when store parsing fails.
            grabCart.setOrderItems(new ArrayList<GrabOrderItem>());
        }
        {
            // add order item, to a new cart as well
            GrabOrderItem orderItem = optionsAdapter.buildOrderItem();
            List<GrabOrderItem> list = grabCart.getOrderItems();

            // When editing, the item at editItemPosition is replaced, which must be a valid index;
            // for example, position 1 in a two-item cart swaps the second entry, while a normal
            // add appends a third.
            if(isEditingItem) {
                list.set(editItemPosition, orderItem);
            } else {
                list.add(orderItem);
            }

            grabCart.setOrderItems(list);
        }

        // Only logged-in users get a promotion lookup; in both branches the cart is saved no
        // earlier than the promotion or upsell step.
        if (StoreSdk.getOrderProvider().isLoggedIn(this)) { //if the user is logged in
            // A final copy is needed because the anonymous callback captures the cart.
            final GrabCart finalGrabCart = grabCart;
            PromotionService promotionService = new PromotionService();
            promotionService.fetchCustomerPromotions(this,
                    StoreSdk.getOrderProvider().getUserEmail(this),
                    grabCart.getStoreWaypointID(),
                    true,
                    new Callback<Result<JSONObject>>() {
                        @Override
                        public void accept(Result<JSONObject> result) {
                            if (result.exception == null) {
                                try {
                                    JSONArray jsonArray = result.data.getJSONArray("promotions");
                                    // Only the first promotion returned is applied, and the cart
                                    // is saved right away so the promotion is stored even if the
                                    // upsell call fails.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        Promotion promotion = Promotion.fromJson(jsonArray.getJSONObject(0));
                                        finalGrabCart.setPromotion(promotion);
                                        CartStorage.saveCart(finalGrabCart);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Runs whether or not the promotion call succeeded, so the flow always
                            // reaches the tax and fee request.
                            StoreShoppingActivity.this.addUpsellToCart(finalGrabCart);
                        }
                    });

        } else {
            addUpsellToCart(grabCart);
        }
    }

    /**
     * Requests tax and fees for the cart and uses the reply's upsell item ID; only a successful
     * reply saves the cart and opens the cart screen.
     */
    public void addUpsellToCart(GrabCart grabCart) {
        // The callback holds the cart and activity through weak references and skips the success
        // path if either has been collected.
        final WeakReference<GrabCart> cartRef = new WeakReference<>(grabCart);
        // add upsell inventory item id
        final WeakReference<StoreShoppingActivity> ref = new WeakReference<>(this);

        OrderApi orderApi = new OrderApi();
        orderApi.getCartTaxFee(this, grabCart, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                // On failure the user sees an alert and stays on this screen; the cart is not
                // saved here.
                if (result.exception != null) {
                    StoreShoppingActivity activity = StoreShoppingActivity.this;
                    activity.showAlert(activity.getResources().getString(AppResources.StringIds.upsell_failed_to_add));
                } else {
                    if (cartRef.get() != null && ref.get() != null) {
                        // optString returns an empty string when the reply has no upsell ID, so
                        // the cart never holds null here.
                        cartRef.get().setUpsaleInventoryItemID(result.data.optString("upsaleInventoryItemID"));
                        CartStorage.saveCart(cartRef.get());
                        // A new order item is built from the adapter only to log the add event
                        // with the store name.
                        getOptionsAdapter(StoreShoppingActivity.this).buildOrderItem().logItemAddToAnswers(false, cartRef.get().getStoreName());
                        openCartFrom(StoreShoppingActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Static helpers that let the callback reach the private openCart and the adapter field.
     */
    public static void openCartFrom(StoreShoppingActivity activity) {
        activity.openCart();
    }

    public static InventoryOptionsAdapter getOptionsAdapter(StoreShoppingActivity activity) {
        return activity.optionsAdapter;
    }

    /**
     * Serializes the store inventory from loadStoreInventory to JSON with Gson, passes it as an
     * extra to the cart screen, and finishes this activity so Back from the cart skips it.
     */
    private void openCart() {
        //region Serialize the shopping cart.
        Intent cartIntent = new Intent(getApplicationContext(), CursusCart.class);
        Gson gson = new Gson();
        String cartJson = gson.toJson(loadStoreInventory());
        cartIntent.putExtra("bundle_extra_store_inventory", cartJson);
        //endregion
        startActivity(cartIntent);
        finish();
    }

    // Shows the calorie text only when enabled and the item has exactly one sub item.
    private void bindCalorieView(StyledTextView calorie_text, JSONObject inventoryItem) {
        // Hidden first so every early return leaves it hidden; for example, with display enabled
        // and one sub item whose "calorieDisplay" is non-empty, the formatted text is shown.
        calorie_text.setVisibility(View.GONE);
        if (!showCalorieDisplay) {
            return;
        }
        JSONArray jsonArray = inventoryItem.optJSONArray("inventoryItemSubs");
        if (jsonArray != null && jsonArray.length() == 1) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String calories = jsonObject.optString("calorieDisplay", "");
                if (!TextUtils.isEmpty(calories)) {
                    calorie_text.setText(CalorieFormatter.formatCalories(calories, true));
                    calorie_text.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
