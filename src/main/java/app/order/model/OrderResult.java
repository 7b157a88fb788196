/*
 * Gson data holder for an order submission result; JSON holding only {"success":true} leaves
 * orderId and cartExceptions null.
 */
package app.order.model;

import com.google.gson.annotations.SerializedName;

/**
 * Order result with success flag, errors and cart exceptions.
 */
public class OrderResult {
    @SerializedName("cartExceptions")
    public java.util.List<CartResponse.CartException> cartExceptions;
    /**
     * The "exception" key feeds the field named error.
     */
    @SerializedName("exception")
    public String error;
    @SerializedName("innerException")
    public String innerError;
    @SerializedName("orderID")
    public String orderId;
    @SerializedName("orderReadyUTC")
    public String orderReadyUtc;
    @SerializedName("success")
    public boolean success;
}
