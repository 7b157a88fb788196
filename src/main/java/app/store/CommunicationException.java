/*
 * Only passes the caught exception on to StoreException's constructor.
 */
package app.store;

/**
 * OAuth 1.0 request failure: The server could not be reached or answered wrongly.
 */
public class CommunicationException extends StoreException {

    public CommunicationException(Exception e) {
        super(e);
    }
}
