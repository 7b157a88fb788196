/*
 * Small string helpers. concatenate and join size a CharBuffer exactly to the output before
 * filling it, ellipse truncates, and splitDotNotation breaks dotted paths such as the symbols
 * GenericAdapter resolves.
 */
package com.dorvomex.sdk.utility;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StringUtilities {
    public static final String PROPERTY_ACCESSOR = ".";

    public static final String concatenate(String... components) {
        if (components.length == 0) {
            return "";
        }
        else if (components.length == 1) {
            return components[0];
        }

        // The buffer is filled completely, so its backing array holds exactly the joined text with
        // no unused space.
        int outputLength = 0;
        for (String str : components) {
            outputLength += str.length();
        }

        CharBuffer buffer = CharBuffer.allocate(outputLength);

        for (String str : components) {
            buffer.put(str);
        }

        return String.valueOf(buffer.array());
    }

    public static final String ellipse(String string, int lengthToReturn) {
        // Cuts to the first lengthToReturn characters without appending any ellipsis mark; shorter
        // strings come back unchanged.
        return (string.length() > lengthToReturn) ? string.substring(0, lengthToReturn) : string;
    }

    public static final String join(String separator, List<String> components) {
        if (components.size() == 0) {
            return "";
        }
        else if (components.size() == 1) {
            return components.get(0);
        }

        // One separator goes between each pair of items. Joining 3 items of lengths 1, 2 and 3
        // with ", " needs 2*2 + 6 = 10 characters.
        int outputLength = (separator.length() * (components.size() - 1));

        for (String str : components) {
            outputLength += str.length();
        }

        CharBuffer buffer = CharBuffer.allocate(outputLength);

        buffer.put(components.get(0));
        for (int i = 1; i<components.size(); i++) {
            buffer.put(separator);
            buffer.put(components.get(i));
        }

        return String.valueOf(buffer.array());
    }

    public static final List<String> splitDotNotation(String string) {
        if (string.contains(PROPERTY_ACCESSOR)) {
            // The pattern also strips whitespace around each dot, so "a . b" gives [a, b], and
            // String.split drops trailing empty pieces. Both branches return a mutable ArrayList,
            // which MapUtilities.findNode needs because it removes entries.
            return new ArrayList<>(Arrays.asList(string.split("\\s*\\.\\s*")));
        } else {
            return new ArrayList<>(Collections.singletonList(string));
        }
    }
}
