/*
 * An abstract checked exception base whose three constructors pass a message, a cause, or both
 * straight to Exception.
 */
package app.store;

public abstract class DeliveryException extends Exception {

    public DeliveryException(String detailMessage) {
        super(detailMessage);
    }

    public DeliveryException(Throwable throwable) {
        super(throwable);
    }

    public DeliveryException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
