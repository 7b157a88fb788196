/*
 * Shows a notice screen for one of three reasons: item unavailable, error, or store closed with
 * its name and opening time. The reason, name and time come from the bundle returned by
 * getResolvedBundle. onCreate picks the image and texts for that reason and, if the SDK styles set
 * a continue-button color, restyles the button with it. The continue button and the home button
 * both finish the activity, and only the continue button can set a result. initViews has to run
 * after setContentView, because it looks up views in the inflated layout.
 */
package com.welsanix.sky.grabsdk;

import app.store.StringUtils;
import app.store.StoreSdk;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.store.AppResources;
import app.store.ViewUtils;

/**
 * The StoreClosedActivity is shown when a store is closed, an item is
 * unavailable, or an error occurred.
 *
 */
public class StoreClosedActivity extends CursusActivityBase implements View.OnClickListener {

    public static final int RESULT_RESTAURANT_CLOSED = 1;

    /**
     * Bundle key for the reason; if the key is missing or null, onCreate uses REASON_CLOSED.
     */
    public static final String EXTRA_CLOSED_REASON = "closedReason";

    public static final String REASON_CLOSED = "closed";

    public static final String REASON_ITEM_UNAVAILABLE = "itemUnavailable";

    public static final int RESULT_CLOSED_OTHER = 1;

    public static final String REASON_ERROR = "error";

    public StyledTextView mRestaurantInfoView;

    public Button mContinueButton;

    public ImageView mClosedImage;

    public String mRestaurantName;

    public String mOpeningTime;

    public String mClosedReason;

    /**
     * Initialize all the views that are used in this class
     */
    private void initViews() {

        mRestaurantInfoView = (StyledTextView) findViewById(AppResources.ViewIds.activity_restaurant_closed_tvRestaurantInfo);
        mContinueButton = (Button) findViewById(AppResources.ViewIds.activity_restaurant_closed_btnRestaurantClosed);
        // The activity is the button's listener, and onClick tells this button apart by its view
        // id.
        mContinueButton.setOnClickListener(this);
        mClosedImage = (ImageView) findViewById(AppResources.ViewIds.activity_restaurant_closed_ivRestaurantClosed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.ViewIds.activity_restaurant_closed_btnRestaurantClosed) {
            // A null, empty or item-unavailable reason sets no result, so the caller gets the
            // default result code. For example, "error" or "closed" returns
            // RESULT_RESTAURANT_CLOSED, while "ITEMUNAVAILABLE" sets nothing, because the match
            // ignores case.
            if (!StringUtils.isNullOrEmpty(mClosedReason) && !mClosedReason.equalsIgnoreCase(REASON_ITEM_UNAVAILABLE)) {
                setResult(RESULT_RESTAURANT_CLOSED);
            }
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before inflating the layout if the base class has already decided to finish, so no
        // views are looked up for an activity that is closing.
        if (isFinishing()) {
            return;
        }
        setContentView(AppResources.LayoutIds.activitiy_restaurant_closed);

        toolbar = (android.support.v7.widget.Toolbar) findViewById(AppResources.ViewIds.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is always the generic "unavailable" string, whatever the reason.
        getSupportActionBar().setTitle(createTitleSpan(getString(AppResources.StringIds.unavailable)));
        showBottomNavigation(findViewById(AppResources.ViewIds.common_bottom_navigation));
        toolbar.setNavigationIcon(getBackIcon());

        initViews();

        // Read the store name, opening time and closed reason
        Bundle extras = getResolvedBundle(savedInstanceState);
        // Each branch leaves mClosedReason non-null, so the equalsIgnoreCase calls below cannot
        // throw on it.
        if (extras != null) {
            mRestaurantName = extras.getString("restaurantName", "");
            mOpeningTime = extras.getString("openingTime", "");
            mClosedReason = extras.getString(EXTRA_CLOSED_REASON, REASON_CLOSED);
        } else {
            mRestaurantName = "";
            mOpeningTime = "";
            mClosedReason = REASON_CLOSED;
        }

        // Matching ignores case, and any reason other than the two named ones falls through to the
        // closed branch.
        if (mClosedReason.equalsIgnoreCase(REASON_ITEM_UNAVAILABLE)) {
            mClosedImage.setImageResource(AppResources.DrawableIds.fallback_item_unavailable);
            mRestaurantInfoView.setText(AppResources.StringIds.restaurant_item_unavailable_for_ordering);
            mContinueButton.setText(AppResources.StringIds.try_another_item);
        } else if (mClosedReason.equalsIgnoreCase(REASON_ERROR)) {
            mClosedImage.setImageResource(AppResources.DrawableIds.fallback_store_unavailable);
            mRestaurantInfoView.setText(AppResources.StringIds.restaurant_is_closed_unavailable);
        } else {
            mClosedImage.setImageResource(AppResources.DrawableIds.fallback_closed);
            // The closed-store string is formatted with the store name first and the opening time
            // second; a missing value becomes an empty string.
            mRestaurantInfoView.setText(String.format(
                    getString(AppResources.StringIds.restaurant_is_closed),
                    mRestaurantName, mOpeningTime));
        }

        // A color of 0 means none is configured, and the button keeps its layout background.
        // Otherwise the state-list background combines the configured color, a darkened copy of it
        // and light gray.
        if(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor() != 0){
            int darkerColor = ViewUtils.darkenColor(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor());
            mContinueButton.setBackground(ViewUtils.createStateListDrawable(
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(),
                    darkerColor, darkerColor, getResources().getColor(AppResources.Color2.grab_text_light_gray), getResources().getColor(AppResources.Color2.grab_text_light_gray),
                    ViewUtils.dpToPxRounded(this, 3f), 0));
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setting a result, then still passes the item to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
