/*
 * Builds the list of inventory items for one tab of a tabbed view. Each tab is a title from
 * ja_titles, and each item lists its titles under inventoryTitles. getItemsForTab reads the tab
 * names with getTabTitles. It sends a tab named SHOW ALL, in any case, to groupByTitle and any
 * other tab to filterByTitle. The two differ on items with several titles: groupByTitle lists each
 * item once, under its first title that is also a tab, while filterByTitle lists an item on every
 * tab whose title it carries.
 */
package app.cursus.data;

import app.store.StringUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryFilter {

    /**
     * index must be a valid position in ja_titles. If inventoryItemMains is missing, the empty
     * array made above is kept, so the tab shows no items.
     */
    public static JSONArray getItemsForTab(int index, JSONObject jo, JSONArray ja_titles){
        JSONArray ja_items = new JSONArray();

        try {
            ja_items = jo.getJSONArray("inventoryItemMains");
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }

        String[] titles = InventoryFilter.getTabTitles(ja_titles);

        if (titles[index].equalsIgnoreCase("SHOW ALL")){
            return InventoryFilter.groupByTitle(ja_titles, ja_items);
        }
        else {
            return InventoryFilter.filterByTitle(titles[index], ja_items);
        }
    }


    /**
     * Keeps the order of ja_titles. A JSON failure stops the loop, so that entry and every later
     * one stay null.
     */
    public static String[] getTabTitles(JSONArray ja_titles){
        String[] arr_titles = new String[ja_titles.length()]; 

        try {
            for (int i = 0; i < ja_titles.length(); i++){
                 arr_titles[i] = ja_titles.getJSONObject(i).getString("inventoryTitleDescription");
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return arr_titles;
    }

    /**
     * The LinkedHashMap keeps tab order, so the result lists items tab by tab in ja_titles order
     * and, within a tab, in ja_items order. Example: with tabs [Snacks, Drinks], an item titled
     * [Drinks, Snacks] lands only under Drinks, after every Snacks item.
     */
    public static JSONArray groupByTitle(JSONArray ja_titles, JSONArray ja_items){
        LinkedHashMap<String, List<JSONObject>> map = new LinkedHashMap<String, List<JSONObject>>();

        // populate the map with the sorted inventoryTitles
        for (int i = 0; i < ja_titles.length(); i ++){

            try{
                map.put(ja_titles.getJSONObject(i).getString("inventoryTitleDescription"), new ArrayList<JSONObject>());
            }
            catch (JSONException e){
                e.printStackTrace();
            }

        }

        // pass over json_items only once and sort it into map
        for (int i = 0; i < ja_items.length(); i++){

            try{
                JSONObject jo_item = ja_items.getJSONObject(i);

                for (int j = 0; j < jo_item.getJSONArray("inventoryTitles").length(); j++){
                    String title = jo_item.getJSONArray("inventoryTitles").getJSONObject(j).getString("inventoryTitleDescription");

                    // Titles that are empty or are not among the tabs are passed over. An item
                    // that matches no tab is left out of the result entirely.
                    if ((!StringUtils.isEmpty(title)) && (map.get(title) != null)){
                        map.get(title).add(jo_item);
                        break;
                    }
                }
                
            }
            catch (JSONException e){
                // A malformed item, such as one without inventoryTitles, is skipped and the pass
                // moves on to the next item.
                e.printStackTrace();
            }

        }

        // create json array of items using the sorted map
        JSONArray ja_items_sorted = new JSONArray();

        for (int i = 0; i < ja_titles.length(); i++){

            // A title that was never put in the map gives null here and is skipped.
            List<JSONObject> list_items = map.get(ja_titles.optJSONObject(i).optString("inventoryTitleDescription"));
            if (list_items == null){
                continue;
            }
            for (JSONObject jo : list_items){
                ja_items_sorted.put(jo);
            }
        }

        return ja_items_sorted;
    }

    // when an item has multiple titles, it is displayed on all of their respective tabs
    public static JSONArray filterByTitle(String title, JSONArray json_items){

        JSONArray ja_result = new JSONArray();

        for (int i = 0; i < json_items.length(); i ++){

            try {
                JSONObject jo_item = json_items.getJSONObject(i);

                for (int j = 0; j < jo_item.getJSONArray("inventoryTitles").length(); j++){
                    // The match is exact and case-sensitive, unlike the SHOW ALL check. The break
                    // keeps an item from being added twice when it carries the same title more
                    // than once.
                    if (jo_item.getJSONArray("inventoryTitles").getJSONObject(j).getString("inventoryTitleDescription").equals(title)){
                        ja_result.put(jo_item);
                        break;
                    }
                }
            } 
            catch (JSONException e) {
                // Items that fail to parse are skipped, and the rest of the result is kept.
                e.printStackTrace();
            }

        }
        
        return ja_result;
    }
}
