package app.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpConnectionAdapter implements HttpResponse {

    public HttpURLConnection connection;

    public HttpConnectionAdapter(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public InputStream openStream() throws IOException {
        // An error status makes getInputStream throw, so the error body is returned instead. It is
        // null when the server sent none.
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
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public Object getPayload() {
        return connection;
    }
}
