/*
 * Builds a Theme from JSON turned into a nested Map. setProperty edits that map at a dot-separated
 * path, and createTheme wraps the same map in a DefaultTheme.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;
import com.dorvomex.sdk.utility.GenericAdapter;
import com.dorvomex.sdk.utility.MapUtilities;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcreteThemeBuilder implements ThemeBuilder {
    public static final String TAG = "ConcreteThemeBuilder";

    public Map<String, Object> mRootObject;
    /**
     * Returned from setProperty so calls can be chained.
     */
    public ThemeBuilder       mThemeBuilder   = this;

    /**
     * A JSONException here leaves mRootObject null.
     */
    public ConcreteThemeBuilder(JSONObject jsonObject) {
        try {
            mRootObject = GenericAdapter.jsonToMap(jsonObject);
        }
        catch (JSONException err) {
            err.getMessage();
        }
    }

    /**
     * An unparsable string causes an IllegalArgumentException to be thrown.
     */
    public ConcreteThemeBuilder(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            mRootObject = GenericAdapter.jsonToMap(jsonObject);
        }
        catch (JSONException err) {
            throw new IllegalArgumentException("Theme JSON could not be parsed", err);
        }
    }

    // No-parameter construction is not supported
    public ConcreteThemeBuilder() {
        throw new UnsupportedOperationException("ConcreteThemeBuilder does not currently support parameter free construction");
    }

    @SuppressWarnings("unchecked")
    public ThemeBuilder setProperty(String path, Object value)
    {
        // The path is split into segments, and findNode resolves the map that will hold the value.
        // The key written is read from pathSegments only after findNode has run.
        List<String> pathSegments = StringUtilities.splitDotNotation(path);
        Map<String, Object> targetNode = (Map<String, Object>) MapUtilities.findNode(pathSegments, mRootObject);

        String key = pathSegments.get(0);
        targetNode.put(key, value);

        return mThemeBuilder;
    }

    public Theme createTheme()
    {
        // Each created theme receives this builder's mRootObject, not a copy made here.
        return new DefaultTheme(mRootObject);
    }
}
