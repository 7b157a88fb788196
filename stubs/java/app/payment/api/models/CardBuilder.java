/* Stand-in for the payment SDK's card builder: collects the card fields to tokenize. */
package app.payment.api.models;

public class CardBuilder {
    private String cardNumber = "";
    /**
     * These four fields have no getter, so unlike the SDK's builder, tokenizing here never sends
     * them.
     */
    private String expirationDate = "";
    private String cardholderName = "";
    private String postalCode = "";
    private String cvv = "";

    public String getCardNumber() {
        return cardNumber;
    }

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder expirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    public CardBuilder cardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }
}
