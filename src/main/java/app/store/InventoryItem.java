/*
 * Merges inventory choices and options from the SDK into one flat list of display items, each with
 * a name, an id, an ordering key and a price string scaled by quantity. All choices come first and
 * then all options, each in iteration order; the order field is copied, and no sorting happens
 * here.
 */
package app.store;

import app.cursus.data.format.CurrencyFormatter;

import com.welsanix.sky.grabsdk.GrabInventoryChoice;
import com.welsanix.sky.grabsdk.GrabInventoryOption;

import java.util.ArrayList;
import java.util.List;

public class InventoryItem {

    public String name;
    public String price;
    public String id;
    public String order;

    /**
     * Choices and options follow the same pricing rule: a unit price of zero leaves the price text
     * empty instead of formatting a zero amount.
     */
    public static List<InventoryItem> fromChoicesAndOptions(Iterable<GrabInventoryChoice> choices, Iterable<GrabInventoryOption> options, int quantity){
        List<InventoryItem> inventoryItems = new ArrayList<>();

        for (GrabInventoryChoice choice : choices) {

            InventoryItem inventoryItem = new InventoryItem();
            inventoryItem.name = choice.getInventoryChoiceName();
            String price = "";
            if (choice.getInventoryChoicePrice() != 0){
                // The quantity becomes a double by way of its string form, so a unit price of 2.5
                // with quantity 3 gives 7.5, formatted with the app-wide currency symbol.
                double priceWithQuantity = choice.getInventoryChoicePrice() * Double.valueOf(String.valueOf(quantity));
                price = CurrencyFormatter.formatCurrency(priceWithQuantity, AirportUtils.getCurrencySymbol());
            }
            inventoryItem.price = price;
            inventoryItem.id = choice.getInventoryChoiceId();
            inventoryItem.order = choice.getInventoryChoiceOrder();

            inventoryItems.add(inventoryItem);
        }

        // Options are appended after every choice and priced the same way. A quantity of zero with
        // a nonzero unit price still formats, as a zero amount.
        for (GrabInventoryOption option : options) {
            InventoryItem inventoryItem = new InventoryItem();
            inventoryItem.name = option.getInventoryOptionName();
            String price = "";
            if (option.getInventoryOptionPrice() != 0){
                double priceWithQuantity = option.getInventoryOptionPrice() * Double.valueOf(String.valueOf(quantity));
                price = CurrencyFormatter.formatCurrency(priceWithQuantity, AirportUtils.getCurrencySymbol());
            }
            inventoryItem.price = price;
            inventoryItem.id = option.getInventoryOptionId();
            inventoryItem.order = option.getInventoryOptionOrder();
            inventoryItems.add(inventoryItem);
        }

        return inventoryItems;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getOrder() {
        return order;
    }
}
