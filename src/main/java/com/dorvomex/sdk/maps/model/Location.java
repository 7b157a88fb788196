/*
 * Common read-only description of a place. Every field is plain text except the attributes map, so
 * hours, phone and address come unparsed.
 */
package com.dorvomex.sdk.maps.model;

import java.util.Map;

/**
 * A named place of a venue: the venue itself, its floors and its POIs.
 */
public interface Location {
    String getId();

    String getName();

    String getAccess();

    String getAddress();

    Map<String, String> getAttributes();

    String getCategory();

    String getDetails();

    String getHours();

    String getKeywords();

    String getPhone();

    String getWebsite();
}
