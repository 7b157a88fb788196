/*
 * Holds a beacon region identified by a UUID and optional major and minor ids, with a read-only
 * Gson adapter. The boxed Integer ids stay null when their keys are missing from the JSON.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.BeaconRegion;

import java.io.IOException;

public class DefaultBeaconRegion implements BeaconRegion {
    /**
     * Boxed Integer rather than int, so an absent id stays null instead of becoming 0.
     */
    public Integer majorId;
    public Integer minorId;
    public String uuid;

    @SuppressWarnings("WeakerAccess")
    public DefaultBeaconRegion() {
    }

    public Integer getMajorId() {
        return majorId;
    }

    public Integer getMinorId() {
        return minorId;
    }

    public String getUuid() {
        return uuid;
    }
    public static class DefaultBeaconRegionDeserializer extends TypeAdapter<DefaultBeaconRegion> {


        @Override
        public DefaultBeaconRegion read(JsonReader jsonReader) throws IOException {
            DefaultBeaconRegion defaultBeaconRegion = new DefaultBeaconRegion();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    defaultBeaconRegion.uuid = jsonReader.nextString();
                }
                else if (name.equals("majorId")) {
                    // nextInt accepts a JSON number or numeric string that fits an int, and throws
                    // NumberFormatException otherwise.
                    defaultBeaconRegion.majorId = jsonReader.nextInt();
                }
                else if (name.equals("minorId")) {
                    defaultBeaconRegion.minorId = jsonReader.nextInt();
                }
                else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return defaultBeaconRegion;
        }


        /**
         * Writing is not supported, so any attempt to serialize through this adapter throws.
         */
        @Override
        public void write(JsonWriter jsonWriter, DefaultBeaconRegion defaultBeaconRegion) throws IOException {
            throw new IOException("Shouldn't get here");
        }
    }
}
