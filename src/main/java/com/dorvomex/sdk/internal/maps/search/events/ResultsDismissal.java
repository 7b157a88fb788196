package com.dorvomex.sdk.internal.maps.search.events;

/**
 * Asks the search overlay to hide its result list.
 */
public class ResultsDismissal {
}
