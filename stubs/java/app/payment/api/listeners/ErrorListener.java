/* Stand-in for the payment SDK's listener that receives a failed tokenization. */
package app.payment.api.listeners;

public interface ErrorListener {
    void onError(Exception exception);
}
