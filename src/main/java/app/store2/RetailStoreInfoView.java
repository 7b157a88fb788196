/*
 * Fills a store detail screen's info header and its expandable info panel from a store JSON object
 * and the activity's intent extras, all inside the constructor. It finds its views in the activity
 * layout and tints the icons when the SDK style gives a non-zero info text colour. It then sets
 * the prep time or closed state, the nearest gate, category, tax-free, delivery, today's hours and
 * a limitations or nutrition button. Tapping the header fades the panel in or out, and tapping the
 * gate opens a cart link when maps are supported and a cart id is given. The two private helpers
 * scan the categories array for the first entry marked primaryCategory.
 */
package app.store2;

import app.analytics.AnalyticsTracker;
import app.store.StringUtils;
import app.store.StoreSdk;
import android.support.v4.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsanix.sky.grabsdk.CursusActivityCartIconBase;
import com.welsanix.sky.grabsdk.CursusEndUserLiscenceAgreement;
import com.welsanix.sky.grabsdk.StyledTextView;

import app.cursus.data.StoreUtil;
import app.store.AppResources;
import app.store.CategoryIcons;
import app.store.DutyFreeDialog;
import app.store.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the toggling of the store info fields
 */
public class RetailStoreInfoView {
    // Views
    public StyledTextView foodTypeView;
    public StyledTextView prepTimeView;
    public StyledTextView locationView;
    public LinearLayout foodTypeContainer;
    public RelativeLayout infoPanel;

    public StyledTextView categoryView;
    public StyledTextView taxFreeView;
    public StyledTextView deliveryView;
    public StyledTextView workingHoursView;
    public StyledTextView limitationsView;

    // Icons
    public Drawable closedIcon, taxFreeIcon, deliveryIcon, workingHoursIcon, timeIcon, navIcon;

    // Store data
    public JSONObject storeData;

    /**
     * Initialize the RetailStoreInfoView
     *
     * @param activity The CursusActivity
     * @param storeData The store data
     */
    public RetailStoreInfoView(final CursusActivityCartIconBase activity, final JSONObject storeData, final String cartId) {
        // The value is either the style's colour or 0, and 0 means no custom colour throughout:
        // icons stay untinted, the category icon gets -1, and text colours and the limitations
        // background are left alone.
        int storeMenuInfoTextColor = (StoreSdk.getGrabStyles().getStoreMenuInfoTextColor() != 0) ? StoreSdk.getGrabStyles().getStoreMenuInfoTextColor() : 0;

        closedIcon = activity.getResources().getDrawable(AppResources.DrawableIds.retail_store_closed_icon);
        taxFreeIcon = activity.getResources().getDrawable(AppResources.DrawableIds.retail_store_detail_tax_free);
        deliveryIcon = activity.getResources().getDrawable(AppResources.DrawableIds.retail_store_detail_delivery_available);
        workingHoursIcon = activity.getResources().getDrawable(AppResources.DrawableIds.retail_store_detail_working_hours);
        timeIcon = activity.getResources().getDrawable(AppResources.DrawableIds.icon_item_time_big);
        navIcon = activity.getResources().getDrawable(AppResources.DrawableIds.status_nav_icon);

        if(storeMenuInfoTextColor != 0) {
            // mutate() gives each drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            closedIcon.mutate().setColorFilter(storeMenuInfoTextColor, PorterDuff.Mode.SRC_IN);
            taxFreeIcon.mutate().setColorFilter(storeMenuInfoTextColor, PorterDuff.Mode.SRC_IN);
            deliveryIcon.mutate().setColorFilter(storeMenuInfoTextColor, PorterDuff.Mode.SRC_IN);;
            workingHoursIcon.mutate().setColorFilter(storeMenuInfoTextColor, PorterDuff.Mode.SRC_IN);;
            timeIcon.mutate().setColorFilter(storeMenuInfoTextColor, PorterDuff.Mode.SRC_IN);;
            navIcon.mutate().setColorFilter(storeMenuInfoTextColor, PorterDuff.Mode.SRC_IN);
        }

        // Kept so the two category helpers can read it later.
        this.storeData = storeData;

        // Every view comes from findViewById, so the activity's current layout must hold all these
        // ids.
        this.foodTypeContainer = (LinearLayout)activity.findViewById(AppResources.Id.featured_item_rlFoodTypeContainer);
        this.foodTypeView = (StyledTextView)activity.findViewById(AppResources.Id.featured_item_tvFoodType);
        this.prepTimeView = (StyledTextView)activity.findViewById(AppResources.Id.featured_item_tvMinutesToPrepare);
        this.locationView = (StyledTextView)activity.findViewById(AppResources.Id.featured_item_tvLocation);
        this.infoPanel = (RelativeLayout)activity.findViewById(AppResources.Id.retail_store_detail_store_info_panel);

        this.categoryView = (StyledTextView)activity.findViewById(AppResources.Id.retail_store_detail_category);
        this.taxFreeView = (StyledTextView)activity.findViewById(AppResources.Id.retail_store_detail_tax_free);
        this.deliveryView = (StyledTextView)activity.findViewById(AppResources.Id.retail_store_detail_delivery_available);
        this.workingHoursView = (StyledTextView)activity.findViewById(AppResources.Id.retail_store_detail_working_hours_working_days);
        this.limitationsView = (StyledTextView)activity.findViewById(AppResources.Id.retail_store_detail_item_limitations);

        // Set the delivery message now; the view is hidden later if delivery isn't available
        try { deliveryView.setText(storeData.getJSONObject("storeDelivery").getString("deliveryMessage")); } catch (JSONException e) { e.printStackTrace(); }

        // Hook up click listener for the main "header"
        foodTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failed analytics call, such as a missing inventoryItemId, is ignored so
                    // the tap still toggles the panel.
                    new AnalyticsTracker().trackEvent(activity, "63", "storeWaypointID:" + storeData.getString("inventoryItemId"));
                } catch (Exception e) {}

                // Any visibility other than VISIBLE, such as GONE or INVISIBLE, means this tap
                // shows the panel.
                final boolean show = infoPanel.getVisibility() != View.VISIBLE;

                // Removes any icon from the header on every tap.
                foodTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // Animate fade in/out of info panel
                infoPanel.animate()
                        .alpha(show ? 1f : 0f)
                        .setDuration(300)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Sets the final state only after the fade ends, so a hiding panel
                                // stays laid out until its alpha reaches 0 and then becomes GONE.
                                infoPanel.setVisibility(show ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                if(show) {
                                    // A panel being shown must be VISIBLE when the fade starts, or
                                    // the fade-in would not be seen.
                                    infoPanel.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        });

        // The intent must carry extras: the nearest-gate text below reads from them.
        Bundle extras = activity.getIntent().getExtras();

        // Static data
        foodTypeView.setText(AppResources.StringIds.retail_info); // Info text
        foodTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);  // No icon

        // StoreUtil decides whether the store is closed; a closed store shows the closed text and
        // icon in place of a prep time.
        if (!StoreUtil.isStoreClosed(storeData)) {
            String prepTimeFormatWithMinMaxMinutes = activity.getString(AppResources.StringIds.retail_prep_time_format);

            // Both values default to empty strings and fill the format's two placeholders in the
            // order min, max, so prepTimeMin "5" and prepTimeMax "10" both appear in the text.
            String prepTimeMin = storeData.optString("prepTimeMin", "");
            String prepTimeMax = storeData.optString("prepTimeMax", "");

            prepTimeView.setMaxLines(2);
            prepTimeView.setText(String.format(prepTimeFormatWithMinMaxMinutes, prepTimeMin, prepTimeMax)); // Prep time
            prepTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else {
            prepTimeView.setText(AppResources.StringIds.retail_closed); // Closed
            prepTimeView.setCompoundDrawablesWithIntrinsicBounds(closedIcon, null, null, null);
        }

        // Nearest gate
        locationView.setText(extras.getString("nearestGate"));

        // The gate becomes tappable only when the user provider supports maps and cartId is
        // non-empty; otherwise its icon is cleared and no listener is attached.
        if(StoreSdk.getUserProvider().isMapSupported() && !StringUtils.isNullOrEmpty(cartId)) {
            locationView.setCompoundDrawablesWithIntrinsicBounds(navIcon, null, null, null);
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes airportIdent, or an empty string when the store has none.
                    activity.openCartLink(cartId, storeData.optString("airportIdent"));
                }
            });
        } else {
            locationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // # Expanded content # //
        String primaryCategoryDescription = getPrimaryCategoryDescription();
        // A null or empty description hides the category row; the icon name comes from the same
        // primary category entry as the description.
        if(StringUtils.isNullOrEmpty(primaryCategoryDescription)) {
            categoryView.setVisibility(View.GONE);
        } else {
            categoryView.setText(primaryCategoryDescription);
            String categoryImageName = getPrimaryCategoryImageName();
            // Passes -1 in place of a colour when no info text colour is styled.
            int textColor = storeMenuInfoTextColor != 0 ? storeMenuInfoTextColor : -1;
            CategoryIcons.loadCategoryIcon(categoryView, categoryImageName, textColor);
        }

        // Both flags default to false, so a store without these keys hides the tax-free and
        // delivery rows.
        if(!storeData.optBoolean("bStoreTaxFree", false)) {
            taxFreeView.setVisibility(View.GONE);
        }

        if(!storeData.optBoolean("bStoreDelivery", false)) {
            deliveryView.setVisibility(View.GONE);
        }

        // Missing times format as empty strings, filling the start and end placeholders in that
        // order.
        String startTime = storeData.optString("localStartTimeToday", "");
        String endTime = storeData.optString("localEndTimeToday", "");
        String workingHoursMessage = String.format(activity.getString(AppResources.StringIds.retail_today_open_hours), startTime, endTime);
        workingHoursView.setText(workingHoursMessage);

        // Item limitations take priority: with that flag set, the view keeps its layout text and
        // opens the countries dialog. Otherwise a non-empty nutritionButtonTitle turns it into a
        // nutrition link, and with neither the row is hidden.
        if (storeData.optBoolean("bStoreItemLimitations")) {
            limitationsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DutyFreeDialog.showCountriesDialog(activity);
                }
            });
        }
        else if (!StringUtils.isNullOrEmpty(storeData.optString("nutritionButtonTitle", ""))) {
            limitationsView.setText(storeData.optString("nutritionButtonTitle"));

            limitationsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens CursusEndUserLiscenceAgreement with the nutrition link and title as
                    // extras, each empty when missing.
                    Intent nutritionWebView = new Intent(activity, CursusEndUserLiscenceAgreement.class);
                    nutritionWebView.putExtra("webURL", storeData.optString("nutritionLink", ""));
                    nutritionWebView.putExtra("webTitle", storeData.optString("nutritionButtonTitle", ""));
                    activity.startActivity(nutritionWebView);
                }
            });
        }
        else {
            limitationsView.setVisibility(View.GONE);
        }

        // Set visible text color and limitations button style
        if(storeMenuInfoTextColor != 0) {
            foodTypeView.setTextColor(storeMenuInfoTextColor); // Info text
            prepTimeView.setTextColor(storeMenuInfoTextColor); // Prep time
            locationView.setTextColor(storeMenuInfoTextColor); // Nearest gate

            categoryView.setTextColor(storeMenuInfoTextColor);

            taxFreeView.setTextColor(storeMenuInfoTextColor);
            taxFreeView.setCompoundDrawablesWithIntrinsicBounds(taxFreeIcon, null, null, null);

            deliveryView.setTextColor(storeMenuInfoTextColor);
            deliveryView.setCompoundDrawablesWithIntrinsicBounds(deliveryIcon, null, null, null);

            workingHoursView.setTextColor(storeMenuInfoTextColor);
            workingHoursView.setCompoundDrawablesWithIntrinsicBounds(workingHoursIcon, null, null, null);

            limitationsView.setTextColor(storeMenuInfoTextColor);
            // The background is built from the text colour and a darkened copy of it, with 5 dp
            // and 1 dp converted to rounded pixels for the activity.
            limitationsView.setBackground(ViewUtils.createStateListDrawable(
                    0,
                    storeMenuInfoTextColor,
                    0,
                    ViewUtils.darkenColor(storeMenuInfoTextColor),
                    ViewUtils.dpToPxRounded(activity, 5f),
                    ViewUtils.dpToPxRounded(activity, 1f)
            ));
        }
    }

    /**
     * Gets the store's primary category description from the store data
     *
     * @return primary category description from store data or null/empty string if not found
     */
    private String getPrimaryCategoryDescription() {
        // Returns null when there is no store data or no categories array.
        if(storeData == null)
            return null;

        JSONArray categories = storeData.optJSONArray("categories");

        if(categories == null)
            return null;

        // The first entry with primaryCategory true wins; optString gives an empty string when it
        // has no description, which also hides the category row.
        for(int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);

            if(category.optBoolean("primaryCategory", false)) {
                return category.optString("categoryDescription");
            }
        }

        return null;
    }

    /**
     * Gets the store's primary category image name from the store data
     *
     * @return primary category image name from store data or null if not found
     */
    private String getPrimaryCategoryImageName() {
        if(storeData == null)
            return null;

        JSONArray categories = storeData.optJSONArray("categories");

        if(categories == null)
            return null;

        // Same scan as the description helper, so both read the same entry; a missing image name
        // gives an empty string.
        for(int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);

            if(category.optBoolean("primaryCategory", false)) {
                return category.optString("categoryImageName");
            }
        }

        return null;
    }
}
