/* Stand-in for the payment SDK's exception for a missing or bad client token. */
package app.payment.api.exceptions;

public class ClientTokenException extends Exception {
    public ClientTokenException(String message) {
        super(message);
    }
}
