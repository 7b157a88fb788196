package com.dorvomex.sdk.internal.maps.search.events;

/**
 * Posted when the user starts a route from the directions panel.
 */
public class RouteStartEvent {
}
