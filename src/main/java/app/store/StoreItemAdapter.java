/*
 * Feeds a RecyclerView with a flat, category-grouped inventory list, where the first item of each
 * category becomes a row that also carries a category header. computeHeaderPositions marks where
 * the category name changes, and getItemViewType uses those marks to choose the header layout.
 * onBindViewHolder fills each row and grays it out when the store or the item is not open
 * according to the controller's store JSON. headerPositions must be rebuilt whenever items
 * changes, which updateItems does before notifying. setController must be called before any row is
 * bound or clicked, because binding and both click handlers go through controller.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welsanix.sky.grabsdk.StyledTextView;

import app.cursus.data.InventoryItemUtil;
import app.cursus.data.StoreUtil;
import app.cursus.data.format.CalorieFormatter;
import store.ui.StoreBadgeViews;
import store.ui.StoreTabStyler;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreItemAdapter extends RecyclerView.Adapter<StoreItemAdapter.ItemViewHolder> {

    /**
     * Source of the store JSON used for availability checks, and the receiver of row clicks and
     * favorite changes.
     */
    public BaseListFragment controller;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Returned for the row right after a header. onCreateViewHolder inflates the plain row for it,
     * the same as for TYPE_ITEM.
     */
    public static final int TYPE_ITEM_AFTER_HEADER = 2;

    public LayoutInflater inflater;
    public List<InventoryItem2> items = Collections.emptyList();
    /**
     * Indexes in items where a new category begins. It is only valid for the list it was computed
     * from.
     */
    public Set<Integer> headerPositions;

    public StoreTabStyler categoryColors;

    public Context context;

    public StoreItemAdapter(Context context, StoreTabStyler colors, List<InventoryItem2> data) {
        this.items = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        categoryColors = colors;

        headerPositions = computeHeaderPositions();
    }

    /**
     * The comparison ignores case. For categories [A, a, B, B, C] the result is {0, 2, 4}. Index 0
     * is added even for an empty list, which is harmless because getItemCount is then 0.
     */
    private Set<Integer> computeHeaderPositions () {
        HashSet<Integer> headerPositions = new HashSet<>();
        headerPositions.add(0);
        for (int i = 0, n = items.size(); i < n; ++i) {
            // Index 0 was already added and has no predecessor to compare with.
            if (i == 0)
                continue;

            if (!items.get(i).getCategory().equalsIgnoreCase(items.get(i - 1).getCategory()))
                headerPositions.add(i);
        }

        return headerPositions;
    }

    @android.support.annotation.UiThread
    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Walks forward from a header index and stops at the first item of a different category. This
     * assumes items of one category are contiguous. From index 2 in [A, a, B, B, C] it returns the
     * two B items.
     */
    private List<InventoryItem2> getCategoryItems(int firstItemIndex) {
        List<InventoryItem2> categoryItems = new LinkedList<>();

        String targetCategory = items.get(firstItemIndex).getCategory();
        for (int index = firstItemIndex; index < items.size(); ++index) {
            InventoryItem2 item = items.get(index);
            if (!item.getCategory().equalsIgnoreCase(targetCategory))
                break;

            categoryItems.add(item);
        }

        return categoryItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With headers {0, 2, 4}, positions 0, 2 and 4 are headers and positions 1, 3 and 5 are
     * TYPE_ITEM_AFTER_HEADER.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerPositions.contains(position))
            return TYPE_HEADER;

        if (position > 0 && headerPositions.contains(position - 1))
            return TYPE_ITEM_AFTER_HEADER;

        return TYPE_ITEM;
    }

    /**
     * The parameter shadows the items field, so only the given category slice is counted.
     */
    private int countUnavailable(List<InventoryItem2> items) {
        int numUnavailable = 0;
        for (InventoryItem2 item : items) {
            if (!InventoryItemUtil.isOpenNow(item, controller.getStoreJson()))
                numUnavailable += 1;
        }

        return numUnavailable;
    }

    @Override
    public void onBindViewHolder(StoreItemAdapter.ItemViewHolder viewHolder, int position) {

        InventoryItem2 current = items.get(position);
        viewHolder.nameView.setText(current.getName());
        viewHolder.priceView.setText(current.getPrice());
        // The price color is set on every bind, so a recycled row never keeps the unavailable gray
        // on the price.
        if (StoreSdk.getGrabStyles().getGrabHighlightedTextColor() != 0) {
            StringUtils.applyHighlightedTextColor(viewHolder.priceView);
        } else {
            viewHolder.priceView.setTextColor(context.getResources().getColor(R.color.grab_text_dark_gray));
        }
        viewHolder.descriptionView.setText(current.getDescription());
        bindCalorie(viewHolder.calorieView, current);
        if (viewHolder.badgesView != null) viewHolder.badgesView.updateBadges(current);

        // When a category button background style is configured, stripes use neutral white or gray
        // instead of the per-category color.
        if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor() != 0) {
            viewHolder.leftStripe.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.leftStripe.setBackgroundColor(categoryColors.getColorForCategory(current.getCategory()));
        }

        // Safe only because header positions were inflated with the header layout, which is the
        // only case where categoryHeaderView is looked up.
        if (headerPositions.contains(position)) {
            viewHolder.categoryHeaderView.setText(current.getCategoryHeader());


            if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor() != 0) {
                viewHolder.categoryStripe.setBackgroundColor(context.getResources().getColor(R.color.background_gray_highlight));
            } else {
                viewHolder.categoryStripe.setBackgroundColor(categoryColors.getColorForCategory(current.getCategory()));

            }
        }

        if (items.get(position).isFavorite()) {
            viewHolder.favButton.setBackgroundResource(R.drawable.icon_item_fav_fill);
        } else {
            viewHolder.favButton.setBackgroundResource(R.drawable.icon_item_fav_line_gray);
        }


        // With three items in a category and one unavailable, the hours range is shown and the
        // stripe keeps its color. With all three unavailable, or the store closed, the stripe is
        // grayed as well.
        if (headerPositions.contains(position)) {
            List<InventoryItem2> categoryItems = getCategoryItems(position);
            viewHolder.categoryTimeView.setVisibility(View.GONE);

            int numUnavailable = countUnavailable(categoryItems);
            if (numUnavailable > 0) {
                viewHolder.categoryTimeView.setVisibility(View.VISIBLE);
                viewHolder.categoryTimeView.setText(InventoryItemUtil.formatHoursRange(categoryItems, controller.getStoreJson()));
            }

            if (StoreUtil.isStoreClosed(controller.getStoreJson()) || (numUnavailable == categoryItems.size())) {

                if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor() != 0) {
                    viewHolder.categoryStripe.setBackgroundColor(context.getResources().getColor(R.color.background_gray_highlight));
                } else {
                    viewHolder.categoryStripe.setBackgroundColor(context.getResources().getColor(R.color.store_item_unavailable_gray));
                }

            }

            if (numUnavailable == 0) viewHolder.categoryTimeView.setVisibility(View.GONE);
        }

        // Both branches set the name and description colors because rows are recycled, so a row
        // that was once grayed must be restored when it is reused.
        if (StoreUtil.isStoreClosed(controller.getStoreJson()) || !InventoryItemUtil.isOpenNow(current, controller.getStoreJson())) {
             
            if (StoreSdk.getGrabStyles().getStoreMenuCategoryButtonBackgroundColor() != 0) {
                viewHolder.leftStripe.setBackgroundColor(Color.WHITE);
            } else {
                viewHolder.leftStripe.setBackgroundColor(context.getResources().getColor(R.color.store_item_unavailable_gray));

            }

            for (StyledTextView t: new StyledTextView[]{viewHolder.nameView, viewHolder.descriptionView, viewHolder.priceView}) {
                t.setTextColor(context.getResources().getColor(R.color.store_item_unavailable_darkgray));
            }

            viewHolder.badgesView.setBadgesActive(false);
        } else {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.cursus_black));
            viewHolder.descriptionView.setTextColor(context.getResources().getColor(R.color.grab_text_gray));

            viewHolder.badgesView.setBadgesActive(true);
        }
    }

    /**
     * Headers are recomputed before notifyDataSetChanged so the view types reported during the
     * rebind match the new list.
     */
    public void updateItems(List<InventoryItem2> items) {
        this.items = items;
        this.headerPositions = computeHeaderPositions();
        refresh();
    }

    /**
     * Only TYPE_HEADER gets the header layout. The other two types share the plain row.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER)
            view = inflater.inflate(R.layout.store_inventory_item_row_with_header, parent, false);
        else view = inflater.inflate(R.layout.store_inventory_item_row, parent, false);

        ItemViewHolder holder = new ItemViewHolder(view, viewType);
        return holder;
    }

    public void setController(BaseListFragment controller) {
        this.controller = controller;
    }

    /**
     * The view is hidden first so a recycled row never shows the previous item's calories. A
     * missing store entry gives an empty string, which makes JSONObject throw, so the view stays
     * hidden.
     */
    private void bindCalorie(StyledTextView calorieView, InventoryItem2 item) {
        calorieView.setVisibility(View.GONE);
        SharedPreferences prefs = context.getSharedPreferences(GrabPrefs.preferencesFileName, Activity.MODE_PRIVATE);
        try {
            JSONObject storeObj = new JSONObject(prefs.getString(GrabPrefs.currentStoreKey, ""));
            // Calories appear only when the current store enables them and the item has a
            // non-empty value.
            if (!storeObj.optBoolean("bShowCalorieDisplay", false)) {
                return;
            }
            if (!TextUtils.isEmpty(item.getCalories())) {
                calorieView.setText(CalorieFormatter.formatCalories(item.getCalories(), true));
                calorieView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header-only views stay null unless the holder was built for TYPE_HEADER.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // item views
        public StyledTextView nameView;
        public StyledTextView descriptionView;
        public StyledTextView priceView;
        public StyledTextView calorieView;
        public View leftStripe;
        public StoreBadgeViews badgesView;

        // header-item only views
        public StyledTextView categoryHeaderView;
        public View categoryStripe;
        public StyledTextView categoryTimeView;

        // only shown if favorites are enabled
        public ImageButton favButton;

        public InventoryItem2 item;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            nameView = (StyledTextView) itemView.findViewById(R.id.item_name_textView);
            descriptionView = (StyledTextView) itemView.findViewById(R.id.item_descrption_textView);
            calorieView = (StyledTextView) itemView.findViewById(R.id.item_calorie);
            priceView = (StyledTextView) itemView.findViewById(R.id.item_price);
            leftStripe = itemView.findViewById(R.id.item_left_stripe);
            if (itemView.findViewById(R.id.item_badges_view) != null) {
                badgesView = new StoreBadgeViews(itemView.findViewById(R.id.item_badges_view));
            }
            if (viewType == TYPE_HEADER) {
                categoryHeaderView = (StyledTextView) itemView.findViewById(R.id.item_category_header);
                categoryStripe = itemView.findViewById(R.id.category_left_stripe);
                categoryTimeView = (StyledTextView) itemView.findViewById(R.id.category_available_time_window);
            }
            favButton = (ImageButton) itemView.findViewById(R.id.item_fav_button);
            // When the order provider is not connected, the favorite button is INVISIBLE, so it
            // keeps its space in the layout but gets no click listener.
            if (StoreSdk.getOrderProvider().isConnected(context)) {
                favButton.setVisibility(View.VISIBLE);
                favButton.setOnClickListener(this);
            } else {
                favButton.setVisibility(View.INVISIBLE);
            }
            // Clicks on the whole row pass the row position to the controller.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = ItemViewHolder.this.getPosition();
                    controller.onItemClick(position);
                }
            });
        }

        /**
         * The icon flips right away. isFavorite still holds the old state when setFavorite is
         * called, so its negation is the new state.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_fav_button) {
                if (items.get(getAdapterPosition()).isFavorite()) {
                    favButton.setBackgroundResource(R.drawable.icon_item_fav_line_gray);
                } else {
                    favButton.setBackgroundResource(R.drawable.icon_item_fav_fill);
                }

                controller.setFavorite(items.get(getAdapterPosition()), !items.get(getAdapterPosition()).isFavorite());
            }
        }
    }
}
