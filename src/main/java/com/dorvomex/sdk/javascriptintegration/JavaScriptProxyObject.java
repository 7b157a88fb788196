/*
 * Pairs a Java owner object with a counterpart object in a JavaScript environment, linked by a
 * UUID string stored in a static registry. Calls from Java to JavaScript format a script, with the
 * arguments serialized by Gson, and hand it to the environment to run. Calls from JavaScript come
 * in through the static entry points. These look up the proxy by UUID, then either run a method
 * found by reflection on the owner and post the result back under a callback UUID, or run a
 * registered callback wrapper. A callback wrapper passed as an argument is serialized as a
 * JavaScript function that calls back with both UUIDs.
 */
package com.dorvomex.sdk.javascriptintegration;

import android.support.annotation.Nullable;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvomex.sdk.maps.implementation.DefaultAirport;
import com.dorvomex.sdk.maps.implementation.DefaultBuilding;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.DefaultVersions;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.Versions;
import com.dorvomex.sdk.utility.StringUtilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

@SuppressWarnings("unused")
public class JavaScriptProxyObject {
    /**
     * Receiver for every reflective call made when JavaScript calls into this proxy.
     */
    public final Object owner;
    public final JavaScriptEnvironment javaScriptEnvironment;
    /**
     * Static so that the static entry points can resolve a UUID sent from JavaScript. Every
     * constructor adds an entry here, and a later proxy with the same UUID replaces the earlier
     * one.
     */
    public static final HashMap<String, JavaScriptProxyObject> allJavaScriptProxyObjects = new HashMap<>();
    public final String uuid;
    /**
     * Registers under a fresh random UUID through the three-argument constructor before any script
     * is formed, so the proxy is already in the registry when the constructor script is handed to
     * the environment.
     */
    public JavaScriptProxyObject(JavaScriptEnvironment javaScriptEnvironment, Object owner, String JavaScriptVariableForClass, Object ... arguments ) {
        this(javaScriptEnvironment, owner, UUID.randomUUID().toString());
        callJavaScriptConstructor(JavaScriptVariableForClass, arguments);
    }
    /**
     * Wraps a JavaScript object whose UUID is already known and runs no script.
     */
    public JavaScriptProxyObject(JavaScriptEnvironment javaScriptEnvironment, Object owner, String uuid) {
        this.uuid = uuid;
        this.owner = owner;
        this.javaScriptEnvironment = javaScriptEnvironment;
        allJavaScriptProxyObjects.put(uuid, this);
    }
    // The int argument is not used; it only selects this overload
    public JavaScriptProxyObject(JavaScriptEnvironment javaScriptEnvironment, Object owner, int ignored, String uuid) {
        this.uuid = uuid;
        this.owner = owner;
        this.javaScriptEnvironment = javaScriptEnvironment;
        allJavaScriptProxyObjects.put(uuid, this);
    }
    private void callJavaScriptConstructor(String JavaScriptVariableForClass, Object[] arguments) {
        // The class variable goes in unquoted, so it must be a JavaScript expression. For variable
        // X and arguments (1, "a"), the script is dorvomex.android.newInstanceForNativeApp(X,
        // '<uuid>', [1, "a"]).
        String javaScriptTemplate = "dorvomex.android.newInstanceForNativeApp(%s, '%s', [%s])";
        String javaScriptStringToEvaluate = String.format(javaScriptTemplate, JavaScriptVariableForClass, uuid, serializeArguments(arguments));
        javaScriptEnvironment.executeJavaScriptString(javaScriptStringToEvaluate);
    }
    /**
     * The UUID and method name are placed inside single quotes as they are. For example,
     * callJavaScriptMethod("setZoom", 3) runs dorvomex.android.callForNativeApp('<uuid>',
     * 'setZoom', [3]).
     */
    public void callJavaScriptMethod(String methodName, Object ... arguments) {
        String javaScriptTemplate = "dorvomex.android.callForNativeApp('%s', '%s', [%s])";
        String javaScriptStringToEvaluate = String.format(javaScriptTemplate, uuid, methodName, serializeArguments(arguments));
        javaScriptEnvironment.executeJavaScriptString(javaScriptStringToEvaluate);
    }

    /**
     * Entry point for JavaScript to call a method on the owner; callbackUUID names the pending
     * JavaScript result that returnPendingResult completes. A return value of Integer 5 is sent as
     * 5, and null becomes the JSON text null, because the Object is wrapped as a single varargs
     * element.
     */
    public static void callMethodOnNativeObject(String uuid, String methodName, String callbackUUID, String argumentsPackagedViaJavaScript) {
        JavaScriptProxyObject javaScriptProxyObject = allJavaScriptProxyObjects.get(uuid);
        Object returnValue = javaScriptProxyObject.callMethodOnOwner(methodName, argumentsPackagedViaJavaScript);
        // Strings are passed back as they are, anything else is serialized
        String returnValueSerialized = returnValue instanceof String ? (String)returnValue : javaScriptProxyObject.serializeArguments(returnValue);
        // The serialized value passes through the environment's postJavaValue, and that result is
        // embedded between single quotes in the script.
        String javaScriptTemplate = StringUtilities.concatenate("dorvomex.android.returnPendingResult('", callbackUUID, "', '", javaScriptProxyObject.javaScriptEnvironment.postJavaValue(returnValueSerialized), "')");
        javaScriptProxyObject.javaScriptEnvironment.executeJavaScriptString(javaScriptTemplate);
    }

    /**
     * Arguments arrive as a JSON array of strings, and each element is passed to the method as a
     * String, so the target's parameters must accept Strings in that count. For example,
     * '["a","b"]' becomes {"a", "b"}. Returns null when no method matches or the call throws.
     */
    private Object callMethodOnOwner(String methodName, String argumentsPackagedViaJavaScript) {
        new Date();
        Gson gson = new Gson();
        // Gson maps the JSON array to String[], which array covariance lets us hold as Object[].
        Object[] arguments = gson.fromJson(argumentsPackagedViaJavaScript, String[].class);
        Class theClass = owner.getClass();
        Method method = findMethodWithSignature(theClass, methodName, (Object[])arguments);
        if (method != null) {
            try {
                // The cast makes the array spread into the varargs parameter list instead of being
                // passed as one argument.
                return method.invoke(owner, (Object[])arguments);
            } catch (Exception exception) {
                error("Calling " + owner.getClass().getName() + "." + methodName + "threw exception: " + exception.getMessage());
                return null;
            }
        }
        return null;
    }

    public static void dispatchCallback(String uuid, String callbackUuid, String ... arguments) {
        new Date();
        JavaScriptProxyObject javaScriptProxyObject = allJavaScriptProxyObjects.get(uuid);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure javaScriptCallbackToFakeClosure = javaScriptProxyObject.javaScriptCallbacks.get(callbackUuid);
        javaScriptCallbackToFakeClosure.execute(arguments);
    }

    public JavaScriptEnvironment getJavaScriptEnvironment() {
        return javaScriptEnvironment;
    }

    /**
     * Compares names ignoring case and returns the first method declared directly on the class.
     * Parameter count and types are not considered, and inherited methods are not searched.
     * getDeclaredMethods has no fixed order, so with overloads the choice is not fixed.
     */
    @Nullable
    private Method findMethodWithSignature(Class theClass, String methodName, Object ... arguments) {
        // For now, just match on first one.
        for (Method method : theClass.getDeclaredMethods()) {
            if (method.getName().equalsIgnoreCase(methodName)) {
                return method;
            }
        }
        error("Unable to find method " + methodName + " on class " + theClass.getName());
        return null;
    }

    /**
     * Each argument becomes Gson JSON, except callback wrappers, which become JavaScript function
     * source. The pieces are joined with ", " to sit inside brackets. For example, (3, "a") gives
     * 3, "a", and no arguments give an empty string, so the script gets [].
     */
    private String serializeArguments(Object ... arguments) {
        ArrayList<String> serializedArguments = new ArrayList<String>();
        Gson gson = new Gson();
        for (Object argument : arguments) {
            if (argument instanceof JavaScriptCallbackToFakeClosure) {
                JavaScriptCallbackToFakeClosure javaScriptCallbackToFakeClosure = (JavaScriptCallbackToFakeClosure) argument;
                String javaScriptCallbackToJavaClosure = javaScriptCallbackToFakeClosure.generateJavaScriptCallbackFunction(uuid);
                serializedArguments.add(javaScriptCallbackToJavaClosure);
            } else {
                serializedArguments.add(gson.toJson(argument));
            }
        }
        return StringUtilities.join(", ", serializedArguments);
    }

    // generateJavaScriptFunctionThatCallsBackToFakeJavaClosure is able to create JavaScript code
    // that will call into a fake Java closure
    public JavaScriptCallbackToFakeClosure generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(Object owner, Class fakeClosureClass) {
        // The wrapper's constructor registers itself in this proxy's javaScriptCallbacks under a
        // fresh UUID, so dispatchCallback can find it later.
        return new JavaScriptCallbackToFakeClosure(this, owner, fakeClosureClass);
    }

    /**
     * Callbacks owned by this proxy, keyed by callback UUID. Entries are added on construction and
     * never removed in this class.
     */
    public final HashMap<String, JavaScriptCallbackToFakeClosure> javaScriptCallbacks = new HashMap<>();
    /**
     * Wraps the first declared method of a class and invokes it on self when JavaScript calls the
     * generated function.
     */
    public static class JavaScriptCallbackToFakeClosure {

        /**
         * The first %s is the proxy UUID and the second is the callback UUID. The function
         * forwards its own arguments as a plain array.
         */
        public static String template = "function() { android.dispatchCallback('%s', '%s', Array.prototype.slice.call(arguments)); }";
        public final String callbackUuid;
        public final String callbackJavaScriptTemplate;
        public final Object self;
        public final Method fakeClosureMethod;
        public final JavaScriptEnvironment javaScriptEnvironment;
        public final Class[] argumentClasses;
        public JavaScriptCallbackToFakeClosure(JavaScriptProxyObject javaScriptProxyObject, Object self, Class<?> fakeClosureClass) {
            this.callbackUuid = UUID.randomUUID().toString();
            this.callbackJavaScriptTemplate = template;
            javaScriptProxyObject.javaScriptCallbacks.put(callbackUuid, this);
            this.self = self;
            // getDeclaredMethods has no fixed order, so only a class that declares a single method
            // gives a fixed choice.
            this.fakeClosureMethod = fakeClosureClass.getDeclaredMethods()[0];
            // These parameter types decide which Gson type each incoming JSON string is parsed
            // into.
            this.argumentClasses = fakeClosureMethod.getParameterTypes();
            javaScriptEnvironment = javaScriptProxyObject.getJavaScriptEnvironment();

        }
        private String generateJavaScriptCallbackFunction(String uuid) {
            return String.format(callbackJavaScriptTemplate, uuid, callbackUuid);
        }
        /**
         * Parses each JSON string into its parameter type, then invokes the method on self. Any
         * Throwable, whether from parsing or from the call, is logged and not rethrown.
         */
        private void execute(String ... argumentsSerializedFromJavaScript) {

            try {
                Date t0 = new Date();

                DefaultAirport.DefaultAirportDeserializer airportDeserializer = new DefaultAirport.DefaultAirportDeserializer(javaScriptEnvironment);
                DefaultBuilding.DefaultBuildingDeserializer buildingDeserializer = new DefaultBuilding.DefaultBuildingDeserializer();
                DefaultPOI.DefaultPOIDeserializer poiDeserializer = new DefaultPOI.DefaultPOIDeserializer();
                DefaultVersions.DefaultVersionsDeserializer versionsDeserializer = new DefaultVersions.DefaultVersionsDeserializer();
                // Registers adapters for both interface and implementation types, so a parameter
                // declared as Venue, DefaultVenue, Airport or DefaultAirport is read by the
                // airport adapter. The exclusion strategy keeps Gson out of proxy fields.
                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new MyExclusionStrategy())
                        .registerTypeAdapter(DefaultVenue.class, airportDeserializer)
                        .registerTypeAdapter(Venue.class, airportDeserializer)
                        .registerTypeAdapter(Airport.class, airportDeserializer)
                        .registerTypeAdapter(DefaultAirport.class, airportDeserializer)
                        .registerTypeAdapter(DefaultBuilding.class, buildingDeserializer)
                        .registerTypeAdapter(Building.class, buildingDeserializer)
                        .registerTypeAdapter(POI.class, poiDeserializer)
                        .registerTypeAdapter(DefaultPOI.class, poiDeserializer)
                        .registerTypeAdapter(Versions.class, versionsDeserializer)
                        .registerTypeAdapter(JavaScriptMap.class, new JavaScriptMap.JavaScriptMapDeserializer(javaScriptEnvironment))
                        .registerTypeAdapter(JavaScriptMapView.class, new JavaScriptMapView.JavaScriptMapViewDeserializer(javaScriptEnvironment))
                        .create();
                // The loop reads one string per declared parameter, and the array is sized by the
                // incoming count, so the two counts are expected to match. For example, a method
                // taking (Airport, String) with strings '{...}' and '"x"' gets an Airport from the
                // airport adapter and the String x.
                Object[] arguments = new Object[argumentsSerializedFromJavaScript.length];
                for (int i = 0; i < argumentClasses.length; i++) {
                    new Date();
                    arguments[i] = gson.fromJson(argumentsSerializedFromJavaScript[i], argumentClasses[i]);
                }
                // Logs the call with its parsed arguments and the time spent parsing so far.
                javaScriptEnvironment.debug("  " + fakeClosureMethod.getName() + "(" + Arrays.toString(arguments) + ")" + (new Date().getTime() - t0.getTime()) + " ms");
                fakeClosureMethod.invoke(self, arguments);
                Date t2 = new Date();
                // The total from t0 includes both parsing and the call itself.
                long millisecondsToConvert = t2.getTime() - t0.getTime();
                javaScriptEnvironment.debug("  " + fakeClosureMethod.getName() + " took " + millisecondsToConvert + " ms");
            }
            catch (Throwable throwable) {
                // Log.getStackTraceString puts the full stack trace in the error message.
                javaScriptEnvironment.error(String.format("Error calling %s: %s", fakeClosureMethod.getName(), Log.getStackTraceString(throwable)));
            }
        }
        public class MyExclusionStrategy implements ExclusionStrategy {
            private MyExclusionStrategy() {
            }

            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            /**
             * Skips any field named javaScriptProxyObject on any class, so reflective
             * deserialization never walks into the proxy with its environment and maps. No class
             * is skipped.
             */
            public boolean shouldSkipField(FieldAttributes f) {

                return (f.getName().equals("javaScriptProxyObject"));
            }
        }
    }
    /**
     * These logging helpers forward to the environment's logger at the matching level.
     */
    private void debug(String message) {
        javaScriptEnvironment.debug(message);
    }
    private void info(String message) {
        javaScriptEnvironment.info(message);
    }
    private void warning(String message) {
        javaScriptEnvironment.warning(message);
    }
    private void error(String message) {
        javaScriptEnvironment.error(message);
    }
}
