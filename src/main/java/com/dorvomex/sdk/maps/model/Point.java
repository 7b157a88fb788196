/*
 * Mutable pixel coordinate with public x and y; the constructor accepts any value, negatives
 * included.
 */
package com.dorvomex.sdk.maps.model;

/**
 * A point in pixels, used for marker icon anchors and origins (sent to the map page as {x, y}).
 */
public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
