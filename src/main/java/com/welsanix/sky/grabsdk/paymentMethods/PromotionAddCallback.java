/*
 * Finishes applying a promotion code once OrderApi has recomputed the cart cost. On success it
 * saves the cart, shows the applied promotion in the dialog and rebuilds the checkout rows; on
 * failure it alerts and restores the earlier in-memory promotion.
 */
package com.welsanix.sky.grabsdk.paymentMethods;

import app.store.Callback;
import app.store.CartStorage;
import app.store.Promotion;
import app.store.Result;

import org.json.JSONObject;

public class PromotionAddCallback implements Callback<Result<JSONObject>> {
    public final PromotionCallback promotionCallback;
    /**
     * The cart's promotion from before the new code was set, captured by PromotionCallback; it is
     * null when the cart had none.
     */
    public final Promotion previousPromotion;

    public PromotionAddCallback(PromotionCallback callback, Promotion previousPromotion) {
        promotionCallback = callback;
        this.previousPromotion = previousPromotion;
    }

    @Override
    public void accept(Result<JSONObject> result) {
        if (result.exception == null) {
            // Only a successful recalculation is written to storage, before the dialog and rows
            // are updated.
            CartStorage.saveCart(CursusCheckoutPaymentMainActivity.getCart(promotionCallback.activity));
            promotionCallback.promotionDialog.showPromotion(CursusCheckoutPaymentMainActivity.getCart(promotionCallback.activity).getPromotion());
            CursusCheckoutPaymentMainActivity.refreshPaymentList(promotionCallback.activity);
        } else {
            promotionCallback.activity.showAlert("Adding promotion failed");
            // With no earlier promotion, the failed promotion is cleared from memory; the cart is
            // not saved.
            if (previousPromotion != null) {
                CursusCheckoutPaymentMainActivity.getCart(promotionCallback.activity).setPromotion(previousPromotion);
            } else {
                CursusCheckoutPaymentMainActivity.getCart(promotionCallback.activity).setPromotion(null);
            }
        }
    }
}
