/*
 * Draws a circle on one map view through a JavaScript proxy object. The constructor creates the
 * proxy from the options and attaches it to the map by the map view's uuid. setValues sends the
 * whole options again, and remove detaches the circle.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Circle;

public class JavaScriptCircle extends AbstractCircle {

    /**
     * Transient, so serializers that honour the modifier skip it.
     */
    public transient final JavaScriptProxyObject javaScriptProxyObject;
    public final String coordinationId;

    public JavaScriptCircle(JavaScriptProxyObject javaScriptMapView, Circle.Options options, String coordinationId) {
        super(options);
        this.coordinationId = coordinationId;
        // Create Circle proxy object
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptMapView.getJavaScriptEnvironment(), this, "dorvomex.maps.Circle", this.options);
        // Set Circle map.
        javaScriptProxyObject.callJavaScriptMethod("setMap", "uuid:" + javaScriptMapView.uuid);
    }

    @Override
    public void remove() {
        // Set map to null to remove the circle.
        javaScriptProxyObject.callJavaScriptMethod("setMap", new Object[]{null});
        // After detaching, the current options are sent once more.
        setValues();
    }

    @Override
    public void setValues() {
        javaScriptProxyObject.callJavaScriptMethod("setValues", options);
    }
}
