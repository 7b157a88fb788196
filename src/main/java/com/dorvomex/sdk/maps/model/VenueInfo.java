/*
 * Holds a venue's id, name and airport code, and reads or writes them as JSON through a
 * hand-written Gson TypeAdapter that knows only those three keys.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Basic information about a venue
 */
public class VenueInfo {
    public String getAirportCode() { return this.airportCode; }
    public String getName() { return this.name; }
    public String getVenueId() { return this.venueId; }

    @Override
    public String toString() {
        // airportCode is upper-cased without a null check, so calling this on an object whose JSON
        // lacked that key throws NullPointerException; "abc" with name "Main" gives "ABC - Main".
        return this.airportCode.toUpperCase() + " - " + this.name;
    }

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    public String venueId;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    public String name;

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
    public String airportCode;

    public static class VenueInfoDeserializer extends TypeAdapter<VenueInfo> {
        @Override
        public VenueInfo read(JsonReader reader) throws IOException {
            VenueInfo venueInfo = new VenueInfo();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("venueId")) {
                    venueInfo.venueId = reader.nextString();
                } else if (name.equals("name")) {
                    venueInfo.name = reader.nextString();
                } else if (name.equals("airportCode")) {
                    venueInfo.airportCode = reader.nextString();
                } else {
                    // Keys other than the three known ones are skipped, so extra fields never fail
                    // the parse; a known key that is absent leaves its field null.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return venueInfo;
        }

        @Override
        public void write(JsonWriter writer, VenueInfo venueInfo) throws IOException {
            writer.beginObject();
            writer.name("venueId").value(venueInfo.venueId);
            writer.name("name").value(venueInfo.name);
            writer.name("airportCode").value(venueInfo.airportCode);
            writer.endObject();
        }
    }
}
