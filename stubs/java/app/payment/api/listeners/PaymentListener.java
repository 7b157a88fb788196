/* Stand-in for the payment SDK's listener that receives a card's payment nonce. */
package app.payment.api.listeners;

import app.payment.api.models.PaymentMethodNonce;

public interface PaymentListener {
    void onNonceReceived(PaymentMethodNonce nonce);
}
