/*
 * Models a building with its floors, level names and venue id, and includes a read-only streaming
 * Gson adapter. Floor lookups scan the floors array, which stays null until a "floors" key is
 * read. The deprecated listener methods call their listener synchronously, before returning.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.FloorInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class DefaultBuilding extends DefaultLocation implements Building {

    public String venueId;
    public List<String> levels;
    public String defaultFloorId;
    /**
     * Filled only from the "floors" key. getFloor, getFloors and listFloors all iterate it.
     */
    public DefaultFloor[] floors;


    public DefaultBuilding() {
    }

    public String getDefaultFloorId() {
        return defaultFloorId;
    }

    /**
     * A linear scan that returns the first floor whose id equals floorId, or null. For example, a
     * floorId of null matches nothing, because equals(null) is false.
     */
    public Floor getFloor(String floorId) {
        for (DefaultFloor defaultFloor : floors) {
            if (defaultFloor.getId().equals(floorId)) {
                return defaultFloor;
            }
        }
        return null;
    }

    /**
     * Copies into a new ArrayList, so the caller can change the list without touching the floors
     * array.
     */
    public List<Floor> getFloors() {
        List<Floor> floors = new ArrayList<>();
        Collections.addAll(floors, this.floors);
        return floors;
    }

    public List<String> getLevels() {
        return levels;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * Wraps each floor in a DefaultFloorInfo, keeping their order, and calls the listener before
     * returning.
     */
    @Deprecated
    public void listFloors(OnListFloorsListener onListFloorsListener) {
        FloorInfo[] floorInfos = new FloorInfo[floors.length];
        for (int i = 0; i < floors.length; i++) {
            floorInfos[i] = new DefaultFloorInfo(floors[i]);
        }
        onListFloorsListener.onListFloors(floorInfos);
    }

    /**
     * The listener receives null when no floor has the given id.
     */
    @Deprecated
    public void loadFloor(String floorId, OnLoadFloorListener onLoadFloorListener) {
        Floor floor = getFloor(floorId);
        onLoadFloorListener.onLoadFloor(floor);
    }

    public static class DefaultBuildingDeserializer extends TypeAdapter<DefaultBuilding> {

        @Override
        public DefaultBuilding read(JsonReader jsonReader) throws IOException {
            DefaultBuilding defaultBuilding = new DefaultBuilding();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Shared location keys are handled first; a true result means the value was
                // consumed.
                if (DefaultLocation.deserialize(jsonReader, name, defaultBuilding)) {
                }
                else if (name.equals("defaultFloorId")) {
                    defaultBuilding.defaultFloorId = jsonReader.nextString();
                }
                else if (name.equals("floors")) {
                    defaultBuilding.floors = readFloors(jsonReader);
                }
                else if (name.equals("levels")) {
                    defaultBuilding.levels = readLevels(jsonReader);
                }
                else if (name.equals("venueId")) {
                    defaultBuilding.venueId = jsonReader.nextString();
                }
                else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return defaultBuilding;
        }

        private DefaultFloor[] readFloors(JsonReader jsonReader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DefaultFloor.class, new DefaultFloor.DefaultFloorDeserializer())
                    .create();
            return gson.fromJson(jsonReader, DefaultFloor[].class);
        }

        /**
         * Expects a JSON array. nextString also returns numbers as text, so [1, "2"] gives "1" and
         * "2".
         */
        private List<String> readLevels(JsonReader jsonReader) throws IOException {
            List<String> result = new ArrayList<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                String level = jsonReader.nextString();
                result.add(level);
            }
            jsonReader.endArray();
            return result;
        }

        /**
         * Serializing a building through this adapter always throws.
         */
        @Override
        public void write(JsonWriter jsonWriter, DefaultBuilding defaultBuilding) throws IOException {
            throw new IOException("Shouldn't get here");
        }
    }
}
