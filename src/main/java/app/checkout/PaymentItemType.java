/*
 * Marks a payment list item as either a saved card row or a footer row.
 */
package app.checkout;

public enum PaymentItemType {
    FOOTER,
    CARD
}
