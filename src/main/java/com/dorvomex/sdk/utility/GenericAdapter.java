/*
 * Turns a JSON object into plain nested maps and then resolves style values in two passes. toMap
 * and toList copy the JSONObject tree into HashMaps and ArrayLists. processTypes then rewrites
 * color and font entries into Android color ints and Typeface objects. processSymbols last
 * replaces "@colors…" and "@fonts…" strings with entries from the top-level "colors" and "fonts"
 * maps of the typed tree. The type pass runs first so that symbol lookups copy converted values,
 * not raw JSON data.
 */
package com.dorvomex.sdk.utility;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericAdapter {

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        // JSONObject.NULL stands for JSON null; in that case the empty map is returned.
        if (json != JSONObject.NULL) {
            Map<String, Object> intermediate = toMap(json);
            Map<String, Object> types = processTypes(intermediate);
            // The typed map is passed both as the tree to walk and as the lookup base, so a symbol
            // at any depth resolves against the top-level colors and fonts.
            retMap = processSymbols(types, types);
        }

        return retMap;
    }

    /**
     * Builds a new map one level at a time. A nested map holding red, green, blue and alpha
     * becomes a single int color. A map with a String "name" has that name swapped for a Typeface
     * and is not descended further. Any other map is processed recursively. Strings containing "#"
     * go through Color.parseColor. Lists are copied as they are, and their elements are not
     * inspected.
     */
    public static Map<String, Object> processTypes(Map<String, Object> map) throws JSONException {
        Map<String, Object> updated = new HashMap<>();

        for (String key : map.keySet()) {
            Object ob = map.get(key);
            if (ob instanceof Map) {
                Map<String, Object> tempMap = (Map<String, Object>) ob;

                if (tempMap.containsKey("red") &&
                        tempMap.containsKey("green") &&
                        tempMap.containsKey("blue") &&
                        tempMap.containsKey("alpha")) {
                    updated.put(key, toColor(tempMap));
                } else if (tempMap.containsKey("name") &&
                        tempMap.get("name") instanceof String) {
                    // This writes into the source map itself, so the intermediate map from toMap
                    // changes along with the result.
                    tempMap.put("name", toTypeface((String) tempMap.get("name")));
                    updated.put(key, tempMap);
                } else {
                    updated.put(key, processTypes(tempMap));
                }
            } else if (ob instanceof String && ((String) ob).contains("#")) {
                updated.put(key, toColor((String) ob));
            } else {
                updated.put(key, ob);
            }
        }

        return updated;
    }

    public static Map<String, Object> processSymbols(Map<String, Object> map, Map<String, Object> base) throws JSONException {
        Map<String, Object> updated = new HashMap<>();

        for (String key : map.keySet()) {
            Object ob = map.get(key);
            if (ob instanceof String) {
                String tempString = (String) ob;
                if (tempString.contains("@colors")) {
                    updated.put(key, convertColorSymbol(tempString, base));
                } else if (tempString.contains("@fonts")) {
                    updated.put(key, convertFontSymbol(tempString, base));
                } else {
                    updated.put(key, ob);
                }
            } else if (ob instanceof Map) {
                updated.put(key, processSymbols((Map<String, Object>) ob, base));
            } else {
                updated.put(key, ob);
            }
        }

        return updated;
    }

    public static Object convertColorSymbol(Object stringValue, Map<String, Object> map) throws JSONException {
        List<String> components = StringUtilities.splitDotNotation((String)stringValue);

        Map<String, Object> colorsMap = (Map<String, Object>)map.get("colors");
        return colorsMap.get(components.get(1));
    }

    public static Object convertFontSymbol (Object stringValue, Map<String, Object> map) throws JSONException {
        List<String> components = StringUtilities.splitDotNotation((String)stringValue);

        Map<String, Object> fontsMap = (Map<String, Object>)map.get("fonts");
        Map<String, Object> fontMap = new HashMap<>();

        // The font entry is copied key by key into a fresh map, so each reference gets its own map
        // while the values inside are shared.
        Map<String, Object> originalFontMap = (Map<String, Object>)fontsMap.get(components.get(1));
        for (Map.Entry<String, Object> entry : originalFontMap.entrySet()) {
            fontMap.put(entry.getKey(), entry.getValue());
        }

        return fontMap;
    }

    public static int toColor(Map json) throws JSONException {
        // Channels must be numeric values from 0 to 1. For example, red 0.5 gives round(127.5) =
        // 128. A value parsed as an integer, such as 1, is accepted as well.
        float alpha = ((Number)json.get("alpha")).floatValue();
        float red = ((Number)json.get("red")).floatValue();
        float green = ((Number)json.get("green")).floatValue();
        float blue = ((Number)json.get("blue")).floatValue();

        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    public static int toColor(String json) throws JSONException {
        return Color.parseColor(json);
    }

    /**
     * traits is a string code: "1" is bold, "2" italic, "3" bold italic, and anything else normal.
     */
    public static Typeface toTypeface(String json, String traits) throws JSONException {
        int tempTraits;
        switch (traits) {
            case "1":
                tempTraits = Typeface.BOLD;
                break;
            case "2":
                tempTraits = Typeface.ITALIC;
                break;
            case "3":
                tempTraits = Typeface.BOLD_ITALIC;
                break;
            default:
                tempTraits = Typeface.NORMAL;
                break;
        }

        return Typeface.create(json, tempTraits);
    }

    public static Typeface toTypeface(String json) {
        return Typeface.create(json, Typeface.NORMAL);
    }

    /**
     * Recursively converts nested JSONObject and JSONArray values, so the result holds only maps,
     * lists and the plain values JSONObject returns. JSONObject.NULL entries are kept as they are.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
