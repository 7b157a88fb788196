package com.dorvomex.sdk.maps.model;

import java.util.Map;

/**
 * POICheckin-related operations.
 */
public interface POICheckin {
    /**
     * Receives the outcome of a POI check-in.
     */
    interface POICheckinListener {
        /**
         * Triggered when a check-in to a POI succeeded.
         *
         * @param checkedInQRMessages Map of key-value pairs regarding the check-in.
         */
        void onPOICheckinSuccess(Map<String, String> checkedInQRMessages);

        /**
         * The error codes passed here are not defined in this interface. Pass them through as
         * given rather than matching on fixed values.
         */
        void onPOICheckinFailure(String errorCode, String message);
    }

    /**
     * The three states that onPOICheckinEligibility can report. Reordering them changes their
     * ordinal() values.
     */
    enum POICheckinButtonOptions {
        NO_BUTTON,
        DISABLED_BUTTON,
        ENABLED_BUTTON,
    }

    /**
     * Receives the result of poiCheckinEligibility.
     */
    interface POICheckinEligibilityListener {
        /**
         * Tells whether the check-in button should be hidden, displayed as "disabled", or displayed as "enabled".
         *
         * @param result
         */
        void onPOICheckinEligibility(POICheckinButtonOptions result);
    }

    /**
     * Determines whether a check-in button should be shown and in which state, reported through the listener.
     *
     * @param listener
     */
    void poiCheckinEligibility(POICheckinEligibilityListener listener);

    /**
     * Checks in to a POI, reporting the outcome through the listener.
     *
     * @param poiId             ID of the POI to check in to
     * @param daysBackToForward
     * @param listener
     */
    void poiCheckin(String poiId, int daysBackToForward, POICheckinListener listener);

    /**
     * Returns the check-in configuration as key/value pairs.
     */
    Map<String,String> poiCheckinConfiguration();
}
