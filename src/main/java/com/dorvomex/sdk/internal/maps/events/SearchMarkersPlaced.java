package com.dorvomex.sdk.internal.maps.events;

/**
 * Posted once the markers of a search are on the map.
 */
public class SearchMarkersPlaced {
}
