package com.dorvomex.sdk.internal.maps.search.events;

/**
 * Asks the directions panel to stop navigation.
 */
public class NavigationCloseEvent {
}
