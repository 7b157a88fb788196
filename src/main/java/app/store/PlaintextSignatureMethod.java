/*
 * Produces an OAuth PLAINTEXT signature. The request and parameters are ignored, and the result is
 * the percent-encoded consumer secret and the percent-encoded token secret joined by "&".
 */
package app.store;

public class PlaintextSignatureMethod extends SignatureMethod {
	public PlaintextSignatureMethod() {
	}

	@Override
	public String getSignatureMethod() {
		return "PLAINTEXT";
	}

	@Override
	public String sign(OAuthRequest request,
			OAuthParameters oAuthParameters) throws StoreException {
		String baseString = getConsumerSecret();

		String signatureValue = UrlEncoder.percentEncode(baseString)
				+ "&" + UrlEncoder.percentEncode(getTokenSecret());
		
		return signatureValue;
	}
}
