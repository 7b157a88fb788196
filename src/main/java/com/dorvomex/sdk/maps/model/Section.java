/*
 * Holds a floor-plan section's name and its venue, building, floor and section identifiers, and
 * reads them from a JSON object with a read-only Gson adapter; every key not matched there is
 * skipped, and missing keys leave their field null.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Section {
    public String getBuildingId() {
        return buildingId;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getVenueId() {
        return venueId;
    }

    public String name;
    /**
     * Read from the id key, separately from sectionId; the adapter copies each from its own key.
     */
    public String id;
    public String floorId;
    public String buildingId;
    public String venueId;
    public String sectionId;

    public static class SectionDeserializer extends TypeAdapter<Section> {
        @Override
        public Section read(JsonReader reader) throws IOException {
            Section value = new Section();

            reader.beginObject();

            // nextString also returns numbers as text, so an id of 12 becomes "12", but a JSON
            // null for a matched key throws IllegalStateException.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("name")) {
                    value.name = reader.nextString();
                } else if (name.equals("id")) {
                    value.id = reader.nextString();
                } else if (name.equals("floorId")) {
                    value.floorId = reader.nextString();
                } else if (name.equals("buildingId")) {
                    value.buildingId = reader.nextString();
                } else if (name.equals("venueId")) {
                    value.venueId = reader.nextString();
                } else if (name.equals("sectionId")) {
                    value.sectionId = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            return value;
        }

        @Override
        public void write(JsonWriter out, Section value) throws IOException {
            // Serializing a Section through this adapter always fails with IOException.
            throw  new IOException("Shouldn't get here");
        }
    }
}
