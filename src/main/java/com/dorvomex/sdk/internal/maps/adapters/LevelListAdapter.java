/*
 * Shows a list of floors in a RecyclerView, marking one selected row and, if counts are set, a
 * result count for each floor. The adapter registers itself on the default EventBus when built and
 * takes its Theme from ThemeHolder events. Each LevelViewHolder constructor styles its row from
 * that theme, so a theme must have arrived before the first row is created. A row click moves
 * selectedPosition, asks RecyclerView to rebind the old and new rows so the indicator follows, and
 * then reports to the OnLevelClickListener. Result counts come from a SparseIntArray keyed by
 * floor ordinal.
 */
package com.dorvomex.sdk.internal.maps.adapters;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LevelListAdapter extends RecyclerView.Adapter<LevelListAdapter.LevelViewHolder> {

    public List<Floor> floors;
    /**
     * Index into floors of the highlighted row; the first floor starts out selected.
     */
    public int selectedPosition = 0;
    public OnLevelClickListener levelClickListener;
    /**
     * Maps a floor's ordinal to its result count; when null, every count is hidden.
     */
    public SparseIntArray resultCounts;
    public Theme theme;

    public LevelListAdapter(List<Floor> floors, SparseIntArray resultCounts) {

        // A plain @Subscribe without sticky = true receives only ThemeHolder events posted after
        // this registration. The holders read the theme field that onThemeEvent sets.
        EventBus.getDefault().register(this);

        this.floors = floors;
        this.resultCounts = resultCounts;
    }

    @Override
    public int getItemCount() {
        return floors.size();
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        bindLevel(holder, position);
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public LevelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ll_map_levels_row, parent, false);
        return new LevelViewHolder(itemView);
    }

    public OnLevelClickListener getLevelClickListener() {
        return levelClickListener;
    }

    /**
     * The click listener keeps the position from bind time, while the callback is given
     * holder.getAdapterPosition(), which can differ if items have moved since binding.
     */
    public void bindLevel(final LevelViewHolder holder, final int position) {
        holder.bind(floors.get(position));

        holder.rowView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int oldPosition = selectedPosition;
                selectedPosition = position;
                // Rebinding both rows makes bind work out the indicator again: clicking row 3
                // while row 0 is selected hides row 0's indicator and shows row 3's.
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
                if (selectedPosition != RecyclerView.NO_POSITION
                    && getLevelClickListener() != null) {
                    getLevelClickListener().onLevelClick(holder, holder.getAdapterPosition());
                }
            }
        });
    }

    public void setLevelClickListener(OnLevelClickListener onRecentSearchClickListener) {
        this.levelClickListener = onRecentSearchClickListener;
    }

    /**
     * Does not notify the RecyclerView; new counts appear only when rows are bound again.
     */
    public void setResultCounts(SparseIntArray resultCounts) {
        this.resultCounts = resultCounts;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Like setResultCounts, this triggers no rebind, so the indicator moves only when rows are
     * next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Subscribe
    public void onThemeEvent(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
    }

    public interface OnLevelClickListener {
        void onLevelClick(LevelViewHolder holder, int position);
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rowView;
        public View selectionIndicator;
        public TextView titleView;
        public TextView resultCountView;
        public TextView descriptionView;
        public ImageView iconView      ;

        /**
         * Styling is applied once here from the current theme, so a later theme event doesn't
         * restyle holders that already exist. theme must be non-null at this point.
         */
        public LevelViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;

            rowView.setBackgroundColor(LevelListAdapter.this.theme.getPropertyAsColor("view.levels.color.overlay"));

            rowView.invalidate();

            selectionIndicator = itemView.findViewById(R.id.selectionIndicatorImageView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            resultCountView = (TextView) itemView.findViewById(R.id.resultCountTextView);

            descriptionView = (TextView) itemView.findViewById(R.id.descriptionTextView);


            DefaultTheme.textView(titleView, LevelListAdapter.this.theme, "view.levels.level.primary");
            DefaultTheme.textView(resultCountView, LevelListAdapter.this.theme, "view.levels.level.count");
            DefaultTheme.textView(descriptionView, LevelListAdapter.this.theme, "view.levels.level.secondary");

            selectionIndicator.setBackgroundColor(LevelListAdapter.this.theme.getPropertyAsColor("view.levels.level.icon.color.background"));

            // The selection indicator view is cast to ImageView, so the layout must supply an
            // ImageView with a drawable set, or getDrawable returns null.
            Drawable iconDrawable = ((ImageView)selectionIndicator).getDrawable();

            // SRC_ATOP paints the tint colour only over the drawable's own opaque pixels, so its
            // shape is kept.
            iconDrawable.setColorFilter( new PorterDuffColorFilter( LevelListAdapter.this.theme.getPropertyAsColor("view.levels.level.icon.color.tint"), PorterDuff.Mode.SRC_ATOP ) );
            iconDrawable.invalidateSelf();
        }

        public void bind(Floor floor) {

            titleView.setText(floor.getName());
            descriptionView.setText(floor.getName() + " / " + floor.getDetails());

            // Compared with the holder's current adapter position, not with the position passed to
            // bindLevel.
            if (getAdapterPosition() == selectedPosition) {
                selectionIndicator.setVisibility(View.VISIBLE);
            }
            else {
                selectionIndicator.setVisibility(View.INVISIBLE);
            }

            if (resultCounts != null) {
                Floor resultCountFloor = floors.get(getAdapterPosition());
                // SparseIntArray.get returns 0 for an ordinal with no entry, so such floors show
                // no count. An ordinal 2 mapped to 5 shows "5" followed by the ll_results string.
                Integer resultCount = resultCounts.get(resultCountFloor.getOrdinal());

                if (resultCount != 0) {
                    resultCountView.setText(resultCount + " " + resultCountView.getResources().getString(R.string.ll_results));
                    resultCountView.setVisibility(View.VISIBLE);
                }
                else {
                    resultCountView.setText("");
                    resultCountView.setVisibility(View.GONE);
                }
            }
            else {
                resultCountView.setText("");
                resultCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
        }
    }

}
