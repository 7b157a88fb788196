/*
 * Turns the store's charge lines into receipt rows: every line except a TOTAL becomes one row with
 * its label and display amount, and the discount flag is set only for DISCOUNT lines.
 */
package app.receipt;

import app.store.ChargeLine;

import java.util.ArrayList;
import java.util.List;

public class ReceiptItem {

    /**
     * Types are compared case-insensitively, so "total" is dropped and "Discount" is flagged; any
     * other type yields a row with discount false, rows keep input order, and an empty list gives
     * an empty list.
     */
    public static List<ReceiptItem> fromCartLines(List<ChargeLine> lines) {
        List<ReceiptItem> receiptItems = new ArrayList<>();
        ReceiptItem item;
        for (ChargeLine line : lines) {
            if (!line.getType().equalsIgnoreCase("TOTAL")) {
                item = new ReceiptItem();
                item.setLabel(line.getLabel());
                item.setValue(line.getDisplayAmount());

                if (line.getType().equalsIgnoreCase("DISCOUNT")) {
                    item.setDiscount(true);
                } else {
                    item.setDiscount(false);
                }
                receiptItems.add(item);
            }
        }
        return receiptItems;
    }

    public String label;
    public String value;
    public boolean discount;

    public String getLabel() {
        return label;
    }

    public boolean isDiscount() {
        return discount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }
}
