/*
 * Mutable pair of free-text strings, days and hours; neither is parsed or checked.
 */
package com.dorvomex.sdk.maps.model;

/**
 * Opening hours of a POI for one day clause.
 */
public class OperatingHours {
    public String days;
    public String hours;

    public void setDays(String days) {
        this.days = days;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
