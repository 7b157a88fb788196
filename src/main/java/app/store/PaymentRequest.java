package app.store;

/**
 * One inventory item or sub item row of a store menu, built from the store JSON:
 * currency = inventoryOrder, payload = inventoryItemID, token = cost, attemptCount = calorieCount,
 * sessionId = name, merchantId = description, ready = upsale item, label = image name,
 * amount = taxRate, authKey = sub id, redirectUrl = sub name, selected (read by isSecure) and
 * maxRetries = the dot scale of its option button.
 */
public class PaymentRequest {

    public String currency;
    public String payload;
    public String token;
    public int attemptCount;
    public String sessionId;
    public String merchantId;
    public boolean ready;
    public String label;
    public double amount;
    public String authKey;
    public String redirectUrl;
    public boolean selected;
    public int maxRetries;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public boolean isSecure() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
