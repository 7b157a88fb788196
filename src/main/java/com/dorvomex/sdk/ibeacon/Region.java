/*
 * Holds a region's identity and tests beacons against it. In matches the uuid is compared ignoring
 * case, and a null major or minor acts as a wildcard. The copy constructor copies the four field
 * values, and the protected no-argument constructor leaves them all null for subclasses to fill.
 */
package com.dorvomex.sdk.ibeacon;

/**
 * An iBeacon region: a proximity uuid with optional major and minor numbers (null matches any),
 * named by uniqueId.
 */
public class Region {
    public String uniqueId;
    public String proximityUuid;
    public Integer major;
    public Integer minor;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.uniqueId = uniqueId;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public Region(Region region) {
        this(region.uniqueId, region.proximityUuid, region.major, region.minor);
    }

    protected Region() {
    }

    /**
     * True when the beacon's uuid (any case) and, where set, major and minor are those of this
     * region.
     */
    public boolean matches(String uuid, int beaconMajor, int beaconMinor) {
        // Example: a region with major 5 and minor null matches any beacon with major 5 whatever
        // its minor. A region with a null proximityUuid matches nothing.
        return proximityUuid != null && proximityUuid.equalsIgnoreCase(uuid)
                && (major == null || major == beaconMajor)
                && (minor == null || minor == beaconMinor);
    }
}
