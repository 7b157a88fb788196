/*
 * Models a point of interest as a DefaultLocation with venue-specific fields, and parses it from
 * JSON with the nested Gson TypeAdapter. The adapter's read loop hands shared location keys to
 * DefaultLocation.deserialize and reads the rest by name. As it goes, it derives the transient URL
 * and asset fields from their source names, using Images.getImageURL or a fixed asset path. Nested
 * values such as operating hours and position are read by short-lived Gson instances carrying the
 * model's own deserializer. Serialization through the adapter always throws IOException.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.OperatingHours;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.WeeklyOperatingHours;
import com.dorvomex.sdk.utility.Images;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPOI extends DefaultLocation implements POI {

    public static final class LatLngBounds {
        public double radius;

        /**
         * Reads only "radius" from the object and skips every other key; a missing radius leaves
         * 0.0.
         */
        public static LatLngBounds deserialize(JsonReader reader) throws IOException {
            LatLngBounds latLngBounds = new LatLngBounds();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("radius")) {
                    latLngBounds.radius = reader.nextDouble();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return latLngBounds;
        }

    }

    public String airport;
    public String airportCode;
    public String description;
    public List<String> displayTags;
    public List<String> additionalImages;
    /**
     * The transient fields are excluded from Gson's reflective serialization and are filled only
     * by the deserializer, each from its source field: additionalImageUrls from additionalImages,
     * iconAssetFileName from icon, imageUrl from image, logoUrl from logo.
     */
    public transient List<String> additionalImageUrls;
    public String gate;
    public String icon;
    public transient String iconAssetFileName;
    public String image;
    public transient String imageUrl;
    public String logo;
    public transient String logoUrl;
    /**
     * Kept whole for getWeeklyOperatingHours, while getOperatingHours unwraps it.
     */
    public WeeklyOperatingHours operatingHours;
    public Position position;
    public double radius;
    public Map<String, String> additionalAttributes;
    public List<String> tags;
    public String terminal;
    public String url;
    public String urlDisplay = "";
    public boolean noDirections;
    public Map<String, Object> displayProperties;

    @Override
    public Map<String, Object> getDisplayProperties() {
        return displayProperties;
    }

    @Override
    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    @Override
    public List<String> getAdditionalImageUrls() {
        // Null unless the JSON had additionalImages, since only the deserializer fills it.
        return additionalImageUrls;
    }

    @Override
    public List<String> getAdditionalImages() {
        return additionalImages;
    }

    @Override
    public String getAirport() {
        return airport;
    }

    @Override
    public String getAirportCode() {
        return airportCode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getDisplayTags() {
        return displayTags;
    }

    @Override
    public String getGate() {
        return gate;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getIconAssetFileName() {
        return iconAssetFileName;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public boolean getNoDirections() {
        return noDirections;
    }

    @Override
    public List<OperatingHours> getOperatingHours() {
        // Returns null when no hours were read instead of dereferencing the missing object.
        return operatingHours == null ? null : operatingHours.getOperatingHours();
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public String getTerminal() {
        return terminal;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUrlDisplay() {
        return urlDisplay;
    }

    @Override
    public WeeklyOperatingHours getWeeklyOperatingHours() {
        return operatingHours;
    }

    @Override
    public String toString() {
        return String.format("POI: [Name: %s PoiId: %s Terminal: %s Gate: %s Category: %s %s]", getName(), id, terminal, gate, getCategory(), position);
    }

    public static class DefaultPOIDeserializer extends TypeAdapter<POI> {

        public static String poiImageUrl(String imageName) {
            // Both this and poiLogoUrl delegate to Images.getImageURL, so an image and a logo with
            // the same name give the same URL.
            return Images.getImageURL(imageName);
        }

        public static String poiLogoUrl(String imageName) {
            return Images.getImageURL(imageName);
        }

        /**
         * For example, "coffee.png" becomes "dorvomex/js-sdk/images/coffee.png". The name is used
         * as given, with no escaping.
         */
        public static String imageAssetFileName(String fileName) {
            return "dorvomex/js-sdk/images/" + fileName;
        }


        private WeeklyOperatingHours readOperatingHours(JsonReader reader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(WeeklyOperatingHours.class, new WeeklyOperatingHours.WeeklyOperatingHoursDeserializer())
                    .create();
            // A new Gson is built per call; fromJson reads exactly one value from the shared
            // reader and leaves it on the next key.
            return gson.fromJson(reader, WeeklyOperatingHours.class);
        }

        private Position readPosition(JsonReader reader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Position.class, new Position.PositionDeserializer())
                    .create();
            return gson.fromJson(reader, Position.class);
        }

        private List<String> readStringList(JsonReader reader) throws IOException {
            List<String> stringList = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                stringList.add(reader.nextString());
            }
            reader.endArray();
            // Returns a new list even for an empty array, never null; numbers come back as text
            // and other element types throw IllegalStateException.
            return stringList;
        }

        private Map<String, String> readStringMap(JsonReader reader) throws IOException {
            Map<String, String> attibuteMap = new HashMap<>();
            reader.beginObject();
            while (reader.hasNext()) {
                // Both names and values are read as strings, so a number is kept as its text; a
                // repeated key keeps the last value, and a boolean, null or nested value throws
                // IllegalStateException.
                attibuteMap.put(reader.nextName(), reader.nextString());
            }
            reader.endObject();
            return attibuteMap;
        }

        @Override
        public void write(JsonWriter jsonWriter, POI poi) throws IOException {
            // Serializing is not supported: any write through this adapter throws, so a Gson
            // instance using it can only read POIs.
            throw new IOException("Shouldn't get here");
        }


        @Override
        public POI read(JsonReader reader) throws IOException {
            // Fields absent from the JSON keep their defaults: most references stay null,
            // noDirections false and radius 0.0.
            DefaultPOI poi = new DefaultPOI();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // Shared location keys are handled first; the chain below therefore only sees
                // POI-specific keys.
                if (DefaultLocation.deserialize(reader, name, poi)) {
                    continue;
                }
                if (name.equals("airport")) {
                    poi.airport = reader.nextString();
                } else if (name.equals("airportCode")) {
                    poi.airportCode = reader.nextString();
                } else if (name.equals("description")) {
                    poi.description = reader.nextString();
                } else if (name.equals("displayTags")) {
                    poi.displayTags = readStringList(reader);
                } else if (name.equals("additionalImages")) {
                    poi.additionalImages = readStringList(reader);
                    if (poi.additionalImages != null) {
                        // URLs are built in the same order as the file names; for example,
                        // ["a.png", "b.png"] gives two URLs from Images.getImageURL in that order.
                        poi.additionalImageUrls = new ArrayList<>(poi.additionalImages.size());
                        for (String fileName : poi.additionalImages) {
                            poi.additionalImageUrls.add(poiImageUrl(fileName));
                        }
                    }
                } else if (name.equals("gate")) {
                    poi.gate = reader.nextString();
                } else if (name.equals("icon")) {
                    poi.icon = reader.nextString();
                    if (poi.icon != null) {
                        // For example, an icon of "gate.png" gives the asset path
                        // "dorvomex/js-sdk/images/gate.png".
                        poi.iconAssetFileName = imageAssetFileName(poi.icon);
                    }
                } else if (name.equals("image")) {
                    // nextString throws on a JSON null, so a present image key must hold a string
                    // or number.
                    poi.image = reader.nextString();
                    if (poi.image != null) {
                        poi.imageUrl = poiImageUrl(poi.image);
                    }
                } else if (name.equals("logo")) {
                    poi.logo = reader.nextString();
                    if (poi.logo != null) {
                        poi.logoUrl = poiLogoUrl(poi.logo);
                    }
                } else if (name.equals("operatingHours")) {
                    poi.operatingHours = readOperatingHours(reader);
                } else if (name.equals("position")) {
                    poi.position = readPosition(reader);
                } else if (name.equals("tags")) {
                    poi.tags = readStringList(reader);
                } else if (name.equals("terminal")) {
                    poi.terminal = reader.nextString();
                } else if (name.equals("url")) {
                    poi.url = reader.nextString();
                } else if (name.equals("urlDisplay")) {
                    poi.urlDisplay = reader.nextString();
                } else if (name.equals("noDirections")) {
                    poi.noDirections = reader.nextBoolean();
                } else if (name.equals("additionalAttributes")) {
                    poi.additionalAttributes = readStringMap(reader);
                } else if (name.equals("displayProperties")) {
                   // Only sectionId (a string) and showWindow and showMarker (booleans) keep their
                   // values; every other key is skipped but still stored with a null value.
                   Map<String, Object> displayProperties = new HashMap<>();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        Object  value;
                        switch (key) {
                            case "sectionId": {
                                value = reader.nextString();
                                break;
                            }
                            case "showWindow": {
                                // nextBoolean throws IllegalStateException if the value is not a
                                // JSON boolean.
                                value = reader.nextBoolean();
                               break;
                            }
                            case "showMarker": {
                                value = reader.nextBoolean();
                                break;
                            }
                            default: {
                                value = null;
                                reader.skipValue();
                            }
                        }
                        // Storing the null too means containsKey reports unknown keys:
                        // {"showMarker": true, "zIndex": 3} becomes {showMarker=true,
                        // zIndex=null}.
                        displayProperties.put(key, value);
                    }
                    reader.endObject();
                    poi.displayProperties = displayProperties;
                } else if (name.equals("radius")) {
                    // Read from the POI object itself, not through LatLngBounds.
                    poi.radius = reader.nextDouble();
                } else {
                    // Skipping unknown keys keeps the reader aligned for the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return poi;
        }
    }
}
