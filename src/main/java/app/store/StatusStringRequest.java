package app.store;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A version of the StringRequest that offers up the HTTP response code as well
 */
public class StatusStringRequest extends StringRequest {
    /**
     * Stays 0 until a response has been parsed.
     */
    public int statusCode;

    public StatusStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley runs this on a worker thread before the listener fires, so the code is ready by
        // delivery time.
        statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}
