/*
 * Defines an authenticated session: sign-in state, user, token and session identifiers, an OAuth
 * profile and request listeners. It runs commands with a completion token, either with no result
 * or returning a string. Because it extends Serializable, the fields of an implementation must be
 * serializable too.
 */
package app.store;

import java.io.Serializable;
import java.util.Map;

public interface Session extends Serializable {

    void setSignedIn(boolean isSignedIn);

    boolean isSignedIn();

    String getUserId();

    String getToken();

    String getSessionId();

    void execute(Command command, String completionToken, String... args) throws MessageSignerException, NotAuthorizedException, ExpectationFailedException, CommunicationException;

    String executeForResult(Command command, String completionToken, String... args) throws MessageSignerException, NotAuthorizedException, ExpectationFailedException, CommunicationException;

    @Deprecated
    void setHeader(String key, String value);

    @Deprecated
    Map<String, String> getHeaders();

    void setListener(RequestListener listener);

    void removeListener(RequestListener listener);

    void setProfile(OAuthParameters profile);
    OAuthParameters getProfile();
}
