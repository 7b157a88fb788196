/*
 * Callback that hands a single string result back through onResult.
 */
package app.store;

public interface ConcurReceiptCallback {
    void onResult(String value);
}
