/*
 * Colors the store's sliding tab strip from StoreSdk style values, with fallbacks. Divider colors
 * use the non-highlighted background, or a per-category color when that value is unset. On each
 * selection, onTabSelected returns the previously highlighted tab to non-highlighted styling and
 * then bolds and recolors the new one. It remembers the new tab in titleView and titlePosition.
 * Per-category colors are taken in turn from a resource array and cached by title.
 */
package store.ui;

import app.store.StoreSdk;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsanix.sky.grabsdk.SlidingTabLayout;

import app.store.AppResources;
import java.util.HashMap;

/**
 * A style value of 0 from StoreSdk counts as unset and falls back to white or a per-category color.
 */
public class StoreTabStyler implements SlidingTabLayout.TabColorizer {
    public String[] titles;
    /**
     * Title to color, assigned the first time a title is requested.
     */
    public HashMap<String, Integer> colorCache=new HashMap<>();
    public Context context;

    //TextView of the highlighted tab
    public TextView titleView;
    //Position of the highlighted tab, so its per-category color can be restored
    public int titlePosition;

    //Typeface for non-highlighted tabs
    public Typeface activeTypeface;
    public StoreTabStyler(Context context, String titles[]) {
        super();
        this.titles = titles;
        this.context = context;
    }

    @Override
    public int getIndicatorColor(int position) {
        return  context.getResources().getColor(AppResources.Color2.cursus_white);
    }

    @Override
    public int getDividerColor2(int position) {
        return StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColorNonHighlighted()!=0 ? StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColorNonHighlighted(): getColorForCategory(this.titles[position]);
    }

    @Override
    public void onTabSelected(View view) {
        TextView txt = ((TextView) view.findViewById(AppResources.Id.tab_name));
        // On the first selection there is no earlier tab to restore, so the tab's typeface is
        // saved before it is bolded. Later restores use that saved, non-bold typeface.
        if (titleView!=null) {
            int colorHighlighted=StoreSdk.getGrabStyles().getStoreMenuCategoryButtonTextColorNonHighlighted()==0 ? context.getResources().getColor(AppResources.Color2.cursus_white): StoreSdk.getGrabStyles().getStoreMenuCategoryButtonTextColorNonHighlighted();
            titleView.setTextColor(colorHighlighted);
            titleView.setTypeface(activeTypeface);

            // The per-category color is restored only when a highlighted background is configured,
            // because only then did the highlighted tab's background change.
            if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColorNonHighlighted()!=0)
                titleView.setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColorNonHighlighted());
            else if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor()!=0)
                titleView.setBackgroundColor(getColorForCategory(titles[titlePosition]));
        }
        else if (txt != null) {
            activeTypeface = ((TextView) txt).getTypeface();
        }

        if (txt != null) {
            int colorHighlighted=StoreSdk.getGrabStyles().getStoreMenuCategoryButtonTextColor()==0? context.getResources().getColor(AppResources.Color2.cursus_white):StoreSdk.getGrabStyles().getStoreMenuCategoryButtonTextColor();
            txt.setTextColor(colorHighlighted);
            // Bold is applied on top of the view's current typeface.
            txt.setTypeface(txt.getTypeface(), Typeface.BOLD);

            if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor()!=0)
                txt.setBackgroundColor(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor());

            titleView=txt;
            // The tab's index within its parent is used as the title index when its per-category
            // color is restored later.
            titlePosition=((ViewGroup) view.getParent()).indexOfChild(view);
        }
}

    public int getColorForCategory(String categoryName){
        if (colorCache.containsKey(categoryName)) return colorCache.get(categoryName);

        int[] colorSet = context.getResources().getIntArray(AppResources.Array.item_category_colors);
        // Colors are handed out in order and wrap around. With four colors, the fifth new title
        // gets 4 % 4 = 0, the first color again.
        int color = colorSet[colorCache.size() % colorSet.length];
        colorCache.put(categoryName,color);
        return color;
    }
}
