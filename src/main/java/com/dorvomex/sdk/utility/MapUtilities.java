/*
 * Walks nested maps along a list of keys and returns the map reached when one key remains or a key
 * is missing.
 */
package com.dorvomex.sdk.utility;

import java.util.List;
import java.util.Map;

public class MapUtilities {
    public static final String PROPERTY_ACCESSOR = ".";

    public static Map<String, Object> findNode(List<String> components, Map<String, Object> map) {
        Map<String, Object> returnMap = map;

        String key = components.get(0);

        if (map.containsKey(key) && components.size() != 1) {
            // Removes the head from the caller's list, so components is consumed and must be
            // mutable. With [a, b, c] over {a:{b:{c:1}}} the walk ends at {c:1}. An empty list
            // throws.
            components.remove(0);
            returnMap = findNode(components, (Map<String, Object>)map.get(key));
        }
        return returnMap;
    }
}
