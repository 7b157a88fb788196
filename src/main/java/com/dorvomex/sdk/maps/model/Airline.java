/*
 * Holds an airline's display name and small icon URL, both fixed at construction and read through
 * getters.
 */
package com.dorvomex.sdk.maps.model;

public class Airline {

    public static Airline oceanic;
    public final String name;
    public final String smallIconUrl;

    public Airline (String name, String smallIconUrl) {
        this.name = name;
        this.smallIconUrl = smallIconUrl;
    }

    public static Airline Oceanic() {
        // The shared Oceanic instance is built on the first call only, with a fixed name and
        // asset-path icon, and later calls return the object cached in the static field.
        if(oceanic == null) {
            oceanic = new Airline(
                "Oceanic Airlines",
                "file:///android_asset/dorvomex/js-sdk/images/oceanic-small.png"
            );
        }

        return oceanic;
    }

    public String getName() {
        return name;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

}
