/*
 * Stand-in for the payment SDK's card tokenizer. Turning a card into a payment nonce is billing:
 * it answers unpaid (ErrorListener.onError) unless a test's own call to setPaid(true) lets it
 * hand out a nonce (PaymentListener.onNonceReceived), "nonce-<first six digits>-<id>". Answers go to
 * the screen the client was created for.
 */
package app.payment.api;

import java.util.UUID;

import app.payment.api.listeners.ErrorListener;
import app.payment.api.listeners.PaymentListener;
import app.payment.api.models.CardBuilder;
import app.payment.api.models.PaymentMethodNonce;

public class CardTokenizer {
    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void tokenize(PaymentClient client, CardBuilder card) {
        if (client == null) return;
        Object screen = client.getContext();
        if (paid) {
            if (screen instanceof PaymentListener) {
                // the nonce carries the card's first six digits, which a processor's vault tells the merchant's server
                String number = card.getCardNumber().replaceAll("\\D", "");
                ((PaymentListener) screen).onNonceReceived(new PaymentMethodNonce("nonce-" + number.substring(0, Math.min(6, number.length())) + "-" + UUID.randomUUID()));
            }
        } else if (screen instanceof ErrorListener) {
            ((ErrorListener) screen).onError(new Exception("Card not charged: payment declined"));
        }
    }
}
