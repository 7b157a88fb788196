/*
 * Holds one ordered item's display fields as strings, plus a list of PricedItem lines parsed from
 * JSON. parseModifiers and parseOptions each start a fresh options list, so whichever runs last
 * decides what getOptions returns.
 */
package app.store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderDetails {
    public String code;
    public String image;
    public String description;
    public String name;
    public String price;
    public String subtitle;
    public String note;
    public List<PricedItem> options;

    public String getSubtitle() {
        return subtitle;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return this.image;
    }

    /**
     * Each entry needs string modName and cost keys, both trimmed. An entry missing either is
     * logged and skipped: three entries with one lacking cost give two options.
     */
    public void parseModifiers(JSONArray modifiers) {
        options = new ArrayList<>();

        for (int i = 0; i < modifiers.length(); i++) {
            try {
                options.add(new PricedItem(modifiers.getJSONObject(i).getString("modName").trim(), modifiers.getJSONObject(i).getString("cost").trim()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCode() {
        return code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setNote(String note) {

        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public List<PricedItem> getOptions() {
        return options;
    }

    /**
     * Adds every parsable choice before any option, so choices come first in getOptions. Each
     * entry must hold a boolean selected key, or getBoolean throws and that entry is skipped. The
     * selected value does not decide whether the entry is added.
     */
    public void parseOptions(JSONArray rawOptions, JSONArray rawChoices) {
        options = new ArrayList<>();

        for (int i = 0; i < rawChoices.length(); i++) {
            try {
                boolean selected = rawChoices.getJSONObject(i).getBoolean("selected");
                this.options.add(new PricedItem(rawChoices.getJSONObject(i).getString("choiceDescription").trim(), rawChoices.getJSONObject(i).getString("choiceCost").trim()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < rawOptions.length(); i++) {
            try {
                boolean selected = rawOptions.getJSONObject(i).getBoolean("selected");
                this.options.add(new PricedItem(rawOptions.getJSONObject(i).getString("optionDescription").trim(), rawOptions.getJSONObject(i).getString("optionCost").trim()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
