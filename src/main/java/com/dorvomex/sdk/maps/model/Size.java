/*
 * Mutable pixel dimensions with public width and height; the constructor accepts any value, zero
 * or negative.
 */
package com.dorvomex.sdk.maps.model;

/**
 * A size in pixels, used for marker icons (sent to the map page as {width, height}).
 */
public class Size {
    public double width;
    public double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
