/*
 * Builds one ordered item by joining an order line's JSON with the inventory JSON of that item.
 * The base price and sub name come from the inventory sub entry whose ID matches the order's sub
 * ID. Chosen choices and options come from the order's modifiers, matched against the choice
 * groups and option groups of the inventory. calculateItemTotal then scales the base price and
 * every matched price by quantity. The JSON constructor always leaves both arrays non-null,
 * possibly empty; the no-argument constructor leaves them null.
 */
package com.welsanix.sky.grabsdk;

import app.store.StringUtils;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderItem {

    public double basePrice;
    public boolean singleSubItem;
    public String inventoryItemID;
    public String inventorySubID;
    public String inventoryItemName;
    public String inventorySubName;
    public boolean inventoryUpsellItem;
    public String inventoryOrder;
    public int quantity;
    public String instructions;
    public double taxRate;
    public GrabInventoryChoice inventoryChoices[];
    public GrabInventoryOption inventoryOptions[];

    public GrabOrderItem() {
    }

    /**
     * Unit price times quantity, for example 4.50 × 2 = 9.0; a quantity of 0 gives 0.
     */
    public double calculateItemBaseTotal() {
        return getBasePrice() * getQuantity();
    }

    /**
     * Each option and choice price is also multiplied by quantity. With base 4.50, quantity 2, one
     * option at 0.75 and one choice at 1.00, the total is 9.0 + 1.5 + 2.0 = 12.5. Both arrays must
     * be non-null, or the loops throw.
     */
    public double calculateItemTotal() {

        double itemTotal = calculateItemBaseTotal();

        GrabInventoryOption inventoryOptions[] = getInventoryOptions();
        GrabInventoryChoice inventoryChoices[] = getInventoryChoices();

        for (GrabInventoryOption option : inventoryOptions) {
            itemTotal += option.getInventoryOptionPrice() * getQuantity();
        }

        for (GrabInventoryChoice choice : inventoryChoices) {
            itemTotal += choice.getInventoryChoicePrice() * getQuantity();
        }

        return itemTotal;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public String getInstructions() {
        // Callers never receive null; an unset value reads as the empty string.
        return instructions == null ? "" : instructions;
    }

    public GrabInventoryChoice[] getInventoryChoices() {
        return inventoryChoices;
    }

    public String getInventoryItemID() {
        return inventoryItemID;
    }

    public String getInventoryItemName() {
        return inventoryItemName;
    }

    public GrabInventoryOption[] getInventoryOptions() {
        return inventoryOptions;
    }

    public String getInventoryOrder() {
        return inventoryOrder;
    }

    public String getInventorySubID() {
        return inventorySubID;
    }

    public String getInventorySubName() {
        return inventorySubName;
    }

    public boolean getInventoryUpsellItem() {
        return inventoryUpsellItem;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public boolean isSingleSubItem() {
        return singleSubItem;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setInventoryChoices(GrabInventoryChoice[] inventoryChoices) {
        this.inventoryChoices = inventoryChoices;
    }

    public void setInventoryChoices(JSONArray inventoryChoicesJSONArray) {
    }

    public void setInventoryItemID(String inventoryItemID) {
        this.inventoryItemID = inventoryItemID;
    }

    public void setInventoryItemName(String inventoryItemName) {
        this.inventoryItemName = inventoryItemName;
    }

    public void setInventoryOptions(GrabInventoryOption[] inventoryOptions) {
        this.inventoryOptions = inventoryOptions;
    }

    public void setInventoryOrder(String inventoryOrder) {
        this.inventoryOrder = inventoryOrder;
    }

    public void setInventorySubID(String inventorySubID) {
        this.inventorySubID = inventorySubID;
    }

    public void setInventorySubName(String inventorySubName) {
        this.inventorySubName = inventorySubName;
    }

    public void setInventoryUpsellItem(boolean inventoryUpsellItem) {
        this.inventoryUpsellItem = inventoryUpsellItem;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSingleSubItem(boolean singleSubItem) {
        this.singleSubItem = singleSubItem;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * Both arguments must be non-null, because optString is called on each without a check.
     * Missing keys fall back to org.json defaults: quantity becomes 0, taxRate becomes NaN, and
     * the untyped optString calls give empty strings.
     */
    public GrabOrderItem(JSONObject orderItem, JSONObject inventoryItem) {

        this.inventoryItemID = orderItem.optString("inventoryItemID");
        this.instructions = orderItem.optString("additionalInstructions");
        this.inventorySubID = orderItem.optString("inventoryItemSubID");
        this.quantity = orderItem.optInt("quantity");
        this.taxRate = inventoryItem.optDouble("taxRate");
        this.inventoryItemName = inventoryItem.optString("inventoryItemName", "");
        this.inventoryOrder = inventoryItem.optString("inventoryOrder", "");

        // Without "inventoryItemSubs", or without a matching sub, basePrice stays 0, singleSubItem
        // stays false and inventorySubName stays null.
        JSONArray inventoryItemSubArray = inventoryItem.optJSONArray("inventoryItemSubs");

        if (inventoryItemSubArray != null) {

            JSONObject subObject = null;

            // The first sub whose ID equals the order's sub ID in any case is used. An entry that
            // is not an object, or that lacks the ID key, throws a JSONException; the empty catch
            // swallows it, so the search moves on to the next entry.
            for (int i = 0; i < inventoryItemSubArray.length(); i++) {
                try {
                    if (inventoryItemSubArray.getJSONObject(i).getString("inventoryItemSubID").equalsIgnoreCase(inventorySubID)) {
                        subObject = inventoryItemSubArray.getJSONObject(i);
                        break;

                    }

                } catch (JSONException e1) {
                }

            }

            if (subObject != null) {
                try {
                    // If a later key in this block is missing, the fields set before it are kept.
                    // For example, when "inventoryItemSubName" is missing, basePrice holds the
                    // cost but singleSubItem stays false.
                    this.basePrice = subObject.getDouble("cost");
                    this.inventorySubName = subObject.getString("inventoryItemSubName");
                    this.singleSubItem = true;
                    // The sub ID is replaced with the inventory's own spelling, which may differ
                    // in case from the order's.
                    this.inventorySubID = subObject.getString("inventoryItemSubID");

                } catch (JSONException e) {
                }

            }

        }

        JSONArray modifiers = orderItem.optJSONArray("modifiers");
        JSONObject inventoryMainOptionChoice = inventoryItem.optJSONObject("inventoryMainOptionChoice");

        ArrayList<GrabInventoryChoice> tempChoiceArray = new ArrayList<GrabInventoryChoice>();
        ArrayList<GrabInventoryOption> tempOptionArray = new ArrayList<GrabInventoryOption>();

        JSONArray inventoryChoiceArray = null;
        JSONArray inventoryOptionArray = null;

        // Choices and options are both read from "inventoryMainOptionChoice". If that object is
        // absent, no modifier can match.
        if (inventoryMainOptionChoice != null) {
            inventoryChoiceArray = inventoryMainOptionChoice.optJSONArray("choices");
            inventoryOptionArray = inventoryMainOptionChoice.optJSONArray("options");

        }

        if (modifiers != null) {

            // Matching runs only when there is at least one modifier and both the choice list and
            // the option list exist. Otherwise the item ends with empty arrays, even if one of the
            // two lists is present.
            if (modifiers.length() > 0 && inventoryChoiceArray != null && inventoryOptionArray != null) {

                // Each available modifier is matched against the item's choice groups and option groups;
                // a failure while parsing a modifier skips the rest of that modifier.
                for (int j = 0; j < modifiers.length(); j++) {
                    try {

                        // getJSONObject and getBoolean throw when the element is not an object or
                        // "modAvailable" is missing or not boolean. The outer catch then skips
                        // that modifier.
                        if (!modifiers.getJSONObject(j).getBoolean("modAvailable")) {
                            continue;
                        }

                        JSONObject modifier = modifiers.optJSONObject(j);

                        if (modifier == null) {
                            continue;
                        }

                        // A modifier that carries both IDs is matched against both lists, so it
                        // can add a choice and an option.
                        String optionID = modifier.optString("optionID", "");
                        String choiceID = modifier.optString("choiceID", "");

                        if (!StringUtils.isEmpty(choiceID)) {

                            for (int k = 0; k < inventoryChoiceArray.length(); k++) {

                                JSONObject inventoryChoiceGroup = inventoryChoiceArray.optJSONObject(k);
                                if (inventoryChoiceGroup == null) {
                                    continue;
                                }

                                JSONArray inventoryChoices = inventoryChoiceGroup.optJSONArray("inventoryChoices");
                                if (inventoryChoices != null && inventoryChoices.length() > 0) {

                                    for (int l = 0; l < inventoryChoices.length(); l++) {
                                        JSONObject inventoryChoice = inventoryChoices.optJSONObject(l);

                                        if (inventoryChoice == null) {
                                            continue;
                                        }

                                        // A match needs both ID and order to be equal, ignoring
                                        // case; when both sides lack an order key, the two empty
                                        // strings match. Every matching entry in every group is
                                        // added, so a choice listed in two groups is added twice
                                        // and priced twice.
                                        if (choiceID.equalsIgnoreCase(inventoryChoice.optString("choiceID")) &&
                                                modifier.optString("choiceOrder", "").equalsIgnoreCase(inventoryChoice.optString("choiceOrder"))) {
                                            GrabInventoryChoice grabInventoryChoice = new GrabInventoryChoice();

                                            grabInventoryChoice.setInventoryChoiceId(inventoryChoice.optString("choiceID"));
                                            // A missing "choiceCost" turns into an empty string,
                                            // and Double.valueOf then throws
                                            // NumberFormatException. The outer catch then abandons
                                            // the rest of this modifier, option matching included.
                                            grabInventoryChoice.setInventoryChoicePrice(Double.valueOf(inventoryChoice.optString("choiceCost")));
                                            grabInventoryChoice.setInventoryChoiceName(inventoryChoice.optString("choiceDescription"));
                                            grabInventoryChoice.setInventoryChoiceOrder(inventoryChoice.optString("choiceOrder"));
                                            grabInventoryChoice.setInventoryChoiceGroupName(inventoryChoiceGroup.optString("choiceGroupName"));
                                            grabInventoryChoice.setInventoryChoiceSelection(inventoryChoiceGroup.optString("choiceSelection"));

                                            tempChoiceArray.add(grabInventoryChoice);
                                        }

                                    }

                                }

                            }

                        }

                        // Options are matched by the same ID-plus-order rule as choices, and a
                        // missing "optionCost" fails the same way.
                        if (!StringUtils.isEmpty(optionID)) {

                            for (int k = 0; k < inventoryOptionArray.length(); k++) {
                                JSONObject inventoryOptionGroup = inventoryOptionArray.optJSONObject(k);
                                if (inventoryOptionGroup == null) {
                                    continue;
                                }

                                JSONArray inventoryOptions = inventoryOptionGroup.optJSONArray("inventoryOptions");

                                if (inventoryOptions == null) {
                                    continue;
                                }

                                if (inventoryOptions.length() > 0) {
                                    for (int l = 0; l < inventoryOptions.length(); l++) {
                                        JSONObject inventoryOption = inventoryOptions.optJSONObject(l);
                                        if (inventoryOption == null) {
                                            continue;
                                        }

                                        if (optionID.equalsIgnoreCase(inventoryOption.optString("optionID")) &&
                                                modifier.optString("optionOrder", "").equalsIgnoreCase(inventoryOption.optString("optionOrder"))
                                                ) {

                                            GrabInventoryOption grabInventoryOption = new GrabInventoryOption();

                                            grabInventoryOption.setInventoryOptionId(inventoryOption.optString("optionID"));
                                            grabInventoryOption.setInventoryOptionPrice(Double.valueOf(inventoryOption.optString("optionCost")));
                                            grabInventoryOption.setInventoryOptionName(inventoryOption.optString("optionDescription"));
                                            grabInventoryOption.setInventoryOptionOrder(inventoryOption.optString("optionOrder"));
                                            grabInventoryOption.setInventoryOptionGroupName(inventoryOptionGroup.optString("optionGroupName"));
                                            grabInventoryOption.setInventoryOptionSelection(inventoryOptionGroup.optString("optionSelection"));

                                            tempOptionArray.add(grabInventoryOption);
                                        }

                                    }
                                }

                            }

                        }

                    } catch (Exception er) {
                        // Any exception drops only the rest of the current modifier. Choices or
                        // options it added before the failure stay in the lists.
                        continue;
                    }

                }

            }
        }

        // The lists are turned into arrays that are never null and may be empty, so
        // calculateItemTotal can run on an item built here.
        this.setInventoryOptions(tempOptionArray.toArray(new GrabInventoryOption[tempOptionArray.size()]));
        this.setInventoryChoices(tempChoiceArray.toArray(new GrabInventoryChoice[tempChoiceArray.size()]));
    }

    public void logItemAddToAnswers(boolean b, String s) {
    }
}
