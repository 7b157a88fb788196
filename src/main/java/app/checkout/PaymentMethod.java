/*
 * Holds one row of the payment list: its row type, card display text, an image resource id and the
 * card's raw JSON. Every field is public and also has a plain getter and setter, with no checks.
 * PaymentMethodAdapter reads the type to pick the row layout, the JSON to fill the edit form, and
 * the rest for the labels. An imageResourceId of 0, the int default, hides the card images.
 */
package app.checkout;

import org.json.JSONObject;

public class PaymentMethod {
    public PaymentItemType type;

    public void setType(PaymentItemType type) {
        this.type = type;
    }

    public void setMaskedNumber(String maskedNumber) {
        this.maskedNumber = maskedNumber;
    }

    public PaymentItemType getType() {
        return type;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getDescription() {
        return description;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public JSONObject jsonData;

    public String cardType;
    public String maskedNumber;
    public String expirationDate;
    public String description;
    public int imageResourceId;

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

}
