/*
 * Signs one request per call to sign. It wraps the connection, gathers every parameter that must
 * be signed, fills in the missing protocol parameters, then asks the signature method for the
 * signature and writes the Authorization header. The credentials are copied into the signature
 * method on every call, so replacing it with setSignatureMethod needs no further setup.
 */
package app.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

/**
 * An OAuth 1.0 client (RFC 5849): holds the client credentials, an optional token, and signs
 * requests with its signature method (HMAC-SHA1 unless set), writing the "OAuth" Authorization
 * header (3.5.1).
 */
public class RequestConsumer {
    private final String consumerKey;
    private final String consumerSecret;
    /**
     * Null until setTokenWithSecret, and oauth_token is left out while it stays null.
     */
    private String token;
    /**
     * An empty default keeps the token-secret part defined for signing without a token.
     */
    private String tokenSecret = "";
    /**
     * The signature method; sign passes both secrets into it on every call.
     */
    private SignatureMethod signatureMethod = new HmacSha1Signer();
    private ResponseParser parser;
    private String proxyHost;
    private int proxyPort;

    public RequestConsumer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void setTokenWithSecret(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public void setSignatureMethod(SignatureMethod signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /** Wraps the request object the consumer signs; this one takes an HttpURLConnection. */
    public OAuthRequest wrapRequest(Object request) {
        // Only an HttpURLConnection is accepted; any other object fails the cast with
        // ClassCastException.
        return new HttpUrlConnectionRequest((HttpURLConnection) request);
    }

    /**
     * Signs the request: its query, its form body and the oauth_ parameters already on its
     * Authorization header, plus the client key, token, signature method, timestamp and nonce where
     * missing, go into the signature; the header then carries them and the signature.
     */
    public OAuthRequest sign(Object request) throws StoreException {
        OAuthRequest oAuthRequest = wrapRequest(request);
        OAuthParameters params = new OAuthParameters();
        // Header parameters go in first, so an oauth_ value already on the request wins over the
        // defaults that putIfAbsent adds below.
        params.putHeader(oAuthRequest.getHeader("Authorization"));
        String url = oAuthRequest.getUrl();
        if (url.indexOf('?') >= 0) {
            // Only the text between '?' and any '#' is the query; for example "/a?x=1#top" adds
            // x=1.
            params.putForm(url.substring(url.indexOf('?') + 1).split("#")[0]);
        }
        String contentType = oAuthRequest.getContentType();
        // Only a form-encoded body is part of the signature, so other bodies are never read.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            try {
                InputStream body = oAuthRequest.getBodyStream();
                if (body != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // The whole body is copied in 4096-byte chunks until read returns 0 or -1,
                    // then decoded as UTF-8 form pairs.
                    for (int n; (n = body.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    params.putForm(bytes.toString("UTF-8"));
                }
            } catch (IOException e) {
                // A body that cannot be read stops signing, since a signature without it would not
                // match.
                throw new MessageSignerException(e);
            }
        }
        putIfAbsent(params, "oauth_consumer_key", consumerKey);
        if (token != null) {
            putIfAbsent(params, "oauth_token", token);
        }
        putIfAbsent(params, "oauth_signature_method", signatureMethod.getSignatureMethod());
        // Whole seconds, so 1234567 ms gives "1234".
        putIfAbsent(params, "oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        // A fresh random long is written in unsigned hex, up to 16 characters; a value passed in
        // through the header is kept instead.
        putIfAbsent(params, "oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
        // Both secrets are set right before signing; a null token secret becomes "" in
        // SignatureMethod.
        signatureMethod.setConsumerSecret(consumerSecret);
        signatureMethod.setTokenSecret(tokenSecret);
        // put encodes the signature, so the header carries it percent-encoded as RFC 5849
        // requires.
        params.put("oauth_signature", signatureMethod.sign(oAuthRequest, params));
        // Overwrites any earlier Authorization header with every oauth_ parameter, the signature
        // included.
        oAuthRequest.setHeader("Authorization", params.toHeader());
        return oAuthRequest;
    }

    private static void putIfAbsent(OAuthParameters params, String name, String value) {
        if (!params.containsKey(name)) {
            params.put(name, value);
        }
    }
}
