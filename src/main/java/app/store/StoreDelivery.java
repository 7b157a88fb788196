/*
 * Built from one JSON object by fromJson; the two fields are then read as plain public values.
 */
package app.store;

import org.json.JSONObject;

/**
 * Delivery texts of an order ("storeDelivery" object of an order-history entry) that replace the
 * pickup wording on the active-order timeline.
 */
public class StoreDelivery {
    public String topLabel;
    public String bottomText;

    public static StoreDelivery fromJson(JSONObject json) {
        StoreDelivery delivery = new StoreDelivery();
        // A missing key gives "" rather than null, so the timeline can show the text without a
        // null check.
        delivery.topLabel = json.optString("thankYouTopLabel", "");
        delivery.bottomText = json.optString("thankYouBottomText", "");
        return delivery;
    }
}
