/*
 * Holds one beacon's floor, building and venue ids, position, uuid, major and minor ids, and
 * signal strength. It supplies a Gson TypeAdapter that builds a Beacon from a JSON object field by
 * field, handing the nested position object to the LatLng adapter. Writing through the adapter is
 * not supported.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

public class Beacon {

    public String floorId;

    public String buildingId;

    public String venueId;

    public LatLng position;

    public String uuid;

    /**
     * Major and minor ids, like rssi, are read with nextDouble, so a JSON integer such as 7
     * becomes 7.0.
     */
    public double majorId;

    public double minorId;

    public double rssi;

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloorId() {
        return floorId;
    }

    public double getMajorId() {
        return majorId;
    }

    public double getMinorId() {
        return minorId;
    }

    public LatLng getPosition() {
        return position;
    }

    public double getRssi() {
        return rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVenueId() {
        return venueId;
    }
    /*
    * JSON Deserializer
    *
    * */
    public static class BeaconDeserializer extends TypeAdapter<Beacon> {
        /**
         * Builds a Gson with the LatLng adapter registered and lets it read the next value from
         * the same reader, consuming the nested position object.
         */
        private LatLng readLatLng(JsonReader reader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            LatLng latLng = (LatLng)gson.fromJson(reader, LatLng.class);

            return latLng;
        }

        @Override
        public Beacon read(JsonReader reader) throws IOException {
            Beacon beacon = new Beacon();

            Date currentTime = new Date();

            // Expects a JSON object. Fields not named here are skipped with skipValue, and absent
            // fields keep their defaults: null for the strings and position, 0.0 for the numbers.
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("uuid")) {
                    beacon.uuid = reader.nextString();
                } else if (name.equals("floorId")) {
                    beacon.floorId = reader.nextString();
                } else if (name.equals("buildingId")) {
                    beacon.buildingId = reader.nextString();
                } else if (name.equals("venueId")) {
                    beacon.venueId = reader.nextString();
                } else if (name.equals("majorId")) {
                    beacon.majorId = reader.nextDouble();
                } else if (name.equals("minorId")) {
                    beacon.minorId = reader.nextDouble();
                } else if (name.equals("rssi")) {
                    beacon.rssi = reader.nextDouble();
                } else if (name.equals("position")) {
                    LatLng latLng = readLatLng(reader);

                    beacon.position = latLng;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            return beacon;
        }

        @Override
        public void write(JsonWriter writer, Beacon value) throws IOException {
            // Any attempt to write a Beacon with this adapter fails with an IOException.
            throw new IOException("Shouldn't get here");
        }
    }
}
