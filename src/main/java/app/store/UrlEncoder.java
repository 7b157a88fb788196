/*
 * Percent-encodes text for signing. OAuthParameters encodes every name and value with it, and
 * SignatureBaseString encodes the base URI and the parameter text. encode is the same function
 * under another name, and log writes debug output.
 */
package app.store;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding as OAuth 1.0 defines it (RFC 5849 3.6): UTF-8 bytes, every byte except the
 * unreserved characters ALPHA, DIGIT, "-", ".", "_" and "~" written as %XX with upper-case hex.
 */
public class UrlEncoder {

    public static String percentEncode(String value) {
        // Null becomes "", so a missing value signs as empty.
        if (value == null) {
            return "";
        }
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : value.getBytes("UTF-8")) {
                // Masking with 0xff turns a signed byte into 0 to 255, so multi-byte characters
                // never match the unreserved set.
                char c = (char) (b & 0xff);
                if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                        || c == '-' || c == '.' || c == '_' || c == '~') {
                    out.append(c);
                } else {
                    // Each half of the byte becomes one hex digit, and the mask keeps a negative
                    // byte's high digit right; for example "é" (bytes C3 A9) becomes %C3%A9, and a
                    // space becomes %20.
                    out.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                            .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                }
            }
            return out.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same output as percentEncode.
     */
    public static String encode(String value) {
        return percentEncode(value);
    }

    public static void log(String key, String value) {
        // Writes at debug level under the tag "OAuth".
        Log.d("OAuth", key + ": " + value);
    }
}
