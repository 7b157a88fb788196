/*
 * Copies a GrabCart's pickup, delivery, fee and handling-time texts into a plain object with
 * public fields, built through fromGrabCart.
 */
package app.store;

import com.welsanix.sky.grabsdk.GrabCart;

public class CartSummary {

    public String pickupMessage;
    public String deliveryMessage;
    public String note;
    public String pickupLocation;
    public String deliveryFee;
    public String deliveryHandlingTime;


    public static CartSummary fromGrabCart(GrabCart cart) {

        CartSummary result = new CartSummary();

        result.deliveryHandlingTime = cart.getDeliveryHandlingTimeMessageEstimateOnly();
        result.deliveryMessage = cart.getDeliveryMessage();
        result.pickupMessage = cart.getPickupMessageWithPrepTime();
        result.pickupLocation = cart.getPickupLocation();
        // The fee gets a leading plus sign, so a fee of 2.50 reads "+2.50"; note starts as an
        // empty string rather than null.
        result.deliveryFee = new StringBuilder("+").append(cart.getDeliveryFee()).toString();
        result.note = "";

        return result;
    }

}
