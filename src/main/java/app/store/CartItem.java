/*
 * Turns SDK order items into cart rows whose price covers the whole line rather than a single
 * unit. fromOrderItems copies names, ids, quantity and instructions from each GrabOrderItem. It
 * formats the line total as a currency string and builds InventoryItem modifiers from the item's
 * choices and options, passing the quantity along. Everything else is plain field access.
 */
package app.store;

import com.welsanix.sky.grabsdk.GrabOrderItem;

import app.cursus.data.format.CurrencyFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Derived version of the SDK's "orderItem" to capture things that are not per-unit
 * anymore, such as the total price.
 */
public class CartItem {
    public String itemId;
    public String subItemId;
    public String name;
    public String subItemName;
    public int quantity;
    /**
     * Built by InventoryItem.fromChoicesAndOptions from the order item's choices and options, not
     * copied from the SDK item.
     */
    public List<InventoryItem> modifiers;
    public String instructions;
    /**
     * Display text rather than a number: a formatted line total, or an empty string when the base
     * price is zero.
     */
    public String totalPrice;

    /**
     * Returns one CartItem per order item, in input order, so an empty input gives an empty list.
     * A null list throws NullPointerException in the for-each loop.
     */
    public static List<CartItem> fromOrderItems(List<GrabOrderItem> orderItems) {
        List<CartItem> retList = new ArrayList<>();
        for (GrabOrderItem orderItem : orderItems) {
            CartItem cartItem = new CartItem();

            cartItem.setName(orderItem.getInventoryItemName());

            // a single sub item gets no sub item name
            if(orderItem.isSingleSubItem()) {
                cartItem.setSubItemName(null);
            } else {
                cartItem.setSubItemName(orderItem.getInventorySubName());
            }
            cartItem.setQuantity(orderItem.getQuantity());

            // This is an exact comparison on a double, so only a base price of exactly 0.0 yields
            // the empty total that hides the price.
            if(orderItem.getBasePrice() == 0.0) {
                cartItem.setTotalPrice("");
            } else {
                // The total is the unit base price times quantity. For example, 2.50 with quantity
                // 3 gives 7.50, which is then formatted with the airport currency symbol.
                cartItem.setTotalPrice(CurrencyFormatter.formatCurrency(orderItem.getBasePrice() * orderItem.getQuantity(), AirportUtils.getCurrencySymbol()));
            }

            cartItem.setInstructions(orderItem.getInstructions());

            cartItem.setModifiers(InventoryItem.fromChoicesAndOptions(Arrays.asList(orderItem.getInventoryChoices()),
                                                                      Arrays.asList(orderItem.getInventoryOptions()),
                                                                      orderItem.getQuantity()));
            cartItem.setItemId(orderItem.getInventoryItemID());
            cartItem.setSubItemId(orderItem.getInventorySubID());

            retList.add(cartItem);
        }

        return retList;
    }

    public CartItem() { }

    public String getItemId() {
        return itemId;
    }

    public void setSubItemName(String subItemName) {
        this.subItemName = subItemName;
    }

    public void setSubItemId(String subItemId) {
        this.subItemId = subItemId;
    }

    public String getSubItemName() {
        return subItemName;
    }

    public String getSubItemId() {
        return subItemId;
    }

    public List<InventoryItem> getModifiers() {
        return modifiers;
    }

    public String getName() {
        return name;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setModifiers(List<InventoryItem> modifiers) {
        this.modifiers = modifiers;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setName(String name) {
        this.name = name;
    }


}
