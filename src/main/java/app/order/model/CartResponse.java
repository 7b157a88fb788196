/*
 * Plain data holders that Gson fills from a cart JSON object, matching each key to a field through
 * its @SerializedName value, so Java names can differ from keys such as "bCostTaxFeeProvidedByPOS"
 * or "oatEmployeeID". The top-level class holds amounts, their display strings, tokens and flags.
 * Nested classes model the entries of "cartExceptions", the entries of "orderLineItems", and the
 * "deliveryDetails" object with its "deliveryWaypoint". There is no logic here: fields are public
 * and have no initializers, so a key missing from the JSON leaves its field null, false or 0.
 */
package app.order.model;

import com.google.gson.annotations.SerializedName;

/**
 * Cart details with totals, fees, delivery details and exceptions.
 */
public class CartResponse {
    /**
     * Declared with a wildcard, so Gson fills it with generic values: JSON objects become maps,
     * numbers become Double and strings stay String, and callers must cast each element.
     */
    @SerializedName("addOnItems")
    public java.util.List<?> addOnItems;
    @SerializedName("bCostTaxFeeProvidedByPOS")
    public boolean costTaxFeeProvidedByPos;
    @SerializedName("cartExceptions")
    public java.util.List<CartException> cartExceptions;
    @SerializedName("cartToken")
    public String cartToken;
    @SerializedName("clientToken")
    public String clientToken;
    @SerializedName("deliveryDetails")
    public DeliveryDetails deliveryDetails;
    /**
     * Amounts here mix int and double fields. For an int field, Gson rejects a JSON number with a
     * fractional part, such as 2.5, with a JsonSyntaxException, while double fields accept both 2
     * and 2.5.
     */
    @SerializedName("deliveryFee")
    public int deliveryFee;
    @SerializedName("deliverySelected")
    public boolean deliverySelected;
    @SerializedName("discount")
    public int discount;
    @SerializedName("discountDisplay")
    public String discountDisplay;
    @SerializedName("guestCheckoutApplePayEnabled")
    public boolean guestCheckoutApplePayEnabled;
    @SerializedName("guestCheckoutApplePayLoadTimeoutInSeconds")
    public int guestCheckoutApplePayLoadTimeoutInSeconds;
    @SerializedName("isoCountryCode")
    public String isoCountryCode;
    @SerializedName("isoCurrencyCode")
    public String isoCurrencyCode;
    /**
     * Typed as Object, so the value keeps whatever JSON shape arrives: null stays null, a number
     * such as 7 becomes the Double 7.0, and an object becomes a map.
     */
    @SerializedName("oatEmployeeID")
    public Object oatEmployeeId;
    @SerializedName("orderFees")
    public int orderFees;
    @SerializedName("orderFeesDisplay")
    public String orderFeesDisplay;
    @SerializedName("orderLineItems")
    public java.util.List<CartLineItem> orderLineItems;
    @SerializedName("orderTotal")
    public double orderTotal;
    @SerializedName("orderTotalDisplay")
    public String orderTotalDisplay;
    @SerializedName("originTimeLocal")
    public String originTimeLocal;
    @SerializedName("promotionDetails")
    public Object promotionDetails;
    @SerializedName("subTotal")
    public double subTotal;
    @SerializedName("subTotalCostBeforeDiscount")
    public double subTotalCostBeforeDiscount;
    @SerializedName("subTotalCostBeforeDiscountDisplay")
    public String subTotalCostBeforeDiscountDisplay;
    @SerializedName("subTotalDisplay")
    public String subTotalDisplay;
    @SerializedName("tabMaximumReached")
    public boolean tabMaximumReached;
    /**
     * Keys are matched case-sensitively, so this capitalized "Tabs" key and the "Error" key below
     * need their exact spelling; a lowercase "tabs" in the JSON would leave the field null.
     */
    @SerializedName("Tabs")
    public Object tabs;
    @SerializedName("taxRate")
    public double taxRate;
    @SerializedName("taxes")
    public double taxes;
    @SerializedName("taxesBeforeDiscount")
    public double taxesBeforeDiscount;
    @SerializedName("taxesDisplay")
    public String taxesDisplay;
    @SerializedName("tipAmount")
    public int tipAmount;
    @SerializedName("tipPercentage")
    public int tipPercentage;
    @SerializedName("upsaleInventoryItemID")
    public String upsaleInventoryItemId;
    @SerializedName("upsaleItems")
    public java.util.List<String> upsaleItems;
    @SerializedName("Error")
    public String error;

    /**
     * Also used as the element type of the cartExceptions lists in Order and OrderResult, so
     * adding or renaming a field here changes how all three classes parse.
     */
    public static class CartException {
        @SerializedName("exception")
        public String exception;
        @SerializedName("exceptionType")
        public String exceptionType;
        @SerializedName("inventoryItemID")
        public String inventoryItemId;
        @SerializedName("inventoryItemName")
        public String inventoryItemName;
    }

    /**
     * Its keys start with capital letters, unlike most keys in this file, and must keep that
     * casing to match.
     */
    public static class CartLineItem {
        @SerializedName("Amount")
        public double amount;
        @SerializedName("AmountDisplay")
        public String amountDisplay;
        @SerializedName("ItemLabel")
        public String itemLabel;
        @SerializedName("OrderLineItemTypeIdentifier")
        public String orderLineItemTypeIdentifier;
    }

    /**
     * Nested `deliveryDetails` object of the cart.
     */
    public static class DeliveryDetails {
        @SerializedName("airportIdent")
        public String airportIdent;
        @SerializedName("deliveryProvider")
        public String deliveryProvider;
        @SerializedName("departureTimeLocal")
        public String departureTimeLocal;
        /**
         * Shares its key with the outer originTimeLocal, which is allowed because each class maps
         * its own keys; the two values are parsed independently.
         */
        @SerializedName("originTimeLocal")
        public String originTimeLocal;
        @SerializedName("terminals")
        public Object terminals;
        /**
         * The Java type name differs from the key; only the annotation decides which JSON member
         * fills this field.
         */
        @SerializedName("deliveryWaypoint")
        public DeliveryPartnerInfo deliveryWaypoint;

        public static class DeliveryPartnerInfo {
            @SerializedName("airportIdent")
            public String airportIdent;
            @SerializedName("deliveryCompanyEmail")
            public String deliveryCompanyEmail;
            @SerializedName("deliveryCompanyPhone")
            public String deliveryCompanyPhone;
            @SerializedName("deliveryCompanyUniform")
            public String deliveryCompanyUniform;
            @SerializedName("deliveryCurrentlyEnabled")
            public boolean deliveryCurrentlyEnabled;
            @SerializedName("deliveryPartner")
            public String deliveryPartner;
            @SerializedName("deliveryTimeMessageDisplay")
            public String deliveryTimeMessageDisplay;
            @SerializedName("deliveryTimeMessageDisplayShort")
            public String deliveryTimeMessageDisplayShort;
            @SerializedName("deliveryTimeMin")
            public int deliveryTimeMin;
            @SerializedName("deliveryWaypointLocalDeliveryTime")
            public String deliveryWaypointLocalDeliveryTime;
            @SerializedName("deliveryWaypointLocalDeliveryTimeDisplay")
            public String deliveryWaypointLocalDeliveryTimeDisplay;
            @SerializedName("deliveryWaypointLocalTime")
            public String deliveryWaypointLocalTime;
            @SerializedName("deliveryWaypointLocalTimeDisplay")
            public String deliveryWaypointLocalTimeDisplay;
            @SerializedName("pickupTimeMessageDisplay")
            public String pickupTimeMessageDisplay;
            @SerializedName("pickupTimeMessageDisplayShort")
            public String pickupTimeMessageDisplayShort;
            @SerializedName("prepTimeMax")
            public int prepTimeMax;
            @SerializedName("prepTimeMin")
            public int prepTimeMin;
            @SerializedName("storeName")
            public String storeName;
            @SerializedName("terminalDescription")
            public String terminalDescription;
            @SerializedName("waypointDescription")
            public String waypointDescription;
            @SerializedName("waypointID")
            public String waypointId;
        }
    }
}
