/*
 * Exposes an HttpURLConnection through the OAuthRequest interface, so signing code can read the
 * URL and method and can read or set headers on it. Header reads and writes go straight to the
 * connection's request properties, so they only work before the connection is opened. The URL is
 * read-only and no body stream is offered.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionRequest implements OAuthRequest
{

    public HttpURLConnection connection;

    public HttpUrlConnectionRequest(HttpURLConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public String getContentType()
    {
        return this.connection.getRequestProperty("Content-Type");
    }

    @Override
    public String getUrl()
    {

        // Returns the full URL string of the connection, as built when it was opened.
        return this.connection.getURL().toExternalForm();
    }


    @Override
    public Map<String, String> getAllHeaders()
    {
        // HttpURLConnection throws IllegalStateException here once connected, so headers must be
        // collected before the request is sent.
        Map<String, List<String>> headers = this.connection.getRequestProperties();
        Map<String, String> result = new HashMap<String, String>(headers.size());
        for (String key : headers.keySet()) {

            List<String> value = headers.get(key);
            // Only the first value of a header with several values is kept, and headers with an
            // empty value list are left out of the result.
            if(!value.isEmpty())
            {
                result.put(key, value.get(0));
            }
        }
        return result;
    }


    @Override
    public String getMethod()
    {
        return this.connection.getRequestMethod();
    }

    @Override
    public void setHeader(String key, String value)
    {
        // Adding a header this way also throws IllegalStateException after the connection has been
        // made.
        this.connection.setRequestProperty(key, value);
    }

    @Override
    public HttpURLConnection unwrap() {
        return this.connection;
    }

    @Override
    public String getHeader(String header)
    {
        return this.connection.getRequestProperty(header);
    }

    @Override
    public void setUrl(String url)
    {
        // the URL of an existing connection cannot be changed
    }

    @Override
    public InputStream getBodyStream() throws IOException
    {
        // Always returns null, so callers get no body content from this wrapper.
        return null;
    }

}
