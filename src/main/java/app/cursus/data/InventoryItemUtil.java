/*
 * Works out store and item opening hours as times of day. TimeOfDay holds an hour and a minute. It
 * is built from a /Date(millis+offset)/ string read in UTC, from the current clock in a zone
 * matching a whole-hour GMT offset, or directly from an hour and minute. isOpenNow takes the
 * offset from the store details via getGmtOffset and compares the current time with an item's open
 * and close times. formatHoursRange gives the earliest open and latest close across a list of
 * items as 12-hour text.
 */
package app.cursus.data;

import app.store.StringUtils;
import app.store.InventoryItem2;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class InventoryItemUtil {
    public static final String TAG = "CursusInventoryItemUtil";

    /**
     * Both bounds are inclusive through isAfter: with hours 09:00 to 17:00, a current time of
     * exactly 17:00 still counts as open. When a time cannot be parsed, or no zone has the offset,
     * the item is reported as open.
     */
    public static boolean isOpenNow(final InventoryItem2 item, final JSONObject storeDetails) {
        try {
            final TimeOfDay openTime = new TimeOfDay(item.openTime);
            final TimeOfDay closeTime = new TimeOfDay(item.closeTime);

            final int offset = getGmtOffset(storeDetails, 0);
            final TimeOfDay today = new TimeOfDay(offset);

            // Does not handle opening hours that span midnight.
            return today.isAfter(openTime) && closeTime.isAfter(today);
        } 
        catch (NumberFormatException e) {
            e.printStackTrace();
            return true;
        } 
        catch (IllegalStateException e) {
            e.printStackTrace();
            // No timezone found for the offset
            return true;
        }
    }

    /**
     * Missing storeDetails yields defaultValue directly. A missing or non-integer GMTOffset, such
     * as an empty string or 5.5, also falls back to defaultValue, while "-5" gives -5.
     */
    public static int getGmtOffset(final JSONObject storeDetails, final int defaultValue) {
        final String gmtOffsetStr = (storeDetails == null)
            ? (defaultValue + "")
            : (storeDetails.optString("GMTOffset"));

        int gmtOffset;
        try {
            gmtOffset = Integer.parseInt(gmtOffsetStr);
        } 
        catch (final NumberFormatException e) {
            gmtOffset = defaultValue;
        }

        return gmtOffset;
    }

    /**
     * An empty list returns the starting bounds, "11:59 PM - 12:00 AM". An item whose open or
     * close time cannot be parsed throws NumberFormatException out of this method, since nothing
     * here catches it.
     */
    public static String formatHoursRange(final List<InventoryItem2> inventoryItems, final JSONObject storeDetails) {
        // No data
        if (inventoryItems == null) {
            return "";
        }

        TimeOfDay earliestOpen = new TimeOfDay(23, 59);
        TimeOfDay latestClose = new TimeOfDay(0, 0);

        // Determine earliest open/latest close
        for (final InventoryItem2 item : inventoryItems) {
            final TimeOfDay open = new TimeOfDay(item.openTime);
            final TimeOfDay close = new TimeOfDay(item.closeTime);

            if (earliestOpen.isAfter(open)) {
                earliestOpen = open;
            }

            if (close.isAfter(latestClose)) {
                latestClose = close;
            }
        }

        // Output date range in format: <hh:mm am/pm> - <hh:mm am/pm>
        return String.format("%1$s - %2$s", earliestOpen.toString(), latestClose.toString());
    }

    public static class TimeOfDay {
        public int hour;
        public int minute;

        public TimeOfDay(final int hour, final int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Only the epoch millis are used, and the time is read in UTC, so the offset written in
         * the string has no effect: /Date(3600000+0000)/ gives hour 1, minute 0. A result of 0,
         * from an empty or malformed string, is rejected.
         */
        public TimeOfDay(final String dateStr) throws NumberFormatException {
            if (parseEpochMillis(dateStr) == 0) {
                throw new NumberFormatException("dateString is empty");
            }

            final Date date = new Date(parseEpochMillis(dateStr));

            try {
                this.hour = formatDateField(date, "H", "UTC");
                this.minute = formatDateField(date, "mm", "UTC");
            } 
            catch (NumberFormatException e) {
                e.printStackTrace();
                throw(e);
            }
        }


        /**
         * Uses the first zone whose raw offset equals gmtOffset hours; for example, -5 asks for
         * -18,000,000 ms. Only whole-hour offsets can be requested.
         */
        public TimeOfDay(final int gmtOffset) throws IllegalStateException, NumberFormatException {

            String[] ids = TimeZone.getAvailableIDs(gmtOffset * 60 * 60 * 1000);
            if (ids.length == 0) {
                throw new IllegalStateException();
            }
            
            Date date = new Date();

            try {
                this.hour = formatDateField(date, "H", ids[0]);
                this.minute = formatDateField(date, "mm", ids[0]);
            } 
            catch (NumberFormatException e) {
                e.printStackTrace();
                throw(e);
            }
        }

        /**
         * Splits on '(' and then on '+', so only a '+' offset is cut off. When no '+' follows the
         * digits, the remaining text, such as ')/' or a '-' offset, makes Long.parseLong throw
         * NumberFormatException to the caller.
         */
        private long parseEpochMillis(final String dateString) {
            long epochMillis = 0;

            if (!StringUtils.isEmpty(dateString)) {
                // Expects format /Date(1376424615597+0000)/
                final String[] dateParts = dateString.split("\\(");

                // Must be in the format /Date(...)/
                if (dateParts.length < 2) {
                    return epochMillis;
                }

                // Get just the epoch millis portion
                final String millisAndTimeZoneOffset = dateParts[1];
                final String[] millisAndTimeZoneOffsetParts = millisAndTimeZoneOffset.split("\\+");

                if (millisAndTimeZoneOffsetParts.length < 1) {
                    return epochMillis;
                }

                epochMillis = Long.parseLong(millisAndTimeZoneOffsetParts[0]);
            }

            return epochMillis;
        }

        /**
         * TimeZone.getTimeZone falls back to GMT for an unknown ID. The catch also takes
         * NumberFormatException, a subclass of IllegalArgumentException, so any failure here
         * returns 0 instead of throwing.
         */
        private int formatDateField(final Date date, final String format, final String timeZone) throws NumberFormatException {
            int formatResult = 0;
            try {
                DateFormat simpleDateFormat = new SimpleDateFormat(format);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                formatResult = Integer.parseInt(simpleDateFormat.format(date));
            } 
            catch (final IllegalArgumentException e) {
                e.printStackTrace();
            }

            return formatResult;
        }

        /**
         * The check is inclusive: equal hour and minute count as after, so any time is after
         * itself.
         */
        public boolean isAfter(final TimeOfDay day) {
            return (this.hour > day.hour) || (this.hour == day.hour && this.minute >= day.minute);
        }

        @Override
        public String toString() {
            final String amPm = hour >= 12 ? "PM" : "AM";
            // Maps hours 0 and 12 to 12, so 00:05 prints as 12:05 AM and 13:30 as 01:30 PM.
            final int hour12 = hour % 12 == 0 ? 12 : hour % 12;
            return String.format("%1$02d:%2$02d %3$s", hour12, minute, amPm);
        }
    }
}
