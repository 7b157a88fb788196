/*
 * Presents a bare URL string as an OAuthRequest: a GET with no headers, content type or body. The
 * string is both the URL and what unwrap returns.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class StringRequest implements OAuthRequest
{


    public String value;

    public StringRequest(String value)
    {
        this.value = value;
    }

    @Override
    public void setUrl(String value) {
        this.value = value;
    }

    @Override
    public String getUrl() {
        return this.value;
    }

    @Override
    public String getHeader(String name) {
        return null;
    }

    /**
     * Headers are discarded, so getHeader stays null and getAllHeaders stays empty after any set.
     */
    @Override
    public void setHeader(String name, String value) {

    }

    @Override
    public Map<String, String> getAllHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public InputStream getBodyStream() throws IOException {
        return null;
    }

    @Override
    public Object unwrap() {
        // Returns the current URL string, including any value set through setUrl.
        return this.value;
    }
}
