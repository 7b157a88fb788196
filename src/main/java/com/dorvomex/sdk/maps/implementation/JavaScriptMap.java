/*
 * Wraps a map object that lives in a JavaScript environment and forwards Java calls to it by
 * method name through one JavaScriptProxyObject. Instances come from JSON through the nested Gson
 * TypeAdapter, which binds the proxy to the uuid the JavaScript side reports. Every other method
 * needs that proxy to be set first. Listener registration turns a Java callback into a generated
 * JavaScript callback and hands it to addListenerForNativeApp, so later events run back into Java.
 * The overlay and view factories reuse the same proxy, or its environment and uuid.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.implementation.overlay.JavaScriptCircle;
import com.dorvomex.sdk.maps.implementation.overlay.JavaScriptMarker;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;

public class JavaScriptMap implements JavaScriptProxyInitializedOnJavaScriptSide {

    /**
     * Only the deserializer sets this, and transient keeps Gson from serializing it. Every
     * forwarding method dereferences it, so it must be set before any call.
     */
    public transient JavaScriptProxyObject javaScriptProxyObject ;

    /**
     * Routes a JavaScript change event to a method on objectToCall that is chosen by name when the
     * event arrives. getDeclaredMethod is called with the runtime class of newState. Only a method
     * declared directly on that class, with exactly that parameter type, matches: a Double
     * newState finds handler(Double), but not handler(double) and not an inherited method.
     */
    public void addChangeEventListener(String event, final Object objectToCall, final String methodName) {
        InternalChangeEventListener internalChangeEventListener = new InternalChangeEventListener() {
            @Override
            public void onChangeEvent(Object oldState, Object newState) {
                Logger.debug(event + " changed to " + newState);
                // Any lookup or invocation failure, including a null newState, is logged here and
                // not thrown back into the callback path.
                try {
                    if (objectToCall != null) {
                        Method method = objectToCall.getClass().getDeclaredMethod(methodName, new Class[] { newState.getClass() });
                        method.invoke(objectToCall, newState);
                    }
                } catch (Exception e) {
                    Logger.error("ChangeEventListener Failed : " + e );
                }
            }
        };
        // The anonymous listener becomes a callback handle that the JavaScript side can call, and
        // that handle is then registered under the given event name.
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalChangeEventListener, InternalChangeEventListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", event, javaScriptFunctionName);
    }

    public interface InternalChangeEventListener {
        void onChangeEvent(Object oldState, Object newState);
    }

    public Circle addCircle(Circle.Options circleOptions, String category) {
        return new JavaScriptCircle(javaScriptProxyObject, circleOptions, category);
    }

    public Marker addMarker(Marker.Options markerOptions, String poiId, String category) {
        return new JavaScriptMarker(javaScriptProxyObject, markerOptions, poiId, category);
    }

    /**
     * Builds a view in the same environment, bound to this map's uuid; the view's constructor also
     * registers its own event listeners.
     */
    public JavaScriptMapView createJavaScriptMapView() {
        return new JavaScriptMapView(javaScriptProxyObject.getJavaScriptEnvironment(), javaScriptProxyObject.uuid);
    }

    public void setCenterPosition(Position centerPosition) {
        javaScriptProxyObject.callJavaScriptMethod("setCenterPositionForNativeApp", centerPosition);
    }

    public void setFlights(Collection<Flight> flights) {
        javaScriptProxyObject.callJavaScriptMethod("setFlights", flights);
    }

    public void setFloorId(String floorId) {
        javaScriptProxyObject.callJavaScriptMethod("setFloorId", floorId);
    }

    /**
     * The view is passed by reference as a "uuid:"-prefixed string, the same form the view uses to
     * refer to its map.
     */
    public void setMapView(JavaScriptMapView mapView) {
        javaScriptProxyObject.callJavaScriptMethod("setMapView", "uuid:" + mapView.getUuid());
    }

    /**
     * Registers the caller's listener directly as the callback target for the secretTermEntered
     * event, with no intermediate wrapper or logging.
     */
    public void setOnSecretTermEnteredListener(final DefaultMap.OnSecretTermEnteredListener onSecretTermEnteredListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onSecretTermEnteredListener, DefaultMap.OnSecretTermEnteredListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", "secretTermEntered", javaScriptFunctionName);
    }

    public void setPOILabel(String poiId, String labelId) {
        javaScriptProxyObject.callJavaScriptMethod("setPOILabel", poiId, labelId);
    }

    public void setRadius(Double radius) {
        javaScriptProxyObject.callJavaScriptMethod("setRadius", radius);
    }
    public void setRelevantPOIs(Collection<String> relevantPOIs) {
        javaScriptProxyObject.callJavaScriptMethod("setRelevantPOIs", relevantPOIs);
    }

    public static class JavaScriptMapDeserializer extends TypeAdapter<JavaScriptMap> {

        public JavaScriptEnvironment javaScriptEnvironment ;

        public JavaScriptMapDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment ;
        }

        /**
         * Builds the map from a JSON object, keeping only the uuid member and skipping all others.
         * If there is no uuid key the proxy stays null, and every later call on the result then
         * fails.
         */
        @Override
        public JavaScriptMap read(JsonReader jsonReader) throws IOException {
            JavaScriptMap object = new JavaScriptMap() ;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    String uuid = jsonReader.nextString();
                    object.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, object, 0, uuid);
                } else {
                    jsonReader.skipValue() ;
                }
            }
            jsonReader.endObject();
            return object;
        }

        /**
         * Writing is not supported: any attempt to serialize a map through this adapter throws.
         */
        @Override
        public void write(JsonWriter jsonWriter, JavaScriptMap value) throws IOException {
            throw new IOException("Shouldn't get here");
        }
    }

}
