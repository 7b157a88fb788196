package app.cursus.data;

import app.store.StringUtils;
import app.store.LocationProvider;
import app.store.StoreSdk;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreUtil {

    /**
     * Given a store details object, get the Store's POI ID.
     * @param storeDetails The Store Details in which to examine for a POI ID.
     * @return The Store's poiID, or an empty string if not available.
     */
    public static String getPoiId(final JSONObject storeDetails) {
        final String defaultValue = "";

        String poiID = defaultValue;
        final LocationProvider.ProviderType providerType = StoreSdk.getUserProvider().getProvider();

        if (providerType == LocationProvider.ProviderType.LOCUS_LABS) {
            poiID = storeDetails.optString("poiID", defaultValue);
        } 
        else if (storeDetails.optJSONArray("poiIDs") != null && storeDetails.optJSONArray("poiIDs").length() > 0) {
            final JSONArray poiIDs = storeDetails.optJSONArray("poiIDs");

            for (int i = 0; i < poiIDs.length(); i++) {
                final JSONObject poiObject = poiIDs.optJSONObject(i);

                if (poiObject != null && poiObject.optString("provider").equalsIgnoreCase("POINTR")) {
                    poiID = poiObject.optString("poiID", defaultValue);
                    break;
                }
            }
        }

        return poiID;
    }

    /**
     * Check whether the current time is within the facility's local working hours, with
     * an accounted for GMT offset.
     * @param storeDetails The store details for which to check.
     * @return true if the store is open, false if not, false if unable to determine.
     */
    public static boolean isWithinLocalHours(final JSONObject storeDetails) {
        // Get details from store details
        final String startLocalToday = storeDetails.optString("localStartTimeToday");
        final String endLocalToday = storeDetails.optString("localEndTimeToday");
        final String gmtServerTime = storeDetails.optString("serverTimeGMT");
        final String gmtOffset = storeDetails.optString("GMTOffset");

        // Require all fields
        final String[] storeDetailFields = {
            startLocalToday,
            endLocalToday,
            gmtServerTime,
            gmtOffset };

        // If any are empty, we can't determine.
        for (final String field : storeDetailFields) {
            if (StringUtils.isEmpty(field)) {
                return false;
            }
        }

        // If we've come this far, we know we have data for all fields!
        try {
            
            // Format GMT Offset in format +HHmm or -HHmm
            String tempGmtOffset = gmtOffset;

            // Add two zeros to the end of short offsets
            if (gmtOffset.startsWith("-") || gmtOffset.startsWith("+")) {
                if (gmtOffset.length() <= 3) {
                    tempGmtOffset += "00"; // -30 becomes -3000, -3 becomes -300
                }
            } 
            else {
                if (gmtOffset.length() <= 2) {
                    tempGmtOffset += "00"; // 30 becomes 3000, 3 becomes 300
                }
            }

            // Add zero to the beginning of single-digit offsets
            if (gmtOffset.startsWith("-") || gmtOffset.startsWith("+")) {
                if (tempGmtOffset.length() == 4) {
                    tempGmtOffset = tempGmtOffset.substring(0, 1) + "0" + tempGmtOffset.substring(1, 4); // -300 becomes -0300, +530 becomes +0530
                }
            } 
            else {
                if (tempGmtOffset.length() == 3) {
                    tempGmtOffset = "0" + tempGmtOffset; // 300 becomes 0300
                }
            }

            // Define formatting
            final SimpleDateFormat sdfAmPmTz = new SimpleDateFormat("h:mm a Z", Locale.US);

            // Get store's 12-hour local start time for current day & GMT offset
            final Date storeStartHour = sdfAmPmTz.parse(startLocalToday + " " + tempGmtOffset);

            // Get store's 12-hour local end time for current day & GMT offset
            final Date storeEndHour = sdfAmPmTz.parse(endLocalToday + " " + tempGmtOffset);

            // Get 12-hour server time in GMT
            final Date serverDate = sdfAmPmTz.parse(gmtServerTime + " +0000");

            // Check if current time is between store's start & end times for today,
            // allowing the GMT server time to fall on the adjacent day
            final long dayMillis = 24L * 60 * 60 * 1000;
            for (final long shift : new long[] { 0L, dayMillis, -dayMillis }) {
                final Date candidate = new Date(serverDate.getTime() + shift);
                if (!candidate.before(storeStartHour) && !candidate.after(storeEndHour)) {
                    return true;
                }
            }
            return false;
        } 
        catch (final ParseException pe) {
            pe.printStackTrace();
            // Date is probably wrong
            return false;
        }
    }

    /**
     * Helper method to retrieve the Open status of the store based on the store details object.
     *
     * @param storeDetails The store details JSONObject.
     * @return true if store is closed or unknown status, false otherwise
     */
    public static boolean isStoreClosed(final JSONObject storeDetails) {
        if (storeDetails == null) {
            return true; // Closed if no Store Details obtained yet.
        }

        // Closed if bStoreIsCurrentlyOpen == false
        return !storeDetails.optBoolean("bStoreIsCurrentlyOpen", false);
    }
}
