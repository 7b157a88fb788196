/*
 * Draws a coloured bar under the selected tab, sliding it towards the next tab as the page scroll
 * advances. Callers report position and fraction through setSelectionOffset, which stores them and
 * redraws. onDraw then interpolates the bar between the two tabs. The colour comes from a custom
 * colorizer when one is set, otherwise from the built-in one, which defaults to white.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a {@link SlidingTabLayout}. It draws a bar under the selected tab, moved
 * along while the pager is dragged.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Bar height in dp. It is converted to pixels once, in the constructor.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final Paint mSelectedIndicatorPaint = new Paint();
    private final int mSelectedIndicatorThickness;
    private final SimpleTabColorizer mDefaultTabColorizer = new SimpleTabColorizer();
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;

    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default. Without this call the indicator would never be
        // drawn.
        setWillNotDraw(false);
        // Converts dp to pixels and truncates. For example, 3 dp at density 2.0 gives 6 px, and at
        // density 0.75 it gives 2.25, stored as 2.
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        mDefaultTabColorizer.setIndicatorColors(Color.WHITE);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    SlidingTabLayout.TabColorizer getCustomTabColorizer() {
        return mCustomTabColorizer;
    }

    SlidingTabLayout.TabColorizer getDefaultTabColorizer() {
        return mDefaultTabColorizer;
    }

    void setSelectedIndicatorColors(int... colors) {
        // Clear out the custom tab colorizer so the given colors are used
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * position is the tab the bar starts from and positionOffset its fraction towards the next
     * tab, from 0 up to 1. The bar is redrawn straight away.
     */
    void setSelectionOffset(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // A custom colorizer, when present, replaces the default one entirely.
        final SlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;

        if (childCount > 0) {
            // mSelectedPosition must index an existing tab, since the bar's edges are read from
            // that child.
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            // The bar only moves when the offset is positive and a next tab exists, so on the last
            // tab it stays put.
            if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                // Slide the bar towards the next tab as the page is dragged
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Linear blend of the two tabs' edges. With offset 0.25, current left 0 and next
                // left 200, left becomes 50. The cast truncates fractions.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);
            // The bar spans the tab's width and the bottom mSelectedIndicatorThickness pixels of
            // the strip.
            canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
        }
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The modulo cycles through the colours. With two colours, position 3 uses index 1.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public void onTabSelected(View tabView) {
        }

        @Override
        public int getDividerColor2(int position) {
            // Gives a transparent colour for every position.
            return Color.TRANSPARENT;
        }

        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }
    }
}
