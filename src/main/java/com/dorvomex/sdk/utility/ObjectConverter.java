package com.dorvomex.sdk.utility;

import android.graphics.Color;
import android.graphics.Typeface;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnnecessaryUnboxing")
public class ObjectConverter {

    public static final Map<String,Method> CONVERTERS;

    // Index single-argument converters by "<source class>_<target class>"
    static {
        CONVERTERS = new HashMap<>();
        for (Method method : ObjectConverter.class.getDeclaredMethods()) {
            if (method.getParameterTypes().length==1 && !"colorToNumber".equals(method.getName())) {
                // Only the types form the key, not the method name, so two methods with the same
                // parameter and return types would share one entry. convert takes two parameters
                // and is not registered.
                CONVERTERS.put(method.getParameterTypes()[0].getName()+"_" + method.getReturnType().getName(), method);
            }
        }
    }

    public static Boolean stringToBoolean(String value) {
        return Boolean.valueOf(value);
    }

    public static Integer stringToInteger(String value) {
        return Integer.valueOf(value);
    }

    public static Integer booleanToInteger(Boolean value) {
        return value.booleanValue() ? 1 : 0;
    }

    public static Boolean integerToBoolean(Integer value) {
        // Any nonzero integer, including a negative one, maps to true.
        return 0==value.intValue() ? Boolean.FALSE : Boolean.TRUE;
    }

    public static String colorToNumber(Color value) {
        return null;
    }

    public static Color stringToColor(String value) {
        return null;
    }

    public static Typeface stringToTypeface(String value) {
        return null;
    }

    public static String integerToString(Integer value) {
        return value.toString();
    }

    public static String booleanToString(Boolean value) {
        return value.toString();
    }

    public static String colorToString(Color value) {
        return value.toString();
    }

    public static String typefaceToString(Typeface value) {
        return value.toString();
    }

    public static BigDecimal doubleToBigDecimal(Double value) {
        return new BigDecimal(value.doubleValue());
    }

    public static Double bigDecimalToDouble(BigDecimal value) {
        return new Double(value.doubleValue());
    }


    public static String numberToString(Number source) {
        return String.valueOf(source);
    }

    public static <T> T convert(Object value, Class<T> clazz) {
        if (null==value) {
            return null;
        }

        // Just cast if the value is already compatible
        if (clazz.isAssignableFrom(value.getClass())) {
            return clazz.cast(value);
        } else {
            // Look up method
            String key = value.getClass().getName() + "_" + clazz.getName();
            Method converter = CONVERTERS.get(key);
            if (null==converter) {
                throw new UnsupportedOperationException("Cannot convert from " + value.getClass().getName() + " to " + clazz.getName() + ". Requested converter does not exist.");
            }

            // Perform conversion
            try {
                // The converters are static, so the first argument to invoke is ignored. An
                // exception thrown inside a converter, such as stringToInteger given "abc", ends
                // up wrapped in the RuntimeException below.
                return (T) clazz.cast(converter.invoke(clazz, value));
            } catch (Exception e) {
                throw new RuntimeException("Cannot convert from " + value.getClass().getName() + " to " + clazz.getName() + ". Conversion failed with " + e.getMessage(), e);
            }
        }
    }
}
