/*
 * Holds one cost line, filled in two ways: Gson fills the fields by their capitalised names, and
 * fromJSONArray fills the same fields by hand from an org.json array. The getters return the
 * fields unchanged.
 */
package app.store;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of an order's cost breakdown (subtotal, tax, fee, discount, total), as the server
 * sends it in "orderLineItems" and "costBreakdown". The keys are capitalised, as in
 * app.order.model.CartResponse.CartLineItem.
 */
public class ChargeLine {
    @SerializedName("Amount")
    public double amount;
    @SerializedName("AmountDisplay")
    public String displayAmount;
    @SerializedName("ItemLabel")
    public String label;
    @SerializedName("OrderLineItemTypeIdentifier")
    public String type;

    /**
     * A null array gives an empty list, and entries that aren't objects are skipped. Missing keys
     * become 0 or an empty string, so an object entry is never rejected.
     */
    public static List<ChargeLine> fromJSONArray(JSONArray array) {
        List<ChargeLine> lines = new ArrayList<>();
        if (array == null) return lines;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            ChargeLine line = new ChargeLine();
            line.amount = json.optDouble("Amount", 0d);
            line.displayAmount = json.optString("AmountDisplay", "");
            line.label = json.optString("ItemLabel", "");
            line.type = json.optString("OrderLineItemTypeIdentifier", "");
            lines.add(line);
        }
        return lines;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public double getAmount() {
        return amount;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }
}
