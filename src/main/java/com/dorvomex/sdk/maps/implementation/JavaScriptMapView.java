/*
 * Mirrors a JavaScript map view in Java: calls are forwarded by name through a
 * JavaScriptProxyObject, and JavaScript events come back through the callbacks that addListeners
 * registers. The public constructor creates the JavaScript-side view for a given map uuid. The
 * nested Gson TypeAdapter instead attaches to a view that already exists there and marks it ready
 * at once. User listeners live in plain fields that the internal callbacks read when an event
 * arrives, so the setters work whether they run before or after registration. Menu and POI popup
 * button handlers are wrapped in native handler objects and passed to JavaScript by uuid.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.configuration.NativeExtraButtonsForPoiPopupHandler;
import com.dorvomex.sdk.configuration.NativeMenuButtonHandler;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.UIConfiguration;
import com.dorvomex.sdk.maps.view.MapView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class JavaScriptMapView  {

    /**
     * Transient fields are skipped by Gson. This one must be set before addListeners or any
     * forwarding method runs.
     */
    public transient JavaScriptProxyObject javaScriptProxyObject ;
    /**
     * Set true by the JavaScript ready event, or straight away for deserialized views;
     * setOnReadyListener reads it to replay readiness.
     */
    public transient boolean isReady = false;

    /**
     * The internal callbacks read each of these listener fields only when their event arrives, and
     * a null field is skipped.
     */
    public transient MapView.OnReadyListener onReadyListener;
    public transient MapView.OnClickAtPositionListener onClickAtPositionListener;
    public transient MapView.OnClickPoiListener onClickPoiListener;
    public transient MapView.OnRadiusChangedListener onRadiusChangedListener;
    public transient MapView.OnCenterPositionChangedListener onCenterPositionChangedListener;
    /**
     * The wrapper handed to JavaScript stays referenced from this view, and each call to its
     * setter replaces it.
     */
    public transient NativeMenuButtonHandler nativeMenuButtonHandler;
    public transient NativeExtraButtonsForPoiPopupHandler nativeExtraButtonsForPoiPopupHandler;
    public final transient JavaScriptEnvironment javaScriptEnvironment;

    /**
     * Only the deserializer uses this constructor, and it fills in the proxy itself. The view
     * starts with isReady true, so a ready listener set later fires at once.
     */
    private JavaScriptMapView(JavaScriptEnvironment javaScriptEnvironment) {
        this.javaScriptEnvironment = javaScriptEnvironment;
        isReady=true;
    }

    public JavaScriptMapView(JavaScriptEnvironment javaScriptEnvironment, String mapUuid) {
        this.javaScriptEnvironment = javaScriptEnvironment;
        // The proxy must exist before addListeners runs, because every callback is registered
        // through it.
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.MapView", "uuid:" + mapUuid, "map");
        addListeners();
    }

    public interface InternalOnReadyListener {
        void onReady();
    }

    public interface InternalOnClickListener {
        void onClick(Position location);
    }

    public interface InternalOnRadiusChangedListener {
        void onRadiusChanged(Double oldRadius, Double newRadius);
    }

    public interface InternalOnCenterPositionChangedListener {
        void onCenterPositionChanged(Position oldPosition, Position newPosition);
    }

    /**
     * Registers five callbacks under the JavaScript event names ready, click, poi_click,
     * radius_changed and centerPosition_changed. Each internal listener forwards to the matching
     * user field only when that field is non-null, so registration does not depend on when a user
     * listener is set.
     */
    private void addListeners() {
        InternalOnReadyListener internalOnReadyListener = new InternalOnReadyListener() {
            @Override
            public void onReady() {
                Logger.debug("MapView ready");
                // isReady is set before the user listener is notified, so a listener added later
                // through setOnReadyListener is still called.
                isReady = true;
                if (onReadyListener != null) {
                    onReadyListener.onReady();
                }
            }
        };
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnReadyListener, InternalOnReadyListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", "ready", javaScriptFunctionName);

        InternalOnClickListener internalOnClickListener = new InternalOnClickListener() {
            @Override
            public void onClick(Position location) {
                Logger.debug("Location clicked: " + location);
                if (onClickAtPositionListener != null) {
                    onClickAtPositionListener.onClickAtPosition(location);
                }
            }
        };
        javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnClickListener, InternalOnClickListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", "click", javaScriptFunctionName);

        // Uses the same interface as the map click, but here the position carries the POI id,
        // which is also passed separately to the user listener.
        InternalOnClickListener poiClickListener = new InternalOnClickListener() {
            @Override
            public void onClick(Position position) {
                Logger.debug("POI clicked: " + position.getPoiId());
                if (onClickPoiListener != null) {
                    onClickPoiListener.onClickPoi(position, position.getPoiId());
                }
            }
        };
        javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(poiClickListener, InternalOnClickListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", "poi_click", javaScriptFunctionName);

        InternalOnRadiusChangedListener internalOnRadiusChangedListener = new InternalOnRadiusChangedListener() {
            @Override
            public void onRadiusChanged(Double oldRadius, Double newRadius) {
                // Only the new radius reaches the user listener. A null new radius becomes 0.0
                // (null gives 0.0, 12.5 gives 12.5).
                if (onRadiusChangedListener != null) {
                    onRadiusChangedListener.onRadiusChanged(newRadius == null ? 0.0 : newRadius.doubleValue());
                }
            }
        };
        javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnRadiusChangedListener, InternalOnRadiusChangedListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", "radius_changed", javaScriptFunctionName);

        InternalOnCenterPositionChangedListener internalOnCenterPositionChangedListener = new InternalOnCenterPositionChangedListener() {
            @Override
            public void onCenterPositionChanged(Position oldPosition, Position newPosition) {
                // The old position is dropped, and only the new one is forwarded.
                if (onCenterPositionChangedListener != null) {
                    onCenterPositionChangedListener.onCenterPositionChanged(newPosition);
                }
            }
        };
        javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnCenterPositionChangedListener, InternalOnCenterPositionChangedListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", "centerPosition_changed", javaScriptFunctionName);
    }

    /**
     * Uses the same reflective routing as the map's version. When the event arrives it looks up
     * methodName, declared on objectToChange's own class, with newState's exact runtime class as
     * the only parameter; a Position event, for example, needs a method taking Position. Failures,
     * including a null newState, are logged and not rethrown.
     */
    public void addChangeEventListener(String event, final Object objectToChange, final String methodName) {
        InternalChangeEventListener internalChangeEventListener = new InternalChangeEventListener() {
            @Override
            public void onChangeEvent(Object oldState, Object newState) {
                Logger.debug(event + " changed to " + newState);
                try {
                    if (objectToChange != null) {
                        Method method = objectToChange.getClass().getDeclaredMethod(methodName, new Class[] { newState.getClass() });
                        method.invoke(objectToChange, newState);
                    }
                } catch (Exception e) {
                    Logger.error("ChangeEventListener Failed : " + e );
                }
            }
        };
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure javaScriptFunctionName = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalChangeEventListener, InternalChangeEventListener.class);
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp", event, javaScriptFunctionName);
    }

    public void cancelUserNavigation() {
        javaScriptProxyObject.callJavaScriptMethod("cancelUserNavigation");
    }

    public void closePoiPopup() {
        javaScriptProxyObject.callJavaScriptMethod("closePoiPopup");
    }

    /**
     * Returns the uuid held by the proxy, which the map's setMapView sends to JavaScript.
     */
    public String getUuid() {
        return javaScriptProxyObject.uuid;
    }

    /**
     * Each call builds a new wrapper in the same environment, replaces the stored one, and passes
     * the wrapper's uuid to JavaScript with the "uuid:" prefix.
     */
    public void setExtraButtonsForPoiPopupHandler(final MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler) {
        nativeExtraButtonsForPoiPopupHandler = new NativeExtraButtonsForPoiPopupHandler(javaScriptEnvironment , extraButtonsForPoiPopupHandler) ;
        javaScriptProxyObject.callJavaScriptMethod("setExtraButtonsForPoiPopupHandler", "uuid:" + nativeExtraButtonsForPoiPopupHandler.getUuid());
    }

    public interface InternalChangeEventListener {
        void onChangeEvent(Object oldState, Object newState);
    }

    /**
     * Follows the same pattern as the popup button handler: wrap the handler, keep the wrapper in
     * a field, and pass it to JavaScript by uuid.
     */
    public void setMenuButtonHandler(final MapView.MenuButtonHandler menuButtonHandler) {
        nativeMenuButtonHandler = new NativeMenuButtonHandler(javaScriptEnvironment , menuButtonHandler) ;
        javaScriptProxyObject.callJavaScriptMethod("setMenuButtonHandler", "uuid:" + nativeMenuButtonHandler.getUuid());
    }

    public void setOnCenterPositionChangedListener(MapView.OnCenterPositionChangedListener listener) {
        onCenterPositionChangedListener = listener;
    }

    public void setOnClickAtPositionListener(MapView.OnClickAtPositionListener listener) {
        onClickAtPositionListener = listener;
    }

    public void setOnClickPoiListener(MapView.OnClickPoiListener listener) {
        onClickPoiListener = listener;
    }

    public void setOnRadiusChangedListener(MapView.OnRadiusChangedListener listener) {
        onRadiusChangedListener = listener;
    }

    /**
     * Replays readiness: if the view is already ready, the new listener runs at once, so a
     * listener set after the ready event still fires. Passing null only clears the field.
     */
    public void setOnReadyListener(MapView.OnReadyListener listener) {
        onReadyListener = listener;
        if (isReady && onReadyListener != null) {
            onReadyListener.onReady();
        }
    }

    public void setPositioningEnabled(boolean positioningEnabled) {
        javaScriptProxyObject.callJavaScriptMethod("setPositioningEnabled", positioningEnabled);
    }

    public void setUIConfiguration(UIConfiguration uiConfiguration) {
        javaScriptProxyObject.callJavaScriptMethod("setUIConfiguration", uiConfiguration);
    }

    public void showNavigation(Position fromPosition, Position toPosition) {
        javaScriptProxyObject.callJavaScriptMethod("showNavigation", fromPosition, toPosition);
    }

    public void showPoiPopup(String poiId) {
        javaScriptProxyObject.callJavaScriptMethod("showPoiPopup", poiId);
    }

    public void showSearchResults(String term) {
        javaScriptProxyObject.callJavaScriptMethod("showSearchResults", term);
    }

    public void userClickedMyLocation() {
        javaScriptProxyObject.callJavaScriptMethod("userClickedMyLocation");
    }

    public static class JavaScriptMapViewDeserializer extends TypeAdapter<JavaScriptMapView> {

        public JavaScriptEnvironment javaScriptEnvironment ;

        public JavaScriptMapViewDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment ;
        }

        /**
         * Reads a JSON object, keeps only uuid and skips the rest, then registers the callbacks.
         * The uuid key is required, because addListeners dereferences the proxy created from it.
         */
        @Override
        public JavaScriptMapView read(JsonReader jsonReader) throws IOException {
            JavaScriptMapView object = new JavaScriptMapView(javaScriptEnvironment) ;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    String uuid = jsonReader.nextString();
                    object.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, object, 0, uuid) ;
                } else {
                    jsonReader.skipValue() ;
                }
            }
            jsonReader.endObject();
            object.addListeners();
            return object;
        }

        /**
         * Serialization is not supported; writing always throws.
         */
        @Override
        public void write(JsonWriter jsonWriter, JavaScriptMapView value) throws IOException {
            throw new IOException("Shouldn't get here");
        }
    }

    /**
     * Holds an activity name and a string map of data, both set once through the Builder.
     */
    public static class StartRequestActivity {

        public final String activity;
        public final HashMap<String, String> data;

        public String getActivity() {
            return activity;
        }

        public HashMap<String, String> getData() {
            return data;
        }

        /**
         * Copies references from the builder, so the data map is the same instance the builder
         * holds, not a copy.
         */
        private StartRequestActivity(Builder builder) {
            activity = builder.activity;
            data = builder.data;
        }

        /**
         * Builder class for constructing {@link StartRequestActivity} object.
         */
        public static class Builder {

            public final String activity;
            public final HashMap<String, String> data;

            public Builder(String activity, HashMap<String, String> data) {
                this.activity = activity;
                this.data = data;
            }

            public StartRequestActivity build() {
                return new StartRequestActivity(this);
            }

            public HashMap<String, String> getData() {
                return data;
            }
        }
    }
}
