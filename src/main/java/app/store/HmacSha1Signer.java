/*
 * Computes an OAuth-style HMAC-SHA1 signature. The key is the URL-encoded consumer secret and
 * token secret joined by '&'. The signed text is the UTF-8 base string that SignatureBaseString
 * builds from the request and parameters. The MAC bytes are turned into text by encodeBytes and
 * trimmed. Crypto and encoding failures are wrapped in StoreException.
 */
package app.store;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signer extends SignatureMethod {

  public static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

  @Override
  public String sign(OAuthRequest request, OAuthParameters params) throws StoreException {
    try {
      String keyString = UrlEncoder.encode(getConsumerSecret()) + '&' +
          UrlEncoder.encode(getTokenSecret());
      byte[] keyBytes = keyString.getBytes("UTF-8");

      SecretKeySpec key = new SecretKeySpec(keyBytes, HMAC_SHA1_ALGORITHM);
      Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
      mac.init(key);

      // encode the request into Signature Base String
      SignatureBaseString baseString = new SignatureBaseString(request, params);
      String signatureBaseString = baseString.build();
      // The full base string is passed to UrlEncoder.log under the tag SBS before it is hashed.
      UrlEncoder.log("SBS", signatureBaseString);

      // compute the hash of the SBS bytes
      byte[] text = signatureBaseString.getBytes("UTF-8");
      byte[] signature = mac.doFinal(text);

      // trim removes leading and trailing whitespace from the encoded signature.
      return encodeBytes(signature).trim();
    } catch (GeneralSecurityException e) {
      throw new StoreException(e);
    } catch (UnsupportedEncodingException e) {
      throw new StoreException(e);
    }
  }

  @Override
  public String getSignatureMethod() {
    // The protocol name, which differs from the "HmacSHA1" name used to look up the Mac.
    return "HMAC-SHA1";
  }
}
