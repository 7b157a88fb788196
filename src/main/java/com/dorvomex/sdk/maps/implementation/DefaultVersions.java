/*
 * Holds four version strings (sdk, local, server and format) and builds them from JSON through a
 * Gson TypeAdapter. The adapter is the only way to create one, since the constructor is private.
 * It reads one JSON object and picks out the four known keys in any order. Every other key is
 * skipped, and any missing key is left null. Writing is not supported.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.Versions;

import java.io.IOException;

public class DefaultVersions implements Versions {

    public String sdkVersion;
    public String localVersion;
    public String serverVersion;
    public String formatVersion;

    @Override
    public String getFormatVersion() {
        return formatVersion;
    }

    @Override
    public String getLocalVersion() {
        return localVersion;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String getServerVersion() {
        return serverVersion;
    }

    @Override
    public String toString() {
        return String.format("[sdk: %s, local: %s, server: %s, format: %s]", sdkVersion, localVersion, serverVersion, formatVersion);
    }

    private DefaultVersions() {
    }

    public static class DefaultVersionsDeserializer extends TypeAdapter<Versions> {

        @Override
        public void write(JsonWriter out, Versions value) throws IOException {
            // Always throws, so this adapter can only read; serializing a Versions through it
            // fails.
            throw new IOException("Shouldn't get here");
        }

        @Override
        public Versions read(JsonReader in) throws IOException {
            in.beginObject();

            String sdkVersion = null;
            String localVersion = null;
            String serverVersion = null;
            String formatVersion = null;

            // nextString also accepts a JSON number and returns its text, so 3 becomes "3". A JSON
            // null under one of the four keys makes it throw instead.
            while (in.hasNext()) {
                String name = in.nextName();
                if (name.equals("sdkVersion")) {
                    sdkVersion = in.nextString();
                } else if (name.equals("localVersion")) {
                    localVersion = in.nextString();
                } else if (name.equals("serverVersion")) {
                    serverVersion = in.nextString();
                } else if (name.equals("formatVersion")) {
                    formatVersion = in.nextString();
                } else {
                    // Unknown keys are skipped whole, including nested objects or arrays, which
                    // leaves the reader at the next name.
                    in.skipValue();
                }
            }

            in.endObject();

            // Fields are set only after the whole object has been read; a key repeated in the JSON
            // keeps its last value.
            DefaultVersions versions = new DefaultVersions();
            versions.sdkVersion = sdkVersion;
            versions.localVersion = localVersion;
            versions.serverVersion = serverVersion;
            versions.formatVersion = formatVersion;
            return versions;

        }
    }

}
