/*
 * Holds the colour settings for the screens, plus helpers that turn some of them into Android
 * state-aware colours and drawables. Each colour is a packed ARGB int in a public field, with a
 * getter and a setter that copy the value unchanged. Some getters treat zero as "not set" and use
 * a fallback instead. getGrabNavigationBarBottomLineColor falls back to the navigation text
 * colour. The option drawables fall back to a green resource colour. Drawables are built from the
 * field values at the moment of the call, so colours should be set before the drawables are
 * requested.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import app.store.AppResources;

/**
 * Mutable style holder with no validation. The same object can be changed by direct field writes
 * or by the setters with the same effect.
 */
public class GrabStyles {

    /**
     * Every colour starts at zero, which is fully transparent black as an ARGB int. Where a getter
     * or helper applies a fallback, zero cannot stand for a real transparent colour.
     */
    public int navigationControllerBackgroundColor = 0;
    public int navigationControllerTextColor = 0;
    public int foodRetailServicesButtonBackgroundColor = 0;
    public int foodRetailServicesButtonTextColor = 0;
    public int menuFeaturedItemBackgroundColor = 0;
    public int grabContinueButtonBackgroundColor = 0;
    public int grabContinueButtonTextColor = 0;
    public int grabWebServiceModalActivityViewBackgroundColor = 0;
    public int grabWebServiceModalActivityTextBackgroundColor = 0;
    public int grabHighlightedTextColor = 0;
    public int storeMenuInfoBackgroundColor = 0;
    public int storeMenuCategoryButtonBackgroundColor = 0;
    public int storeMenuCategoryButtonTextColor = 0;
    public int storeMenuCategoryButtonBackgroundColorNonHighlighted = 0;
    public int storeMenuCategoryButtonTextColorNonHighlighted = 0;
    /**
     * Tint used by the checkbox, radio-button and bar-button drawable helpers for the checked
     * image. When it is zero those helpers use the green primary colour resource instead.
     */
    public int menuOptionSelectionColor = 0;
    public int orderSummaryTabLeftColor = 0;
    public int orderSummaryTabRightColor = 0;
    public int cartButtonBackgroundColor = 0;
    public int cartButtonDotColor = 0;
    public int placeOrderButtonBackgroundColor = 0;
    public int holdOrderButtonBorderColor = 0;
    public int holdOrderButtonBackgroundColor = 0;
    /**
     * Has a fallback in its getter: while this stays zero, callers get
     * navigationControllerTextColor.
     */
    public int grabNavigationBarBottomLineColor = 0;
    public int fabBackgroundColor = 0;
    public int fabIconColor = 0;
    public int fabLabelColor = 0;
    public int heldOrderSummaryTabLeftColor = 0;
    public int heldOrderSummaryTabRightColor = 0;
    /**
     * The snackbar colours come in four groups of background, border and top text/icon colour. The
     * groups are placed, ready, complete and canceled. No getter in this class falls back from one
     * group to another.
     */
    public int snackbarOrderPlacedBackgroundColor = 0;
    public int snackbarOrderPlacedBorderColor = 0;
    public int snackbarOrderPlacedTopTextAndIconColor = 0;
    public int snackbarOrderReadyBackgroundColor = 0;
    public int snackbarOrderReadyBorderColor = 0;
    public int snackbarOrderReadyTopTextAndIconColor = 0;
    public int snackbarOrderCompleteBackgroundColor = 0;
    public int snackbarOrderCompleteBorderColor = 0;
    public int snackbarOrderCompleteTopTextAndIconColor = 0;
    public int snackbarOrderCanceledBackgroundColor = 0;
    public int snackbarOrderCanceledBorderColor = 0;
    public int snackbarOrderCanceledTopTextAndIconColor = 0;
    public int snackbarHoldOrderTextColor = 0;
    public int homeTopFilterButtonBorderColor = 0;
    public int homeTopFilterButtonBackgroundColor = 0;
    public int bottomNavigationButtonColor = 0;
    public int bottomNavigationTextColor = 0;
    public int grabIndicatorDotColor = 0;
    public int storeMenuInfoTextColor = 0;
    public int filterTabUnderlineColor = 0;
    public int filterTabTextColor = 0;
    /**
     * getCheckBoxCheckStateDrawables takes its tint from menuOptionSelectionColor, not from this
     * value.
     */
    public int grabCheckoutCheckMarkColor = 0;

	/**
	 * Leaves every colour at its zero default, so until a setter runs, any fallback described
	 * above is what callers get.
	 */
	public GrabStyles() {
    }

    /**
     * Static, so it reads no fields. Callers pass both colours explicitly, and a zero here gets no
     * fallback. A ColorStateList returns the colour of the first spec that matches the view's
     * state. Every state is either checked or not, so one of the two entries always matches. For
     * example, a checked radio button gets checkedColor and an unchecked one gets unCheckedColor.
     */
    public static ColorStateList getRadioButtonTextColorWithStates(int checkedColor, int unCheckedColor){
        // A negated attribute id means "this state must be absent," so the second spec matches
        // exactly when state_checked is not set. The order of the rows must stay parallel to the
        // colours array built next.
        int sTextColorStates[][] = { {android.R.attr.state_checked }, {-android.R.attr.state_checked }};
        // Index i of this array is the colour for row i of the state array above, so reordering
        // one without the other swaps the colours.
        int sTextColors[] = new int[]{checkedColor, unCheckedColor };
        return new ColorStateList(sTextColorStates, sTextColors);
    }

    public int getNavigationControllerBackgroundColor() {
        return navigationControllerBackgroundColor;
    }

    public int getNavigationControllerTextColor() {
        return navigationControllerTextColor;
    }

    public int getFoodRetailServicesButtonBackgroundColor() {
        return foodRetailServicesButtonBackgroundColor;
    }

    public int getFoodRetailServicesButtonTextColor() {
        return foodRetailServicesButtonTextColor;
    }

    public int getMenuFeaturedItemBackgroundColor() {
        return menuFeaturedItemBackgroundColor;
    }

    public int getGrabContinueButtonBackgroundColor(){
        return grabContinueButtonBackgroundColor;
    }

    public int getGrabContinueButtonTextColor() {
        return grabContinueButtonTextColor;
    }

    public int getGrabWebServiceModalActivityViewBackgroundColor() {
        return grabWebServiceModalActivityViewBackgroundColor;
    }

    public int getGrabWebServiceModalActivityTextBackgroundColor() {
        return grabWebServiceModalActivityTextBackgroundColor;
    }

    public int getGrabHighlightedTextColor() {
        return grabHighlightedTextColor;
    }

    public int getStoreMenuInfoBackgroundColor() {
        return storeMenuInfoBackgroundColor;
    }

    public int getStoreMenuCategoryButtonBackgroundColor() {
        return storeMenuCategoryButtonBackgroundColor;
    }

    public int getStoreMenuCategoryButtonTextColor() {
        return storeMenuCategoryButtonTextColor;
    }

    public int getStoreMenuCategoryButtonBackgroundColorNonHighlighted() {
        return storeMenuCategoryButtonBackgroundColorNonHighlighted;
    }

    public int getStoreMenuCategoryButtonTextColorNonHighlighted() {
        return storeMenuCategoryButtonTextColorNonHighlighted;
    }

    public int getMenuOptionSelectionColor() {
        return menuOptionSelectionColor;
    }

    public int getOrderSummaryTabLeftColor() {
        return orderSummaryTabLeftColor;
    }

    public int getOrderSummaryTabRightColor() {
        return orderSummaryTabRightColor;
    }

    public int getCartButtonBackgroundColor() {
        return cartButtonBackgroundColor;
    }

    public int getCartButtonDotColor() {
        return cartButtonDotColor;
    }

    public int getPlaceOrderButtonBackgroundColor() {
        return placeOrderButtonBackgroundColor;
    }

    public int getHoldOrderButtonBorderColor() {
        return holdOrderButtonBorderColor;
    }

    public int getHoldOrderButtonBackgroundColor() {
        return holdOrderButtonBackgroundColor;
    }

    /**
     * Worked case: if the bottom line colour was never set (0) and the navigation text colour is
     * 0xFFFFFFFF, this returns 0xFFFFFFFF. If both are zero the result is zero. Because the
     * fallback is read on each call, changing the navigation text colour later also changes this
     * result while the line colour stays unset.
     */
    public int getGrabNavigationBarBottomLineColor() {
        return grabNavigationBarBottomLineColor == 0 ? navigationControllerTextColor : grabNavigationBarBottomLineColor;
    }

    public int getFabBackgroundColor() {
        return fabBackgroundColor;
    }

    public int getFabIconColor() {
        return fabIconColor;
    }

    public int getFabLabelColor() {
        return fabLabelColor;
    }

    public int getHeldOrderSummaryTabLeftColor() {
        return heldOrderSummaryTabLeftColor;
    }

    public int getHeldOrderSummaryTabRightColor() {
        return heldOrderSummaryTabRightColor;
    }

    public int getSnackbarOrderPlacedBackgroundColor() {
        return snackbarOrderPlacedBackgroundColor;
    }

    public int getSnackbarOrderPlacedBorderColor() {
        return snackbarOrderPlacedBorderColor;
    }

    public int getSnackbarOrderPlacedTopTextAndIconColor() {
        return snackbarOrderPlacedTopTextAndIconColor;
    }

    public int getSnackbarOrderReadyBackgroundColor() {
        return snackbarOrderReadyBackgroundColor;
    }

    public int getSnackbarOrderReadyBorderColor() {
        return snackbarOrderReadyBorderColor;
    }

    public int getSnackbarOrderReadyTopTextAndIconColor() {
        return snackbarOrderReadyTopTextAndIconColor;
    }

    public int getSnackbarOrderCompleteBackgroundColor() {
        return snackbarOrderCompleteBackgroundColor;
    }

    public int getSnackbarOrderCompleteBorderColor() {
        return snackbarOrderCompleteBorderColor;
    }

    public int getSnackbarOrderCompleteTopTextAndIconColor() {
        return snackbarOrderCompleteTopTextAndIconColor;
    }

    public int getSnackbarOrderCanceledBackgroundColor() {
        return snackbarOrderCanceledBackgroundColor;
    }

    public int getSnackbarOrderCanceledBorderColor() {
        return snackbarOrderCanceledBorderColor;
    }

    public int getSnackbarOrderCanceledTopTextAndIconColor() {
        return snackbarOrderCanceledTopTextAndIconColor;
    }

    public int getSnackbarHoldOrderTextColor() {
        return snackbarHoldOrderTextColor;
    }

    public int getHomeTopFilterButtonBorderColor() {
        return homeTopFilterButtonBorderColor;
    }

    public int getHomeTopFilterButtonBackgroundColor() {
        return homeTopFilterButtonBackgroundColor;
    }

    public int getBottomNavigationButtonColor() {
        return bottomNavigationButtonColor;
    }

    public int getBottomNavigationTextColor() {
        return bottomNavigationTextColor;
    }

    public int getGrabIndicatorDotColor() {
        return grabIndicatorDotColor;
    }

    public int getStoreMenuInfoTextColor() {
        return storeMenuInfoTextColor;
    }

    public int getFilterTabUnderlineColor() {
        return filterTabUnderlineColor;
    }

    public int getFilterTabTextColor() {
        return filterTabTextColor;
    }

    public int getGrabCheckoutCheckMarkColor() {
        return grabCheckoutCheckMarkColor;
    }

    public StateListDrawable getCheckBoxCheckStateDrawables(Context context) {
        // Picks the checkmark icon pair by passing true. The tint is menuOptionSelectionColor, or
        // the green primary colour resource when that field is zero. The result can be null if the
        // resolved colour is zero, because the private helper returns null in that case.
        return getOptionsStateDrawable(context, getMenuOptionSelectionColor() == 0 ? context.getResources().getColor(AppResources.Color2.primaryColor_green) : getMenuOptionSelectionColor(), true);
    }

    /**
     * Same colour choice as the checkbox helper, but passes false so the radio on/off icons are
     * used instead. A new StateListDrawable is built on every call, so one result is not shared
     * between calls.
     */
    public StateListDrawable getRadioButtonCheckStateDrawables(Context context) {
        return getOptionsStateDrawable(context, getMenuOptionSelectionColor() == 0 ? context.getResources().getColor(AppResources.Color2.primaryColor_green) : getMenuOptionSelectionColor(), false);
    }

    /**
     * The flag picks between the left and right inset shapes for a two-part bar. It does not set
     * which part is checked; that still comes from the view's checked state at draw time.
     */
    public StateListDrawable getBarButtonBackgroundStates(Context context, boolean isFirstButtonSelected){
        Drawable checkedDrawable, unCheckedDrawable;
        if(isFirstButtonSelected){
            // The left-inset pair is loaded fresh from resources on each call. The checked balloon
            // gets tinted below, while the gray-bordered unchecked shape keeps its own resource
            // colours.
            checkedDrawable = context.getResources().getDrawable(AppResources.DrawableIds.delivery_select_balloon_left_inset);
            unCheckedDrawable = context.getResources().getDrawable(AppResources.DrawableIds.gray_bordered_rounded_corners_left_inset);
        } else {
            // Right-inset counterpart of the pair above, with the same tinting rules.
            checkedDrawable = context.getResources().getDrawable(AppResources.DrawableIds.delivery_select_balloon_right_inset);
            unCheckedDrawable = context.getResources().getDrawable(AppResources.DrawableIds.gray_bordered_rounded_corners_right_inset);
        }
        // Calls the four-argument overload directly. So unlike the checkbox and radio paths, there
        // is no null return on a zero colour, and no gray filter is put on the unchecked drawable.
        return getOptionsStateDrawable(context, getMenuOptionSelectionColor() == 0 ? context.getResources().getColor(AppResources.Color2.primaryColor_green) : getMenuOptionSelectionColor(), checkedDrawable, unCheckedDrawable);
    }

    /**
     * Returns null when the colour is zero, before any resource is loaded. Otherwise it loads an
     * icon pair: radio icons when isCheckbox is false, checkmark icons when true. It greys the
     * unchecked icon and hands both to the overload that builds the state list.
     */
    private StateListDrawable getOptionsStateDrawable(Context context, int color, boolean isCheckbox) {
        // This early return is the only null result among the drawable helpers. Callers of the
        // checkbox and radio helpers must therefore handle null when the resolved colour is zero.
        if (color == 0) return null;
        Drawable checked, unChecked;
        if (!isCheckbox) {
            checked = context.getResources().getDrawable(AppResources.DrawableIds.icon_item_radio_on);
            unChecked = context.getResources().getDrawable(AppResources.DrawableIds.icon_item_radio_off);
        } else {
            checked = context.getResources().getDrawable(AppResources.DrawableIds.icon_checkout_check);
            unChecked = context.getResources().getDrawable(AppResources.DrawableIds.icon_checkout_uncheck);
        }
        // SRC_IN keeps the icon's alpha shape but replaces its colour with the filter colour. So
        // the unchecked icon is drawn fully in the gray text colour resource, whatever colours the
        // image has.
        unChecked.setColorFilter(context.getResources().getColor(AppResources.Color2.grab_text_dark_gray), PorterDuff.Mode.SRC_IN);
        return getOptionsStateDrawable(context,color,checked, unChecked);
    }


    /**
     * Tints the checked drawable with the given colour using SRC_IN. It then maps checked states
     * to that drawable and unchecked states to the other. The same drawable objects passed in are
     * modified and stored, not copies.
     */
    private StateListDrawable getOptionsStateDrawable(Context context,int color,Drawable checkedDrawable, Drawable unCheckedDrawable){
        // Tinting happens before the state list is built. With a colour of 0xFF00AA00, the checked
        // icon's opaque pixels draw as that green, and its transparent pixels stay transparent.
        checkedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        StateListDrawable stateList = new StateListDrawable();
        // StateListDrawable uses the first entry whose spec matches. All four checked entries
        // point at the same drawable. So any checked state shows checkedDrawable whether or not
        // the window has focus or the view is pressed.
        stateList.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_window_focused}, checkedDrawable);
        stateList.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, checkedDrawable);
        stateList.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_window_focused}, checkedDrawable);
        // Catch-all for the checked side. With no other attributes listed, it matches any state
        // that includes state_checked.
        stateList.addState(new int[]{android.R.attr.state_checked }, checkedDrawable);
        // The unchecked side repeats the same four combinations with state_checked negated. Any
        // state without state_checked therefore shows unCheckedDrawable.
        stateList.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_window_focused}, unCheckedDrawable);
        stateList.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, unCheckedDrawable);
        stateList.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_window_focused}, unCheckedDrawable);
        // Catch-all for the unchecked side. Because the checked and unchecked catch-alls between
        // them cover every state, the list always has a drawable to show.
        stateList.addState(new int[]{-android.R.attr.state_checked }, unCheckedDrawable);
        return stateList;
    }

    /**
     * Plain getter with no fallback: returns zero until the field below is set.
     */
    public int getActivityViewBackgroundColor() {
        return activityViewBackgroundColor;
    }

    /**
     * Declared after the methods that use it, which Java allows for instance fields. It starts at
     * zero like the other colours.
     */
    public int activityViewBackgroundColor = 0;

    public int getActivityViewTextColor() {
        return activityViewTextColor;
    }

    /**
     * Same default-zero rule as the other colour fields, with no fallback in its getter.
     */
    public int activityViewTextColor = 0;

    /**
     * The setters only store the value. They do not redraw anything, and drawables or colour lists
     * built earlier keep the colours they were made with.
     */
    public void setNavigationControllerBackgroundColor(int navigationControllerBackgroundColor) {
        this.navigationControllerBackgroundColor = navigationControllerBackgroundColor;
    }

    /**
     * Also drives the navigation bar bottom line colour while that colour is still zero, through
     * the fallback in its getter.
     */
    public void setNavigationControllerTextColor(int navigationControllerTextColor) {
        this.navigationControllerTextColor = navigationControllerTextColor;
    }
    public void setFoodRetailServicesButtonBackgroundColor(int foodRetailServicesButtonBackgroundColor) {
        this.foodRetailServicesButtonBackgroundColor = foodRetailServicesButtonBackgroundColor;
    }

    public void setFoodRetailServicesButtonTextColor(int foodRetailServicesButtonTextColor) {
        this.foodRetailServicesButtonTextColor = foodRetailServicesButtonTextColor;
    }

    public void setMenuFeaturedItemBackgroundColor(int menuFeaturedItemBackgroundColor) {
        this.menuFeaturedItemBackgroundColor = menuFeaturedItemBackgroundColor;
    }

    public void setGrabContinueButtonBackgroundColor(int grabContinueButtonBackgroundColor) {
        this.grabContinueButtonBackgroundColor = grabContinueButtonBackgroundColor;
    }

    public void setGrabContinueButtonTextColor(int grabContinueButtonTextColor) {
        this.grabContinueButtonTextColor = grabContinueButtonTextColor;
    }

    public void setGrabWebServiceModalActivityViewBackgroundColor(int grabWebServiceModalActivityViewBackgroundColor) {
        this.grabWebServiceModalActivityViewBackgroundColor = grabWebServiceModalActivityViewBackgroundColor;
    }

    public void setGrabWebServiceModalActivityTextBackgroundColor(int grabWebServiceModalActivityTextBackgroundColor) {
        this.grabWebServiceModalActivityTextBackgroundColor = grabWebServiceModalActivityTextBackgroundColor;
    }

    public void setGrabHighlightedTextColor(int grabHighlightedTextColor) {
        this.grabHighlightedTextColor = grabHighlightedTextColor;
    }

    public void setStoreMenuInfoBackgroundColor(int storeMenuInfoBackgroundColor) {
        this.storeMenuInfoBackgroundColor = storeMenuInfoBackgroundColor;
    }

    public void setStoreMenuCategoryButtonBackgroundColor(int storeMenuCategoryButtonBackgroundColor) {
        this.storeMenuCategoryButtonBackgroundColor = storeMenuCategoryButtonBackgroundColor;
    }

    public void setStoreMenuCategoryButtonTextColor(int storeMenuCategoryButtonTextColor) {
        this.storeMenuCategoryButtonTextColor = storeMenuCategoryButtonTextColor;
    }

    public void setStoreMenuCategoryButtonBackgroundColorNonHighlighted(int storeMenuCategoryButtonBackgroundColorNonHighlighted) {
        this.storeMenuCategoryButtonBackgroundColorNonHighlighted = storeMenuCategoryButtonBackgroundColorNonHighlighted;
    }

    public void setStoreMenuCategoryButtonTextColorNonHighlighted(int storeMenuCategoryButtonTextColorNonHighlighted) {
        this.storeMenuCategoryButtonTextColorNonHighlighted = storeMenuCategoryButtonTextColorNonHighlighted;
    }

    /**
     * Passing zero brings back the green resource fallback for the option drawables. Drawables
     * already returned keep their earlier tint, because the filter was applied when they were
     * built.
     */
    public void setMenuOptionSelectionColor(int menuOptionSelectionColor) {
        this.menuOptionSelectionColor = menuOptionSelectionColor;
    }

    public void setOrderSummaryTabLeftColor(int orderSummaryTabLeftColor) {
        this.orderSummaryTabLeftColor = orderSummaryTabLeftColor;
    }

    public void setOrderSummaryTabRightColor(int orderSummaryTabRightColor) {
        this.orderSummaryTabRightColor = orderSummaryTabRightColor;
    }

    public void setCartButtonBackgroundColor(int cartButtonBackgroundColor) {
        this.cartButtonBackgroundColor = cartButtonBackgroundColor;
    }

    public void setCartButtonDotColor(int cartButtonDotColor) {
        this.cartButtonDotColor = cartButtonDotColor;
    }

    public void setPlaceOrderButtonBackgroundColor(int placeOrderButtonBackgroundColor) {
        this.placeOrderButtonBackgroundColor = placeOrderButtonBackgroundColor;
    }

    public void setHoldOrderButtonBorderColor(int holdOrderButtonBorderColor) {
        this.holdOrderButtonBorderColor = holdOrderButtonBorderColor;
    }

    public void setHoldOrderButtonBackgroundColor(int holdOrderButtonBackgroundColor) {
        this.holdOrderButtonBackgroundColor = holdOrderButtonBackgroundColor;
    }

    /**
     * Setting this back to zero makes the getter follow navigationControllerTextColor again.
     */
    public void setGrabNavigationBarBottomLineColor(int grabNavigationBarBottomLineColor) {
        this.grabNavigationBarBottomLineColor = grabNavigationBarBottomLineColor;
    }

    public void setFabBackgroundColor(int fabBackgroundColor) {
        this.fabBackgroundColor = fabBackgroundColor;
    }

    public void setFabIconColor(int fabIconColor) {
        this.fabIconColor = fabIconColor;
    }

    public void setFabLabelColor(int fabLabelColor) {
        this.fabLabelColor = fabLabelColor;
    }

    public void setHeldOrderSummaryTabLeftColor(int heldOrderSummaryTabLeftColor) {
        this.heldOrderSummaryTabLeftColor = heldOrderSummaryTabLeftColor;
    }

    public void setHeldOrderSummaryTabRightColor(int heldOrderSummaryTabRightColor) {
        this.heldOrderSummaryTabRightColor = heldOrderSummaryTabRightColor;
    }

    public void setSnackbarOrderPlacedBackgroundColor(int snackbarOrderPlacedBackgroundColor) {
        this.snackbarOrderPlacedBackgroundColor = snackbarOrderPlacedBackgroundColor;
    }

    public void setSnackbarOrderPlacedBorderColor(int snackbarOrderPlacedBorderColor) {
        this.snackbarOrderPlacedBorderColor = snackbarOrderPlacedBorderColor;
    }

    public void setSnackbarOrderPlacedTopTextAndIconColor(int snackbarOrderPlacedTopTextAndIconColor) {
        this.snackbarOrderPlacedTopTextAndIconColor = snackbarOrderPlacedTopTextAndIconColor;
    }

    public void setSnackbarOrderReadyBackgroundColor(int snackbarOrderReadyBackgroundColor) {
        this.snackbarOrderReadyBackgroundColor = snackbarOrderReadyBackgroundColor;
    }

    public void setSnackbarOrderReadyBorderColor(int snackbarOrderReadyBorderColor) {
        this.snackbarOrderReadyBorderColor = snackbarOrderReadyBorderColor;
    }

    public void setSnackbarOrderReadyTopTextAndIconColor(int snackbarOrderReadyTopTextAndIconColor) {
        this.snackbarOrderReadyTopTextAndIconColor = snackbarOrderReadyTopTextAndIconColor;
    }

    public void setSnackbarOrderCompleteBackgroundColor(int snackbarOrderCompleteBackgroundColor) {
        this.snackbarOrderCompleteBackgroundColor = snackbarOrderCompleteBackgroundColor;
    }

    public void setSnackbarOrderCompleteBorderColor(int snackbarOrderCompleteBorderColor) {
        this.snackbarOrderCompleteBorderColor = snackbarOrderCompleteBorderColor;
    }

    public void setSnackbarOrderCompleteTopTextAndIconColor(int snackbarOrderCompleteTopTextAndIconColor) {
        this.snackbarOrderCompleteTopTextAndIconColor = snackbarOrderCompleteTopTextAndIconColor;
    }

    public void setSnackbarOrderCanceledBackgroundColor(int snackbarOrderCanceledBackgroundColor) {
        this.snackbarOrderCanceledBackgroundColor = snackbarOrderCanceledBackgroundColor;
    }

    public void setSnackbarOrderCanceledBorderColor(int snackbarOrderCanceledBorderColor) {
        this.snackbarOrderCanceledBorderColor = snackbarOrderCanceledBorderColor;
    }

    public void setSnackbarOrderCanceledTopTextAndIconColor(int snackbarOrderCanceledTopTextAndIconColor) {
        this.snackbarOrderCanceledTopTextAndIconColor = snackbarOrderCanceledTopTextAndIconColor;
    }

    public void setSnackbarHoldOrderTextColor(int snackbarHoldOrderTextColor) {
        this.snackbarHoldOrderTextColor = snackbarHoldOrderTextColor;
    }

    public void setHomeTopFilterButtonBorderColor(int homeTopFilterButtonBorderColor) {
        this.homeTopFilterButtonBorderColor = homeTopFilterButtonBorderColor;
    }

    public void setHomeTopFilterButtonBackgroundColor(int homeTopFilterButtonBackgroundColor) {
        this.homeTopFilterButtonBackgroundColor = homeTopFilterButtonBackgroundColor;
    }

    public void setBottomNavigationButtonColor(int bottomNavigationButtonColor) {
        this.bottomNavigationButtonColor = bottomNavigationButtonColor;
    }

    public void setBottomNavigationTextColor(int bottomNavigationTextColor) {
        this.bottomNavigationTextColor = bottomNavigationTextColor;
    }

    public void setGrabIndicatorDotColor(int grabIndicatorDotColor) {
        this.grabIndicatorDotColor = grabIndicatorDotColor;
    }

    public void setStoreMenuInfoTextColor(int storeMenuInfoTextColor) {
        this.storeMenuInfoTextColor = storeMenuInfoTextColor;
    }

    public void setFilterTabUnderlineColor(int filterTabUnderlineColor) {
        this.filterTabUnderlineColor = filterTabUnderlineColor;
    }

    public void setFilterTabTextColor(int filterTabTextColor) {
        this.filterTabTextColor = filterTabTextColor;
    }

    /**
     * Stored and returned unchanged. The checkbox drawable helper does not read it.
     */
    public void setGrabCheckoutCheckMarkColor(int grabCheckoutCheckMarkColor) {
        this.grabCheckoutCheckMarkColor = grabCheckoutCheckMarkColor;
    }

    /**
     * No fallback is tied to this value. Zero is returned as is by getActivityViewBackgroundColor.
     */
    public void setActivityViewBackgroundColor(int activityViewBackgroundColor) {
        this.activityViewBackgroundColor = activityViewBackgroundColor;
    }

    /**
     * Stored as given. Zero is returned as is by getActivityViewTextColor.
     */
    public void setActivityViewTextColor(int activityViewTextColor) {
        this.activityViewTextColor = activityViewTextColor;
    }

}
