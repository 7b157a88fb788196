/*
 * Forwards each search request from native code to a JavaScript object reached through a
 * JavaScriptProxyObject, and hands the results back through the caller's listener. Every method
 * follows one pattern. It calls a JavaScript method whose name ends in "ForNativeApp" and passes
 * the query arguments in a fixed order. The last argument is a generated JavaScript function that
 * calls the given listener through the listener interface class named beside it. The methods
 * return nothing, so results reach the caller only through that listener.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Search;

import java.util.List;

public class DefaultSearch implements Search, JavaScriptProxyInitializedOnJavaScriptSide {

    /**
     * Transient, so Java serialization and Gson's default settings leave it out; the constructor
     * is the only code here that sets it.
     */
    public transient JavaScriptProxyObject javaScriptProxyObject;

    public DefaultSearch(JavaScriptEnvironment javaScriptEnvironment, String javaScriptVarName) {
        // Binds this object to the JavaScript variable named by javaScriptVarName inside the given
        // environment; every call below goes through this proxy.
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, 0, javaScriptVarName);
    }

    @Override
    public void autocomplete(String query, OnAutocompleteResultsListener onListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "autocompleteForNativeApp",
                query,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListener, Search.OnAutocompleteResultsListener.class)
        );
    }

    @Override
    public void multiTermSearch(List<String> terms, OnMultiTermSearchResultListener onListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "multiTermSearchForNativeApp",
                terms,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListener, OnMultiTermSearchResultListener.class)
        );
    }

    @Override
    public void proximitySearch(String query, Double lat, Double lng, OnProximitySearchResultListener onListener) {
        // lat and lng go as two separate boxed values, not as one point. The JavaScript method
        // gets its arguments in the order written here: query, lat, lng, then the callback.
        javaScriptProxyObject.callJavaScriptMethod(
                "proximitySearchForNativeApp",
                query,
                lat,
                lng,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListener, OnProximitySearchResultListener.class)
        );
    }

    @Override
    public void proximitySearchWithTerms(List<String> terms, String query, Double lat, Double lng, OnProximitySearchWithTermsResultsListener onListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "proximitySearchWithTermsForNativeApp",
                terms,
                query,
                lat,
                lng,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListener, Search.OnProximitySearchWithTermsResultsListener.class)
        );
    }

    @Override
    public void search(String keyword, OnSearchResultsListener onListener) {
        javaScriptProxyObject.callJavaScriptMethod(
                "searchForNativeApp",
                keyword,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onListener, OnSearchResultsListener.class)
        );
    }

}
