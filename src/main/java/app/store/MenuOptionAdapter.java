/*
 * Shows StoreInventoryItem options as single-choice rows in a RecyclerView and reports the running
 * total. onBindViewHolder paints each row from the item's isSelected flag, formats the price with
 * the airport currency symbol, and shows calories when enabled. A tap on a row, or on its
 * MenuOption, which forwards the tap, runs the adapter's clickListener. That listener marks the
 * tapped item selected, clears and repaints the others, then passes selector.calculateTotal() to
 * amountListener. setAmountListener must be called before the first tap, since the listener is
 * used without a null check.
 */
package app.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsanix.sky.grabsdk.MenuOption;
import com.welsanix.sky.grabsdk.StyledTextView;

import java.util.Collections;
import java.util.List;

import app.cursus.data.format.CalorieFormatter;
import app.cursus.data.format.CurrencyFormatter;

public class MenuOptionAdapter extends RecyclerView.Adapter<MenuOptionAdapter.SubMenuViewHolder> {

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_SECTION = 1;
    public LayoutInflater inflater;
    public ClickListener clickListener;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so selection flags
     * written by the click listener show up in the caller's items.
     */
    public List<StoreInventoryItem> items = Collections.emptyList();
    public AmountListener amountListener;
    public Context context;
    public InventoryOptionsAdapter selector;
    public boolean showCalories;
    /**
     * Chosen once in the constructor and reused on bind and on click.
     */
    public int selectionColor;

    public MenuOptionAdapter(Context context, InventoryOptionsAdapter selector,
            List<StoreInventoryItem> items, boolean showCalories) {
        this.items = items;
        this.context = context;
        this.selector = selector;
        this.showCalories = showCalories;

        inflater = LayoutInflater.from(context);

        // A value of 0 counts as unset and falls back to radio_button_green. 0 is also the int
        // value of fully transparent black, so that color can't be picked through the style.
        if (StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0) {
            selectionColor = StoreSdk.getGrabStyles().getMenuOptionSelectionColor();
        } else {
            selectionColor = this.context.getResources().getColor(R.color.radio_button_green);
        }
    }

    @Override
    public SubMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.item_sub_row, parent,
                false);

        return new SubMenuViewHolder(view, viewType);
    }

    public void setAmountListener(AmountListener amountListener) {
        this.amountListener = amountListener;
    }

    @Override
    public void onBindViewHolder(final SubMenuViewHolder holder, final int position) {
        holder.menuOption.setOption(items.get(position));
        // Only rows whose isSelected is true are painted in the selection color.
        if (items.get(position).isSelected()) {
            holder.priceView.setTextColor(selectionColor);
            holder.nameView.setTextColor(selectionColor);
            holder.calorieView.setTextColor(selectionColor);
        } else {
            int unselectedColor = context.getResources().getColor(R.color.radio_button_gray);
            holder.priceView.setTextColor(unselectedColor);
            holder.nameView.setTextColor(unselectedColor);
            holder.calorieView.setTextColor(unselectedColor);
        }
        holder.priceView
                .setText(CurrencyFormatter.formatCurrency(items.get(position)
                        .getCost(), AirportUtils.getCurrencySymbol()));
        holder.nameView.setText(items.get(position).getName());
        // Hidden first because holders are recycled and may still show an earlier row's calories.
        // It is shown again only when showCalories is true and calorieCount is above 0, so a count
        // of 0 stays hidden.
        holder.calorieView.setVisibility(View.GONE);
        if (showCalories && items.get(position).calorieCount > 0) {
            holder.calorieView.setVisibility(View.VISIBLE);
            holder.calorieView.setText(
                    CalorieFormatter.formatCalories(items.get(position).calorieCount, false));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ClickListener {
        /**
         * position is the adapter position read by getPosition() at tap time.
         */
        void onItemClick(View view, int position);
    }

    public interface AmountListener {
        /**
         * Receives the float returned by selector.calculateTotal() after each tap.
         */
        void onTotalChanged(float total);
    }

    public class SubMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MenuOption menuOption;
        public StyledTextView nameView, priceView, calorieView;

        public SubMenuViewHolder(View itemView, int ViewType) {
            super(itemView);

            menuOption = (MenuOption) itemView.findViewById(R.id.menu_option);
            nameView = (StyledTextView) itemView.findViewById(R.id.sub_menu_name);
            priceView = (StyledTextView) itemView.findViewById(R.id.sub_menu_price);
            calorieView = (StyledTextView) itemView.findViewById(R.id.sub_menu_calorie_count);
            itemView.setOnClickListener(this);

            // Each new holder assigns the adapter's one clickListener field, replacing the
            // previous holder's listener with an equivalent one that works from the view and
            // position it receives.
            clickListener = new ClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // radio button style selection
                    items.get(position).setSelected(true);
                    MenuOption menuOption;
                    StyledTextView nameView, priceView, calorieView;
                    // Rows are looked up by adapter position. Rows scrolled off screen have no
                    // view here and pick up their state when they are bound again.
                    for (int i = 0; i < items.size(); i++) {
                        if (i != position) {
                            // Relies on view being the row itemView, whose parent is the
                            // RecyclerView.
                            RecyclerView.ViewHolder unSelectedHolder = ((RecyclerView) view
                                    .getParent()).findViewHolderForPosition(i);
                            if (unSelectedHolder == null) {
                                items.get(i).setSelected(false);
                                continue;
                            }
                            View unSelectedView = unSelectedHolder.itemView;
                            menuOption = (MenuOption) unSelectedView
                                    .findViewById(R.id.menu_option);
                            nameView = (StyledTextView) unSelectedView
                                    .findViewById(R.id.sub_menu_name);
                            priceView = (StyledTextView) unSelectedView
                                    .findViewById(R.id.sub_menu_price);
                            calorieView = (StyledTextView) unSelectedView
                                    .findViewById(R.id.sub_menu_calorie_count);

                            items.get(i).setSelected(false);
                            // Gives the MenuOption the updated item, as onBindViewHolder does.
                            menuOption.setOption(items.get(i));
                            priceView.setTextColor(context.getResources().getColor(
                                    R.color.radio_button_gray));
                            nameView.setTextColor(context.getResources().getColor(
                                    R.color.radio_button_gray));
                            calorieView.setTextColor(context.getResources().getColor(
                                    R.color.radio_button_gray));
                        }
                    }

                    // The locals now point at the clicked row's views. Before this they pointed at
                    // the last row changed in the loop.
                    menuOption = (MenuOption) view
                            .findViewById(R.id.menu_option);
                    nameView = (StyledTextView) view
                            .findViewById(R.id.sub_menu_name);
                    priceView = (StyledTextView) view
                            .findViewById(R.id.sub_menu_price);
                    calorieView = (StyledTextView) view
                            .findViewById(R.id.sub_menu_calorie_count);

                    if (items.get(position).isSelected()) {
                        menuOption.setOption(items.get(position));
                        priceView.setTextColor(selectionColor);
                        nameView.setTextColor(selectionColor);
                        calorieView.setTextColor(selectionColor);
                    }
                    // Runs after all flags are updated, so selector.calculateTotal() is called
                    // only once the new choice is in place. amountListener has no null check here.
                    amountListener.onTotalChanged(selector.calculateTotal());

                }
            };

            // Taps on the MenuOption child are passed on with performClick to its direct parent,
            // which reaches holder onClick when that parent is the row itemView.
            menuOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((View) view.getParent()).performClick();
                }
            });
        }

        /**
         * v is the row view, and getPosition() gives the adapter position that onItemClick uses to
         * index items.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getPosition());
            }
        }
    }
}
