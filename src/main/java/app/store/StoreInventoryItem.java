/*
 * A plain bean with public fields and matching accessors. Nothing here parses or checks values: a
 * caller fills each field and the row reads it back. Because the fields are public, code may set
 * them directly or through setters and will see the same value either way.
 */
package app.store;

/**
 * One inventory item or sub item row of a store menu, built from the store JSON. A sub item row
 * holds its own name and sub id; an item row holds the item's name and the id and name of its
 * first sub item. selected and dotScale drive the row's option button.
 */
public class StoreInventoryItem {

    /**
     * Kept as text, so any ordering by it compares strings, not numbers.
     */
    public String inventoryOrder;
    public String inventoryItemId;
    /**
     * The price stays as a string; no numeric parsing or rounding happens in this class.
     */
    public String cost;
    /**
     * Zero when never set.
     */
    public int calorieCount;
    public String name;
    public String description;
    public boolean upsaleItem;
    public String imageName;
    /**
     * Written by setTaxRate but with no getter; readers use the public field.
     */
    public double taxRate;
    public String subId;
    public String subName;
    /**
     * Starts false, so a new row's option button shows unselected.
     */
    public boolean selected;
    public int dotScale;

    public String getInventoryOrder() {
        return inventoryOrder;
    }

    public void setInventoryOrder(String inventoryOrder) {
        this.inventoryOrder = inventoryOrder;
    }

    public String getInventoryItemId() {
        return inventoryItemId;
    }

    public void setInventoryItemId(String inventoryItemId) {
        this.inventoryItemId = inventoryItemId;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUpsaleItem() {
        return upsaleItem;
    }

    public void setUpsaleItem(boolean upsaleItem) {
        this.upsaleItem = upsaleItem;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * The only accessor for taxRate.
     */
    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDotScale() {
        return dotScale;
    }

    public void setDotScale(int dotScale) {
        this.dotScale = dotScale;
    }
}
