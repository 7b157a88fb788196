/*
 * Sets up a RequestConsumer with the shared ResponseParser and, when the order provider says a
 * proxy is on, routes traffic through that host and port. It then accepts only ApiRequest objects
 * and wraps each one in a RequestConnection for signing.
 */
package app.store;

import android.content.Context;

public class DefaultRequestConsumer extends RequestConsumer {

    public String url;

    public DefaultRequestConsumer(String url, String secret, Context context) {
        super(url, secret);
        setParser(new ResponseParser());
        this.url = url;
        // The proxy check reads the provider's settings once, at construction, so later changes to
        // those settings don't reach an existing consumer.
        if(StoreSdk.getOrderProvider().isProxyEnabled(context)) {
            setProxy(StoreSdk.getOrderProvider().getProxyHost(context), StoreSdk.getOrderProvider().getProxyPort(context));
        }
    }

    @Override
    public OAuthRequest wrapRequest(Object request) {
        // Any other request type is rejected with an IllegalArgumentException instead of being
        // wrapped.
        if (!(request instanceof ApiRequest)) {
            throw new IllegalArgumentException("The default consumer expects requests of type HttpRequestGeneric");
        } else {
            return new RequestConnection((ApiRequest)request);
        }
    }
}
