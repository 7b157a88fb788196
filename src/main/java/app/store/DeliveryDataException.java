/*
 * A concrete DeliveryException that carries only a detail message, with no cause.
 */
package app.store;

public class DeliveryDataException extends DeliveryException {

    public DeliveryDataException(String detailMessage) {
        super(detailMessage);
    }

}
