/*
 * Feeds a RecyclerView with a mixed list of search results, choosing a row layout from each
 * result's runtime class and filling its text through the SearchItemViewHolder callbacks.
 * getItemViewType maps each result to one of four type codes, createResultViewHolder inflates the
 * matching layout, and bindViewHolder writes the title, subtitle and, for builder results, an
 * extra label. The adapter listens on EventBus for ThemeHolder events and keeps the latest theme,
 * which each holder's constructor reads to style its views. Row clicks go back to the caller as
 * adapter positions through OnResultClickListener, and SectionItemDecoration groups rows into
 * sections by setting backgrounds, separators and margins around headers.
 */
package com.dorvomex.sdk.internal.maps.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.search.SearchResultBuilder;
import com.dorvomex.sdk.internal.maps.search.results.LabelSearchResult;
import com.dorvomex.sdk.internal.maps.search.results.NameSearchResult;
import com.dorvomex.sdk.internal.maps.viewholders.SearchItemViewHolder;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchResultsAdapter extends RecyclerView.Adapter {

    /**
     * Type codes returned by getItemViewType; createResultViewHolder and SectionItemDecoration
     * branch on the same values, so a new code has to be handled in all three places.
     */
    public static final int TYPE_HEADER          = 0;

    public static final int TYPE_AUTOCOMPLETE    = 1;

    public static final int TYPE_POI             = 2;

    public static final int TYPE_RELEVANT        = 3;

    /**
     * The list passed to the constructor itself, not a copy; every count and bind reads it
     * directly.
     */
    public List<SearchResult> results;

    public OnResultClickListener listener;

    /**
     * Set only by onThemeChanged; every holder constructor calls methods on it, so a ThemeHolder
     * event must have arrived before the first row is created.
     */
    public Theme theme;

    public SearchResultsAdapter(List<SearchResult> results)
    {
        // Registering here lets ThemeHolder events posted after construction reach onThemeChanged.
        EventBus.getDefault().register(this);
        this.results = results;
    }

    @Override public int getItemViewType(int position) {
        // The first matching instanceof check wins, and a result of any other class falls through
        // to the POI row; for example a LabelSearchResult becomes TYPE_HEADER.
        if (results.get(position) instanceof NameSearchResult)
        {
            return TYPE_AUTOCOMPLETE;
        }
        else if (results.get(position) instanceof LabelSearchResult)
        {
            return TYPE_HEADER;
        }
        else if (results.get(position) instanceof SearchResultBuilder)
        {
            return TYPE_RELEVANT;
        }
        else
        {
            return TYPE_POI;
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResultViewHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createResultViewHolder only returns SearchItemViewHolder
        // subclasses.
        bindViewHolder((SearchItemViewHolder) holder, position);
    }

    @Override public int getItemCount() {
        return results.size();
    }

    /**
     * Replaces any earlier listener; with null, row clicks are ignored because each holder's
     * onClick checks for it.
     */
    public void setListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    public interface OnResultClickListener {
        void onResultSelected(int position);
    }

    //region View Holders

    public SearchItemViewHolder createResultViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than header, autocomplete or POI, TYPE_RELEVANT included, gets the
        // relevant row; inflating with attachToRoot false leaves attaching the view to
        // RecyclerView.
        if (viewType == TYPE_HEADER) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_search_header_row, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType == TYPE_AUTOCOMPLETE)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ll_search_autocomplete_row, parent, false);
            return new AutocompleteViewHolder(view);
        }
        else if (viewType == TYPE_POI)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_poi_row, parent, false);
            return new PoiResultViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_relevant_row, parent, false);
            return new RelevantResultViewHolder(view);
        }
    }

    public void bindViewHolder(SearchItemViewHolder holder, int position) {
        // Builder results get a label, a title and a subtitle; all other results get only their
        // name and subtitle, so onItemUpdated is never called for them.
        SearchResult result = results.get(position);

        if (result instanceof SearchResultBuilder)
        {
            SearchResultBuilder searchResultBuilder = (SearchResultBuilder) result;
            String name = searchResultBuilder.getName();
            // The extra is wrapped as " (extra)", e.g. extra Level 2 gives " (Level 2)"; a null
            // extra sets an empty label so a recycled holder does not keep an earlier row's text.
            if (searchResultBuilder.getExtra() != null)
            {
                holder.onItemUpdated(new StringBuilder().append(" (").append(searchResultBuilder.getExtra()).append(")").toString());
            }
            else
            {
                holder.onItemUpdated("");
            }
            holder.bindText(name);
            // A null or empty gate leaves the terminal alone; otherwise both are joined, e.g. gate
            // B12 and terminal T2 give "B12 - T2".
            if (result.getGate() == null || result.getGate().length() == 0)
            {
                holder.onItemBound(result.getTerminal());
            }
            else
            {
                holder.onItemBound(result.getGate() + " - " + result.getTerminal());
            }
        }
        else
        {
            holder.bindText(result.getName());
            // Same subtitle rule as the builder branch above.
            if (result.getGate() == null || result.getGate().length() == 0)
            {
                holder.onItemBound(result.getTerminal());
            }
            else
            {
                holder.onItemBound(result.getGate() + " - " + result.getTerminal());
            }
        }

    }

    /**
     * Only stores the theme; holders created earlier keep the styling they got in their
     * constructors.
     */
    @Subscribe public void onThemeChanged(ThemeHolder eventThemeChanged) {
        theme = eventThemeChanged.getTheme();
    }

    /**
     * Row for builder results: title, subtitle, a label for the extra, and the separator stored in
     * the inherited details field.
     */
    public class RelevantResultViewHolder extends SearchItemViewHolder {

        public TextView subtitleView;

        public TextView labelView;

        public RelevantResultViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.titlepoi);

            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);

            labelView = (TextView) itemView.findViewById(R.id.label);

            details = itemView.findViewById(R.id.separator);

            // Styling reads the adapter's theme at construction; each key selects the title, info
            // or label style, and the separator color is read directly as a color property.
            DefaultTheme.textView(label, theme, "view.search.results.result.title");

            DefaultTheme.textView(subtitleView, theme, "view.search.results.result.info");

            DefaultTheme.textView(labelView, theme, "view.search.results.result.label");

            details.setBackgroundColor(theme.getPropertyAsColor("view.search.results.separator.color.background"));
            details.invalidate();
        }

        @Override public void onItemBound(String subtitle) {
            subtitleView.setText(subtitle);
        }

        /**
         * getAdapterPosition gives the row's current index in results, which the listener
         * receives.
         */
        @Override public void onClick(View v) {
            if (listener != null) {
                listener.onResultSelected(getAdapterPosition());
            }
        }

        @Override public void onItemUpdated(String label) {
            labelView.setText(label);
        }
    }

    /**
     * POI rows show a title and an info line; onItemBound writes the subtitle from bindViewHolder
     * into the info view.
     */
    public class PoiResultViewHolder extends SearchItemViewHolder {

        public TextView infoView;

        public PoiResultViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.titlepoi);

            infoView = (TextView) itemView.findViewById(R.id.infopoi);

            details = itemView.findViewById(R.id.separator);

            DefaultTheme.textView(label, theme, "view.search.results.result.title");

            DefaultTheme.textView(infoView, theme, "view.search.results.result.info");

            details.setBackgroundColor(theme.getPropertyAsColor("view.search.results.separator.color.background"));
            details.invalidate();
        }

        @Override public void onItemBound(String subtitle) {
            infoView.setText(subtitle);
        }

        @Override public void onClick(View v) {
            if (listener != null) {
                listener.onResultSelected(getAdapterPosition());
            }
        }
    }

    /**
     * Autocomplete rows have only a title and a separator and do not override onItemBound.
     */
    public class AutocompleteViewHolder extends SearchItemViewHolder {

        public AutocompleteViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.titleautocomplete);

            details = itemView.findViewById(R.id.separator);

            DefaultTheme.textView(label, theme, "view.search.results.result.title");

            details.setBackgroundColor(theme.getPropertyAsColor("view.search.results.separator.color.background"));
            details.invalidate();
        }

        @Override public void onClick(View v) {
            if (listener != null) {
                listener.onResultSelected(getAdapterPosition());
            }
        }
    }

    /**
     * Header rows have no separator view, and bindText is overridden to set the title text
     * directly.
     */
    public class HeaderViewHolder extends SearchItemViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.titleTextView);

            DefaultTheme.textView(label, theme, "view.search.results.header");
        }

        @Override public void bindText(String text) {
            label.setText(text);
        }
    }

    //endregion

    //region Item Decorations

    public static class SectionItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel gap applied on both sides of every row and above or below the rows that open or
         * close a section.
         */
        public int spacing;

        public SectionItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                             RecyclerView.State state) {

            // pos and item fix the row's place in the list; pos + 1 is only read when pos is not
            // the last index, so that lookup stays in range.
            int pos = parent.getChildAdapterPosition(view);
            int item = parent.getAdapter().getItemCount();

            RecyclerView.Adapter adapter = parent.getAdapter();
            SearchItemViewHolder holder = (SearchItemViewHolder) parent.getChildViewHolder(view);

            int itemViewType = adapter.getItemViewType(pos);
            // A header opens a section: top gap, top background and no separator.
            if (itemViewType == TYPE_HEADER) {
                outRect.top = spacing;
                outRect.bottom = 0;
                view.setBackgroundResource(R.drawable.search_top_section_drawable);
                holder.hideDetails();
            }
            else if (itemViewType == TYPE_AUTOCOMPLETE || itemViewType == TYPE_POI || itemViewType == TYPE_RELEVANT)
            {
                // A first row that is not a header opens a section, and closes it too when it is
                // alone or a header follows it.
                if (pos == 0) {
                    outRect.top = spacing;
                    outRect.bottom = 0;

                    if (item > 1) {
                        // If header below
                        if (adapter.getItemViewType(pos + 1) == TYPE_HEADER) {
                            view.setBackgroundResource(R.drawable.search_complete_section_drawable);
                            holder.hideDetails();
                        }
                        else {
                            view.setBackgroundResource(R.drawable.search_top_section_drawable);
                            holder.showDetails();
                        }
                    }
                    else {
                        holder.hideDetails();
                        view.setBackgroundResource(R.drawable.search_complete_section_drawable);
                    }
                }
                else if (pos == item - 1) {
                    holder.hideDetails();
                    view.setBackgroundResource(R.drawable.search_bottom_section_drawable);
                    outRect.top = 0;
                    outRect.bottom = spacing;
                }
                else {
                    // Middle rows get no vertical gap; the separator shows unless a header
                    // follows, in which case the row closes its section.
                    holder.showDetails();
                    outRect.top = 0;
                    outRect.bottom = 0;

                    // If header below
                    if (adapter.getItemViewType(pos + 1) == TYPE_HEADER) {
                        view.setBackgroundResource(R.drawable.search_bottom_section_drawable);
                        holder.hideDetails();
                    }
                    else {
                        view.setBackgroundResource(R.drawable.search_middle_section_drawable);
                        holder.showDetails();
                    }
                }
            }
            // Left and right insets apply to every row. For [header, POI, POI, header, POI]: row 0
            // gets the top background, row 1 the middle one with separator, row 2 the bottom one,
            // row 3 the top one, row 4 the bottom one plus the bottom gap.
            outRect.right = outRect.left = spacing;
        }
    }

    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        public Drawable divider;

        public int poiImageSpaceHeight, poiRightSpaceHeight;

        public DividerDecoration(Context context) {
            // Read once here; getDimension returns pixels as a float and the int cast truncates,
            // e.g. 12.75 becomes 12.
            divider = context.getResources().getDrawable(R.drawable.ll_divider);

            poiImageSpaceHeight =
                    (int) context.getResources().getDimension(R.dimen.ll_poi_image_space_height);
            poiRightSpaceHeight =
                    (int) context.getResources().getDimension(R.dimen.ll_poi_right_space_height);
        }

        @Override public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }
    }

    //endregion
}
