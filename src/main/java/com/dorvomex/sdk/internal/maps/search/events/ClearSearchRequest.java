package com.dorvomex.sdk.internal.maps.search.events;

/**
 * Asks the search overlay to clear its query and markers.
 */
public class ClearSearchRequest {
}
