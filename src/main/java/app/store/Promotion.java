/*
 * Holds one promotion and maps it to and from org.json objects using fixed key names. fromJson
 * fills fields in key order and keeps whatever it read before a failure. toJson writes the same
 * keys back, so a fully populated promotion survives the round trip. Accessors read and write the
 * public fields directly.
 */
package app.store;

import org.json.JSONObject;

public class Promotion {

    /**
     * Boxed so it can stay null when fromJson fails on its first key. toJson then omits this key.
     */
    public Integer promotionId;

    public String promotionCode;

    public String promotionDescription;

    public String promotionTypeCode;

    public String promotionTypeDescription;

    /**
     * Stays 0.0 when parsing stops before its key, which cannot be told apart from a real zero
     * value.
     */
    public double promotionValue;

    public String promotionEmail;

    public String confirmMsgTitle;

    public String confirmMsg;

    public String storeWaypointId;

    public String confirmMsgImage;

    public Promotion() {}

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getConfirmMsg() {
        return confirmMsg;
    }

    public void setConfirmMsgTitle(String confirmMsgTitle) {
        this.confirmMsgTitle = confirmMsgTitle;
    }

    public void setPromotionDescription(String promotionDescription) {
        this.promotionDescription = promotionDescription;
    }

    public String getPromotionDescription() {
        return promotionDescription;
    }

    public String getPromotionEmail() {
        return promotionEmail;
    }

    public Integer getPromotionId() {
        return promotionId;
    }

    public void setPromotionTypeDescription(String promotionTypeDescription) {
        this.promotionTypeDescription = promotionTypeDescription;
    }

    public String getPromotionTypeCode() {
        return promotionTypeCode;
    }

    public String getPromotionTypeDescription() {
        return promotionTypeDescription;
    }

    public double getPromotionValue() {
        return promotionValue;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setConfirmMsg(String confirmMsg) {
        this.confirmMsg = confirmMsg;
    }

    public void setConfirmMsgImage(String confirmMsgImage) {
        this.confirmMsgImage = confirmMsgImage;
    }

    public String getConfirmMsgImage() {
        return confirmMsgImage;
    }

    public String getConfirmMsgTitle() {
        return confirmMsgTitle;
    }

    public void setPromotionEmail(String promotionEmail) {
        this.promotionEmail = promotionEmail;
    }

    public void setStoreWaypointId(String storeWaypointId) {
        this.storeWaypointId = storeWaypointId;
    }

    public void setPromotionTypeCode(String promotionTypeCode) {
        this.promotionTypeCode = promotionTypeCode;
    }

    public String getStoreWaypointId() {
        return storeWaypointId;
    }

    public void setPromotionValue(double promotionValue) {
        this.promotionValue = promotionValue;
    }

    /**
     * Reads keys in a fixed order and stops at the first key that is missing or has the wrong
     * type, except the confirm title, which stays null when its key is absent. Fields read before
     * that point stay set, and later ones keep their defaults (null, or
     * 0.0 for the value). The result is never null.
     */
    public static Promotion fromJson(JSONObject json) {
        Promotion promo = new Promotion();
        try{
            // Suppose the JSON lacks "promotionTypeCode". Then id, code and description are set,
            // the type code and every later field stay null, and the value stays 0.0.
            promo.promotionId = json.getInt("promotionID");
            promo.promotionCode = json.getString("promotionCode");
            promo.promotionDescription = json.getString("promotionDescription");
            promo.promotionTypeCode = json.getString("promotionTypeCode");
            promo.promotionTypeDescription = json.getString("promotionTypeDescription");
            promo.promotionValue = json.getDouble("promotionValue");

            // Because optString falls back to null, a missing title does not end parsing, and the
            // confirm message and later keys are still read.
            promo.confirmMsgTitle = json.optString("promotionConfirmMsgTitle", null);
            promo.confirmMsg = json.getString("promotionConfirmMsg");
            promo.promotionEmail = json.getString("promotionEmail");
            promo.storeWaypointId = json.getString("storeWaypointID");
            // The key is read up to twice. When it is missing, the first getString throws and the
            // field stays null rather than becoming an empty string.
            promo.confirmMsgImage = !StringUtils.isEmpty(json.getString("promotionConfirmMsgImage")) ? json.getString("promotionConfirmMsgImage") : "";
        }
        catch (Exception e) {}

        return promo;

    }

    /**
     * Returns null instead of a partial object when any put throws. For example, a NaN or infinite
     * promotionValue makes put reject the double.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            // promotionId is an Integer, so the Object overload of put is used. With org.json, a
            // null value removes the key instead of writing it. Any null field is therefore absent
            // from the output, and fromJson on that output stops at the first such required key.
            json.put("promotionID", promotionId);
            json.put("promotionCode", promotionCode);
            json.put("promotionDescription", promotionDescription);
            json.put("promotionTypeCode", promotionTypeCode);
            json.put("promotionTypeDescription", promotionTypeDescription);
            json.put("promotionValue", promotionValue);

            json.put("promotionConfirmMsgTitle", confirmMsgTitle);
            json.put("promotionConfirmMsg", confirmMsg);
            json.put("promotionEmail", promotionEmail);
            json.put("storeWaypointID", storeWaypointId);
            json.put("promotionConfirmMsgImage", confirmMsgImage);

            return json;
        }
        catch(Exception e) {
        }

        return null;
    }
}
