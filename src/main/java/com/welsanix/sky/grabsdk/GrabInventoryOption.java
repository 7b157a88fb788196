/*
 * Holds one selected option of an ordered item as a plain data object, shaped like
 * GrabInventoryChoice but kept as a separate type. Setters and the public fields write the same
 * storage. The price is a double and the order value is text.
 */
package com.welsanix.sky.grabsdk;

/**
 * One chosen option of an ordered item (id, name, price, order, group name and group selection).
 */
public class GrabInventoryOption {

    /**
     * Fields are public and start as null, or 0.0 for the price. Group name and selection can only
     * be read through these fields, since only setters exist for them.
     */
    public String inventoryOptionId;
    public String inventoryOptionName;
    public double inventoryOptionPrice;
    public String inventoryOptionOrder;
    public String inventoryOptionGroupName;
    public String inventoryOptionSelection;

    public String getInventoryOptionId() {
        return inventoryOptionId;
    }

    public void setInventoryOptionId(String inventoryOptionId) {
        this.inventoryOptionId = inventoryOptionId;
    }

    public String getInventoryOptionName() {
        return inventoryOptionName;
    }

    public void setInventoryOptionName(String inventoryOptionName) {
        this.inventoryOptionName = inventoryOptionName;
    }

    public double getInventoryOptionPrice() {
        return inventoryOptionPrice;
    }

    public void setInventoryOptionPrice(double inventoryOptionPrice) {
        this.inventoryOptionPrice = inventoryOptionPrice;
    }

    public String getInventoryOptionOrder() {
        return inventoryOptionOrder;
    }

    public void setInventoryOptionOrder(String inventoryOptionOrder) {
        this.inventoryOptionOrder = inventoryOptionOrder;
    }

    public void setInventoryOptionGroupName(String inventoryOptionGroupName) {
        this.inventoryOptionGroupName = inventoryOptionGroupName;
    }

    public void setInventoryOptionSelection(String inventoryOptionSelection) {
        this.inventoryOptionSelection = inventoryOptionSelection;
    }
}
