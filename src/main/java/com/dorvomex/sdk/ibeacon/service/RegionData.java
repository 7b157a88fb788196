package com.dorvomex.sdk.ibeacon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvomex.sdk.ibeacon.Region;

/**
 * A {@link Region} with {@link Parcelable} interface.
 */
public class RegionData extends Region implements Parcelable {
    /**
     * Parcelable Creator.
     * */
    public static final Creator<RegionData> CREATOR =
            new Creator<RegionData>() {
                public RegionData createFromParcel(Parcel in) {
                    return new RegionData(in);
                }

                public RegionData[] newArray(int size) {
                    return new RegionData[size];
                }
            };

    /**
     * Create {@link RegionData}.
     *
     * @param proximityUUID The ProximityUUID for a region with one or more iBeacons
     * @param uniqueId An optional identifier for the region
     * @param major The major number for a region with one or more iBeacons
     * @param minor The minor number for a region with one or more iBeacons
     */
    public RegionData(String proximityUUID, String uniqueId, Integer major, Integer minor) {
        super(proximityUUID, uniqueId, major, minor);
    }

    public RegionData(Region iBeaconRegion) {
        super(iBeaconRegion);
    }

    /**
     * Reads fields in the same order writeToParcel writes them: major, minor, proximity UUID,
     * unique id. A stored -1 becomes null, so a real major or minor of -1 also comes back as null.
     */
    private RegionData(Parcel in) {
        major = in.readInt();
        if (major == -1) major = null;
        minor = in.readInt();
        if (minor == -1) minor = null;
        proximityUuid = in.readString();
        uniqueId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt takes a primitive, so a null major or minor is written as -1. Any change to
        // this order must be made in the parcel constructor too.
        dest.writeInt(major == null ? -1 : major);
        dest.writeInt(minor == null ? -1 : minor);
        dest.writeString(proximityUuid);
        dest.writeString(uniqueId);
    }
}
