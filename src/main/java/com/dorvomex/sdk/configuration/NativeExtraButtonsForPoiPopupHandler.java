/*
 * Lets JavaScript map code ask a native MapView.ExtraButtonsForPoiPopupHandler for the extra
 * buttons of a POI popup. The POI comes in as JSON and the buttons go back as JSON.
 */
package com.dorvomex.sdk.configuration;

import com.google.gson.Gson;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.view.MapView;

public class NativeExtraButtonsForPoiPopupHandler {

    // Remove these from serialization for Gson
    public final transient JavaScriptProxyObject javaScriptProxyObject;
    public final transient MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler;

    public NativeExtraButtonsForPoiPopupHandler(final JavaScriptEnvironment javaScriptEnvironment, final MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler){
        // The proxy is built with this instance and the JavaScript class name. getUuid exposes the
        // proxy's uuid.
        this.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.NativeExtraButtonsForPoiPopupHandler", new Object[0]);
        this.extraButtonsForPoiPopupHandler = extraButtonsForPoiPopupHandler;
    }

    public String getUuid() {
        return javaScriptProxyObject.uuid;
    }

    /**
     * Parses the POI JSON into a DefaultPOI, asks the handler, and returns the handler's result
     * serialized with Gson.
     */
    public String extraButtonsForPoiPopup(final String poiJson) {
        final POI poi = new Gson().fromJson(poiJson, DefaultPOI.class);
        return new Gson().toJson(extraButtonsForPoiPopupHandler.extraButtonsForPoiPopup(poi));
    }

}
