/*
 * Models an airport venue and provides a streaming Gson reader for it. The reader walks the JSON
 * object key by key. Shared location keys go to DefaultLocation.deserialize, known airport and
 * venue keys fill fields, and nested arrays are read by short-lived Gson instances that each hold
 * one type adapter. Keys that refer to JavaScript-side objects (the airport's own UUID, its search
 * and its POI database) become proxies bound to the environment given to the reader. Unknown keys
 * are skipped, and writing is not supported.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Beacon;
import com.dorvomex.sdk.maps.model.Position;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class DefaultAirport extends DefaultVenue implements Airport {

    public String airportCode;

    @SuppressWarnings("WeakerAccess")
    public DefaultAirport() {
    }

    @Override
    public String toString() {
        return String.format("Airport: [%s]", airportCode);
    }

    /**
     * Holds the environment because every UUID-bearing object it creates needs one for its proxy.
     */
    public static class DefaultAirportDeserializer extends TypeAdapter<DefaultAirport> {
        public JavaScriptEnvironment javaScriptEnvironment;
        public DefaultAirportDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment;
        }
        @Override
        public DefaultAirport read(JsonReader jsonReader) throws IOException {
            DefaultAirport defaultAirport = new DefaultAirport();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // A true result means the value for name has been consumed, so the chain stops.
                // Otherwise the later keys are tried while the value is still unread.
                if (DefaultLocation.deserialize(jsonReader, name, defaultAirport)) {
                }
                else if (name.equals("airportCode")) {
                    defaultAirport.airportCode = jsonReader.nextString();
                }
                else if (name.equals("defaultBuildingId")) {
                    defaultAirport.defaultBuildingId = jsonReader.nextString();
                }
                else if (name.equals("venueCenter")) {
                    defaultAirport.venueCenter = readPosition(jsonReader);
                }
                else if (name.equals("venueRadius")) {
                    defaultAirport.venueRadius = jsonReader.nextDouble();
                }
                else if (name.equals("uber")) {
                    defaultAirport.uberAccountId = jsonReader.nextString();
                }
                else if (name.equals("search")) {
                    defaultAirport.search = readSearch(jsonReader);
                }
                else if (name.equals("poiDatabase")) {
                    defaultAirport.poiDatabase = readPoiDatabase(jsonReader);
                }
                else if (name.equals("uuid")) {
                    String uuid = jsonReader.nextString();
                    // Registers a proxy with this airport as owner under the UUID from JSON, so
                    // JavaScript calls using that UUID reach this airport. No script is run.
                    defaultAirport.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, defaultAirport, 0, uuid);
                }
                else if (name.equals("buildings")) {
                    defaultAirport.buildings = readBuildings(jsonReader);
                }
                else if (name.equals("beacons")) {
                    defaultAirport.beacons = readBeacons(jsonReader);
                }
                else if (name.equals("beaconRegions")) {
                    defaultAirport.beaconRegions = readBeaconRegions(jsonReader);
                }
                else {
                    // skipValue consumes the whole value, including nested ones, so the next
                    // nextName call lines up.
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return defaultAirport;
        }

        /**
         * Each nested reader builds a Gson with one adapter and reads straight from the shared
         * JsonReader, which advances past the value.
         */
        private DefaultBeaconRegion[] readBeaconRegions(JsonReader jsonReader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DefaultBeaconRegion.class, new DefaultBeaconRegion.DefaultBeaconRegionDeserializer())
                    .create();
            return gson.fromJson(jsonReader, DefaultBeaconRegion[].class);
        }

        private List<Beacon> readBeacons(JsonReader jsonReader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Beacon.class, new Beacon.BeaconDeserializer())
                    .create();
            Beacon[] beacons = gson.fromJson(jsonReader, Beacon[].class);
            // Arrays.asList gives a fixed-size list backed by the parsed array.
            return Arrays.asList(beacons);
        }

        private DefaultBuilding[] readBuildings(JsonReader jsonReader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DefaultBuilding.class, new DefaultBuilding.DefaultBuildingDeserializer())
                    .create();
            return gson.fromJson(jsonReader, DefaultBuilding[].class);
        }

        /**
         * Reads only the uuid key. Returns null if there is none, and if uuid appears twice the
         * last one wins.
         */
        private DefaultPOIDatabase readPoiDatabase(JsonReader jsonReader) throws IOException {
            DefaultPOIDatabase defaultPOIDatabase = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    defaultPOIDatabase = new DefaultPOIDatabase(this.javaScriptEnvironment, jsonReader.nextString());
                }
                else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return defaultPOIDatabase;
        }

        private Position readPosition(JsonReader jsonReader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Position.class, new Position.PositionDeserializer())
                    .create();
            return gson.fromJson(jsonReader, Position.class);
        }

        /**
         * Same pattern as readPoiDatabase: only uuid is used, and a missing uuid yields null.
         */
        private DefaultSearch readSearch(JsonReader jsonReader) throws IOException {
            DefaultSearch defaultSearch = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    defaultSearch = new DefaultSearch(this.javaScriptEnvironment, jsonReader.nextString());
                }
                else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return defaultSearch;
        }

        /**
         * The adapter only reads; serializing an airport through it throws.
         */
        @Override
        public void write(JsonWriter jsonWriter, DefaultAirport defaultAirport) throws IOException {
            throw new IOException("Shouldn't get here");
        }


    }

}
