/*
 * Holds one step of a navigation route and reads it from JSON with a read-only Gson adapter. The
 * adapter walks the outer object and reads fields only from its nested __mvcobject object. A
 * nested position object is handed to Position.PositionDeserializer on the same reader, so parsing
 * continues in place after it. Getters return the public fields as the adapter left them: int
 * fields default to 0 and object fields to null when their key is absent.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

public class NavigationSegment {
    public String getType() {
        return type;
    }

    public int getLevelDifference() {
        return levelDifference;
    }

    public Position getPosition() {
        return position;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getIcon() {
        return icon;
    }

    public Double getEstimatedTime () {
        return estimatedTime;
    }

    public String type;

    public int levelDifference;

    public Position position;

    public String primaryText;

    public String secondaryText;

    public String icon;

    public Double estimatedTime;
    /**
     * Filled by the adapter from the distance key; no getter in this class returns it, so callers
     * read the field directly.
     */
    public Double distance;

    public static class NavigationSegmentDeserializer extends TypeAdapter<NavigationSegment> {
        @Override
        public NavigationSegment read(JsonReader reader) throws IOException {
            // Every key outside __mvcobject is dropped; for example
            // {"__mvcobject":{"type":"x","levelDifference":1},"other":5} yields type x and
            // levelDifference 1, with other skipped.
            NavigationSegment navigationSegment = new NavigationSegment();

            reader.beginObject();

            // Scan forward looking for __mvcobject node, deserialize it, and ignore other nodes
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("__mvcobject")) {
                    reader.beginObject();

                    while (reader.hasNext()) {
                        name = reader.nextName();

                        if (name.equals("type")) {
                            navigationSegment.type = reader.nextString();
                        } else if (name.equals("primaryText")) {
                            navigationSegment.primaryText = reader.nextString();
                        } else if (name.equals("secondaryText")) {
                            navigationSegment.secondaryText = reader.nextString();
                        } else if (name.equals("icon")) {
                            navigationSegment.icon = reader.nextString();
                        } else if (name.equals("levelDifference")) {
                            navigationSegment.levelDifference = reader.nextInt();
                        } else if (name.equals("estimatedTime")) {
                            navigationSegment.estimatedTime = reader.nextDouble();
                        } else if (name.equals("distance")) {
                            navigationSegment.distance = reader.nextDouble();
                        } else if (name.equals("position")) {
                            // The position value must be a JSON object; the nested adapter
                            // consumes it fully, leaving the reader on the next key of
                            // __mvcobject.
                            navigationSegment.position = new Position.PositionDeserializer().read(reader);
                        } else {
                            // Skipping unknown values, nested objects included, keeps the reader
                            // aligned on the next name; without it nextName would meet a value
                            // token and fail.
                            reader.skipValue();
                        }
                    }

                    reader.endObject();

                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            return navigationSegment;
        }

        private LatLng readLatLng(JsonReader reader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            LatLng latLng = gson.fromJson(reader, LatLng.class);

            return latLng;
        }

        @Override
        public void write(JsonWriter out, NavigationSegment value) throws IOException {
            // Serialization is not supported: writing a NavigationSegment through this adapter
            // always fails with IOException.
            throw  new IOException("Shouldn't get here");
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps a period as the decimal separator for estimatedTime; a null
        // estimatedTime prints as null.
        return String.format(Locale.US,"NavigationSegment: [type: %s levelDifference: %d estimatedTime: %f %s", type, levelDifference, estimatedTime, super.toString());
    }
}
