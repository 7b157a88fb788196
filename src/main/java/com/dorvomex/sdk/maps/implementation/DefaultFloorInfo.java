/*
 * Wraps an existing floor as the deprecated FloorInfo type by copying its fields.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.FloorInfo;

@Deprecated
public class DefaultFloorInfo extends DefaultFloor implements FloorInfo {

    public DefaultFloorInfo(Floor floor) {
        // The cast requires a DefaultFloor; lists and maps are shared, not copied, and access,
        // address and the other unlisted location fields stay null.
        DefaultFloor defaultFloor = (DefaultFloor)floor;
        this.venueId = defaultFloor.venueId;
        this.buildingId = defaultFloor.buildingId;
        this.id = defaultFloor.id;
        this.ordinal = defaultFloor.ordinal;
        this.sectionIds = defaultFloor.sectionIds;
        this.beacons = defaultFloor.beacons;
        this.sections = defaultFloor.sections;
        this.details = defaultFloor.details;
        this.name = defaultFloor.name;
    }
}
