/*
 * Holds a list of PriceDetails. getItems returns the same list object that setItems stored, so
 * changes made through either side are shared.
 */
package app.store;

import java.util.ArrayList;

public class ChoiceList {
    public ArrayList<PriceDetails> items;

    public ArrayList<PriceDetails> getItems() {
        return items;
    }

    public void setItems(ArrayList<PriceDetails> items) {
        this.items = items;
    }
}
