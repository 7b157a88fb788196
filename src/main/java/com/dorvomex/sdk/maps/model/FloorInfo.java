package com.dorvomex.sdk.maps.model;

/**
 * Floor summary handed to Building.OnListFloorsListener.
 */
@Deprecated
public interface FloorInfo {
}
