package app.checkout;

import org.json.JSONObject;

/**
 * One entry in the checkout list. CheckoutAdapter picks the layout and binding from type. A null
 * type makes the adapter's switch throw NullPointerException, so every row needs a type before it
 * is displayed.
 */
public class CheckoutRow {

    public JSONObject data;
    public PaymentSection type;
    /**
     * The adapter shows the card image only when this is greater than 0. The default 0 hides the
     * image view.
     */
    public int imageResource;
    public String nickName;
    public String cardName;
    public String cardNumber;
    /**
     * null or empty means no promo applied. The footer then shows the add-promo link. Any
     * non-empty heading switches the footer to its promo layout.
     */
    public String promoHeading = null;
    /**
     * Shown as-is when a heading is present. It is not checked, so null displays as empty text.
     */
    public String promoAmount = null;
    public String expirationDate;
    /**
     * Drives the card row's background colour and checkbox state on every bind.
     */
    public boolean selected;

    /**
     * Get payment JSONObject
     * @return JSONObject
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * Returns the expiration date
     * @return date
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Gets the card number
     * @return number
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Gets the card nick name
     * @return nickname
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * Gets the payment image resource
     * @return resource
     */
    public int getImageResource() {
        return imageResource;
    }

    /**
     * Gets the row section type
     * @return type
     */
    public PaymentSection getType() {
        return type;
    }

    /**
     * Gets the card name
     * @return name
     */
    public String getCardName() {
        return cardName;
    }

    /**
     * Gets the promo heading
     * @return heading
     */
    public String getPromoHeading() {
        return promoHeading;
    }

    /**
     * Gets the promo amount
     * @return amount
     */
    public String getPromoAmount() {
        return promoAmount;
    }

    /**
     * Gets is the payment is selected
     * @return boolean
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets payment data JSONObject
     * @param data JSONObject
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Sets payment nick name
     * @param nickName String
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Sets card number
     * @param cardNumber String
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Sets payment promo heading
     * @param promoHeading String
     */
    public void setPromoHeading(String promoHeading) {
        this.promoHeading = promoHeading;
    }

    /**
     * Sets promo amount
     * @param promoAmount String
     */
    public void setPromoAmount(String promoAmount) {
        this.promoAmount = promoAmount;
    }

    /**
     * Sets the payment card name
     * @param cardName String
     */
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Sets payment expiration date
     * @param date String
     */
    public void setExpirationDate(String date) {
        this.expirationDate = date;
    }

    /**
     * Sets payment card image resource
     * @param imageResource int
     */
    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * Sets the payment type
     * @param type PaymentSection
     */
    public void setType(PaymentSection type) {
        this.type = type;
    }

    /**
     * Sets if the row is selected
     * @param isSelected boolean
     */
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
}
