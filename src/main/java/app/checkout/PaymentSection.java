/*
 * Names three section kinds: card, footer and header.
 */
package app.checkout;

public enum PaymentSection {
    CARD,
    FOOTER,
    HEADER
}
