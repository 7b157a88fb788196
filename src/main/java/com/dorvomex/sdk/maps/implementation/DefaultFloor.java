/*
 * Represents one floor of a venue, built from JSON by the nested Gson TypeAdapter. The adapter's
 * read loop first offers each key to DefaultLocation.deserialize for the shared location fields.
 * It then fills the floor-specific fields, handing beacons and sections to Gson instances that
 * carry those models' own deserializers. Getters return the stored objects directly, except
 * getSections, which copies the map's values into a new list. The adapter only reads; writing
 * throws.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.Beacon;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Section;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultFloor extends DefaultLocation implements Floor {
    public String venueId;
    public String buildingId;
    public Integer ordinal;
    public List<String> sectionIds;
    public List<Beacon> beacons;
    public Map<String, Section> sections;

    @Override
    public List<Beacon> getBeacons() {
        return beacons;
    }

    @Override
    public String getBuildingId() {
        return buildingId;
    }

    @Deprecated
    @Override
    public int getFloor() {
        // Unboxes ordinal, so it requires the JSON to have supplied an ordinal; getOrdinal returns
        // the same value as an Integer that may be null.
        return ordinal;
    }

    @Override
    public Integer getOrdinal() {
        return ordinal;
    }

    @Override
    public Section getSection(String sectionId) {
        // Looks the id up in the map keyed by the JSON object's property names, which must have
        // been read from a "sections" key; an unknown id returns null.
        return sections.get(sectionId);
    }

    @Override
    public List<String> getSectionIds() {
        return sectionIds;
    }

    @Override
    public List<Section> getSections() {
        // Copies into a fresh list, so callers can change it without touching the floor; the order
        // follows HashMap iteration, not sectionIds.
        List<Section> sectionList = new ArrayList<>();
        sectionList.addAll(sections.values());
        return sectionList;
    }

    @Override
    public String getVenueId() {
        return venueId;
    }

    @Override
    public String toString() {
        return String.format("Floor: [%s ordinal: %s]", id, ordinal);
    }

    public static class DefaultFloorDeserializer extends TypeAdapter<DefaultFloor> {

        private List<Beacon> readBeacons(JsonReader reader) {
            Date date = new Date();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Beacon.class, new Beacon.BeaconDeserializer())
                    .create();
            // Gson consumes exactly the one array value at the reader's position, leaving the
            // outer read loop on the next key; Arrays.asList gives a fixed-size list backed by
            // that array.
            Beacon[] beaconArray = gson.fromJson(reader, Beacon[].class);
            return Arrays.asList(beaconArray);
        }

        private Map<String, Section> readSections(JsonReader reader) throws IOException {
            Map<String, Section> sections = new HashMap<>();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Section.class, new Section.SectionDeserializer())
                    .create();
            reader.beginObject();
            while (reader.hasNext()) {
                String sectionId = reader.nextName();
                Section section = gson.fromJson(reader, Section.class);
                // A repeated section id overwrites the earlier entry.
                sections.put(sectionId, section);
            }
            reader.endObject();
            return sections;
        }

        private List<String> readStringList(JsonReader reader) throws IOException {
            List<String> stringList = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                // nextString also accepts numbers, returning their text; any other element type
                // throws IllegalStateException.
                stringList.add(reader.nextString());
            }
            reader.endArray();
            return stringList;
        }

        @Override
        public void write(JsonWriter jsonWriter, DefaultFloor floor) throws IOException {
            throw new IOException("Shouldn't get here");
        }


        @Override
        public DefaultFloor read(JsonReader reader) throws IOException {
            DefaultFloor floor = new DefaultFloor();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Shared location keys are claimed here first, so a floor-specific branch below
                // never sees them.
                if (DefaultLocation.deserialize(reader, name, floor)) {
                    continue;
                }
                if (name.equals("beacons")) {
                    floor.beacons = readBeacons(reader);
                } else if (name.equals("buildingId")) {
                    floor.buildingId = reader.nextString();
                } else if (name.equals("ordinal")) {
                    // nextInt also parses a numeric string such as "3"; non-integral or other text
                    // throws NumberFormatException.
                    floor.ordinal = reader.nextInt();
                } else if (name.equals("sectionIds")) {
                    floor.sectionIds = readStringList(reader);
                } else if (name.equals("sections")) {
                    floor.sections = readSections(reader);
                } else if (name.equals("venueId")) {
                    floor.venueId = reader.nextString();
                } else {
                    // Skipping unknown values keeps the reader aligned on the next key.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return floor;
        }
    }

}
