/*
 * Holds the parts of one HTTP call in public fields: URL, query parameters, body, method, body
 * format, headers and a sandbox flag. Every shorter constructor chains into the six-argument one,
 * which sets the format to JSON and sandbox to false unless they are given. No constructor sets
 * headers, so they stay null until setHeaders is called. getTimeout uses the sandbox flag to
 * choose between two AirportUtils timing values.
 */
package app.store;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    
    /**
     * The params map and body are stored as given, not copied, so later changes the caller makes
     * to the map show through getParams.
     */
    public ApiRequest(String url, Map<String, String> params, String body, HttpMethod method, BodyFormat format, Boolean sandbox) {
        this.url = url;
        this.params = params;
        this.body = body;
        this.method = method;
        setFormat(format);
        this.sandbox = sandbox;
    }

    public String getBody() {
        
        return this.body;
    }

    public void setUrl(String string) {
        this.url = string;
    }

    public Map<String, String> getHeaders() {
        
        return this.headers;
    }

    public Map<String, String> getParams() {
        
        return this.params;
    }

    public HttpMethod getMethod() {
        
        return this.method;
    }

    /**
     * A sandbox request uses AirportUtils.getRefreshInterval instead of the normal timeout; a
     * request built with the four-argument constructor has sandbox false and so gets
     * AirportUtils.getTimeout.
     */
    public int getTimeout() {
        if (this.sandbox) {
            return AirportUtils.getRefreshInterval();
        }
        return AirportUtils.getTimeout();
    }

    public String getUrl() {
        
        return this.url;
    }

    public void setBody(String string) {
        this.body = string;
    }

    public enum BodyFormat {
        FORM,
        JSON,
        OCTET;


        private BodyFormat() {
        }
    }public enum HttpMethod {
        HTTP_GET,
        HTTP_POST,
        HTTP_GET_CONCUR,
        HTTP_POST_CONCUR;


        private HttpMethod() {
        }
    }
    public void setMethod(HttpMethod method2) {
        this.method = method2;
    }

    public void setHeaders(HashMap<String, String> hashMap) {
        this.headers = hashMap;
    }

    public void setParams(Map<String, String> hashMap) {
        this.params = hashMap;
    }

    public void setFormat(BodyFormat format) {
        this.format = format;        
    }public BodyFormat getFormat() {
    	
        return this.format;
    }
	public ApiRequest(String url, Map<String, String> params, String body,
			HttpMethod method, BodyFormat format) {
		this(url, params,body, method ,format,false);
	}

	public String url;
	public Map<String, String> params = null;
	public String body = null;
	public HttpMethod method;
	public BodyFormat format;
	public Map<String, String> headers = null;
	public Boolean sandbox=false;
	public ApiRequest(String url2, Map<String, String> params2, String body2,
			HttpMethod method2, Boolean sandbox2) {
		this(url2, params2, body2, method2, BodyFormat.JSON,sandbox2);
	}
	public ApiRequest(String url2, Map<String, String> params2, String body2,
			HttpMethod method2) {
		this(url2, params2, body2, method2,BodyFormat.JSON,false);
	}
}
