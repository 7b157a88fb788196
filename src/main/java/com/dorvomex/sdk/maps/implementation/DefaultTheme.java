package com.dorvomex.sdk.maps.implementation;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.utility.MapUtilities;
import com.dorvomex.sdk.utility.ObjectConverter;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.List;
import java.util.Map;

/**
 * Theme backed by a tree of nested Maps. Keys use dot notation to reach values in sub-maps.
 */
public class DefaultTheme implements Theme {

    public static final String TAG = "DefaultTheme";

    /**
     * Tree of the theme and sub-theme Maps in Java format.
     */
    public Map<String, Object> mRootObject;


    /**
     * @param rootObject Tree of Maps (like JavaScript objects) from which the properties will be retrieved based on their keys
     */
    public DefaultTheme(Map<String, Object> rootObject) {
        mRootObject = rootObject;
    }

    /**
     * Handles the class conversions and validation of values for properties like color to ensure their correct types
     *
     * @param propertyValue Object found at a key in the theme Map.
     * @return Color value strongly typed for use in Theme
     * @throws IllegalArgumentException When the {@code propertyValue} can't be converted to a color type.
     */
    private Integer colorHandler(Object propertyValue) throws IllegalArgumentException {

        // A missing key gives null here, and getInstanceClass then throws NullPointerException
        // before any conversion is tried.
        getInstanceClass(propertyValue);
        return ObjectConverter.convert(propertyValue, Integer.class);

    }


    /**
     * Handles the class conversions and validation of values for properties that expect the values to be
     * float or convertible to float.
     *
     * @param propertyValue Object found at a key in the theme Map.
     * @return Float value strongly typed for use in Theme
     * @throws IllegalArgumentException When the {@code propertyValue} can't be converted to a float type.
     */
    private float floatHandler(Object propertyValue) throws IllegalArgumentException {

        getInstanceClass(propertyValue);
        // Parses the value's text form, so the String "14" and the Number 14.0 both give 14.0f.
        // Text that can't be parsed throws NumberFormatException, which is an
        // IllegalArgumentException.
        return Float.valueOf(propertyValue.toString());

    }

    /**
     * Picks a class by the value's simple name. Anything not listed gives Object.class.
     */
    private Class getInstanceClass(Object o) {

        switch (o.getClass().getSimpleName()) {
            case "String":
                return String.class;
            case "Number":
                return Number.class;
            case "float":
                return float.class;
            case "Typeface":
                return Typeface.class;
            case "Color":
                return Color.class;

        }
        return Object.class;
    }

    private String stringHandler(Object propertyValue) throws IllegalArgumentException {

        getInstanceClass(propertyValue);
        return ObjectConverter.convert(propertyValue, String.class);

    }

    /**
     * Applies a theme subtree to a TextView, using themeKey as the prefix. For example, "button"
     * reads "button.color.text", "button.font.size" and so on. The color, size and font keys must
     * all exist; the tint key is read only for drawables that are set.
     */
    public static void textView(TextView textView, Theme theme, String themeKey) {

        textView.setTextColor(theme.getPropertyAsColor(themeKey + ".color.text"));
        textView.setBackgroundColor(theme.getPropertyAsColor(themeKey + ".color.background"));

        //sets the text size font
        float fontSize = theme.getPropertyAsFloat(themeKey + ".font.size");
        // setTextSize(float) takes the value in scaled pixels (sp).
        textView.setTextSize(fontSize);

        //sets the font
        Typeface fontTypeface = theme.getPropertyAsTypeface(themeKey + ".font.name");
        textView.setTypeface(fontTypeface);

        //Tint, looked up only for drawables that are present
        if (textView.getCompoundDrawables()[0] != null)
            textView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor(themeKey + ".color.tint"), PorterDuff.Mode.SRC_ATOP));
        if (textView.getCompoundDrawables()[1] != null)
            textView.getCompoundDrawables()[1].setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor(themeKey + ".color.tint"), PorterDuff.Mode.SRC_ATOP));
        if (textView.getCompoundDrawables()[2] != null)
            textView.getCompoundDrawables()[2].setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor(themeKey + ".color.tint"), PorterDuff.Mode.SRC_ATOP));
        if (textView.getCompoundDrawables()[3] != null)
            textView.getCompoundDrawables()[3].setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor(themeKey + ".color.tint"), PorterDuff.Mode.SRC_ATOP));
        // Redraws the view so the new color filters on the drawables show.
        textView.invalidate();

    }

    /**
     * Handles the class conversions and validation of values for properties that expect the values to be or
     * convertable to a Typeface value.
     *
     * @param propertyValue Object found at a key in the theme Map.
     * @return Typeface value strongly typed for use in Theme
     * @throws ClassCastException When the {@code propertyValue} is neither a Typeface nor a String
     */
    private Typeface typefaceHandler(Object propertyValue) throws ClassCastException {
        // A font name stored as a String is turned into a Typeface; any other value is cast,
        // so a value that is neither a String nor a Typeface throws ClassCastException.
        if (propertyValue instanceof String) {
            return Typeface.create((String) propertyValue, Typeface.NORMAL);
        }
        return (Typeface) propertyValue;
    }

    @Override
    public Object getProperty(String key) {

        List<String> keyList = StringUtilities.splitDotNotation(key);
        // findNode runs on keyList before get(0) reads it, so the two calls must stay in this
        // order.
        return MapUtilities.findNode(keyList, mRootObject).get(keyList.get(0));

    }

    @Override
    public Integer getPropertyAsColor(String key) {
        return colorHandler(getProperty(key));
    }

    @Override
    public float getPropertyAsFloat(String key) {
        // Unboxes to a primitive float, so a null value fails instead of being returned.
        return floatHandler(getProperty(key));
    }

    @Override
    public Map<String, Object> getPropertyAsMap(String key) throws ClassCastException {
        List keyList = StringUtilities.splitDotNotation(key);
        // Unchecked cast: a value that is not a Map throws ClassCastException, and a missing key
        // returns null.
        return (Map) MapUtilities.findNode(keyList, mRootObject).get(keyList.get(0));
    }

    @Override
    public String getPropertyAsString(String key) {
        return stringHandler(getProperty(key));
    }

    @Override
    public Typeface getPropertyAsTypeface(String key) {
        return typefaceHandler(getProperty(key));
    }
}
