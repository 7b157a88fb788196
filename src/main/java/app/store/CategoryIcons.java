/*
 * Turns store category names into tinted icons. A fixed table maps category labels to drawable
 * resource names, and names are normalized into valid resource identifiers. loadCategoryIcon
 * resolves a bundled drawable first, then requests the same category image over the network
 * through the SDK's Volley ImageLoader. It puts either the downloaded bitmap or the bundled
 * fallback on the left of a StyledTextView, and both are mutated and tinted with SRC_IN before
 * display. firstCategoryImage pulls the first category's image name out of store JSON and passes
 * it through the same normalization.
 */
package app.store;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welsanix.sky.grabsdk.StyledTextView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CategoryIcons {

    public static final String CATEGORY_LUGGAGE = "LUGGAGE";
    public static final String CATEGORY_DESSERTS = "DESSERTS";
    public static final String CATEGORY_SNACKS = "SNACKS";
    public static final String CATEGORY_BAR = "BAR";
    public static final String CATEGORY_BEAUTY = "BEAUTY";
    public static final String CATEGORY_CURRENCY_EXCHANGE = "CURRENCY EXCHANGE";
    public static final String CATEGORY_ACCESSORIES = "ACCESSORIES";

    static {
        // Keys are upper-case display labels, some with spaces or punctuation. Several labels
        // share an icon: both "COFFEE & DRINKS" and "COFFEE/DRINKS" give "food_coffeedrinks", and
        // SNACKS reuses AMERICAN's "food_american".
        Map<String, String> map = new HashMap<>();
        map.put("AMERICAN", "food_american");
        map.put("ELECTRONICS", "retail_electronics");
        map.put("CLOTHING", "retail_clothing");
        map.put("BOOKS", "retail_books");
        map.put("NEWS", "retail_news");
        map.put("DUTY FREE", "retail_duty_free");
        map.put("COFFEE & DRINKS", "food_coffeedrinks");
        map.put("COFFEE/DRINKS", "food_coffeedrinks");
        map.put("SEAFOOD", "food_seafood");
        map.put("MEXICAN", "food_texmex");
        map.put("LOUNGE", "services_lounge");
        map.put("ASIAN", "food_asian");
        map.put("BBQ", "food_bbq");
        map.put("BAKERY", "food_bakery");
        map.put("CAJUN", "food_cajun");
        map.put("DELI", "food_deli");
        map.put("FRENCH", "food_french");
        map.put("GREEK", "food_greek");
        map.put("ITALIAN", "food_italian");
        map.put("MEDITERRANEAN", "food_mediterranean");
        map.put("MIDDLE EASTERN", "food_middleeastern");
        map.put("CANDY", "food_candy");
        map.put("SHOE SHINE", "services_shoeshine");
        map.put("SPA", "services_spa");
        map.put("GIFTS", "retail_gifts");
        map.put(CATEGORY_LUGGAGE, "retail_luggage");
        map.put(CATEGORY_DESSERTS, "food_dessert");
        map.put(CATEGORY_SNACKS, "food_american");
        map.put(CATEGORY_BAR, "food_bar");
        map.put(CATEGORY_BEAUTY, "retail_beauty");
        map.put(CATEGORY_CURRENCY_EXCHANGE, "services_currency");
        map.put(CATEGORY_ACCESSORIES, "retail_gifts");

        // The table is wrapped read-only, so a put on CATEGORY_MAP throws
        // UnsupportedOperationException instead of changing the shared table.
        CATEGORY_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * These constants restate keys and values from the table above. RETAIL_ACCESSORIES and
     * FOOD_AMERICAN_CATEGORY hold the same values as RETAIL_GIFTS and FOOD_AMERICAN.
     */
    public static final String AMERICAN = "AMERICAN";
    public static final String FOOD_CANDY = "food_candy";
    public static final String ELECTRONICS = "ELECTRONICS";
    public static final String SERVICES_SHOE_SHINE = "services_shoeshine";
    public static final String CLOTHING = "CLOTHING";
    public static final String SERVICES_SPA = "services_spa";
    public static final String BOOKS = "BOOKS";
    public static final String RETAIL_GIFTS = "retail_gifts";
    public static final String NEWS = "NEWS";
    public static final String RETAIL_LUGGAGE = "retail_luggage";
    public static final String DUTY_FREE = "DUTY FREE";
    public static final String FOOD_DESSERT = "food_dessert";
    public static final String COFFEE_AND_DRINKS = "COFFEE & DRINKS";
    public static final String FOOD_AMERICAN = "food_american";
    public static final String COFFEE_DRINKS = "COFFEE/DRINKS";
    public static final String FOOD_BAR = "food_bar";
    public static final String SEAFOOD = "SEAFOOD";
    public static final String RETAIL_BEAUTY = "retail_beauty";
    public static final String MEXICAN = "MEXICAN";
    public static final String SERVICES_CURRENCY = "services_currency";
    public static final String LOUNGE = "LOUNGE";
    public static final String RETAIL_ACCESSORIES = "retail_gifts";
    public static final String FOOD_AMERICAN_CATEGORY = "food_american";
    public static final String RETAIL_DUTY_FREE = "retail_duty_free";
    public static final String FOOD_SEAFOOD = "food_seafood";
    public static final String FOOD_TEXMEX = "food_texmex";
    public static final String SERVICES_LOUNGE = "services_lounge";
    public static final String ASIAN = "ASIAN";
    public static final String BBQ = "BBQ";
    public static final String BAKERY = "BAKERY";
    public static final String CAJUN = "CAJUN";
    public static final String DELI = "DELI";
    public static final String FRENCH = "FRENCH";
    public static final String GREEK = "GREEK";
    public static final String ITALIAN = "ITALIAN";
    public static final String MEDITERRANEAN = "MEDITERRANEAN";
    public static final String MIDDLE_EASTERN = "MIDDLE EASTERN";
    public static final String FOOD_ASIAN = "food_asian";
    public static final String FOOD_BBQ = "food_bbq";
    public static final String FOOD_BAKERY = "food_bakery";
    public static final String FOOD_CAJUN = "food_cajun";
    public static final String FOOD_DELI = "food_deli";
    public static final String FOOD_FRENCH = "food_french";
    public static final String FOOD_GREEK = "food_greek";
    public static final String FOOD_ITALIAN = "food_italian";
    public static final String FOOD_MEDITERRANEAN = "food_mediterranean";
    public static final String FOOD_MIDDLE_EASTERN = "food_middleeastern";
    public static final String CANDY = "CANDY";
    public static final String SHOE_SHINE = "SHOE SHINE";
    public static final String SPA = "SPA";
    public static final String GIFTS = "GIFTS";
    public static final String RETAIL_ELECTRONICS = "retail_electronics";
    public static final String RETAIL_CLOTHING = "retail_clothing";
    public static final String RETAIL_BOOKS = "retail_books";
    public static final String RETAIL_NEWS = "retail_news";
    public static final String FOOD_COFFEEDRINKS = "food_coffeedrinks";

    /**
     * Assigned once in the static block above. Java allows that forward assignment because the
     * block only writes the field by its simple name.
     */
    public static final Map<String, String> CATEGORY_MAP;

    /**
     * Returns null when the category is empty or when no drawable of that name exists in the app
     * package, so callers must handle a missing icon.
     */
    public static Drawable getCategoryDrawable(String category, int color) {
        Drawable brandedIcon = null;
        if (!StringUtils.isEmpty(category)) {
            // Hyphens are dropped because Android resource names cannot contain them;
            // "retail-gifts" is looked up as "retailgifts".
            if (category.contains("-")) {
                category = category.replace("-", "");
            }

            // getIdentifier returns 0 when no resource matches, and the next check treats that as
            // no icon.
            int id = StoreSdk.getAppContext().getResources().getIdentifier(category, "drawable", StoreSdk.getAppContext().getPackageName());
            if (id != 0) {

                // mutate gives this drawable its own state, so the color filter does not tint
                // other users of the same resource. SRC_IN keeps the icon's shape and replaces its
                // color with the given one.
                Drawable mutableDrawable = android.support.v4.content.ContextCompat.getDrawable(StoreSdk.getAppContext(), id).mutate();
                mutableDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                brandedIcon = mutableDrawable;
            }
        }
        return brandedIcon;
    }

    /**
     * Does nothing for a null view or an empty category. The bundled icon is resolved up front and
     * serves as the fallback in both callbacks.
     */
    public static void loadCategoryIcon(final StyledTextView textView, final String chosenCategory, final int givenColor) {
        if (textView == null || StringUtils.isEmpty(chosenCategory)) {
            return;
        }

        // The view is held weakly so the pending image request does not keep it alive; each
        // callback returns early once it has been collected.
        final WeakReference<StyledTextView> weakRef = new WeakReference<>(textView);

        // "food_bbq.png" becomes "food_bbq" for the resource lookup.
        String category = normalizeImageName(chosenCategory);

        final Drawable localDrawable = getCategoryDrawable(category, givenColor);
        final Resources r = StoreSdk.getAppContext().getResources();
        // The URL uses the raw category string, extension and hyphens included, unlike the
        // normalized name used for the bundled resource.
        final String URL = String.format("%sCursusMenuImages/%s", WebServiceRequest.getWebUrl(), chosenCategory);
        StoreSdk.getInstance().getImageLoader().get(URL, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (weakRef.get() == null) {
                    return;
                }
                // On failure the bundled icon is shown, or the left drawable is cleared if none
                // exists.
                if (localDrawable != null) {
                    weakRef.get().setCompoundDrawablesWithIntrinsicBounds(localDrawable, null, null, null);
                } else {
                    weakRef.get().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                if (weakRef.get() == null) {
                    return;
                }
                // A bitmap, whether cached or downloaded, always wins and is tinted the same way
                // as the bundled icon.
                if (response.getBitmap() != null) {
                    Drawable d = new BitmapDrawable(r, response.getBitmap());
                    d = d.mutate();
                    d.setColorFilter(givenColor, PorterDuff.Mode.SRC_IN);
                    weakRef.get().setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                } else if (isImmediate) {
                    if (localDrawable != null) {
                        weakRef.get().setCompoundDrawablesWithIntrinsicBounds(localDrawable, null, null, null);
                    } else {
                        weakRef.get().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        });
    }

    /**
     * Reads store.categories[0].categoryImageName and normalizes it. Any failure, such as a null
     * object, a missing key or an empty categories array, yields "" instead of an exception.
     */
    public static String firstCategoryImage(final JSONObject json) {
        try {
            String image = json.getJSONObject("store").getJSONArray("categories").getJSONObject(0).getString("categoryImageName");
            return normalizeImageName(image);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empty input falls back to FOOD_TEXMEX. Otherwise everything from the first dot on is cut,
     * then hyphens are removed: "food-bbq.v2.png" becomes "food-bbq", then "foodbbq".
     */
    public static String normalizeImageName(String name)
    {
        String img = name;
        if (StringUtils.isEmpty(name)) {
            img = FOOD_TEXMEX;
        } else {
            if (img.contains(".")) {
                img = img.substring(0, img.indexOf("."));
            }
            if (img.contains("-")) {
                img = img.replace("-", "");
            }
        }
        return img;
    }
}
