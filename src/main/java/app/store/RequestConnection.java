/*
 * Exposes an ApiRequest through the OAuthRequest interface. URL and headers are read from and
 * written back to the wrapped request, while the body format and HTTP method are turned into a
 * content-type string and a verb string. unwrap opens a plain HttpURLConnection for the request
 * URL.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RequestConnection implements OAuthRequest
{
    public ApiRequest request;

    public RequestConnection(ApiRequest request)
    {
        this.request = request;
    }

    @Override
    public String getContentType()
    {
        // Comparing ordinals picks the same constant as comparing the enums directly. FORM and
        // OCTET get their own types; JSON and any other format get the JSON type.
        int p = request.getFormat().ordinal();

        if (p == ApiRequest.BodyFormat.FORM.ordinal())
        {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        else if (p == ApiRequest.BodyFormat.JSON.ordinal())
        {
            return "application/json; charset=UTF-8";
        }

        //binary
        else if (p == ApiRequest.BodyFormat.OCTET.ordinal())
        {
            return "application/octet-stream";
        }

        else
        {
            return "application/json; charset=UTF-8";
        }
    }

    @Override
    public String getUrl()
    {
        return request.getUrl();
    }

    @Override
    public void setUrl(String url)
    {
        request.setUrl(url);
    }

    @Override
    public InputStream getBodyStream() throws IOException
    {
        return null;
    }

    @Override
    public Map<String, String> getAllHeaders()
    {
        return request.getHeaders();
    }

    @Override
    public String getMethod()
    {
        // HTTP_POST and HTTP_POST_CONCUR both map to POST; every other method, HTTP_GET included,
        // maps to GET.
        int p = request.getMethod().ordinal();

        //get
        if (p == ApiRequest.HttpMethod.HTTP_GET.ordinal())
        {
            return "GET";
        }

        //post
        else if (p == ApiRequest.HttpMethod.HTTP_POST.ordinal())
        {
            return "POST";
        }
        else if (p == ApiRequest.HttpMethod.HTTP_POST_CONCUR.ordinal())
        {
            return "POST";
        }

        //default is get
        else
        {
            return "GET";
        }
    }

    @Override
    public void setHeader(String name, String value)
    {
        // getHeaders must return a HashMap or null, otherwise this cast throws ClassCastException.
        HashMap<String, String> map = (HashMap<String, String>) request.getHeaders();

        if (map == null)
        {
            map = new HashMap<>();
        }

        //exist?
        if (map.containsKey(name))
        {
            map.remove(name);

            map.put(name, value);
        }
        else
        {
            map.put(name, value);
        }

        // Storing the map back is what makes a newly created map reach the request.
        request.setHeaders(map);
    }

    @Override
    public String getHeader(String name)
    {
        // Returns "" when the request has no header map, but null when the map lacks the name.
        Map<String, String> map = request.getHeaders();

        if (map != null)
        {
            return map.get(name);
        }

        return "";
    }

    public void setBody(String body)
    {

    }

    /**
     * Creates a new connection object on each call without connecting it. A malformed URL, or a
     * failure to open, returns null.
     */
    @Override
    public HttpURLConnection unwrap()
    {
        HttpURLConnection conn = null;

        try
        {
            URL url = new URL(request.getUrl());

            conn = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e)
        {

        }

        return conn;
    }
}
