/*
 * Turns a wrapped request and its collected parameters into the one string a signature method
 * signs. It reads the URL and method from the request, and the parameter part from
 * OAuthParameters.normalize, which leaves out oauth_signature.
 */
package app.store;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * The signature base string of RFC 5849 3.4.1: the upper-case method, the base string URI (scheme and
 * host in lower case, default port dropped, no query) and the normalized parameters, each
 * percent-encoded and joined by "&".
 */
public class SignatureBaseString {
    private final OAuthRequest request;
    private final OAuthParameters params;

    public SignatureBaseString(OAuthRequest request, OAuthParameters params) {
        this.request = request;
        this.params = params;
    }

    public String build() throws StoreException {
        try {
            // The URL is parsed again here, so a URL that URI rejects ends signing with
            // MessageSignerException.
            URI uri = new URI(request.getUrl());
            String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
            int port = uri.getPort();
            // getPort gives -1 when no port is written; for example "HTTP", host "Shop" and port
            // 8080 keep ":8080", while https with port 443 drops it.
            boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80)
                    || (scheme.equals("https") && port == 443);
            // An empty path becomes "/", so a bare host still gives a valid base URI.
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            // The query is left out here, because its pairs are already among the parameters.
            String baseUri = scheme + "://" + uri.getHost().toLowerCase(Locale.ROOT) + (defaultPort ? "" : ":" + port) + path;
            // The parameter text is encoded a second time as a whole, so "a=x%20y" becomes
            // "a%3Dx%2520y".
            return request.getMethod().toUpperCase(Locale.ROOT) + '&' + UrlEncoder.percentEncode(baseUri) + '&'
                    + UrlEncoder.percentEncode(params.normalize());
        } catch (URISyntaxException e) {
            throw new MessageSignerException(e);
        }
    }
}
