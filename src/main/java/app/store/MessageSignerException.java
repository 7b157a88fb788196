/*
 * Thrown when signing cannot finish, wrapping the cause, such as an IOException or
 * URISyntaxException.
 */
package app.store;

/**
 * OAuth 1.0 request failure: The request could not be signed.
 */
public class MessageSignerException extends StoreException {

    public MessageSignerException(Exception e) {
        super(e);
    }
}
