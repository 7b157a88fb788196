/*
 * Shared numeric limits, all compile-time constants.
 */
package app.store;

public final class Constants {
    public static final long LIMIT_HOURS = 12;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms. LIMIT_HOURS is long, so the product is computed in long
     * arithmetic.
     */
    public static final long TWELVE_HOURS_MILLIS = LIMIT_HOURS * 60 * 60 * 1000;
    public static final float MAX_PERCENT = 100f;
    public static final float MAX_WIDTH = 1600f;
}
