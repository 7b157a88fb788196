/*
 * Gathers six public string constants so that every use refers to one spelling of each key. The
 * class is final and declares nothing else.
 */
package app.store;

/**
 * Contains strings constants for bundle keys
 */
public final class BundleKeys {
    public static final String FORCE_LOGOUT = "force_logout";
    public static final String BUNDLE_KEY_ALERT = "BundleKeyAlert";
    public static final String BUNDLE_KEY_ALERT_MSG = "BundleKeyAlertMsg";
    public static final String ORDER_CANCELLED = "order_cancelled";
    public static final String ORDER_COMPLETE_RATING_ELIGIBLE = "orderCompleteRatingEligible";
    public static final String ORDER_COMPLETE_TIPPING_ELIGIBLE = "orderCompleteTippingEligible";
}
