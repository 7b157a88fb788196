/*
 * Holds a latitude/longitude pair, with an optional geohash, and measures great-circle distance
 * between two points in meters. toString prints both coordinates with six decimals, and a nested
 * Gson TypeAdapter reads a point from a JSON object with lat and lng fields.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DecimalFormat;

public class LatLng {

    public String geohash;

    public Double lat;

    public Double lng;

    public LatLng(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double distance(LatLng latLng) {
        // Applies the haversine formula on a sphere of radius 6371000 m; for example, two points
        // 0.001 degrees of latitude apart come out at about 111.2 m.
        double lat1 = getLat();
        double lat2 = latLng.getLat();
        double lng1 = getLng();
        double lng2 = latLng.getLng();
        double earthRadius = 6371000.0; // meters

        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // The latitudes themselves are converted to radians for the cosine terms; the differences
        // were already converted above.
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return earthRadius * c;
    }

    public String getGeohash() {
        return geohash;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        // The pattern forces six fraction digits and drops a zero integer part, so (40.5, -0.25)
        // prints as "[40.500000 -.250000]"; a null coordinate prints as "null".
        DecimalFormat decimalFormat = new DecimalFormat("#.000000");
        return String.format("[%s %s]", getLat() == null ? "null" : decimalFormat.format(getLat()), (getLng() == null ? "null" : decimalFormat.format(getLng())));
    }

    /*
    * JSON parser
    * */
    public static class LatLngDeserializer extends TypeAdapter<LatLng> {
        private LatLng readLatLng(JsonReader reader) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            LatLng latLng = (LatLng)gson.fromJson(reader, LatLng.class);

            return latLng;
        }

        @Override
        public LatLng read(JsonReader reader) throws IOException {
            // A missing lat or lng field leaves 0.0. Geohash is not read, so it stays null, and
            // other fields are skipped.
            Double lat = 0.0;
            Double lng = 0.0;

            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("lat")) {
                    lat = reader.nextDouble();
                } else if (name.equals("lng")) {
                    lng = reader.nextDouble();
                }  else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            LatLng latLng = new LatLng(lat, lng);

            return latLng;
        }

        @Override
        public void write(JsonWriter writer, LatLng value) throws IOException {
            // Writing is unsupported; this adapter only parses.
            throw new IOException("Shouldn't get here");
        }
    }


}
