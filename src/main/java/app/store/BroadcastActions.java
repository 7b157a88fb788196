/*
 * Defines the action strings that name the broadcasts used in the store code, one public constant
 * per request, reply or event. Each value is a dotted prefix followed by the action in capitals. A
 * sender and its receiver must refer to the same constant because matching is on the exact string,
 * so a value must never be edited apart from its users.
 */
package app.store;

/**
 * Broadcast action names
 */
public final class BroadcastActions {
    public static final String ACTION_FACEBOOK_LOGIN = "com.welsanix.FACEBOOK_LOGIN";
    public static final String ACTION_FACEBOOK_LOGOUT = "com.welsanix.FACEBOOK_LOGOUT";
    /**
     * Most exchanges come as a SEND_..._REQUEST constant for the outgoing call and a
     * GET_..._RESPONSE constant for its reply, as with the airport, store inventory and
     * all-airport entries. The rest are single actions named by their verb.
     */
    public static final String ACTION_GET_STORE_INVENTORY = "com.welsanix.GET_STORE_INVENTORY";
    public static final String ACTION_SEND_AIRPORT_INFORMATION_REQUEST = "com.welsanix.SEND_AIRPORT_INFORMATION_REQUEST";
    public static final String ACTION_GET_AIRPORT_INFORMATION_RESPONSE = "com.welsanix.GET_AIRPORT_INFORMATION_RESPONSE ";
    public static final String ACTION_SEND_STORE_INVENTORY_REQUEST = "com.welsanix.SEND_STORE_INVENTORY_REQUEST";
    public static final String ACTION_GET_STORE_INVENTORY_RESPONSE = "com.welsanix.GET_STORE_INVENTORY_RESPONSE";
    public static final String ACTION_GET_CUSTOMER_INFORMATION = "com.welsanix.GET_CUSTOMER_INFORMATION";
    public static final String ACTION_APPLY_CUSTOMER_PROMOTION = "com.welsanix.APPLY_CUSTOMER_PROMOTION";
    public static final String ACTION_GET_FACEBOOK_URL = "com.welsanix.GET_FACEBOOK_URL";
    public static final String ACTION_SAVE_ORDER = "com.welsanix.SAVE_ORDER";
    public static final String ACTION_CUSTOMER_LOGIN = "com.welsanix.CUSTOMER_LOGIN";
    public static final String ACTION_CREATE_ACCOUNT = "com.welsanix.CREATE_ACCOUNT";
    public static final String ACTION_SAVE_CREDIT_CARD = "com.welsanix.SAVE_CREDIT_CARD";
    public static final String ACTION_GET_JOURNEY_BY_LAT_LONG = "com.welsanix.GET_JOURNEY_BY_LAT_LONG";
    public static final String ACTION_SEND_ALL_AIRPORT_REQUEST = "com.welsanix.SEND_ALL_AIRPORT_REQUEST";
    public static final String ACTION_GET_ALL_AIRPORT_RESPONSE = "com.welsanix.GET_ALL_AIRPORT_RESPONSE";
    public static final String ACTION_GET_JOURNEY_BY_WAYPOINT = "com.welsanix.GET_JOURNEY_BY_WAYPOINT";
    /**
     * Unlike the others, these two repeat the ACTION_ prefix inside their string values. Since
     * matching is on the value, the strings must be kept exactly as they are.
     */
    public static final String ACTION_SEND_ORDER_HISTORY_REQUEST = "com.welsanix.ACTION_SEND_ORDER_HISTORY_REQUEST";
    public static final String ACTION_SEND_ORDER_HISTORY_RESPONSE = "com.welsanix.ACTION_SEND_ORDER_HISTORY_RESPONSE";
    public static final String ACTION_GET_ORDER_ACTIVE = "com.welsanix.GET_ORDER_ACTIVE";
    public static final String ACTION_DELETE_CREDIT_CARD = "com.welsanix.DELETE_CREDIT_CARD";
    public static final String ACTION_EDIT_CREDIT_CARD = "com.welsanix.EDIT_CREDIT_CARD";
    public static final String ACTION_SAVE_ORDER_RATING = "com.welsanix.SAVE_ORDER_RATING";
    public static final String ACTION_GET_FLIGHT_STATUS_BY_NUMBER = "com.welsanix.GET_FLIGHT_STATUS_BY_NUMBER";
    public static final String ACTION_GET_FLIGHT_STATUS_BY_ORIGIN_DESTINATION = "com.welsanix.GET_FLIGHT_STATUS_BY_ORIGIN_DESTINATION";
}
