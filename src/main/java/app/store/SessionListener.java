/*
 * The answer comes back through the CompletionListener passed in, not as a return value.
 */
package app.store;

/**
 * Set by the host app: confirms that a partner-signed-in email belongs to the host's user token.
 */
public interface SessionListener {
    void verifyUser(String email, String userToken, CompletionListener listener);
}
