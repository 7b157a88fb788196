/*
 * Models one retail product parsed from an inventory JSON object, on top of what
 * InventoryItem2.parseJson reads. parseJson reads flags and prices, then builds three views of the
 * variants. selectedGroup holds the sizes from inventoryItemSubs, choiceGroups holds the main
 * option groups, and the sub fields copy the first size. The choice classes are inner classes tied
 * to their product, so a choice's getPrice can fall back to the product's itemCost.
 * getSelectedChoices turns the choices marked selected into an array of inventory choice objects;
 * it and getFirstImage need parseJson to have run.
 */
package app.store;

import com.welsanix.sky.grabsdk.GrabInventoryChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends InventoryItem2 {


    public List<String> images;

    public List<ProductChoiceGroup> choiceGroups;
    public double itemCost;
    public String brandLogo;
    public ProductChoiceGroup selectedGroup;
    public boolean taxFree;
    public int quantity;
    public boolean inStock;
    public boolean featured;
    public String promotionTitle;
    public String promotionDetail;
    public boolean purchasable;
    public double upsellCost;
    public String upsellDescription;
    public boolean limited;

    public String subName;
    public String subCost;
    public String subId;

    public Product() {
    }

    /**
     * Every call leaves choiceGroups as a new list. The list is empty when the object, its
     * inventoryMainOptionChoice or its choices array is missing, and non-object entries in choices
     * are skipped.
     */
    private void parseChoiceGroups(JSONObject jsonObject) {
        choiceGroups = new ArrayList<ProductChoiceGroup>();

        if (jsonObject == null) {
            return;
        }

        JSONObject mainChoice = jsonObject.optJSONObject("inventoryMainOptionChoice");
        if (mainChoice == null) {
            return;
        }

        JSONArray choices = mainChoice.optJSONArray("choices");
        if (choices == null) {
            return;
        }

        JSONObject choice;
        for (int i = 0; i < choices.length(); i++) {
            choice = choices.optJSONObject(i);
            if (choice != null) {
                choiceGroups.add(new ProductChoiceGroup(choice));
            }
        }
    }

    /**
     * Reads only the first sub's cost. A missing or empty subs array, or an empty cost, gives 0.
     * An unparsable cost such as "abc" is logged and also gives 0, while "4.25" gives 4.25.
     */
    private double parseItemCost(JSONObject itemObject) {
        try {
            JSONArray subs = itemObject.optJSONArray("inventoryItemSubs");

            if (subs == null || subs.length() <= 0) {
                return 0;
            }
            String cost = subs.getJSONObject(0).optString("cost");
            if (StringUtils.isEmpty(cost)) {
                return 0;
            } else {
                return Double.parseDouble(cost);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Copies the id, name and cost of the first sub, and sets subName to "" when there is exactly
     * one sub. A missing key throws partway through, and fields already assigned keep their new
     * values.
     */
    private void parseItemSub(JSONObject jsonObject) {
        try {
            JSONArray subs = jsonObject.optJSONArray("inventoryItemSubs");
            if (subs != null && subs.length() > 0) {
                JSONObject sub = subs.getJSONObject(0);
                subId = sub.getString("inventoryItemSubID");
                subName = sub.getString("inventoryItemSubName");
                if (subs.length() == 1) {
                    subName = "";
                }
                subCost = sub.getString("cost");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(JSONObject jsonObject, JSONArray inventoryItemFlagMasters) throws JSONException {
        super.parseJson(jsonObject, inventoryItemFlagMasters);

        // Defaults differ per flag: in stock, tax free and limited default to true, purchasable to
        // false.
        inStock = jsonObject.optBoolean("bRetailInStock", true);
        quantity = jsonObject.optInt("quantity", 0);
        brandLogo = jsonObject.optString("brandLogoImage");
        itemCost = parseItemCost(jsonObject);
        taxFree = jsonObject.optBoolean("bTaxFree", true);
        promotionTitle = jsonObject.optString("retailPromotionTitle");
        promotionDetail = jsonObject.optString("retailPromotionDetail");
        purchasable = jsonObject.optBoolean("bRetailPurchasable", false);
        limited = jsonObject.optBoolean("bRetailItemLimitation", true);

        parseSizes(jsonObject);
        parseChoiceGroups(jsonObject);
        parseItemSub(jsonObject);

        // featured, upsellCost and upsellDescription are set only when inventoryFeature exists.
        // Otherwise they keep their current values, which are false, 0.0 and null on a new
        // Product.
        JSONObject inventoryFeature = jsonObject.optJSONObject("inventoryFeature");
        if (inventoryFeature != null) {
            featured = inventoryFeature.optBoolean("bRetailBanner", false);
            // A product is also featured when getFlags contains "4", even if bRetailBanner is
            // false.
            featured |= getFlags().contains("4");
            upsellCost = inventoryFeature.optDouble("featureUpsaleCost", 0.0);
            upsellDescription = inventoryFeature.optString("featureUpsaleDescription", "");
            if (upsellDescription == null) {
                upsellDescription = "";
            }
        }

        // images is reset to an empty list before the early return, so getFirstImage sees an empty
        // list, not null, when retailImages is absent. Empty imageName values are skipped, and a
        // non-object entry throws JSONException to the caller.
        images = new LinkedList<String>();
        JSONArray retailImages = jsonObject.optJSONArray("retailImages");
        if (retailImages == null) {
            return;
        }
        for (int i = 0; i < retailImages.length(); i++) {
            String imageUrl = retailImages.getJSONObject(i).optString("imageName");
            if (StringUtils.isEmpty(imageUrl)) {
                continue;
            }
            images.add(imageUrl);
        }
    }

    /**
     * Walks choiceGroups only, not selectedGroup, so size variants never appear in the result. It
     * needs parseJson to have run, because choiceGroups is null until then.
     */
    public GrabInventoryChoice[] getSelectedChoices() {

        ArrayList<GrabInventoryChoice> choicesArray = new ArrayList<GrabInventoryChoice>();

        for (ProductChoiceGroup productChoiceGroup : this.choiceGroups) {
            for (ProductChoice productChoice : productChoiceGroup.choices) {
                if (!productChoice.selected) {
                    continue;
                }
                GrabInventoryChoice choice = new GrabInventoryChoice();
                // The group's id becomes the choice id, so all selected choices from one group
                // share the same id.
                choice.setInventoryChoiceId(productChoiceGroup.id);
                // A price that is not numeric counts as 0, so the choice adds nothing. A null
                // price throws NullPointerException, which is not caught here.
                double choicePrice = 0;
                try {
                    choicePrice = Double.parseDouble(productChoice.price);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                choice.setInventoryChoicePrice(choicePrice);
                choice.setInventoryChoiceName(productChoice.description);
                choice.setInventoryChoiceGroupName(productChoiceGroup.groupName);
                choice.setInventoryChoiceSelection(productChoiceGroup.selection);
                choicesArray.add(choice);
            }
        }

        // The array is presized so toArray fills it in place. The order follows the groups, then
        // each group's sorted choices.
        GrabInventoryChoice[] choicesList = new GrabInventoryChoice[choicesArray.size()];
        return choicesArray.toArray(choicesList);
    }

    /**
     * False when no sizes were parsed. Subs named Small and Large give two choices, so the result
     * is true.
     */
    public boolean hasMultipleSubs() {
        return selectedGroup != null ? selectedGroup.choices.size() > 1 : false;
    }

    public String getFirstImage() {
        // Returns null when no image was parsed. Called before parseJson, images is still null and
        // this throws NullPointerException.
        return images.size() > 0 ? images.get(0) : null;
    }

    /**
     * Builds a "Select Size" group with one choice per sub. Each description is the name, a space,
     * a dollar sign and the cost, so "Small" and "3.50" give "Small $3.50". The group is then
     * sorted by inventoryOrder.
     */
    private void parseSizes(JSONObject jsonObject) {
        JSONArray subs = jsonObject.optJSONArray("inventoryItemSubs");
        if (subs == null || subs.length() <= 0) {
            return;
        }

        // Passing null skips the constructor's JSON parsing, so only the fields set below and the
        // empty choice list are present.
        selectedGroup = new ProductChoiceGroup(null);
        selectedGroup.groupName = "Select Size";
        selectedGroup.hasDisplayOrder = true;

        for (int i = 0; i < subs.length(); i++) {

            JSONObject sub = subs.optJSONObject(i);
            ProductChoice productChoice = new ProductChoice(null);
            productChoice.description = String.format("%1$s $%2$s",
                    sub.optString("inventoryItemSubName", ""),
                    sub.optString("cost", ""));
            productChoice.order = sub.optString("inventoryOrder");
            // Spaces in the image path become %20, so "a b.png" becomes "a%20b.png". Other
            // characters are left as they are.
            productChoice.image = sub.optString("retailImageSub", "").replace(" ", "%20");
            // price keeps the raw cost string so getPrice can parse it. An absent cost gives "",
            // and getPrice then falls back to itemCost.
            productChoice.price = sub.optString("cost");
            productChoice.subId = sub.optString("inventoryItemSubID");
            productChoice.subName = sub.optString("inventoryItemSubName");
            selectedGroup.choices.add(productChoice);
        }

        selectedGroup.sortChoices();
    }

    public class ProductChoiceGroup {
        public String id;
        public String groupName;
        public String selection;
        public boolean hasDisplayOrder;
        public boolean required;
        public List<ProductChoice> choices = new ArrayList<ProductChoice>();

        public ProductChoiceGroup(JSONObject groupObject) {
            if (groupObject == null) {
                return;
            }
            id = groupObject.optString("choiceID");
            groupName = groupObject.optString("choiceGroupName", "");
            // selection keeps the raw choiceSelection string, and the next line reads the same key
            // again as an int.
            selection = groupObject.optString("choiceSelection");
            // A group that asks for at least one choice must get one.
            required = groupObject.optInt("choiceSelection", 0) > 0;
            // Any display order above 0 sets the flag. A value of 0 or a missing key leaves it
            // false.
            hasDisplayOrder = groupObject.optInt("choiceGroupDisplayOrder", 0) > 0;

            JSONArray choicesJsonArray = groupObject.optJSONArray("inventoryChoices");
            if (choicesJsonArray != null) {
                JSONObject currentObject;
                for (int i = 0; i < choicesJsonArray.length(); i++) {
                    // optJSONObject yields null for a non-object entry. ProductChoice(null) then
                    // builds an empty choice, which is still added to the list.
                    currentObject = choicesJsonArray.optJSONObject(i);
                    choices.add(new ProductChoice(currentObject));
                }
            }

            sortChoices();
        }

        /**
         * Stable sort by order parsed as an int. A null or non-integer order counts as 0, so "x"
         * sorts before "2", and choices with equal orders keep their list order.
         */
        public void sortChoices() {
            Collections.sort(this.choices, new Comparator<ProductChoice>() {
                @Override
                public int compare(ProductChoice lhs, ProductChoice rhs) {
                    int lhsOrder = 0;
                    int rhsOrder = 0;
                    try {
                        lhsOrder = Integer.parseInt(lhs.order);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        rhsOrder = Integer.parseInt(rhs.order);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Returns -1, 1 or 0 by comparing the parsed ints, with no subtraction that
                    // could overflow for extreme values.
                    return lhsOrder < rhsOrder ? -1 : (lhsOrder != rhsOrder ? 1 : 0);
                }
            });
        }
    }

    public class ProductChoice {
        public String description;
        public String order;
        public String image;
        public String price;
        public String subId;
        public String subName;
        public boolean selected = false;


        /**
         * With a null object every field except selected stays null, and selected stays false, so
         * getSelectedChoices skips such a choice unless it is selected later.
         */
        public ProductChoice(JSONObject choiceObject) {

            if (choiceObject == null) {
                return;
            }

            description = choiceObject.optString("choiceDescription");
            // A missing choiceOrder becomes "1", which sorts such a choice together with any
            // others of order 1.
            order = choiceObject.optString("choiceOrder", "1");
            image = choiceObject.optString("retailImageChoice", "").replace(" ", "%20");
            price = choiceObject.optString("choiceCost");
        }

        /**
         * Parses price. If it is not numeric, such as "" from an absent cost, the owning product's
         * itemCost is returned instead. A null price makes Double.parseDouble throw
         * NullPointerException, which this method does not catch.
         */
        public double getPrice() {
            double priceValue = itemCost;
            try {
                priceValue = Double.parseDouble(price);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return priceValue;
        }
    }
}
