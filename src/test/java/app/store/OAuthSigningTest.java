/*
 * Checks OAuth 1.0 signing against fixed keys, tokens, timestamps and nonces, so every signature
 * and base string has one exact expected value. DefaultRequestConsumer signs an ApiRequest in
 * place, and signedHeader reads the result back from its Authorization header. SignatureBaseString
 * builds the signed text from a connection plus the OAuthParameters gathered from form bodies and
 * a header.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OAuth 1.0 signatures against the examples of RFC 5849. */
@RunWith(RobolectricTestRunner.class)
public class OAuthSigningTest {

    @After
    public void endTheAppsSdk() {
        // the next test starts a new app, which builds its own SDK singleton
        StoreSdk.instance = null;
    }

    private static HttpURLConnection connection(String method, String url) throws Exception {
        // openConnection does not connect; the connection only carries the method and URL for
        // HttpUrlConnectionRequest.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    private static String signedHeader(RequestConsumer consumer, ApiRequest request) throws Exception {
        consumer.sign(request);
        return request.getHeaders().get("Authorization");
    }

    @Test
    public void hmacSha1SignsTheRfcPhotoRequest() throws Exception {
        // RFC 5849 1.2: GET with token; its timestamp and nonce already on the request's header
        ApiRequest request = new ApiRequest("http://photos.example.net/photos?file=vacation.jpg&size=original", null, null,
                ApiRequest.HttpMethod.HTTP_GET);
        HashMap<String, String> headers = new HashMap<>();
        // Signing reuses the timestamp and nonce already in the header, which is what makes the
        // signature a fixed, comparable value.
        headers.put("Authorization", "OAuth realm=\"Photos\", oauth_timestamp=\"137131202\", oauth_nonce=\"chapoH\"");
        request.setHeaders(headers);
        RequestConsumer consumer = new DefaultRequestConsumer("dpf43f3p2l4k3l03", "kd24iq12o263ja94", RuntimeEnvironment.getApplication());
        consumer.setTokenWithSecret("nnpp935s01sl7vtp", "pfsferu6ol9j7j98");
        String header = signedHeader(consumer, request);
        assertTrue(header, header.contains("oauth_signature=\"MdpQcU8iPSUjWoN%2FUDMsK2sui9I%3D\""));
        assertTrue(header, header.contains("oauth_signature_method=\"HMAC-SHA1\""));
    }

    @Test
    public void plaintextSignsWithTheEncodedSecrets() throws Exception {
        // RFC 5849 1.2: the temporary-credentials request, PLAINTEXT, no token secret yet
        RequestConsumer consumer = new DefaultRequestConsumer("dpf43f3p2l4k3l03", "kd24iq12o263ja94", RuntimeEnvironment.getApplication());
        consumer.setSignatureMethod(new PlaintextSignatureMethod());
        String header = signedHeader(consumer, new ApiRequest("https://photos.example.net/initiate", null, null, ApiRequest.HttpMethod.HTTP_POST));
        // With no token secret, PLAINTEXT gives the encoded consumer secret, then an encoded &
        // (%26), and nothing after it.
        assertTrue(header, header.contains("oauth_signature=\"kd24iq12o263ja94%26\""));
    }

    @Test
    public void baseStringFollowsRfcSection3411() throws Exception {
        HttpUrlConnectionRequest request = new HttpUrlConnectionRequest(
                connection("POST", "http://example.com/request?b5=%3D%253D&a3=a&c%40=&a2=r%20b"));
        OAuthParameters params = new OAuthParameters();
        params.putForm("b5=%3D%253D&a3=a&c%40=&a2=r%20b");
        // 'c2' with no '=' becomes c2 with an empty value, and '+' in '2+q' is read as a space, so
        // a3 gets a second value, 2%20q.
        params.putForm("c2&a3=2+q");
        // realm and oauth_signature from this header do not appear in the expected string; the
        // other oauth_ values join the parameters.
        params.putHeader("OAuth realm=\"Example\", oauth_consumer_key=\"9djdj82h48djs9d2\", oauth_token=\"kkg2d1bg8f75shh5\","
                + " oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"137131201\", oauth_nonce=\"7d8f3e4a\","
                + " oauth_signature=\"bYT5CMsGcbgUdFHObYMEfcx6bsw%3D\"");
        // The string is the method, then the URL without its query, then all parameters sorted by
        // name and value (a3=2%20q before a3=a). These are joined by & and encoded again, so every
        // % turns into %25.
        assertEquals("POST&http%3A%2F%2Fexample.com%2Frequest&a2%3Dr%2520b%26a3%3D2%2520q%26a3%3Da%26b5%3D%253D%25253D"
                + "%26c%2540%3D%26c2%3D%26oauth_consumer_key%3D9djdj82h48djs9d2%26oauth_nonce%3D7d8f3e4a%26"
                + "oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D137131201%26oauth_token%3Dkkg2d1bg8f75shh5",
                new SignatureBaseString(request, params).build());
    }
}
