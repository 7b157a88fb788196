/*
 * A floor that is also a Location and lists its beacons and sections.
 */
package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * A floor (level) of a building.
 */
public interface Floor extends Location {
    List<Beacon> getBeacons();

    String getBuildingId();

    /**
     * Deprecated int level; getOrdinal gives the level as a boxed Integer that can be null.
     */
    @Deprecated
    int getFloor();

    Integer getOrdinal();

    Section getSection(String sectionId);

    List<String> getSectionIds();

    List<Section> getSections();

    String getVenueId();
}
