/*
 * Holds the cost figures of an order, read from a JSON object by the JSON constructor. Numeric
 * amounts are required keys, the tokens and local time default to empty strings, and the line
 * items from "orderLineItems" become a list of ChargeLine. getOrderTotal and getOrderTotalDisplay
 * take the total from the TOTAL line of that list, not from the orderTotal field.
 */
package com.welsanix.sky.grabsdk;

import app.store.ChargeLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderCostTaxFee {

    public double subTotal;
    public double subTotalCostBeforeDiscount;
    public double taxes;
    public double taxRates;
    public double orderTotal;
    public double orderFees;
    public double discount;
    public String cartToken;
    public String clientToken;
    public String originTimeLocal;

    /**
     * Both total getters loop over this list, so it must be non-null before they are called. It
     * stays null after the no-argument constructor or a null JSON argument.
     */
    public List<ChargeLine> costBreakdown;

    public GrabOrderCostTaxFee() {

    }

    public String getCartToken() {
        return cartToken;
    }

    public String getClientToken() {
        return clientToken;
    }

    public List<ChargeLine> getCostBreakdown() {
        return costBreakdown;
    }

    public double getDiscount() {
        return discount;
    }

    public double getOrderFees() {
        return this.orderFees;
    }

    /**
     * Every line is scanned, and the last one whose type equals "TOTAL" in any case wins. With
     * lines SUBTOTAL 10.0 and TOTAL 12.5, the result is 12.5. With no TOTAL line, the result is 0.
     */
    public double getOrderTotal() {

        double orderTotal = 0d;

        for (ChargeLine chargeLine : costBreakdown) {
            if (chargeLine.getType().equalsIgnoreCase("TOTAL")) {
                orderTotal = chargeLine.getAmount();
            }
        }

        return orderTotal;
    }

    /**
     * Uses the same last-TOTAL-line rule as getOrderTotal, but returns the line's display string;
     * the string is "0" when no TOTAL line exists.
     */
    public String getOrderTotalDisplay() {

        String orderTotalDisplay = "0";

        for (ChargeLine chargeLine : costBreakdown) {
            if (chargeLine.getType().equalsIgnoreCase("TOTAL")) {
                orderTotalDisplay = chargeLine.getDisplayAmount();
            }
        }

        return orderTotalDisplay;
    }

    public String getOriginTimeLocal() {
        return originTimeLocal;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getSubTotalCostBeforeDiscount() {
        return subTotalCostBeforeDiscount;
    }

    public double getTaxRates() {
        return taxRates;
    }

    public double getTaxes() {
        return taxes;
    }

    public GrabOrderCostTaxFee(JSONObject grabOrderCostTaxFee) {

        // A null argument leaves every numeric field at 0 and every reference field, costBreakdown
        // included, at null.
        if (grabOrderCostTaxFee == null) return;

        // getDouble throws when a key is missing or not numeric. The catch then reports the failure
        // as an IllegalArgumentException.
        try {
            this.subTotal = grabOrderCostTaxFee.getDouble("subTotal");
            this.subTotalCostBeforeDiscount = grabOrderCostTaxFee.getDouble("subTotalCostBeforeDiscount");

            this.taxes = grabOrderCostTaxFee.getDouble("taxes");
            // The JSON key is "taxRate", but the value is stored in taxRates.
            this.taxRates = grabOrderCostTaxFee.getDouble("taxRate");

            this.orderTotal = grabOrderCostTaxFee.getDouble("orderTotal");
            this.orderFees = grabOrderCostTaxFee.getDouble("orderFees");
            this.discount = grabOrderCostTaxFee.getDouble("discount");

            this.cartToken = grabOrderCostTaxFee.optString("cartToken", "");
            this.clientToken = grabOrderCostTaxFee.optString("clientToken", "");
            this.originTimeLocal = grabOrderCostTaxFee.optString("originTimeLocal", "");

            // optJSONArray yields null when the key is missing or is not an array, so an empty
            // list is used instead.
            JSONArray costBreakdownJSONArray = grabOrderCostTaxFee.optJSONArray("orderLineItems");

            if (costBreakdownJSONArray != null) {
                costBreakdown = ChargeLine.fromJSONArray(costBreakdownJSONArray);
            } else {
                costBreakdown = new ArrayList<ChargeLine>();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Malformed order cost JSON", e);
        }
    }
}
