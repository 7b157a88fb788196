/*
 * Stand-in for the payment SDK's client (no payment processor is reachable here). It keeps the
 * screen that asked for it, which gets the tokenizer's answer through PaymentListener or
 * ErrorListener.
 */
package app.payment.api;

import android.content.Context;

import app.payment.api.exceptions.ClientTokenException;

public class PaymentClient {
    private final Context context;
    private final String clientToken;

    private PaymentClient(Context context, String clientToken) {
        this.context = context;
        this.clientToken = clientToken;
    }

    /** Fails, as the SDK does, when the server gave no client token. */
    public static PaymentClient create(Context context, String clientToken) throws ClientTokenException {
        if (clientToken == null || clientToken.trim().isEmpty()) {
            throw new ClientTokenException("No client token");
        }
        return new PaymentClient(context, clientToken);
    }

    public Context getContext() {
        return context;
    }
}
