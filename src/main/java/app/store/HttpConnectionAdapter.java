/*
 * Wraps an HttpURLConnection as an HttpResponse. openStream falls back to the error stream when
 * the input stream throws IOException, so readBody also returns the body of error responses, or an
 * empty string when no stream exists. getPayload hands back the raw connection.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import com.dorvomex.sdk.utility.InputStreamUtilities;

public class HttpConnectionAdapter implements HttpResponse {

    public HttpURLConnection connection;

    public HttpConnectionAdapter(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public InputStream openStream() throws IOException {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    @Override
    public int getStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String readBody() throws Exception {
        InputStream in = openStream();
        if (in == null) {
            return "";
        }
        return InputStreamUtilities.readAll(in);
    }

    @Override
    public Object getPayload() {
        return connection;
    }
}
