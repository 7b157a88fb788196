/*
 * Static helpers only. The parameter and URL helpers read the user agent and the service base URL
 * from WebServiceRequest, and the color helpers read from a map Theme or from the store styles.
 */
package app.store;

import android.widget.TextView;

import com.dorvomex.sdk.maps.model.Theme;

import java.util.Map;

/**
 * Shared text, request-parameter and URL helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The same test as isEmpty, kept under a second name.
     */
    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * Each part goes through StringBuilder.append, so a null part adds the text "null".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Puts the user agent under kobpKey and then key=value.
     */
    public static void putParams(Map<String, String> params, String kobpKey, String key, String value) {
        // The two puts run in this order, so if key equals kobpKey the given value replaces the
        // user agent.
        params.put(kobpKey, WebServiceRequest.buildUserAgent());
        params.put(key, value);
    }

    /**
     * Appends the service base URL (production or staging, from the prefs) and the service name.
     */
    public static String buildUrl(StringBuilder builder, String name) {
        // Anything already in the builder stays in front of the base URL, so callers pass an empty
        // builder for a plain service URL.
        return builder.append(WebServiceRequest.getCursusUrl()).append(name).toString();
    }

    /**
     * Another name for buildUrl, giving the same full URL.
     */
    public static String buildPath(StringBuilder builder, String name) {
        return buildUrl(builder, name);
    }

    /**
     * Colors the text with the map theme's color under key.
     */
    public static void applyTextColor(Theme theme, String key, TextView textView) {
        // The color is looked up by key in the theme every time it is applied.
        textView.setTextColor(theme.getPropertyAsColor(key));
    }

    public static void applyHighlightedTextColor(TextView textView) {
        // The color comes from StoreSdk's current styles at call time.
        textView.setTextColor(StoreSdk.getGrabStyles().getGrabHighlightedTextColor());
    }
}
