/* Stand-in for the payment SDK's nonce: the one-time reference to a tokenized card. */
package app.payment.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
