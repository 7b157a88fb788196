/*
 * Wraps the exception behind a refused request, passing it to StoreException as the cause.
 */
package app.store;

/**
 * OAuth 1.0 request failure: The server refused the request's credentials.
 */
public class NotAuthorizedException extends StoreException {

    public NotAuthorizedException(Exception e) {
        super(e);
    }
}
