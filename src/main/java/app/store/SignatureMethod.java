/*
 * Holds the two secrets that RequestConsumer sets before each sign call; subclasses give the
 * method name and compute the signature from the request and parameters.
 */
package app.store;

import android.util.Base64;

/**
 * An OAuth 1.0 signature method (RFC 5849 3.4): signs a request with the client (consumer) secret
 * and the token secret.
 */
public abstract class SignatureMethod {
    private String consumerSecret = "";
    private String tokenSecret = "";

    public abstract String sign(OAuthRequest request, OAuthParameters params) throws StoreException;

    /** The name sent as oauth_signature_method. */
    public abstract String getSignatureMethod();

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        // Null becomes "", so the getters never return null.
        this.consumerSecret = consumerSecret == null ? "" : consumerSecret;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret == null ? "" : tokenSecret;
    }

    protected String encodeBytes(byte[] bytes) {
        // NO_WRAP keeps the output on one line, so it can sit in a quoted header value.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
