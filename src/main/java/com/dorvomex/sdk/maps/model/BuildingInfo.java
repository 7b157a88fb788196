package com.dorvomex.sdk.maps.model;

/**
 * Building summary handed to Venue.OnListBuildingsListener.
 */
@Deprecated
public interface BuildingInfo {
}
