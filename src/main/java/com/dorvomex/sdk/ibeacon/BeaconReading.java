/*
 * Public-field holder filled by BeaconService's report and serialized by Gson under these field
 * names.
 */
package com.dorvomex.sdk.ibeacon;

/**
 * One received iBeacon advertisement, sent as JSON from BeaconService to UserPositionManager and
 * on to the map page.
 */
public class BeaconReading {
    public String uuid;
    public int majorId;
    public int minorId;
    public int rssi;
    public int txPower;
    public long timestamp;
}
