/*
 * Decides whether a TLS server is accepted by comparing the public key of its first certificate
 * with the keys of certificates bundled as raw resources. Each bundled PEM text is stripped of its
 * armor lines, Base64-decoded and parsed as X.509, and its encoded key is written as a hex string;
 * the server's key is converted the same way, so two equal keys give equal strings. The chain must
 * be non-null and non-empty and the auth type must mention RSA. Any error while loading, parsing
 * or casting leaves the key unmatched, which ends in a CertificateException.
 */
package app.security;

import android.content.Context;
import android.util.Base64;

import app.store.R;
import app.store.WebServiceRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

public final class PinnedTrustManager implements X509TrustManager {
    /**
     * Used only to open the raw certificate resources on each check.
     */
    public Context context;

    public PinnedTrustManager(Context context) {
        this.context = context;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String string) {
    }

    /**
     * Every call re-reads and re-parses all bundled certificates; nothing is cached between calls.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {

        // These three strings start empty and are filled as the work goes on, so an early error
        // leaves empty text in the rejection message.
        boolean keyTrusted = false;
        String publicKey = "";
        String publicKeyStagingV2_ = "";
        String serverPublicKey = "";
        if (xcs != null) {
            if (xcs.length > 0) {
                // The auth type is compared in lower case, so a value such as "ECDHE_RSA" or "RSA"
                // passes, while one without RSA is rejected.
                if (string != null && string.toLowerCase().contains("rsa")) {
                    try {

                        byte[] bytesGM = new byte[context.getResources().openRawResource(R.raw.grabmobilewebtop).available()];

                        InputStream certStreamGM2016 = context.getResources().openRawResource(R.raw.grabmobilewebtop2016);
                        byte[] bytesGM2016 = new byte[certStreamGM2016.available()];
                        // The buffer is sized by available() and filled with a single read, so the
                        // whole PEM text is expected to be available at once.
                        certStreamGM2016.read(bytesGM2016);

                        String certificateStringGM2016_ = new String(bytesGM2016);
                        X509Certificate certGM2016_ = parseCertificate(certificateStringGM2016_);
                        RSAPublicKey publicKeyGM2016_ = (RSAPublicKey) certGM2016_.getPublicKey();

                        // BigInteger(1, bytes) reads the encoded key as an unsigned number and
                        // toString(16) writes it as lower-case hex without leading zeros, e.g.
                        // bytes 0x30 0x82 give "3082"; the whole encoding, including the algorithm
                        // identifier, is compared, not just the modulus.
                        publicKey = new BigInteger(1, publicKeyGM2016_.getEncoded()).toString(16);

                        InputStream certStreamGMNew = context.getResources().openRawResource(R.raw.grabmobilewebtop_new);
                        byte[] bytesGMNew = new byte[certStreamGMNew.available()];
                        certStreamGMNew.read(bytesGMNew);


                        String certificateStringGMNew = new String(bytesGMNew);
                        X509Certificate certGMNew = parseCertificate(certificateStringGMNew);
                        RSAPublicKey publicKeyGMNew_ = (RSAPublicKey) certGMNew.getPublicKey();

                        String publicKeyGMNew = new BigInteger(1, publicKeyGMNew_.getEncoded()).toString(16);

                        InputStream certStreamServy = context.getResources().openRawResource(R.raw.servy);
                        byte[] bytesServy = new byte[certStreamServy.available()];
                        certStreamServy.read(bytesServy);

                        String certificateStringServy = new String(bytesServy);

                        X509Certificate certServy = parseCertificate(certificateStringServy);
                        RSAPublicKey publicKeyServy_ = (RSAPublicKey) certServy.getPublicKey();

                        String publicKeyServy = new BigInteger(1, publicKeyServy_.getEncoded()).toString(16);

                        InputStream certStreamAuServy = context.getResources().openRawResource(R.raw.au_servy);
                        byte[] bytesAuServy = new byte[certStreamAuServy.available()];
                        certStreamAuServy.read(bytesAuServy);

                        String certificateStringAuServy = new String(bytesAuServy);

                        X509Certificate certAuServy = parseCertificate(certificateStringAuServy);
                        RSAPublicKey publicKeyAuServy_ = (RSAPublicKey) certAuServy.getPublicKey();

                        String publicKeyAuServy = new BigInteger(1, publicKeyAuServy_.getEncoded()).toString(16);

                        InputStream certStreamEU_1 = context.getResources().openRawResource(R.raw.grabmobilewebtopeu1);
                        byte[] bytesEU_1 = new byte[certStreamEU_1.available()];
                        certStreamEU_1.read(bytesEU_1);

                        String certificateStringEU_1 = new String(bytesEU_1);

                        X509Certificate certEU_1 = parseCertificate(certificateStringEU_1);
                        RSAPublicKey publicKeyEU_1 = (RSAPublicKey) certEU_1.getPublicKey();

                        String publicKeyEU1 = new BigInteger(1, publicKeyEU_1.getEncoded()).toString(16);

                        InputStream certStreamStagingV2 = context.getResources().openRawResource(R.raw.grabmobilestagev2);
                        byte[] bytesStagingV2 = new byte[certStreamStagingV2.available()];
                        certStreamStagingV2.read(bytesStagingV2);

                        String certificateStringStagingV2 = new String(bytesStagingV2);
                        X509Certificate certStagingV2 = parseCertificate(certificateStringStagingV2);
                        RSAPublicKey publicKeyStagingV2 = (RSAPublicKey) certStagingV2.getPublicKey();

                        publicKeyStagingV2_ = new BigInteger(1, publicKeyStagingV2.getEncoded()).toString(16);

                        // Only xcs[0], the server's own certificate, is checked; a key that is not
                        // RSA makes this cast throw ClassCastException, which the catch turns into
                        // a rejection.
                        RSAPublicKey serverPublicKeyGM2016 = (RSAPublicKey) xcs[0].getPublicKey();

                        serverPublicKey = new BigInteger(1, serverPublicKeyGM2016.getEncoded()).toString(16);

                        //we compare the public key in the queue with the certified ones
                        keyTrusted = publicKey.equalsIgnoreCase(serverPublicKey);

                        // Once one comparison matches, the later ones are skipped, and the last
                        // candidate is only loaded and parsed when all six before it have failed.
                        if (!keyTrusted)
                            keyTrusted = publicKeyGMNew.equalsIgnoreCase(serverPublicKey);

                        if (!keyTrusted)
                            keyTrusted = publicKeyServy.equalsIgnoreCase(serverPublicKey);

                        if (!keyTrusted)
                            keyTrusted = publicKeyAuServy.equalsIgnoreCase(serverPublicKey);

                        if (!keyTrusted)
                            keyTrusted = publicKeyEU1.equalsIgnoreCase(serverPublicKey);

                        if (!keyTrusted)
                            keyTrusted = publicKeyStagingV2_.equalsIgnoreCase(serverPublicKey);

                        if (!keyTrusted) {
                            String publicKeyGM2016_1 = getPublicKeyHash(R.raw.grabmobilemirror);

                            keyTrusted =
                                    publicKeyGM2016_1.equalsIgnoreCase(serverPublicKey);
                        }

                    } catch (Exception ex) {
                        // keyTrusted stays as it was; an unmatched key is rejected below
                    }

                    // Reached with keyTrusted false both when no key matched and when any step
                    // above threw, including a missing resource or an unreadable certificate.
                    if (!keyTrusted) {
                        WebServiceRequest.getCursusUrl();

                        //we throw an exception in case the public key does not match the expected one
                        throw new CertificateException("checkServerTrusted: watch out. Expected public key (hash): PROD-" + publicKey + " | STAGE-" + publicKeyStagingV2_ + ", got public key: " + serverPublicKey);

                    } else {
                        //we can just return; everything seems to be fine
                        return;
                    }

                } else {
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
                }
            } else {
                throw new CertificateException("checkServerTrusted: X509Certificate is empty");
            }
        } else {
            throw new CertificateException("checkServerTrusted: X509Certificate array is null");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Only the armor lines are removed; the line breaks left in the body go to the Base64 decoder,
     * and the decoded DER bytes must form one X.509 certificate.
     */
    private X509Certificate parseCertificate(String certificateString) throws CertificateException {
        // replaceAll treats its first argument as a regular expression, but these dashes and
        // letters have no special meaning there, so they are matched literally.
        certificateString = certificateString.replaceAll("-----BEGIN CERTIFICATE-----", "");
        certificateString = certificateString.replaceAll("-----END CERTIFICATE-----", "");

        byte[] certificateData = Base64.decode(certificateString, Base64.DEFAULT);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificateData));
    }

    /**
     * Despite its name, no hash is taken: it returns the same hex form of the encoded key as the
     * inline conversions, and closes its stream after reading.
     */
    private String getPublicKeyHash(int idRawResource) throws Exception {

        InputStream certStream = context.getResources().openRawResource(idRawResource);
        byte[] certBytes = new byte[certStream.available()];

        certStream.read(certBytes);

        String certificateString = new String(certBytes);
        X509Certificate cert = parseCertificate(certificateString);
        RSAPublicKey publicKey_ = (RSAPublicKey) cert.getPublicKey();

        String Key = new BigInteger(1, publicKey_.getEncoded()).toString(16);
        certStream.close();

        return Key;
    }

}
