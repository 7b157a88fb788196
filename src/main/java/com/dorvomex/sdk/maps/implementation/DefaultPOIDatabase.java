/*
 * Loads POIs from a JavaScript-side database through a JavaScriptProxyObject created in the
 * constructor. loadPOI calls the JavaScript method "loadPOIForNativeApp" with the POI id and a
 * generated JavaScript function. When that function is invoked, it calls the internal listener,
 * which passes the DefaultPOI on to the caller's listener.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.POIDatabase;

public class DefaultPOIDatabase implements JavaScriptProxyInitializedOnJavaScriptSide, POIDatabase {

    @Override
    public void loadPOI(String poiId, final OnLoadPoiListener onLoadPoiListener) {
        // Adapts the public listener to InternalOnLoadPoiListener, the interface passed to the
        // proxy's callback generator.
        final InternalOnLoadPoiListener internalOnLoadPoiListener = new InternalOnLoadPoiListener() {
            @Override
            public void onLoadPoi(DefaultPOI poi) {
                onLoadPoiListener.onLoadPoi(poi);
            }
        };
        javaScriptProxyObject.callJavaScriptMethod(
                "loadPOIForNativeApp",
                poiId,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnLoadPoiListener, InternalOnLoadPoiListener.class)
        );
    }

    public transient JavaScriptProxyObject javaScriptProxyObject;

    public DefaultPOIDatabase(JavaScriptEnvironment javaScriptEnvironment, String id) {
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, 0, id);
    }

    public interface InternalOnLoadPoiListener {
        void onLoadPoi(DefaultPOI poi);
    }

}
