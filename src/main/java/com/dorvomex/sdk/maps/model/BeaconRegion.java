/*
 * Read-only accessors; major and minor are boxed Integers, so either can be null.
 */
package com.dorvomex.sdk.maps.model;

/**
 * An iBeacon region of a venue: proximity uuid with optional major and minor ids.
 */
public interface BeaconRegion {
    String getUuid();

    Integer getMajorId();

    Integer getMinorId();
}
