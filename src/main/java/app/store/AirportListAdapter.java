/*
 * Shows order items in a RecyclerView with header rows mixed in, and filters them by exact text
 * match. The full list is copied once into filteredItems, while items holds what is on screen.
 * computeHeaderPositions picks the adapter positions that are headers, and positionToItemIndex
 * maps any adapter position back to an index in items by skipping those headers. getItemViewType,
 * onCreateViewHolder, onBindViewHolder and AirportViewHolder agree on four row types, with the
 * first header and first item getting their own "current" layouts. A filter result that is the
 * full list brings the headers back; any other result drops them.
 */
package app.store;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.welsanix.sky.grabsdk.StyledTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AirportListAdapter extends RecyclerView.Adapter<AirportListAdapter.AirportViewHolder> implements Filterable
{
    /**
     * View types returned by getItemViewType and handed to AirportViewHolder, which uses them to
     * decide which child views to look up.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CURRENT_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_CURRENT_ITEM = 3;

    /**
     * The list currently shown and indexed through positionToItemIndex; publishResults replaces
     * it.
     */
    public List<OrderItem> items = Collections.emptyList();
    /**
     * Copy of the constructor's list, made once. The filter searches it and returns this same
     * instance to mean "show everything".
     */
    public List<OrderItem> filteredItems = Collections.emptyList();

    /**
     * Adapter positions of header rows, in the ascending order computeHeaderPositions builds them;
     * positionToItemIndex depends on that order. It is emptied while a filtered result is shown.
     */
    public List<Integer> headerPositions;

    /**
     * May be null, in which case onClick does nothing.
     */
    public ItemClickListener itemClickListener;

    public Context context;

    public LayoutInflater inflater;

    public AirportListAdapter(Context context, List<OrderItem> items)
    {
        setItems(items);
        // Copied so the full list stays available after the filter replaces items.
        filteredItems = new ArrayList(this.items);
        this.context = context;
        // Must come after filteredItems is set, because headers are computed from it.
        headerPositions = computeHeaderPositions();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Walks the full list counting adapter positions, with each header taking one slot before its
     * item. A header goes before the first item, before the second item, and wherever a
     * highlighted item is followed by a non-highlighted one. For [A highlighted, B highlighted, C
     * not], headers land at 0, 2 and 4, with A, B and C at 1, 3 and 5. An empty list gives no
     * headers; a single item gives [0].
     */
    private List<Integer> computeHeaderPositions()
    {
        List<Integer> result = new ArrayList<>();

        Integer i = 0;
        OrderItem prev = null;
        for(OrderItem item : filteredItems)
        {
            // prev == filteredItems.get(0) compares references, so it matches when prev is the
            // list's first object, which gives the second item its own header.
            if(prev == null || prev == filteredItems.get(0)
                    || (prev.isHighlighted() && !item.isHighlighted()))
            {
                result.add(i);
                i++;
            }
            // the header takes its own position before the item
            i++;
            prev = item;
        }
        return result;
    }

    /**
     * Returns the item for an adapter position, or null when the mapped index is past the end of
     * items. A header position maps to the item just after it.
     */
    private OrderItem getItemAt(int position)
    {
        int itemPosition = positionToItemIndex(position);
        OrderItem orderItem = null;
        if (getItems() != null && getItems().size() > itemPosition) {
            try {
                orderItem = getItems().get(itemPosition);
            } catch (IndexOutOfBoundsException ioe) {
                ioe.getLocalizedMessage();
            }
        }
        return orderItem;
    }

    private boolean isHeaderPosition(int position)
    {
        return headerPositions.contains(position);
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
                // The query is the constraint lower-cased. Entries of the full list are kept when
                // their label, date or status equals the query, ignoring case. This is a
                // whole-value match, so "par" does not match "Paris".
                @SuppressWarnings("unchecked")
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    final String query = constraint.toString().toLowerCase();

                    FilterResults results = new FilterResults();

                    // Because the sizes are compared, a query of two characters or fewer returns
                    // the full list only while the full list is shown. Typed over a filtered list,
                    // it goes on to the exact-match branch.
                    if (query == null || query.equalsIgnoreCase("")||
                            (
                            !(query.length()>2) && items.size()==filteredItems.size()
                            )
                            )
                    {
                        results.count = filteredItems.size();
                        results.values = filteredItems;
                    }
                    else
                    {
                        final List<OrderItem> nlist = new ArrayList<>();

                        for (int i = 0; i < filteredItems.size(); i++)
                        {
                            OrderItem orderItem = filteredItems.get(i);
                            // && binds tighter than ||, so each field is null-checked right before
                            // its own comparison.
                            if (null != orderItem.getLabel() &&
                                    orderItem.getLabel().equalsIgnoreCase(query) || null != orderItem.getDate() &&
                                    orderItem.getDate().equalsIgnoreCase(query) || null != orderItem.getStatus() &&
                                    orderItem.getStatus().equalsIgnoreCase(query))
                            {
                                nlist.add(orderItem);
                            }
                        }

                        results.count = nlist.size();
                        results.values = nlist;
                    }
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    items = (List<OrderItem>)results.values;
                    // This is a reference comparison. Only the full-list instance from
                    // performFiltering restores the headers; a new filtered list is shown without
                    // headers, even if it contains every item.
                    if (results.values == filteredItems)
                    {
                        headerPositions = computeHeaderPositions();
                    }
                    else
                    {
                        // With no headers, getItemCount equals items.size() and getItemViewType
                        // returns TYPE_ITEM for every row.
                        headerPositions.clear();
                    }
                    notifyDataSetChanged();
                }
        };
    }

    @Override
    public int getItemCount() {
        // Each header adds one row; for example, 3 items with headers [0, 2, 4] give 6 rows.
        return getItems().size() + headerPositions.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Whenever headers exist, positions 0 and 1 take the "current" types. This matches
        // computeHeaderPositions, which places a header at 0 and the first item at 1.
        if(headerPositions.size() > 0 && position == 0)
            return TYPE_CURRENT_HEADER;

        if(headerPositions.size() > 0 && position == 1)
            return TYPE_CURRENT_ITEM;

        if (isHeaderPosition(position))
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    /**
     * Subtracts one for each header at a smaller position and stops at the first header that is
     * not smaller. With headers [0, 2, 4], position 3 gets past 0 and 2 and returns 1, while
     * position 5 returns 2. Header position 2 also returns 1, the index of the item right after
     * it. With no headers, the position comes back unchanged.
     */
    public int positionToItemIndex(int position)
    {
        int offset = position;
        for(int headerPosition : headerPositions)
        {
            if(position > headerPosition)
                offset--;
            else
                return offset;
        }
        return offset;
    }

    /**
     * Has no range check, unlike getItemAt, so a position past the last item makes List.get throw
     * IndexOutOfBoundsException.
     */
    public OrderItem getItem(int position)
    {
        return items.get(positionToItemIndex(position));
    }

    /**
     * Stores the reference as given; headerPositions and filteredItems are not recomputed here.
     */
    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public List<OrderItem> getItems()
    {
        return items;
    }

    /**
     * Any view type other than the three named ones falls through to the plain header layout. The
     * type is passed to the holder so it looks up only the views that layout contains.
     */
    @Override
    public AirportListAdapter.AirportViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType)
    {
        final View view;

        if (viewType == TYPE_CURRENT_ITEM)
        {
            view = inflater.inflate(AppResources.Layout.airport_available_current_item, viewGroup, false);
        }
        else if (viewType == TYPE_ITEM)
        {
            view = inflater.inflate(AppResources.Layout.airport_available_item, viewGroup, false);
        }
        else if(viewType == TYPE_CURRENT_HEADER)
        {
            view = inflater.inflate(AppResources.Layout.airport_header_current_item, viewGroup, false);
        }
        else
        {
            view = inflater.inflate(AppResources.Layout.airport_header_item, viewGroup, false);
        }

        return new AirportListAdapter.AirportViewHolder(view, viewType);
    }

    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Binds nothing while items is null or empty. Item rows show the label and date, and show the
     * indicator only for highlighted items. Header rows look at the item after them through
     * getItemAt(position + 1).
     */
    @Override
    public void onBindViewHolder(AirportViewHolder holder, int position)
    {
        if(getItems()!=null&&getItems().size()>0)
        {
            if (holder.viewType == TYPE_ITEM|| holder.viewType == TYPE_CURRENT_ITEM)
            {
                OrderItem item = getItemAt(position);
                if (item != null) {
                    holder.ident.setText(item.getLabel());
                    holder.name.setText(item.getDate());
                    holder.menuIndicator.setVisibility(item.isHighlighted() ? View.VISIBLE : View.GONE);
                    // A dot color of 0 keeps the tint from the layout.
                    if (StoreSdk.getGrabStyles().getGrabIndicatorDotColor() != 0) {
                        holder.menuIndicator.setColorFilter(StoreSdk.getGrabStyles().getGrabIndicatorDotColor(), PorterDuff.Mode.SRC_IN);
                    }

                }
            } else {
                OrderItem item = getItemAt(position + 1);
                if (item != null) {
                    // Position 0 is the header above the first item and gets the current-location
                    // text. Later headers use airport_search_ordering_available before a
                    // highlighted item and airport_search_directory otherwise.
                    if (position == 0) {
                        holder.headerText.setText(context.getString(AppResources.StringIds.airport_search_current_location));
                        if (StoreSdk.getGrabStyles().getGrabIndicatorDotColor() != 0) {
                            holder.headerText.setTextColor(StoreSdk.getGrabStyles().getGrabIndicatorDotColor());
                        }

                    } else {
                        if (item.isHighlighted()) {
                            holder.headerText.setText(context.getString(AppResources.StringIds.airport_search_ordering_available));
                        } else {
                            holder.headerText.setText(context.getString(AppResources.StringIds.airport_search_directory));
                        }
                    }
                }
            }
        }
    }

    /**
     * Item rows fill ident, name and menuIndicator and receive clicks; header rows fill only
     * headerText, so the other fields stay null on them.
     */
    public class AirportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public StyledTextView ident;
        public StyledTextView name;
        public ImageView menuIndicator;
        public StyledTextView headerText;
        public int viewType;

        public AirportViewHolder(View itemView, int type)
        {
            super(itemView);
            if(type == TYPE_ITEM || type == TYPE_CURRENT_ITEM)
            {
                ident = (StyledTextView) itemView.findViewById(AppResources.Id.airport_ident);
                name = (StyledTextView) itemView.findViewById(AppResources.Id.airport_name);

                name.setEllipsize(TextUtils.TruncateAt.MARQUEE); //Add this to make marquee work
                name.setSingleLine(true); //Add this to make marquee work
                name.setMarqueeRepeatLimit(-1); // repeat the marquee indefinitely
                name.setFreezesText(true);
                name.setSelected(true); //Add this to trigger the marquee

                menuIndicator = (ImageView) itemView.findViewById(AppResources.Id.airport_row_menu_enabled_indicator);
                // Only item rows register for clicks, so header rows never reach onClick.
                itemView.setOnClickListener((View.OnClickListener) this);

                viewType = type;
            }
            else
            {
                headerText = (StyledTextView) itemView.findViewById(AppResources.Id.airport_header_text);
                viewType = type;
            }
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition counts header rows, so the listener receives an adapter position.
            // Map it with positionToItemIndex or getItem to reach the item; it is
            // RecyclerView.NO_POSITION while the holder is being removed.
            if (itemClickListener != null)
            {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
