/*
 * Abstracts a received HTTP response: status code, raw stream, body text and an untyped payload.
 */
package app.store;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse {
    int getStatusCode() throws IOException;
    InputStream openStream() throws IOException;
    String	readBody() throws Exception;
	Object getPayload();
}
