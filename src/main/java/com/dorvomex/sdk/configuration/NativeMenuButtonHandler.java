/*
 * Lets JavaScript map code call a native MapView.MenuButtonHandler for a POI. The POI goes in and
 * the handler's answer comes out as JSON.
 */
package com.dorvomex.sdk.configuration;

import com.google.gson.Gson;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.view.MapView;

public class NativeMenuButtonHandler {

    // Remove these from serialization for Gson
    public final transient JavaScriptProxyObject javaScriptProxyObject;
    public final transient MapView.MenuButtonHandler menuButtonHandler;

    public NativeMenuButtonHandler(final JavaScriptEnvironment javaScriptEnvironment, final MapView.MenuButtonHandler menuButtonHandler){
        // The proxy is built with this instance under the JavaScript class name
        // dorvomex.maps.NativeMenuButtonForPoiPopupHandler. getUuid returns its uuid.
        this.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.NativeMenuButtonForPoiPopupHandler", new Object[0]);
        this.menuButtonHandler = menuButtonHandler;
    }

    public String getUuid() {
        return javaScriptProxyObject.uuid;
    }

    /**
     * Parses the JSON into a DefaultPOI and returns the handler's result serialized with Gson.
     */
    public String menuButton(final String poiJson) {
        final POI poi = new Gson().fromJson(poiJson, DefaultPOI.class);
        return new Gson().toJson(menuButtonHandler.menuButton(poi));
    }

}
