package com.dorvomex.sdk.javascriptintegration;

/**
 * Marks Java proxies whose JavaScript object was created by the page (they arrive with a uuid)
 * rather than by a Java constructor call.
 */
public interface JavaScriptProxyInitializedOnJavaScriptSide {
}
