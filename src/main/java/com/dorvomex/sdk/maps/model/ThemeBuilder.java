/*
 * setProperty returns the builder, so changes chain before createTheme.
 */
package com.dorvomex.sdk.maps.model;

/**
 * Changes theme properties by key and builds the resulting Theme.
 */
public interface ThemeBuilder {
    ThemeBuilder setProperty(String key, Object value);

    Theme createTheme();
}
