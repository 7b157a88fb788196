/*
 * Listens to the promotion code dialog. When a code is applied, it records the cart's current
 * promotion, sets the new one and asks OrderApi to recompute the cart cost, passing the old value
 * to PromotionAddCallback for rollback. Help and cancel do nothing and leave the cart unchanged.
 */
package com.welsanix.sky.grabsdk.paymentMethods;

import android.content.Context;

import app.store.OrderApi;
import app.store.Promotion;
import app.store.PromotionDialog;

import java.lang.ref.WeakReference;

public class PromotionCallback implements PromotionDialog.PromotionListener {
    public final CursusCheckoutPaymentMainActivity activity;
    public final WeakReference<Context> weakContext;
    public final PromotionDialog promotionDialog;

    public PromotionCallback(CursusCheckoutPaymentMainActivity activity, WeakReference<Context> weakContext, PromotionDialog promotionDialog) {
        this.activity = activity;
        this.weakContext = weakContext;
        this.promotionDialog = promotionDialog;
    }

    @Override
    public void onPromoApplied(String code, Promotion promotion) {
        // This must be read before setPromotion replaces it, or the rollback value would be the
        // new code itself.
        Promotion previousPromotion = CursusCheckoutPaymentMainActivity.getCart(activity).getPromotion();
        CursusCheckoutPaymentMainActivity.getCart(activity).setPromotion(promotion);
        OrderApi orderApi = new OrderApi();
        // The context is taken from the weak reference when the call is made.
        orderApi.getCartTaxFee(weakContext.get(), CursusCheckoutPaymentMainActivity.getCart(activity), new PromotionAddCallback(this, previousPromotion));
    }

    @Override
    public void onHelp() {

    }

    @Override
    public void onCancel() {

    }
}
