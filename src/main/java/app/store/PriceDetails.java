/*
 * A mutable holder with public fields and setters only; scale is stored next to amount and
 * currency and is not applied to amount here.
 */
package app.store;

/**
 * One amount of an expense receipt (TokenManager.buildExpenseReport): amount, currency and the
 * line it belongs to.
 */
public class PriceDetails {
    public double amount;
    public String currency;
    public int scale;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
