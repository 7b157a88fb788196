/*
 * Lets signing code read a request's method, URL, headers, content type and body, and write its
 * Authorization header, without tying the signer to one HTTP client type.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A request as OAuth 1.0 signing sees it: method, URL, headers, content type and body, over the
 * wrapped request object (unwrap).
 */
public interface OAuthRequest {
    String getMethod();

    String getUrl();

    void setUrl(String url);

    String getHeader(String name);

    void setHeader(String name, String value);

    Map<String, String> getAllHeaders();

    String getContentType();

    InputStream getBodyStream() throws IOException;

    Object unwrap();
}
