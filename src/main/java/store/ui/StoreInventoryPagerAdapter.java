/*
 * Builds one tab page per inventory title from a store JSON object. The constructor reads the
 * waypoint ID, the favorites string and the title list, and sorts the titles by
 * inventoryTitleOrder. From those titles it fills the page-title array and an array of fragment
 * tags. getItem creates each page reflectively from fragmentClass and hands it the items JSON for
 * its title. instantiateItem records each page's tag so that updateFragments can find live pages
 * later and push new favorites to them. fragmentClass and tabStyler are public fields the caller
 * sets; getItem reads both.
 */
package store.ui;

import app.store.StringUtils;
import android.support.v4.app.FragmentPagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import app.cursus.data.InventoryItemUtil;
import app.store.BaseListFragment;
import app.store.InventoryItem2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInventoryPagerAdapter<T extends BaseListFragment> extends FragmentPagerAdapter {

    public final String[] titles;
    public final BaseListFragment.OnFavoriteUpdateListener listener;
    public String storeWaypointId;
    public String favorites;
    public JSONArray inventoryTitles;
    public JSONObject storeData;
    public String[] tags;

    public StoreTabStyler tabStyler;

    /**
     * getItem builds pages through this class's public no-argument constructor, so it must be set
     * before any page is created.
     */
    public Class<T> fragmentClass;


    public StoreInventoryPagerAdapter(FragmentManager mgr, JSONObject storeData, BaseListFragment.OnFavoriteUpdateListener listener) {
        super(mgr);

        this.listener = listener;

        this.storeData = storeData;

        // A missing key stops the remaining reads.
        try {
            this.storeWaypointId = storeData.getString("storeWaypointID");
            this.favorites = storeData.getString("favorites");
            this.inventoryTitles = storeData.getJSONArray("inventoryTitles");

            JSONArray itemMains = storeData.getJSONArray("inventoryItemMains");
            // The sorted copy replaces the raw array, so page titles and the SHOW ALL grouping
            // both follow inventoryTitleOrder.
            this.inventoryTitles = sortItemsByOrder(inventoryTitles, InventoryItem2.parseItems(itemMains));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.titles = loadTitles();
        // Each page starts with an empty tag, meaning "not instantiated yet". getTagAt and
        // updateFragments treat "" as "no fragment".
        tags = new String[this.getCount()];
        for (int i = 0; i < this.getCount(); i++) {
            tags[i] = "";
        }
    }

    public void updateFragments(FragmentManager support){
        JSONArray favoriteItems = new JSONArray();
        try {
            // favorites holds a JSON array as text. If it cannot be parsed, the empty array made
            // above is passed on instead.
            favoriteItems = new JSONArray(favorites);
        }catch(Exception e){

        }
        int count = getCount();
        for( int i = 0; i < count; i++) {
            String tag=getTagAt(i);
            // Pages without a recorded tag are skipped. They receive the current favorites through
            // setup when getItem creates them.
            BaseListFragment fragment=(tag.equalsIgnoreCase(""))? null:(BaseListFragment)support.findFragmentByTag(tag);
            if (fragment!=null) {
                fragment.setFavorites(favorites);
                fragment.setFavoriteItems(favoriteItems);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Any exception while constructing or setting up the fragment is printed, and null is
            // returned in place of a page.
            BaseListFragment bf = fragmentClass.getConstructor().newInstance();
            bf.setup(position, getItemsJsonFor(titles[position]), storeWaypointId, favorites);
            bf.setFavoriteUpdateListener(this.listener);
            bf.tabStyler = tabStyler;
            return bf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTagAt(int position){
        // An out-of-range position returns "", the same value as a page that has not been
        // instantiated.
        return position >=0 && tags.length>position ? tags[position]:"";
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either the fragment it already holds or a newly added one. Its
        // tag is stored so findFragmentByTag in updateFragments can locate it.
        Fragment result = (Fragment)super.instantiateItem(container, position);
        tags[position]=result.getTag();
        return result;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Same tag bookkeeping for the View-based overload.
        Fragment result = (Fragment)super.instantiateItem(container, position);
        tags[position]=result.getTag();
        return result;
    }

    private String[] loadTitles() {
        // The array has one slot per sorted title. A JSON error ends the loop, which leaves that
        // slot and all later ones null.
        String[] s = new String[this.inventoryTitles.length()];
        try {
            for (int i = 0; i < this.inventoryTitles.length(); i++)
                s[i] = this.inventoryTitles.getJSONObject(i).getString("inventoryTitleDescription");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * returns items JSON for the title provided.
     * For SHOW ALL, grouped by order of inventoryTitles
     */
    private String getItemsJsonFor(String title) {
        JSONArray items=new JSONArray();
        try{
           items=storeData.getJSONArray("inventoryItemMains");
        }catch(JSONException e){e.printStackTrace();}
        // "SHOW ALL", matched in any letter case, gets every item grouped by title. Any other
        // title is filtered by a case-sensitive exact match.
        items = title.equalsIgnoreCase("SHOW ALL") ? groupItemsByTitleOrder(items) :filterItemsByTitle(title,items);
        return items.toString();
    }

    /**
     * Takes JSON Array
     * returns JSON Array preserving grouping order for inventoryTitles
     */
    private JSONArray groupItemsByTitleOrder(JSONArray items){
        // The insertion order of the LinkedHashMap follows the sorted titles. Each title
        // description becomes one key with an empty bucket.
        Map<String, List<JSONObject>> itemMap=new LinkedHashMap<String, List<JSONObject>>();
        JSONArray finalItems=new JSONArray();
        for(int i=0;i<inventoryTitles.length();i++){
            try {
                itemMap.put(inventoryTitles.getJSONObject(i).getString("inventoryTitleDescription"), new ArrayList<JSONObject>());
            } catch (JSONException e) {e.printStackTrace();};
        }
        for(int i=0;i<items.length();i++){
            try {
                JSONObject item=items.getJSONObject(i);
                for(int j=0;j<item.getJSONArray("inventoryTitles").length();j++) {
                    JSONObject title = item.getJSONArray("inventoryTitles").getJSONObject(j);
                    String name=title.getString("inventoryTitleDescription");
                    // Each item goes only into the bucket of its first title that is a known key.
                    // For example, an item whose titles are [unknown X, B, A] lands in B only. An
                    // item with no known title is left out.
                    if(StringUtils.isNullOrEmpty(name) || itemMap.get(name)==null) continue;
                    itemMap.get(name).add(item);
                    break;
                }
            }catch (JSONException e){e.printStackTrace();}
        }

        // Buckets are joined in title order. With titles [A, B] and items a1, b1, a2, the output
        // is a1, a2, b1.
        for(int i=0;i<inventoryTitles.length();i++){
            JSONObject itemgroup=inventoryTitles.optJSONObject(i);
            List<JSONObject> objects = itemMap.get(itemgroup.optString("inventoryTitleDescription"));
            if (objects == null) continue;
            for(JSONObject obj:objects) finalItems.put(obj);
        }

        return finalItems;
    }

    /**
     *Takes JSON Array and returns only entries with inventoryTitleDescription equal to the title provided
     */
    private JSONArray filterItemsByTitle(String title,JSONArray items){
        // An item joins the result once, on the first of its titles equal to the given one. A JSON
        // error on one item drops only that item.
        JSONArray finalItems=new JSONArray();
        for(int i=0;i<items.length();i++){
            try {
                JSONObject item=items.getJSONObject(i);
                for (int j = 0; j < item.getJSONArray("inventoryTitles").length(); j++) {
                    JSONObject jsonTitle = item.getJSONArray("inventoryTitles").getJSONObject(j);
                    String name=jsonTitle.getString("inventoryTitleDescription");
                    if (name.equals(title)) {
                        finalItems.put(item);
                        break;
                    }
                }
            }catch (JSONException e){e.printStackTrace();}
        }
        return finalItems;
    }

    /**
     * Utility method to sort inventory titles by inventoryTitleOrder
     */

    public static JSONArray sortItemsByOrder(JSONArray inventoryTitlesJson,final List<InventoryItem2> items) {
           try {
               // Null or malformed input returns null; an empty array comes back empty.
               if (inventoryTitlesJson != null) {
                   // The objects are copied into a list so Collections.sort can reorder them.
                   ArrayList<JSONObject> categories = new ArrayList<JSONObject>(inventoryTitlesJson.length());
                   for (int i = 0; i < inventoryTitlesJson.length(); i++) {
                          JSONObject category = inventoryTitlesJson.getJSONObject(i);
                       categories.add(category);
                      }

                   class OrderComparator implements Comparator<JSONObject> {
                       private int countItemsFor(String category){
                           if(category.equalsIgnoreCase("0")) return items.size();
                           int count=0;
                           for(InventoryItem2 item:items) {
                               if (category.equalsIgnoreCase(item.getCategory()) && InventoryItemUtil.isOpenNow(item,null)) {
                                   count++;
                               }
                           }
                           return count;
                       }

                       @Override
                       public int compare(JSONObject q1, JSONObject q2) {
                           try {
                               String order1 = (String) q1.getString("inventoryTitleOrder");
                               String order2 = (String) q2.getString("inventoryTitleOrder");
                               if (!StringUtils.isNullOrEmpty(order1) && !StringUtils.isNullOrEmpty(order2)) {
                                   try {
                                       // When both orders parse as integers they compare
                                       // numerically, so "2" comes before "10".
                                       return Integer.valueOf(Integer.parseInt(order1)).compareTo(Integer.parseInt(order2));
                                   } catch (NumberFormatException e) {
                                   }
                               }
                               // Non-numeric orders compare as strings, where "10" sorts before
                               // "2".
                               return order1.compareTo(order2);
                           }
                           catch (JSONException e){
                               e.printStackTrace();
                           }
                               // A title missing inventoryTitleOrder compares as equal to the
                               // other.
                               return 0;
                       }
                   }
                   // Collections.sort is stable, so titles that compare equal keep their input
                   // order.
                   Collections.sort(categories, new OrderComparator());
                   JSONArray sortedJsonArray = new JSONArray();
                   for (JSONObject e : categories) {
                       sortedJsonArray.put(e);
                    }
                   return sortedJsonArray;
               }
            }
                catch (JSONException e)
                       {
                          e.printStackTrace();
                       }
           // A null input array, or a JSON error while copying it, gives null. An empty array
           // gives an empty array.
           return null;
        }

}
