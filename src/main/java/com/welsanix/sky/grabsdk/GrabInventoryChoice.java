/*
 * Holds one selected choice of an ordered item as a plain data object with no behaviour beyond its
 * accessors. Values arrive either through the setters or straight through the public fields, which
 * are the same storage. The price is a double, while the order value is kept as text rather than a
 * number.
 */
package com.welsanix.sky.grabsdk;

/**
 * One chosen choice of an ordered item (id, name, price, order, group name and group selection).
 */
public class GrabInventoryChoice {

    /**
     * Every field is public and starts as null, or 0.0 for the price. The group name and selection
     * have setters but no getters, so code that reads them must use these fields directly.
     */
    public String inventoryChoiceId;
    public String inventoryChoiceName;
    public double inventoryChoicePrice;
    public String inventoryChoiceOrder;
    public String inventoryChoiceGroupName;
    public String inventoryChoiceSelection;

    public String getInventoryChoiceId() {
        return inventoryChoiceId;
    }

    public void setInventoryChoiceId(String inventoryChoiceId) {
        this.inventoryChoiceId = inventoryChoiceId;
    }

    public String getInventoryChoiceName() {
        return inventoryChoiceName;
    }

    public void setInventoryChoiceName(String inventoryChoiceName) {
        this.inventoryChoiceName = inventoryChoiceName;
    }

    public double getInventoryChoicePrice() {
        return inventoryChoicePrice;
    }

    public void setInventoryChoicePrice(double inventoryChoicePrice) {
        this.inventoryChoicePrice = inventoryChoicePrice;
    }

    public String getInventoryChoiceOrder() {
        return inventoryChoiceOrder;
    }

    public void setInventoryChoiceOrder(String inventoryChoiceOrder) {
        this.inventoryChoiceOrder = inventoryChoiceOrder;
    }

    public void setInventoryChoiceGroupName(String inventoryChoiceGroupName) {
        this.inventoryChoiceGroupName = inventoryChoiceGroupName;
    }

    public void setInventoryChoiceSelection(String inventoryChoiceSelection) {
        this.inventoryChoiceSelection = inventoryChoiceSelection;
    }
}
