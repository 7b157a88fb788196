/*
 * Store-side exception that passes a message or a cause to DeliveryException.
 */
package app.store;

public class StoreException extends DeliveryException {

    public StoreException(String message) {
        super(message);
    }

    public StoreException(Exception e) {
        super(e);
    }
}
