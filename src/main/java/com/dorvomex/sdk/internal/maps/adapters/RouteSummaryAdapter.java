/*
 * Lists the segments of a navigation route as rows, each with a maneuver icon and primary and
 * secondary text, and highlights the selected segment with the theme's active background colour.
 * It takes its Theme from ThemeHolder events on the default EventBus and registers only if not
 * already registered; both bindSegment and the holder constructor read that theme. A row click
 * updates selectedPosition, rebinds the old and new rows so their backgrounds swap, and reports
 * the position to the OnStepClickListener. A nested ItemDecoration draws a divider drawable under
 * each visible row.
 */
package com.dorvomex.sdk.internal.maps.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.events.ThemeHolder;
import com.dorvomex.sdk.internal.maps.navigation.DirectionsPanel;
import com.dorvomex.sdk.internal.maps.viewholders.SearchItemViewHolder;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RouteSummaryAdapter extends RecyclerView.Adapter<RouteSummaryAdapter.SegmentViewHolder> {

    public List<NavigationSegment> segments;
    public OnStepClickListener clickListener;
    public Theme theme;

    /**
     * -1 means no row is highlighted until a click or a setSelectedPosition call.
     */
    public int selectedPosition = -1;

    public RouteSummaryAdapter(List<NavigationSegment> segments) {

        // EventBus throws when the same object registers twice, and the isRegistered check
        // prevents that.
        if ( ! EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().register(this);
        }

        this.segments = segments;
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    @Override
    public void onBindViewHolder(SegmentViewHolder holder, int position) {
        bindSegment(holder, position);
    }

    @Override
    public SegmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public OnStepClickListener getClickListener() {
        return clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Changes no row by itself; the highlight moves when the affected rows are next bound.
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setClickListener(OnStepClickListener onRecentSearchClickListener) {
        this.clickListener = onRecentSearchClickListener;
    }

    public SegmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ll_navigation_route_row, parent, false);
        return new SegmentViewHolder(itemView);
    }

    /**
     * The background colour is chosen on every bind, so after a theme event, rows pick up the new
     * colours when they are bound again. The text styles and icon background set in the holder
     * constructor do not change.
     */
    public void bindSegment(final SegmentViewHolder holder, final int position) {
        holder.bind(segments.get(position));

        if (position == selectedPosition) {
            holder.rowView.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.item.container.active.color.background"));
        }
        else {
            holder.rowView.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.item.container.default.color.background"));
        }
        holder.rowView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int oldPosition = selectedPosition;
                selectedPosition = position;
                // Rebinding the old and new rows swaps their active and default backgrounds. The
                // listener then gets the position kept from bind time.
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
                if (getClickListener() != null) {
                    getClickListener().onStepClick(selectedPosition);
                }
            }
        });
    }

    @Subscribe
    public void onThemeEvent(ThemeHolder themeHolder) {
        this.theme = themeHolder.getTheme();
    }

    public interface OnStepClickListener {
        void onStepClick(int position);
    }

    public class SegmentViewHolder extends SearchItemViewHolder {

        public View rowView;
        public ImageView stepIcon;
        public TextView titleView;
        public TextView subtitleView;

        public SegmentViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            stepIcon = (ImageView) itemView.findViewById(R.id.stepImageView);
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitleTextView);

            // The title shows the segment's secondary text and the subtitle its primary text, so
            // each is styled with the matching secondary or primary theme key.
            DefaultTheme.textView(titleView, theme, "view.routesummary.item.secondary");
            DefaultTheme.textView(subtitleView, theme, "view.routesummary.item.primary");
            stepIcon.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.item.icon.color.background"));
        }

        public void bind(NavigationSegment segment) {
            titleView.setText(segment.getSecondaryText());
            subtitleView.setText(segment.getPrimaryText());
            // The level difference picks the icon variant: 0 uses the plain maneuver icon, 2 the
            // up icon and -1 the down icon. Each comes from the ManeuverType that fromKey maps the
            // segment type to.
            if (segment.getLevelDifference() == 0) {
                DirectionsPanel.ManeuverType maneuverType = DirectionsPanel.ManeuverType.fromKey(segment.getType());
                stepIcon.setImageResource(maneuverType.getIconRes());
            }
            else if (segment.getLevelDifference() >= 1) {
                DirectionsPanel.ManeuverType maneuverType = DirectionsPanel.ManeuverType.fromKey(segment.getType());
                stepIcon.setImageResource(maneuverType.getIconUpRes());
            }
            else {
                DirectionsPanel.ManeuverType maneuverType = DirectionsPanel.ManeuverType.fromKey(segment.getType());
                stepIcon.setImageResource(maneuverType.getIconDownRes());
            }
        }

        /**
         * Reports the holder's current adapter position to the step listener, if one is set.
         */
        @Override
        public void onClick(View v) {
            if (getClickListener() != null) {
                getClickListener().onStepClick(getAdapterPosition());
            }
        }
    }

    /**
     * Draws after the rows themselves, placing the divider below each visible child.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        public Drawable divider;

        public DividerItemDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.ll_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Runs from the parent's left padding to its full width, so the right padding is not
            // left out.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth();

            parent.getAdapter();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // For example, a child ending at 200 px, with a 4 px bottom margin and a 1 px high
                // divider, gets bounds from 204 to 205.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
