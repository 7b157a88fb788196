/*
 * Deprecated BuildingInfo that copies the fields of an existing DefaultBuilding.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.BuildingInfo;

@SuppressWarnings("unused")
@Deprecated
public class DefaultBuildingInfo extends DefaultBuilding implements BuildingInfo {
    public DefaultBuildingInfo(Building building) {
        // A Building that is not a DefaultBuilding fails this cast with ClassCastException. The
        // levels list and floors array are shared by reference.
        DefaultBuilding defaultBuilding = (DefaultBuilding) building;
        this.id = defaultBuilding.id;
        this.venueId = defaultBuilding.venueId;
        this.levels = defaultBuilding.levels;
        this.defaultFloorId = defaultBuilding.defaultFloorId;
        this.floors = defaultBuilding.floors;
        this.name = defaultBuilding.name;
        this.details = defaultBuilding.details;
    }
}
