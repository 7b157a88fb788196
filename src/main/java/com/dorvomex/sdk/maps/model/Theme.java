/*
 * Read-only access to theme values by key, with typed getters for colors, floats, nested maps,
 * strings and typefaces. Changes go through ThemeBuilder.
 */
package com.dorvomex.sdk.maps.model;

import android.graphics.Typeface;

import java.util.Map;

/**
 * Visual properties of the map's native views, addressed by dot-separated keys such as
 * "view.poi.button.font.size".
 */
public interface Theme {
    Object getProperty(String key);

    Integer getPropertyAsColor(String key);

    /**
     * Returns a primitive float, unlike the boxed Integer of the color getter.
     */
    float getPropertyAsFloat(String key);

    Map<String, Object> getPropertyAsMap(String key);

    String getPropertyAsString(String key);

    Typeface getPropertyAsTypeface(String key);
}
