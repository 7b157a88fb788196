/*
 * Turns one menu entry's JSON into fields for display. parseJson copies the text fields with
 * empty-string defaults, takes calories only from a single sub-item, takes the category from the
 * first title, and finds badges by matching the entry's attribute type ids against the store's
 * list. parseItems does this for a whole array without that list, so its items carry flags but no
 * badges.
 */
package app.store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One menu item of a store, read from an entry of the store's "inventoryItemMains". Its category is
 * the id of its first inventory title, and its badges are the names of the attribute types whose
 * ids the item lists (for example "VEGAN").
 */
public class InventoryItem2 {

    public String inventoryItemId;
    public String name;
    public String description;
    public String price;
    public String inventoryOrder;
    public double taxRate;
    public String calories;
    public String category;
    public String categoryHeader;
    public String openTime;
    public String closeTime;
    public boolean favorite;
    /**
     * Holds the raw attribute type ids from the JSON, kept whether or not a badge name is found
     * for them.
     */
    public List<String> flags = new ArrayList<String>();
    public List<String> badges = new ArrayList<String>();

    /**
     * Fills the item from its JSON. attributeTypes is the store's "inventoryItemAttributeTypes"
     * list ({attributeTypeID, attributeTypeName}) and may be null.
     */
    public void parseJson(JSONObject jsonObject, JSONArray attributeTypes) throws JSONException {
        // This is the only required key: a missing id throws, and both parseItems and
        // BaseListFragment.loadProducts then leave the entry out.
        inventoryItemId = jsonObject.getString("inventoryItemID");
        name = jsonObject.optString("inventoryItemName");
        description = jsonObject.optString("inventoryItemDescription");
        price = jsonObject.optString("costDisplay");
        inventoryOrder = jsonObject.optString("inventoryOrder");
        // A missing or non-numeric rate becomes 0.
        taxRate = jsonObject.optDouble("taxRate", 0);
        openTime = jsonObject.optString("inventoryItemStartTime");
        closeTime = jsonObject.optString("inventoryItemEndTime");
        JSONArray subs = jsonObject.optJSONArray("inventoryItemSubs");
        // Calories are filled only for an item with exactly one sub-item; with none or several,
        // the text is empty.
        calories = subs != null && subs.length() == 1 ? subs.getJSONObject(0).optString("calorieDisplay") : "";
        JSONArray titles = jsonObject.optJSONArray("inventoryTitles");
        if (titles != null && titles.length() > 0) {
            // Only the first title counts. Without titles, both category fields are empty strings
            // rather than null.
            category = titles.getJSONObject(0).optString("inventoryTitleID");
            categoryHeader = titles.getJSONObject(0).optString("inventoryTitleDescription");
        } else {
            category = "";
            categoryHeader = "";
        }
        JSONArray ids = jsonObject.optJSONArray("inventoryItemAttributeTypeIDs");
        // The null check sits in the loop condition, so a missing id list leaves flags and badges
        // as they were.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            flags.add(id);
            for (int j = 0; attributeTypes != null && j < attributeTypes.length(); j++) {
                JSONObject type = attributeTypes.getJSONObject(j);
                // Ids match ignoring case, and an id that matches two types adds two badges. The
                // name keeps only ASCII letters and is upper-cased, so "Gluten-Free" becomes
                // "GLUTENFREE".
                if (id.equalsIgnoreCase(type.optString("attributeTypeID"))) {
                    badges.add(type.optString("attributeTypeName").replaceAll("[^A-Za-z]", "").toUpperCase());
                }
            }
        }
    }

    /**
     * Items that fail to parse are left out.
     */
    public static List<InventoryItem2> parseItems(JSONArray items) {
        List<InventoryItem2> list = new ArrayList<InventoryItem2>();
        // A null array gives an empty list, because the loop condition checks it.
        for (int i = 0; items != null && i < items.length(); i++) {
            InventoryItem2 item = new InventoryItem2();
            try {
                item.parseJson(items.getJSONObject(i), null);
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getInventoryItemId() {
        return inventoryItemId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCalories() {
        return calories;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryHeader() {
        return categoryHeader;
    }

    public List<String> getFlags() {
        return flags;
    }

    public List<String> getBadges() {
        return badges;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
