/*
 * Describes a place in a venue's floor plan by venue, building, floor and section IDs, plus an
 * optional map coordinate, heading and error radius, and reads it from JSON or assembles it
 * through a builder. PositionDeserializer walks one JSON object key by key and delegates the
 * nested latLng object to a Gson instance carrying LatLng.LatLngDeserializer. Builder collects the
 * same values and passes them to the nine-argument constructor, setting poiId afterwards because
 * the constructor takes none. All fields are public and mutable, so any holder of a Position,
 * including the shared CurrentPosition, can change it.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Describes reference to a position in the floor plan.
 */
public class Position {
    /**
     * Shared instance whose only set value is the name; every other reference field is null and
     * both flags are false, and because its fields are public a change to it is seen by every
     * user.
     */
    public static final Position CurrentPosition = new Position("Current Location", null, null, null, null, null, null, null, null);

    /**
     * User friendly name
     */
    public String name;

    /**
     * VenueMachineName / dirname
     */
    public String venueId;

    /**
     * Building ID
     */
    public String buildingId;

    /**
     * Floor ID
     */
    public String floorId;

    /**
     * Section ID
     */
    public String sectionId;

    public String getPoiId() {
        return poiId;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * Unique ID for each POI. If not a POI, value will be null.
     */
    public String poiId;

    public String getName() {
        return name;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getSectionId () {
        return sectionId;
    }

    /**
     * Ordinal of the floor within the building
     */
    public Integer floorOrdinal;

    /**
     * LatLng on map
     */
    public LatLng latLng;

    /**
     * Direction of heading in degrees
     */
    public Double heading;

    /**
     * Radius of possible position
     */
    public Double errorRadius;

    /**
     * Gson's reflective mapping reads this field from the nearAirport key; the custom adapter
     * below matches that same key by hand.
     */
    @SerializedName("nearAirport")
    public boolean isNearAirport;

    public boolean isAfterSecurity() {
        return isAfterSecurity;
    }

    public boolean isNearAirport() {
        return isNearAirport;
    }

    public boolean isAfterSecurity;


    public int getFloorOrdinal() {
        // Unboxes floorOrdinal, so it throws NullPointerException when the field is null, as it is
        // for CurrentPosition.
        return floorOrdinal;
    }

    @Override
    public String toString () {
        return String.format("Position: [Venue: %s, Building: %s, Floor: %s, Lat/Lng: %s]", venueId, buildingId, floorId, latLng);
    }

    public Position () {
    }

    /**
     * Mind the argument order: errorRadius comes before heading, so callers passing two Double
     * values must follow the signature rather than the assignment order below.
     */
    public Position (String name, String venueId, String buildingId, String floorId, String sectionId, Integer floorOrdinal, LatLng latLng, Double errorRadius, Double heading) {
        this.name = name;
        this.venueId = venueId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.sectionId = sectionId;

        this.floorOrdinal = floorOrdinal;

        this.latLng = latLng;
        this.heading = heading;
        this.errorRadius = errorRadius;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Double getErrorRadius() {
        return errorRadius;
    }

    public Double getHeading() {
        return heading;
    }

    //
    // PositionDeserializer
    //

    /**
     * {
     *       "name": "Gate 112",
     *       "venueId": "flat_ams",
     *       "buildingId": "flat_ams#001",
     *       "floorId": "flat_ams#001_LL3",
     *       "floor": 3,
     *       "latLng": {
     *         "lat": 52.3080440955939,
     *         "lng": 4.76690263304045
     *       }
     *     },
     */
    public static class PositionDeserializer extends TypeAdapter<Position> {
        @Override
        public Position read(JsonReader reader) throws IOException {
            // A fresh Position starts with null references and false flags, and these remain for
            // every key the input omits.
            Position position = new Position();

            reader.beginObject();
            // Keys are matched in any order; a later duplicate replaces the earlier value, and any
            // key not listed is skipped together with its nested value.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("name")) {
                    position.name = reader.nextString();
                } else if (name.equals("venueId")) {
                    position.venueId = reader.nextString();
                } else if (name.equals("buildingId")) {
                    position.buildingId = reader.nextString();
                } else if (name.equals("floorId")) {
                    position.floorId = reader.nextString();
                } else if (name.equals("sectionId")) {
                    position.sectionId = reader.nextString();
                } else if (name.equals("floorOrdinal")) {
                    position.floorOrdinal = reader.nextInt();
                } else if (name.equals("isAfterSecurity")) {
                    // The JSON key for this flag is isAfterSecurity, while the near-airport flag
                    // below is read from nearAirport.
                    position.isAfterSecurity = reader.nextBoolean();
                } else if (name.equals("nearAirport")) {
                    position.isNearAirport = reader.nextBoolean();
                } else if (name.equals("latLng")) {
                    // latLng must hold a JSON object accepted by LatLng.LatLngDeserializer; the
                    // helper consumes it from this same reader before the loop reads the next
                    // name.
                    LatLng latLng = readLatLng(reader);
                    position.latLng = latLng;
                } else if (name.equals("poiId")) {
                    position.poiId = reader.nextString();
                } else if (name.equals("heading")) {
                    position.heading = reader.nextDouble();
                } else if (name.equals("errorRadius")) {
                    position.errorRadius = reader.nextDouble();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            return position;
        }

        private LatLng readLatLng (JsonReader reader) {
            // A new Gson is built on each call, registering the LatLng adapter so fromJson parses
            // the current value with it instead of reflective mapping.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            LatLng latLng = gson.fromJson(reader, LatLng.class);

            return latLng;
        }

        @Override
        public void write(JsonWriter out, Position value) throws IOException {
            // Writing is not supported; serializing a Position through this adapter always fails
            // with IOException.
            throw  new IOException("Shouldn't get here");
        }
    }

    //
    // Builder
    //

    public static class Builder  {
        public String name;
        public String venueId;
        public String buildingId;
        public String floorId;
        public String sectionId;
        public String poiId;
        public Integer floorOrdinal;
        public LatLng latLng;
        public Double errorRadius;
        public Double heading;

        public Builder name(String name) {
            this.name = name;
            return this;
        }
        public Builder venueId(String venueId) {
            this.venueId = venueId;
            return this;
        }
        public Builder buildingId(String buildingId) {
            this.buildingId = buildingId;
            return this;
        }
        public Builder floorId(String floorId) {
            this.floorId = floorId;
            return this;
        }
        public Builder sectionId(String sectionId) {
            this.sectionId = sectionId;
            return this;
        }
        public Builder poiId(String poiId) {
            this.poiId = poiId;
            return this;
        }
        public Builder floorOrdinal(Integer floorOrdinal) {
            this.floorOrdinal = floorOrdinal;
            return this;
        }
        public Builder latLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }
        public Builder errorRadius (Double errorRadius) {
            this.errorRadius = errorRadius;
            return this;
        }
        public Builder heading(Double heading) {
            this.heading = heading;
            return this;
        }

        public Position createPosition () {
            // The constructor has no poiId parameter, so poiId is assigned on the built object;
            // isAfterSecurity and isNearAirport are not held by the builder and stay false.
            Position position = new Position(name, venueId, buildingId, floorId, sectionId, floorOrdinal, latLng, errorRadius, heading);
            position.poiId = poiId;
            return position;
        }

        public Builder () {
        }

        /**
         * Copies references, not objects: the new builder and the source Position share the same
         * LatLng. The source must not be null.
         */
        public Builder (Position position) {
            this.name = position.name;
            this.venueId = position.venueId;
            this.buildingId = position.buildingId;
            this.floorId = position.floorId;
            this.sectionId = position.sectionId;
            this.poiId = position.poiId;

            this.floorOrdinal = position.floorOrdinal;

            this.latLng = position.latLng;
            this.errorRadius = position.errorRadius;
            this.heading = position.heading;
        }
    }
}
