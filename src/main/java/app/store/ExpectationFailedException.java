/*
 * Only passes the caught exception on to StoreException's constructor.
 */
package app.store;

/**
 * OAuth 1.0 request failure: A signing step lacked what it needs (keys, token).
 */
public class ExpectationFailedException extends StoreException {

    public ExpectationFailedException(Exception e) {
        super(e);
    }
}
