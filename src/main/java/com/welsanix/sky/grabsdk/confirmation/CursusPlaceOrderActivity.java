/*
 * Shows a checkout screen for the stored cart and submits its order. onCreate binds the views,
 * routes their clicks to onClick, fills in store, time and location text, and draws a clock
 * showing the expected ready time. Placing or holding an order builds a request from the cart and
 * card token and posts it through OrderApi. The reply either shows the error panel, optionally
 * offering a return to the cart, or clears the cart and moves on to the home or order-history
 * screens. bindViews must run before bindListeners and populateOrderDetails, because both use the
 * view fields it sets.
 */
package com.welsanix.sky.grabsdk.confirmation;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusCart;
import com.welsanix.sky.grabsdk.CursusHomeActivity;
import com.welsanix.sky.grabsdk.GrabCart;
import com.welsanix.sky.grabsdk.OrdersHistoryActivity;
import com.welsanix.sky.grabsdk.StyledTextView;
import com.google.gson.Gson;

import app.store.AirportUtils;
import app.store.AppResources;
import app.store.CartStorage;
import app.store.Callback;
import app.store.GrabPrefs;
import app.store.InventoryService;
import app.store.OrderApi;
import app.store.Result;
import app.order.model.OrderResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CursusPlaceOrderActivity extends CursusActivityBase implements View.OnClickListener {

    /**
     * Loaded when the instance is constructed, before onCreate runs. placeOrder builds its request
     * from this object, while populateOrderDetails reads the preparation time through a separate
     * loadCart call.
     */
    public GrabCart cart = CartStorage.loadCart();
    /**
     * Replaced in onCreate by the "btCardToken" argument when a bundle is present;
     * Bundle.getString returns null if that key is absent. The value is sent with every order
     * request.
     */
    public String cardToken = "";

    public LinearLayout errorLayout;
    public TextView errorText;
    public Button retryButton;
    public Button goBackButton;
    public RelativeLayout placeOrderContentLayout;

    public TextView orderLengthTimeText;
    public TextView orderLengthInfoText;
    public TextView retailerText;
    public TextView deliveryLocationText;
    public TextView multipleLocationsText;
    public LinearLayout placeOrderButtonsLayout;
    public StyledTextView holdOrderButton;
    public StyledTextView cancelOrderButton;
    public StyledTextView whichToChooseLabel;
    public ImageView clockImage;
    public ImageView clockSpan20Image;
    public ImageView clockSpan5Image;
    public ImageView clockHourImage;
    public ImageView clockMinuteImage;

    /**
     * Requires bindViews to have run. The time text uses the delivery handling message when
     * delivery is selected, otherwise the store prep time, lowercased. For example, "15 Min"
     * becomes "15 min from now".
     */
    private void populateOrderDetails() {
        errorText.setText(getResources().getString(AppResources.StringIds.order_cannot_be_processed, cart.getStoreName()));
        retailerText.setText(String.format("%1$s %2$s",cart.getStoreName(),cart.getStoreNearGate()));
        String estimatedTime = cart.isDeliverySelected() ? cart.getDeliveryHandlingTimeMessage() : cart.getStorePrepTime();
        estimatedTime = estimatedTime.toLowerCase();
        orderLengthTimeText.setText(String.format("%1$s from now", estimatedTime));
        //MULTIPLE LOCATIONS
        try{
            // Reads the "cursus" file as JSON and shows the multiple-locations note only when a
            // duplicate of this store and waypoint is found. A JSONException is swallowed, so the
            // note keeps its layout visibility.
            String data = AirportUtils.readFileContents(this, "cursus");
            JSONObject jsonFull = new JSONObject(data);
            if(AirportUtils.hasDuplicateStore(jsonFull,cart.getStoreID(), cart.getStoreWaypointID())){
                multipleLocationsText.setVisibility(View.VISIBLE);
            }

        }
        catch (JSONException e) {

        }
        //CLOCK

        int mealPreparationTime = CartStorage.loadCart().getMealPreparationTime();

        // Expected ready time is now plus the preparation minutes, with Calendar carrying over
        // into the hour and day. At 10:50 with 25 minutes this gives hour 11 and minute 15.
        // HOUR_OF_DAY runs 0 to 23, so 23 yields 690 degrees, which is the same angle as 11.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, mealPreparationTime);

        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        setClockHands(hour, minute);
    }

    /**
     * Looks up every view, fades in the order buttons, switches the text between delivery and
     * pickup, and applies style colors. A style color of 0 is treated as unset. The casts assume
     * the layout's view and background types.
     */
    private void bindViews() {
        errorLayout = (LinearLayout) findViewById(AppResources.Id.activity_place_order_llPlaceOrderErrorLayout);
        errorText = (TextView) findViewById(AppResources.Id.activity_place_order_tvPlaceOrderError);
        retryButton = (Button) findViewById(AppResources.Id.activity_place_order_btnRetryPlacingOrder);
        goBackButton = (Button) findViewById(AppResources.Id.activity_place_order_btnGoBackToRestaurants);
        placeOrderContentLayout = (RelativeLayout) findViewById(AppResources.Id.activity_place_order_rlPlaceOrderLayout);

        orderLengthTimeText = (TextView) findViewById(AppResources.Id.activity_place_order_tvOrderLengthTime);
        orderLengthInfoText = (TextView) findViewById(AppResources.Id.activity_place_order_tvOrderLengthInfo);
        deliveryLocationText = (TextView) findViewById(AppResources.Id.activity_place_order_delivery_location);
        retailerText = (TextView) findViewById(AppResources.Id.activity_place_order_tvOrderConfirmRetailer);
        placeOrderButtonsLayout = (LinearLayout) findViewById(AppResources.Id.activity_place_order_llPlaceOrder);
        multipleLocationsText = (TextView) findViewById(AppResources.Id.activity_place_order_tvOrderMultipleLocations);
        clockImage = (ImageView) findViewById(AppResources.Id.activity_place_order_ivMergedClock);

        // Alpha goes from 0 to 1 over 1000 ms and speeds up toward the end.
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setInterpolator(new AccelerateInterpolator());
        inAnimation.setDuration(1000);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(inAnimation);
        placeOrderButtonsLayout.startAnimation(set);

        holdOrderButton = (StyledTextView) findViewById(AppResources.Id.activity_place_order_lblHoldOrder);
        cancelOrderButton = (StyledTextView) findViewById(AppResources.Id.activity_place_order_lblCancelOrder);
        whichToChooseLabel = (StyledTextView) findViewById(AppResources.Id.activity_place_order_lblWhichShouldIChoose);
        clockSpan20Image = (ImageView) findViewById(AppResources.Id.activity_place_order_ivClockTimeSpan20);
        clockSpan5Image = (ImageView) findViewById(AppResources.Id.activity_place_order_ivClockTimeSpan5);
        clockHourImage = (ImageView) findViewById(AppResources.Id.activity_place_order_ivClockHour);
        clockMinuteImage = (ImageView) findViewById(AppResources.Id.activity_place_order_ivClockMinute);

        // With delivery the hold option and its explanation label are hidden and the delivery
        // location is shown. Pickup reverses this.
        if (cart.isDeliverySelected()) {
            orderLengthInfoText.setText(getString(AppResources.StringIds.order_estimated_delivery_time));
           deliveryLocationText.setText(String.format(getString(AppResources.StringIds.PlaceOrderDeliveryLocationFormat), cart.getDeliveryLocationForOrder()));
            deliveryLocationText.setVisibility(View.VISIBLE);
            holdOrderButton.setVisibility(View.GONE);
            whichToChooseLabel.setVisibility(View.GONE);
        } else {
            orderLengthInfoText.setText(getString(AppResources.StringIds.order_estimated_time));
            deliveryLocationText.setVisibility(View.GONE);
            holdOrderButton.setVisibility(View.VISIBLE);
            whichToChooseLabel.setVisibility(View.VISIBLE);
        }

        int holdOrderButtonBorderColor = StoreSdk.getGrabStyles().getHoldOrderButtonBorderColor();
        int holdOrderButtonBackgroundColor = StoreSdk.getGrabStyles().getHoldOrderButtonBackgroundColor();
        // Both colors must be non-zero. The button background must be a GradientDrawable for the
        // cast to succeed. Border width is 1dp in pixels, truncated: density 2.0 gives 2px and
        // density 1.5 gives 1px.
        if (holdOrderButtonBorderColor != 0 &&
                holdOrderButtonBackgroundColor != 0) {

            GradientDrawable shape = (GradientDrawable) holdOrderButton.getBackground();
            float borderWidth = 1.0f * getResources().getDisplayMetrics().density;
            shape.setStroke((int) borderWidth, holdOrderButtonBorderColor);
            shape.setColor(holdOrderButtonBackgroundColor);
            holdOrderButton.setTextColor(holdOrderButtonBorderColor);
        }
        if (StoreSdk.getGrabStyles().getPlaceOrderButtonBackgroundColor() != 0) {
            // The wrapper's background must be a BitmapDrawable. SRC_OVER composites the style
            // color over the bitmap, and the tinted wrapper is then set back as the background.
            BitmapDrawable placeOrderBackground = (BitmapDrawable) findViewById(AppResources.Id.activity_place_order_llPlaceOrderLabelWrapper).getBackground();
            Drawable coloredDrawable = tintDrawable(placeOrderBackground, StoreSdk.getGrabStyles().getPlaceOrderButtonBackgroundColor(), PorterDuff.Mode.SRC_OVER);
            findViewById(AppResources.Id.activity_place_order_llPlaceOrderLabelWrapper).setBackground(coloredDrawable);
        }

        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            StringUtils.applyHighlightedTextColor(whichToChooseLabel);

            // TextView returns its compound drawables in the order left, top, right and bottom, so
            // indexes 0 to 3 match setCompoundDrawables. Empty slots stay null in iconNew.
            Drawable[] icon = whichToChooseLabel.getCompoundDrawables();
            if(null != icon) {
                Drawable [] iconNew = new Drawable[icon.length];
                for(int i = 0; i < icon.length; ++i) {
                    if (null != icon[i]) {
                        icon[i] = tintDrawable(icon[i], StoreSdk.getGrabStyles().getGrabHighlightedTextColor(), PorterDuff.Mode.SRC_IN);
                        iconNew[i] = icon[i];
                    }
                }
                whichToChooseLabel.setCompoundDrawables(iconNew[0], iconNew[1], iconNew[2], iconNew[3]);
            }
        }
    }

    /**
     * DrawableCompat wraps the drawable so that tint list and tint mode also apply on older API
     * levels. Callers must install the returned wrapper, as every caller here does.
     */
    private Drawable tintDrawable(Drawable drawable, int color, PorterDuff.Mode porterDuff) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(color));
        DrawableCompat.setTintMode(wrappedDrawable, porterDuff);
        return wrappedDrawable;
    }

    /**
     * All six views go through onClick. placeOrder may later give goBackButton a different
     * listener when the server reports cart exceptions.
     */
    private void bindListeners() {
        placeOrderButtonsLayout.setOnClickListener(this);
        holdOrderButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        whichToChooseLabel.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
    }

    private void showWhichToChooseDialog() {
        // Shown through the platform fragment manager, matching android.app.DialogFragment, with
        // an empty tag.
        WhatToChooseDialog dialog = new WhatToChooseDialog();
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Needs the stored current-store JSON to contain "storeWaypointID". A missing preference
     * yields "", and the resulting JSONException is caught, so nothing happens. Otherwise it
     * refetches that store's inventory. On success it saves the reply as the new current store.
     * Whether or not the fetch succeeded, it then opens the cart with NEW_TASK and CLEAR_TOP and
     * closes this screen.
     */
    private void openCart()
    {
        try
        {
            final SharedPreferences sharedPreferences = getSharedPreferences(GrabPrefs.preferencesFileName, MODE_PRIVATE);
            JSONObject currentStore = new JSONObject(sharedPreferences.getString(GrabPrefs.currentStoreKey, ""));
            final String storeWaypointID = currentStore.getString("storeWaypointID");
            (new InventoryService()).fetchStoreInventory(this, StoreSdk.getOrderProvider().getDisplayName(this), storeWaypointID, true, new Callback<Result<JSONObject>>() {
                @Override
                public void accept(Result<JSONObject> result) {
                    if (result.exception == null) {
                        sharedPreferences.edit().putString(GrabPrefs.currentStoreKey, result.message).apply();
                    }

                    Intent backSideCartScreen = new Intent(getApplicationContext(), CursusCart.class);
                    backSideCartScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(backSideCartScreen);
                    finish();
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Every branch except the first two first sends its own analytics
        // event code inside a try block, so a tracking failure never blocks the action.
        int id = v.getId();
        // Retry restores the content panel and sends an ordinary order; it is never a hold.
        if (id == AppResources.Id.activity_place_order_btnRetryPlacingOrder) {
            errorLayout.setVisibility(View.GONE);
            placeOrderContentLayout.setVisibility(View.VISIBLE);
            placeOrder(false);
        } else if (id == AppResources.Id.activity_place_order_btnGoBackToRestaurants) {
            goToMainMenu(null);
        } else if (id == AppResources.Id.activity_place_order_llPlaceOrder) {
            try {
                AnalyticsTracker aObj = new AnalyticsTracker();
                aObj.track(CursusPlaceOrderActivity.this, "43", "");
            }catch (Exception e){}
            placeOrder(false);
        } else if (id == AppResources.Id.activity_place_order_lblHoldOrder) {
            try {
                AnalyticsTracker aObj = new AnalyticsTracker();
                aObj.track(CursusPlaceOrderActivity.this, "44", "");
            }catch (Exception e){}
            placeOrder(true);
        } else if (id == AppResources.Id.activity_place_order_lblCancelOrder) {
            try {
                AnalyticsTracker aObj = new AnalyticsTracker();
                aObj.track(CursusPlaceOrderActivity.this, "45", "");
            }catch (Exception e){}

                CartStorage.clearCart();
                goToMainMenu(v);


        } else if (id == AppResources.Id.activity_place_order_lblWhichShouldIChoose) {
            try {
                AnalyticsTracker aObj = new AnalyticsTracker();
                aObj.track(CursusPlaceOrderActivity.this, "46", "");
            }catch (Exception e){}
            showWhichToChooseDialog();
        }
    }

    /**
     * Static nested class, so the framework can recreate the fragment without an outer activity
     * instance.
     */
    public static class WhatToChooseDialog extends DialogFragment {

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // requestFeature must come before any content is added, so it runs in onCreateView
            // before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);

            View view = inflater.inflate(AppResources.Layout.place_order_what_to_choose_dialog, container, false);
            StyledTextView dialogCloseButton = (StyledTextView) view.findViewById(AppResources.Id.place_order_what_to_choose_close);
            if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
                StringUtils.applyHighlightedTextColor(dialogCloseButton);
            }
            dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            Window window = getDialog().getWindow();
            // Height is 90% of the display, computed by integer division first. A display 1925
            // pixels high gives 192 × 9 = 1728. Width is the full display width.
            int height = window.getWindowManager().getDefaultDisplay().getHeight() / 10 * 9;
            window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth(), height);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the base class has already finished this activity, setup stops before the layout is
        // set.
        super.onCreate(savedInstanceState);

        // sanity check
        if (isFinishing()) {
            return;
        }

        setContentView(AppResources.Layout.activity_place_order);

        // getResolvedBundle comes from CursusActivityBase. Only the card token is read from it.
        Bundle arguments = getResolvedBundle(savedInstanceState);
        if (null != arguments) {
            cardToken = arguments.getString("btCardToken");
        }

        bindViews();
        bindListeners();
        populateOrderDetails();

        // Stores the toolbar in the inherited toolbar field before it is set as the action bar.
        // The navigation icon then closes only this screen.
        setSupportActionBar(toolbar = (Toolbar)findViewById(AppResources.Id.app_bar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(createTitleSpan(getString(AppResources.StringIds.checkout_order)));
        showBottomNavigation(findViewById(AppResources.Id.common_bottom_navigation));

        toolbar.setNavigationIcon(getBackIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        try {
            AnalyticsTracker aObj = new AnalyticsTracker();
            aObj.track(this, "40", "");
        }catch (Exception e){}
    }

    /**
     * Rotates a bitmap resource around its center onto a new ARGB_8888 bitmap of the same size.
     * Content swung past the edges is clipped. For example, a 100×100 image rotated 90 degrees
     * pivots at (50, 50).
     */
    private BitmapDrawable rotateBitmapResource(int resource, int rotation) {
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resource);
        Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.rotate(rotation, srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        return new BitmapDrawable(getResources(), rotatedBitmap);
    }

    /**
     * The hold flag and the card token go into the cart-built request. The callback shows the
     * error panel on a transport exception, an error reply or any exception while parsing or
     * navigating.
     */
    private void placeOrder(final boolean hold) {

        JSONObject orderRequest = cart.buildOrderRequest(hold, cardToken);
        OrderApi orderApi = new OrderApi();
        orderApi.saveOrder(this, orderRequest, true, new Callback<Result<JSONObject>>() {
            @Override
            public void accept(Result<JSONObject> result) {
                if (result.exception != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                    placeOrderContentLayout.setVisibility(View.GONE);
                } else {
                    try {
                        final Gson gson = new Gson();
                        OrderResult orderResult = gson.fromJson(result.message, OrderResult.class);

                        // An error is real only when it is non-null, not the literal "null" in any
                        // case, and not empty. For example, "NULL" still counts as success.
                        if(orderResult.error!=null && orderResult.error.compareToIgnoreCase("null")!=0 && orderResult.error.compareToIgnoreCase("")!=0) {
                            AnalyticsTracker aObj = new AnalyticsTracker();
                            aObj.track(CursusPlaceOrderActivity.this, "67", "failure:" + (!StringUtils.isEmpty(orderResult.error)? orderResult.error : "unknown error"));
                            errorLayout.setVisibility(View.VISIBLE);
                            if(!StringUtils.isEmpty(orderResult.error)) {
                                errorText.setText(orderResult.error);
                                // When the server lists cart exceptions, the go-back button is
                                // relabelled and rewired to openCart, replacing the main-menu
                                // listener set in bindListeners.
                                if (!orderResult.cartExceptions.isEmpty()) {
                                    goBackButton.setText("GO BACK TO CART");
                                    goBackButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openCart();
                                        }
                                    });

                                }
                            }
                            placeOrderContentLayout.setVisibility(View.GONE);
                        }else {
                            AnalyticsTracker aObj = new AnalyticsTracker();
                            aObj.track(CursusPlaceOrderActivity.this, "67", "success orderID:" + orderResult.orderId);
                            // The cart is cleared only once the order succeeds. CLEAR_TASK with
                            // NEW_TASK removes this screen along with the rest of the task.
                            CartStorage.clearCart();

                            final Intent backSideHomeScreen = new Intent(getApplicationContext(), CursusHomeActivity.class);
                            backSideHomeScreen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            String currentOrderId = orderResult.orderId;
                            // With an order id, the id is saved under the snackbar preference key
                            // and only home is started. Without one, a two-entry stack of home and
                            // then order history is started, so Back from history returns home.
                            if (!StringUtils.isEmpty(currentOrderId)) {
                                SharedPreferences.Editor preferences = GrabPrefs.getPreferences(CursusPlaceOrderActivity.this).edit();
                                GrabPrefs.putString(preferences, GrabPrefs.openSnackbarForOrderIdKey, currentOrderId);
                                preferences.apply();
                                startActivity(backSideHomeScreen);
                            } else {
                                Intent cursusOrderIntent = new Intent(getApplicationContext(), OrdersHistoryActivity.class);
                                cursusOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                TaskStackBuilder
                                        .create(getApplicationContext())
                                        .addNextIntent(backSideHomeScreen)
                                        .addNextIntent(cursusOrderIntent)
                                        .startActivities();
                            }
                        }

                    } catch (Exception e) {
                        errorLayout.setVisibility(View.VISIBLE);
                        placeOrderContentLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Converts the time to dial angles: 30 degrees per hour and 6 per minute. The hour hand
     * ignores minutes. At 11:15 the hour angle is 330 and the minute angle 90, giving the
     * 20-minute span 30 and the 5-minute span 76. An offset of 60 degrees equals 10 minutes on the
     * dial.
     */
    private void setClockHands(int hour, int minute) {
        float hourRotation = hour * 30;
        float minuteRotation = minute * 6;

        // Span overlays are offset in degrees behind the minute hand
        int minutesFor20Span = (int) minuteRotation - 60;
        int minutesFor5Span = (int) minuteRotation - 14;
        // The separate hand and span views are rotated, and a merged clock is also drawn into
        // clockImage.
        clockSpan20Image.setRotation(minutesFor20Span);
        clockSpan5Image.setRotation(minutesFor5Span);

        clockHourImage.setRotation(hourRotation);
        clockMinuteImage.setRotation(minuteRotation);

        Resources res = getResources();

        Drawable clockFace = res.getDrawable(AppResources.DrawableIds.clock_face);
        BitmapDrawable min20SpanFace = rotateBitmapResource(AppResources.DrawableIds.clock_20min, minutesFor20Span);
        BitmapDrawable min5SpanFace = rotateBitmapResource(AppResources.DrawableIds.clock_5min, minutesFor5Span);
        Drawable clockNumbers = res.getDrawable(AppResources.DrawableIds.clock_numbers);
        BitmapDrawable clockHour = rotateBitmapResource(AppResources.DrawableIds.clock_hour, (int)hourRotation);
        BitmapDrawable clockMinute = rotateBitmapResource(AppResources.DrawableIds.clock_minute, (int)minuteRotation);
        Drawable clockCenter = res.getDrawable(AppResources.DrawableIds.clock_center);

        // Later layers draw on top: face, then spans, numbers, the hour hand, the minute hand, and
        // finally the center cap over the hand pivots.
        Drawable[] layers = { clockFace, min20SpanFace, min5SpanFace, clockNumbers, clockHour, clockMinute, clockCenter };
        LayerDrawable clockDrawable = new LayerDrawable(layers);
        clockImage.setImageDrawable(clockDrawable);
    }
}
