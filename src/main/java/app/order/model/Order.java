/*
 * Gson data holder for an order JSON object: each public field takes the member named in its
 * @SerializedName, and the nested StoreInfo and StoreCategory classes take the "store" object and
 * its "categories" entries. Many fields are typed Object, so they accept any JSON shape and hand
 * callers raw maps, lists, Double numbers, strings or booleans; the rest are typed String, int,
 * boolean or lists. Cart exceptions reuse CartResponse.CartException. No methods run here, and a
 * missing key or a JSON null leaves a field at null, false or 0.
 */
package app.order.model;

import com.google.gson.annotations.SerializedName;

/**
 * Order details, including the store the order was placed at.
 */
public class Order {
    /**
     * Primitive boolean and int fields cannot hold null. When the key is absent or null, Gson
     * leaves them at false or 0, so a caller cannot tell an absent value from a real false or 0.
     */
    @SerializedName("hasEmployeeDiscount")
    public boolean hasEmployeeDiscount;
    @SerializedName("holdOrder")
    public boolean holdOrder;
    /**
     * Object fields like this one keep the raw JSON value: text arrives as a String, a number such
     * as 15 as the Double 15.0, and an absent key as null.
     */
    @SerializedName("cancelReason")
    public Object cancelReason;
    @SerializedName("tipWindowMinutes")
    public int tipWindowMinutes;
    @SerializedName("deliveryDateUTC")
    public Object deliveryDateUtc;
    @SerializedName("floorID")
    public Object floorId;
    /**
     * Typed String, so a numeric JSON value here is read as text: Gson's String adapter accepts a
     * number such as 42 and yields "42".
     */
    @SerializedName("orderID")
    public String orderId;
    @SerializedName("exception")
    public String exception;
    @SerializedName("posTicketNumber")
    public Object posTicketNumber;
    @SerializedName("poiID")
    public Object poiId;
    @SerializedName("posOrderID")
    public Object posOrderId;
    @SerializedName("orderReadyForPickup")
    public boolean orderReadyForPickup;
    /**
     * The nested store object is parsed field by field into StoreInfo. A missing "store" key
     * leaves this null, so callers reading store details must check it first.
     */
    @SerializedName("store")
    public StoreInfo store;
    @SerializedName("storeOrderComment")
    public Object storeOrderComment;
    @SerializedName("storeOrderRating")
    public Object storeOrderRating;
    @SerializedName("storeWaypointDescription")
    public Object storeWaypointDescription;
    @SerializedName("storeWaypointLatitude")
    public Object storeWaypointLatitude;
    @SerializedName("storeWaypointLongitude")
    public Object storeWaypointLongitude;
    @SerializedName("storeWaypointID")
    public Object storeWaypointId;
    @SerializedName("subTotalCost")
    public Object subTotalCost;
    /**
     * Capitalized keys such as "RatingQuestions" and "ShowSurveyLink" match only with that exact
     * casing.
     */
    @SerializedName("RatingQuestions")
    public Object ratingQuestions;
    @SerializedName("ShowSurveyLink")
    public boolean showSurveyLink;
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("orderHistoryStarRatingWindowMinutes")
    public int orderHistoryStarRatingWindowMinutes;
    /**
     * Dates come in two shapes. Keys like "acceptDateUTC" are kept as raw Object values, while the
     * matching "df"-prefixed keys further down are typed String. The two are parsed independently,
     * and nothing here keeps them consistent.
     */
    @SerializedName("acceptDateUTC")
    public Object acceptDateUtc;
    @SerializedName("subTotalCostBeforeDiscount")
    public Object subTotalCostBeforeDiscount;
    @SerializedName("airportIdent")
    public String airportIdent;
    @SerializedName("lastName")
    public Object lastName;
    @SerializedName("mobilePhoneCountry")
    public Object mobilePhoneCountry;
    @SerializedName("btCardToken")
    public Object btCardToken;
    @SerializedName("cancelDateUTC")
    public Object cancelDateUtc;
    @SerializedName("transactionID")
    public Object transactionId;
    /**
     * Elements are CartResponse.CartException, the same class used by CartResponse and
     * OrderResult, so each entry carries the exception text, its type, and the item ID and name.
     */
    @SerializedName("cartExceptions")
    public java.util.List<CartResponse.CartException> cartExceptions;
    @SerializedName("completionDateUTC")
    public Object completionDateUtc;
    @SerializedName("creditCardAuth")
    public Object creditCardAuth;
    @SerializedName("creditCardLastFour")
    public Object creditCardLastFour;
    @SerializedName("creditCardName")
    public Object creditCardName;
    @SerializedName("customerImage")
    public Object customerImage;
    /**
     * Typed String, unlike acceptDateUTC above. Gson will not turn a JSON object here into a
     * string and fails with a JsonSyntaxException if one arrives.
     */
    @SerializedName("dfAcceptDateUTC")
    public String dfAcceptDateUtc;
    @SerializedName("orderDateUTC")
    public Object orderDateUtc;
    @SerializedName("dfCancelDateUTC")
    public String dfCancelDateUtc;
    @SerializedName("dfCompletionDateUTC")
    public String dfCompletionDateUtc;
    @SerializedName("dfDeliveryDateUTC")
    public String dfDeliveryDateUtc;
    @SerializedName("orderDetails")
    public Object orderDetails;
    @SerializedName("dfOrderDateUTC")
    public String dfOrderDateUtc;
    @SerializedName("discountAmount")
    public Object discountAmount;
    @SerializedName("discountCode")
    public Object discountCode;
    @SerializedName("discountDescription")
    public Object discountDescription;
    @SerializedName("discountModifiableAtPortal")
    public boolean discountModifiableAtPortal;
    @SerializedName("discountOwner")
    public Object discountOwner;
    @SerializedName("discountPushToPOS")
    public boolean discountPushToPos;
    @SerializedName("email")
    public String email;
    @SerializedName("facebookUserID")
    public Object facebookUserId;
    @SerializedName("firstName")
    public Object firstName;
    @SerializedName("mobilePhone")
    public Object mobilePhone;
    /**
     * The tip is an int, so a fractional tip such as 1.5 would make parsing of the whole order
     * fail rather than be rounded.
     */
    @SerializedName("orderTip")
    public int orderTip;
    @SerializedName("storePickupLocation")
    public String storePickupLocation;
    @SerializedName("taxesCost")
    public Object taxesCost;
    @SerializedName("totalCost")
    public Object totalCost;

    /**
     * Model of the "store" member of an order: feature flags, discount and tipping settings,
     * timing values and menu data, most of the latter kept as raw Object values.
     */
    public static class StoreInfo {
        @SerializedName("airportIdent")
        public String airportIdent;
        /**
         * Java names drop the "b" prefix that these keys carry, and the "i" prefix of
         * "iPreOrderDaysWindow" below. A field can be renamed without affecting parsing as long as
         * its annotation keeps the key.
         */
        @SerializedName("bStoreDelivery")
        public boolean storeDeliveryEnabled;
        @SerializedName("bDeliveryOnline")
        public boolean deliveryOnline;
        @SerializedName("bEmployeeItems")
        public boolean employeeItems;
        @SerializedName("bOpenTicketEnabled")
        public boolean openTicketEnabled;
        @SerializedName("bPOSTippingEnabled")
        public boolean posTippingEnabled;
        @SerializedName("bPendingOrderEnabled")
        public boolean pendingOrderEnabled;
        @SerializedName("bPickupEnabled")
        public boolean pickupEnabled;
        @SerializedName("bPreOrderEnabled")
        public boolean preOrderEnabled;
        @SerializedName("bPurchasableRetail")
        public boolean purchasableRetail;
        @SerializedName("bShowCalorieCount")
        public boolean showCalorieCount;
        @SerializedName("bShowCalorieDisplay")
        public boolean showCalorieDisplay;
        @SerializedName("bSpecialNotes")
        public boolean specialNotes;
        @SerializedName("bStoreDineIn")
        public boolean storeDineIn;
        @SerializedName("bStoreDineToGo")
        public boolean storeDineToGo;
        @SerializedName("bStoreIsCached")
        public boolean storeIsCached;
        @SerializedName("bStoreIsClosingSoon")
        public boolean storeIsClosingSoon;
        @SerializedName("bStoreIsCurrentlyOpen")
        public boolean storeIsCurrentlyOpen;
        @SerializedName("bStoreIsOpeningSoon")
        public boolean storeIsOpeningSoon;
        @SerializedName("bStoreItemLimitations")
        public boolean storeItemLimitations;
        @SerializedName("bStoreLocal")
        public boolean storeLocal;
        @SerializedName("bStoreOther")
        public boolean storeOther;
        @SerializedName("bStoreTaxFree")
        public boolean storeTaxFree;
        @SerializedName("bTableTopEmpDiscountEnabled")
        public boolean tableTopEmpDiscountEnabled;
        @SerializedName("bTextReceiptEnabled")
        public boolean textReceiptEnabled;
        @SerializedName("bUseDeliveryPath")
        public boolean useDeliveryPath;
        @SerializedName("iPreOrderDaysWindow")
        public int preOrderDaysWindow;
        /**
         * The only list in this class with a declared element type. Each entry is parsed into a
         * StoreCategory, while inventoryItemMains below uses a wildcard and yields raw maps.
         */
        @SerializedName("categories")
        public java.util.List<StoreCategory> categories;
        @SerializedName("comboEngine")
        public Object comboEngine;
        @SerializedName("currencyCode")
        public Object currencyCode;
        @SerializedName("currencySymbol")
        public Object currencySymbol;
        @SerializedName("additionalDeliveryTime")
        public int additionalDeliveryTime;
        @SerializedName("deliveryLocation")
        public Object deliveryLocation;
        @SerializedName("employeeDiscountOwner")
        public int employeeDiscountOwner;
        @SerializedName("employeeDiscountOwnerDescription")
        public Object employeeDiscountOwnerDescription;
        @SerializedName("employeeDiscountType")
        public int employeeDiscountType;
        @SerializedName("employeeDiscountTypeDescription")
        public Object employeeDiscountTypeDescription;
        /**
         * employeeDiscountOwner, employeeDiscountType and employeeDiscountValue are ints that
         * default to 0 when absent, while their Description partners are Object and default to
         * null.
         */
        @SerializedName("employeeDiscountValue")
        public int employeeDiscountValue;
        @SerializedName("exception")
        public Object exception;
        @SerializedName("favorites")
        public Object favorites;
        @SerializedName("feeCost")
        public Object feeCost;
        @SerializedName("fees")
        public Object fees;
        @SerializedName("grabServer")
        public Object grabServer;
        @SerializedName("inventoryItemAttributeTypes")
        public Object inventoryItemAttributeTypes;
        @SerializedName("inventoryItemMains")
        public java.util.List<?> inventoryItemMains;
        @SerializedName("inventoryPOS")
        public Object inventoryPos;
        @SerializedName("inventoryTitles")
        public Object inventoryTitles;
        @SerializedName("itemPromotions")
        public Object itemPromotions;
        @SerializedName("lastLoadedChoiceID")
        public Object lastLoadedChoiceId;
        @SerializedName("lastLoadedChoiceOrder")
        public Object lastLoadedChoiceOrder;
        @SerializedName("lastLoadedInventoryItemID")
        public Object lastLoadedInventoryItemId;
        @SerializedName("lastLoadedInventoryItemSubID")
        public Object lastLoadedInventoryItemSubId;
        @SerializedName("lastLoadedOptionID")
        public Object lastLoadedOptionId;
        @SerializedName("lastLoadedOptionOrder")
        public Object lastLoadedOptionOrder;
        @SerializedName("localEndTimeToday")
        public Object localEndTimeToday;
        @SerializedName("localStartTimeToday")
        public Object localStartTimeToday;
        @SerializedName("localStoreTimeWeekly")
        public Object localStoreTimeWeekly;
        @SerializedName("menuLevelVersion")
        public Object menuLevelVersion;
        @SerializedName("menuVersionID")
        public Object menuVersionId;
        @SerializedName("mobileFeaturedItems")
        public Object mobileFeaturedItems;
        @SerializedName("modList")
        public Object modList;
        @SerializedName("modSets")
        public Object modSets;
        @SerializedName("nearGate")
        public Object nearGate;
        @SerializedName("nearGateByDorvoMex")
        public boolean nearGateByDorvoMex;
        @SerializedName("nutritionButtonTitle")
        public Object nutritionButtonTitle;
        @SerializedName("nutritionLink")
        public Object nutritionLink;
        @SerializedName("orderSummaryFootnote")
        public Object orderSummaryFootnote;
        @SerializedName("otherStoreIcon")
        public Object otherStoreIcon;
        @SerializedName("platform")
        public Object platform;
        @SerializedName("platformCalling")
        public Object platformCalling;
        @SerializedName("posTables")
        public Object posTables;
        /**
         * Unlike the int prepTimeMin and prepTimeMax in CartResponse's DeliveryPartnerInfo, these
         * are Object, so a number here arrives as a Double such as 10.0 and a string stays a
         * String.
         */
        @SerializedName("prepTimeMax")
        public Object prepTimeMax;
        @SerializedName("prepTimeMin")
        public Object prepTimeMin;
        @SerializedName("receiptTextOverride")
        public Object receiptTextOverride;
        @SerializedName("retailBrandTypes")
        public Object retailBrandTypes;
        /**
         * Of the server time keys, only "serverDateTimeGMT" and "serverTimeLocalDateTime" are
         * typed String; the others stay raw Object values.
         */
        @SerializedName("serverDateTimeGMT")
        public String serverDateTimeGmt;
        @SerializedName("serverTimeGMT")
        public Object serverTimeGmt;
        @SerializedName("serverTimeLocal")
        public Object serverTimeLocal;
        @SerializedName("serverTimeLocalDateTime")
        public String serverTimeLocalDateTime;
        @SerializedName("serverTimeLocalDateTimeString")
        public Object serverTimeLocalDateTimeString;
        @SerializedName("storeClosesIn")
        public Object storeClosesIn;
        @SerializedName("storeCountryCode")
        public Object storeCountryCode;
        @SerializedName("storeDelivery")
        public Object storeDelivery;
        @SerializedName("storeEmail")
        public Object storeEmail;
        @SerializedName("storeHasTempOperationsActive")
        public boolean storeHasTempOperationsActive;
        @SerializedName("storeID")
        public String storeId;
        @SerializedName("storeImageName")
        public String storeImageName;
        @SerializedName("storeMenuActiveForCache")
        public int storeMenuActiveForCache;
        @SerializedName("storeMenuItemsCount")
        public int storeMenuItemsCount;
        @SerializedName("storeName")
        public String storeName;
        @SerializedName("storeOnline")
        public boolean storeOnline;
        @SerializedName("storeOpensIn")
        public Object storeOpensIn;
        @SerializedName("storeOperatorIdent")
        public Object storeOperatorIdent;
        @SerializedName("storeOperatorName")
        public Object storeOperatorName;
        @SerializedName("storePOS")
        public Object storePos;
        @SerializedName("storePOSRefreshDateTimeUTC")
        public String storePosRefreshDateTimeUtc;
        @SerializedName("storePOSType")
        public Object storePosType;
        @SerializedName("storePhoneNumber")
        public Object storePhoneNumber;
        @SerializedName("storePrepTime")
        public String storePrepTime;
        @SerializedName("storeSizes")
        public Object storeSizes;
        @SerializedName("storeWaypointDescription")
        public String storeWaypointDescription;
        @SerializedName("storeWaypointID")
        public String storeWaypointId;
        /**
         * The "2" suffix changes only the Java name; the key is the same "storeWaypointLatitude"
         * that Order itself maps. Gson rejects two fields in one class that claim the same
         * serialized name, so each key may appear at most once per class.
         */
        @SerializedName("storeWaypointLatitude")
        public Object storeWaypointLatitude2;
        @SerializedName("storeWaypointLongitude")
        public Object storeWaypointLongitude2;
        @SerializedName("taxRate")
        public Object taxRate;
        @SerializedName("taxes")
        public Object taxes;
        /**
         * Capitalized "GMTOffset" must match exactly. The value is kept raw, so an offset such as
         * -5 arrives as the Double -5.0.
         */
        @SerializedName("GMTOffset")
        public Object gmtOffset;
        @SerializedName("tenders")
        public Object tenders;
        @SerializedName("tippingAtCloseOnly")
        public boolean tippingAtCloseOnly;
        @SerializedName("tippingAutoAddOnClose")
        public boolean tippingAutoAddOnClose;
        /**
         * An int percentage: a missing key gives 0, the same value as an explicit 0.
         */
        @SerializedName("tippingAutoPercentage")
        public int tippingAutoPercentage;
        @SerializedName("upsaleV2")
        public Object upsaleV2;

        // Entry of the store's `categories` list
        public static class StoreCategory {
            /**
             * Fields of each entry in the store's categories list. categoryID is kept as a String
             * even when the JSON carries a number.
             */
            @SerializedName("categoryDescription")
            public String categoryDescription;
            @SerializedName("categoryID")
            public String categoryId;
            @SerializedName("categoryImageName")
            public String categoryImageName;
            @SerializedName("categoryType")
            public String categoryType;
            /**
             * A missing "primaryCategory" key leaves this false.
             */
            @SerializedName("primaryCategory")
            public boolean primaryCategory;
        }
    }
}
