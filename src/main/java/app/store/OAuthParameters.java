/*
 * Collects decoded pairs from the query, the form body and the Authorization header, storing each
 * name and value already percent-encoded. It then gives out the signature base string's parameter
 * text and the header. Because a TreeMap of TreeSets holds them, iteration order is the sort order
 * RFC 5849 needs, with no separate sort step.
 */
package app.store;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The parameters of a request to sign (RFC 5849 3.4.1.3): names and values kept percent-encoded and
 * sorted by name, then by value, as the signature base string needs them.
 */
public class OAuthParameters {
    /**
     * Keys and values are the encoded forms, so sorting compares encoded text; values under one
     * name are sorted, and a value given twice is held once.
     */
    private final TreeMap<String, TreeSet<String>> params = new TreeMap<>();

    public void put(String name, String value) {
        String key = UrlEncoder.percentEncode(name);
        if (!params.containsKey(key)) {
            params.put(key, new TreeSet<String>());
        }
        // Encoding happens here on every insert, so callers always pass decoded text; passing
        // encoded text would encode its '%' again.
        params.get(key).add(UrlEncoder.percentEncode(value));
    }

    /**
     * Matches on the encoded name, the same way put stores it.
     */
    public boolean containsKey(String name) {
        return params.containsKey(UrlEncoder.percentEncode(name));
    }

    /** Adds the pairs of a query string or form body (application/x-www-form-urlencoded). */
    public void putForm(String form) {
        // Nothing to add for a URL without a query or an empty body.
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                // A pair with no '=' counts as a name with an empty value, so "a=1&b" gives a="1"
                // and b="".
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // URLDecoder also turns '+' into a space; for example "x+y" is stored as x%20y.
                put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the oauth_ parameters of an "OAuth" Authorization header (realm is not one of them). */
    public void putHeader(String header) {
        // Anything that is not an "OAuth " header, including null, adds nothing; substring(6)
        // below drops exactly that prefix.
        if (header == null || !header.startsWith("OAuth ")) {
            return;
        }
        try {
            for (String item : header.substring(6).split(",")) {
                int eq = item.indexOf('=');
                String name = item.substring(0, eq).trim();
                // The regex strips one leading and one trailing double quote, so oauth_nonce="ab"
                // gives ab.
                String value = item.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                // Only oauth_ names are kept, so realm and any other header item never enter the
                // signature.
                if (name.startsWith("oauth_")) {
                    put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The normalized parameters (RFC 5849 3.4.1.3.2), without oauth_signature. */
    public String normalize() {
        StringBuilder out = new StringBuilder();
        // Names come out sorted, and within a name the values do too; for example, b:{2,1} and
        // a:{x} give "a=x&b=1&b=2".
        for (Map.Entry<String, TreeSet<String>> entry : params.entrySet()) {
            // The signature itself is left out, so a request already carrying one signs the same
            // as without it.
            if (entry.getKey().equals("oauth_signature")) {
                continue;
            }
            for (String value : entry.getValue()) {
                out.append(out.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(value);
            }
        }
        return out.toString();
    }

    /** The oauth_ parameters as an Authorization header (RFC 5849 3.5.1). */
    public String toHeader() {
        StringBuilder out = new StringBuilder("OAuth ");
        for (Map.Entry<String, TreeSet<String>> entry : params.entrySet()) {
            if (entry.getKey().startsWith("oauth_")) {
                // A length of 6 means only "OAuth " has been written, so the first item gets no
                // comma. Values are already encoded and go straight into the quotes; only the
                // first value of each name is written.
                out.append(out.length() == 6 ? "" : ", ").append(entry.getKey()).append("=\"")
                        .append(entry.getValue().first()).append('"');
            }
        }
        return out.toString();
    }
}
