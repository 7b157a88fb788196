/*
 * Holds the common fields of a map location as public strings plus an attributes map, and supplies
 * a static helper that subclass deserializers call to read the shared JSON keys into any
 * DefaultLocation. The getters return the fields unchanged.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.stream.JsonReader;
import com.dorvomex.sdk.maps.model.Location;

import java.io.IOException;
import java.util.Map;

public class DefaultLocation implements Location {
    public String id;
    public String name;
    public String access;
    /**
     * No key in deserialize fills this map, so it stays null unless set directly.
     */
    public Map<String, String> attributes;
    public String address;
    public String category;
    public String phone;
    public String website;
    public String hours;
    public String details;
    public String keywords;
    public String bearing;

    public DefaultLocation() {
    }

    /**
     * Consumes the value and returns true when name is one of the eleven string keys handled here;
     * otherwise returns false without touching the reader, so the caller must read or skip that
     * value itself. "attributes" is not among these keys.
     */
    public static boolean deserialize(JsonReader reader, String name, DefaultLocation location) throws IOException {
        if (name.equals("id")) {
            // Each handled key uses nextString, so a JSON number is stored as its text while null,
            // boolean, object or array values throw IllegalStateException.
            location.id = reader.nextString();
            return true;
        }
        if (name.equals("access")) {
            location.access = reader.nextString();
            return true;
        }
        if (name.equals("address")) {
            location.address = reader.nextString();
            return true;
        }
        if (name.equals("bearing")) {
            location.bearing = reader.nextString();
            return true;
        }
        if (name.equals("category")) {
            location.category = reader.nextString();
            return true;
        }
        if (name.equals("details")) {
            location.details = reader.nextString();
            return true;
        }
        if (name.equals("hours")) {
            location.hours = reader.nextString();
            return true;
        }
        if (name.equals("keywords")) {
            location.keywords = reader.nextString();
            return true;
        }
        if (name.equals("name")) {
            location.name = reader.nextString();
            return true;
        }
        if (name.equals("phone")) {
            location.phone = reader.nextString();
            return true;
        }
        if (name.equals("website")) {
            location.website = reader.nextString();
            return true;
        }
        return false;

    }
    @Override
    public String getAccess() {
        return access;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getBearing() {
        return bearing;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getDetails() {
        return details;
    }

    @Override
    public String getHours() {
        return hours;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getKeywords() {
        return keywords;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    @Override
    public String toString() {
        return String.format("Location [id: %s name: %s]", id, name);
    }
}
