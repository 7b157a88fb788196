/*
 * Keeps the store screen's nine badge image views, keyed by badge name, and shows or hides them
 * for an item. The constructor looks each view up once under the given root by its layout ID.
 * updateBadges then sets each view's visibility from the item's badge list. setBadgesActive dims
 * or restores all of them together.
 */
package store.ui;

import android.view.View;
import android.widget.ImageView;

import app.store.AppResources;
import app.store.InventoryItem2;

import java.util.HashMap;
import java.util.Map;

public class StoreBadgeViews {
    public final HashMap<String, ImageView> badgeViews;
    /**
     * Maps each layout view ID to the badge name that is matched against an item's badges.
     */
    public final HashMap<Integer, String> badgeNames=new HashMap<Integer, String>();

    public StoreBadgeViews(View view){
        badgeNames.put(AppResources.Id.store_badge_fair_trade_image_view, "FAIRTRADE");
        badgeNames.put(AppResources.Id.store_badge_gluten_free_image_view, "GLUTENFREE");
        badgeNames.put(AppResources.Id.store_badge_halal_image_view, "HALAL");
        badgeNames.put(AppResources.Id.store_badge_healthy_image_view, "HEALTHY");
        badgeNames.put(AppResources.Id.store_badge_kosher_image_view, "KOSHER");
        badgeNames.put(AppResources.Id.store_badge_organic_image_view, "ORGANIC");
        badgeNames.put(AppResources.Id.store_badge_sugar_free_image_view, "SUGARFREE");
        badgeNames.put(AppResources.Id.store_badge_vegan_image_view, "VEGAN");
        badgeNames.put(AppResources.Id.store_badge_vegetarian_image_view, "VEGETARIAN");

        badgeViews=new HashMap<String, ImageView>();
        // Each badge name is paired with the ImageView found under the root passed in, so later
        // updates need no view lookups.
        for(Map.Entry<Integer, String> entry : badgeNames.entrySet()){
            ImageView imageView= (ImageView)view.findViewById(entry.getKey());
            badgeViews.put(entry.getValue(),imageView);
        }
    }

    public void updateBadges(InventoryItem2 item){
        for(Map.Entry<String, ImageView> entry:badgeViews.entrySet()) {
            // The match is an exact string lookup in the item's badges, so an item listing "VEGAN"
            // shows only the vegan view. Every other badge is set GONE, which also frees its
            // layout space.
            boolean isEnabled=item.getBadges().contains(entry.getKey());
            entry.getValue().setVisibility(isEnabled?View.VISIBLE:View.GONE);
        }
    }

    public void setBadgesActive(boolean active){
        for(Map.Entry<String, ImageView> entry: badgeViews.entrySet()){
            // Only the alpha changes, with inactive badges drawn at half opacity. Visibility set
            // by updateBadges is left as it is.
            entry.getValue().setAlpha(active? 1.f:0.5f);
        }
    }
}
