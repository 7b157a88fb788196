/*
 * Draws a marker on one map view through a JavaScript proxy object and turns its drag and click
 * events into local broadcasts. The constructor creates the proxy from the options, attaches it to
 * the map by uuid and registers two callbacks. Each callback builds an Intent carrying the
 * coordination id, so coordinating markers can pick out their own events. The static strings are
 * the action names and extra keys that those receivers read.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Position;

public class JavaScriptMarker extends AbstractMarker {

    public transient final JavaScriptProxyObject javaScriptProxyObject;
    /**
     * CoordinatingMarker filters on these two actions and reads the extras by these keys, so
     * changing one side alone stops delivery.
     */
    public static final String MARKER_MOVED_ACTION = "Marker Moved";
    public static final String MARKER_MOVED_POSITION = "Position";
    public static final String MARKER_CLICKED_ACTION = "Marker Clicked";
    public static final String MAP_VIEW_UUID = "MapViewUuid";
    public static final String COORDINATION_ID = "CoordinationId";
    /**
     * Sent with click broadcasts so the receiver can tell which map view the click came from.
     */
    public final String mapViewUuid;
    public final String coordinationId;

    /**
     * These interface types are passed alongside their callbacks when the JavaScript listeners are
     * generated.
     */
    public interface InternalDragEndListener {
        void onDragEnd(Position position);
    }

    public interface InternalClickListener {
        void onClick(Position position);
    }


    public JavaScriptMarker(JavaScriptProxyObject javaScriptMapView, Marker.Options options, String coordinationId, String mapViewUuid) {
        super(options);
        this.coordinationId = coordinationId;
        this.mapViewUuid = mapViewUuid;
        // Create Marker proxy object
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptMapView.getJavaScriptEnvironment(), this, "dorvomex.maps.Marker", options);
        // Set Marker map.
        javaScriptProxyObject.callJavaScriptMethod("setMap", "uuid:" + javaScriptMapView.uuid);

        // Listeners are added only after setMap has attached the marker to the map.
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp",
                "dragend",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        new InternalDragEndListener() {
                            @Override
                            public void onDragEnd(Position position) {
                                Intent movedIntent = new Intent();
                                movedIntent.setAction(MARKER_MOVED_ACTION);
                                // The position travels as JSON text, and the receiver parses it
                                // back with Gson.
                                movedIntent.putExtra(MARKER_MOVED_POSITION, new Gson().toJson(position));
                                // No map view id is added, so every copy of the marker is moved no
                                // matter which view was dragged.
                                movedIntent.putExtra(COORDINATION_ID, coordinationId);
                                LocalBroadcastManager.getInstance(DorvoMex.shared.context).sendBroadcast(movedIntent);
                            }
                        },
                        InternalDragEndListener.class));
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp",
                "click",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        new InternalClickListener() {
                            @Override
                            public void onClick(Position position) {
                                // Click broadcasts carry the coordination id and this marker's map
                                // view id, but not the click position.
                                Intent clickedIntent = new Intent();
                                clickedIntent.setAction(MARKER_CLICKED_ACTION);
                                String actionCoordinationId = coordinationId;
                                clickedIntent.putExtra(COORDINATION_ID, actionCoordinationId);
                                String actionMapViewUuid = mapViewUuid;
                                clickedIntent.putExtra(MAP_VIEW_UUID, actionMapViewUuid);
                                LocalBroadcastManager.getInstance(DorvoMex.shared.context).sendBroadcast(clickedIntent);
                            }
                        },
                        InternalClickListener.class));
    }

    /**
     * Unlike the circle, setValues is not called again after detaching.
     */
    @Override
    public void remove() {
        // Set map to null to remove the marker.
        javaScriptProxyObject.callJavaScriptMethod("setMap", new Object[]{null});
    }

    @Override
    public void setValues() {
        // Pass the options as the argument
        javaScriptProxyObject.callJavaScriptMethod("setValues", options);
    }
}
