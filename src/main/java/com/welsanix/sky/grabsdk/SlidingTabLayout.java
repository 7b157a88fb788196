package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.support.v4.view.PagerAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.store.AppResources;
/**
 * A {@link android.widget.HorizontalScrollView} holding a {@link SlidingTabStrip}
 * with one tab per page of the attached {@link ViewPager}.
 */

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return the color for the tab at {@code position}.
         */
        int getIndicatorColor(int position);

        /**
         * Called with the tab view that becomes selected.
         */
        void onTabSelected(View tabView);

        int getDividerColor2(int position);
    }

    public static final int TAB_TEXT_SIZE_SP = 12;
    public static final int TAB_PADDING_DP = 16;
    public static final int SCROLL_OFFSET_DP = 24;
    public boolean mUseGrabTheme = false;

    public Context mContext;
    public int mScrollOffset;


    public final SlidingTabStrip mTabStrip;


    // Contains the text color that is set by the setTextColor call
    public int mTabTextColor = 0;

    public int mTabLayoutResId;
    public int mTabTextViewId;

    public boolean mDistributeEvenly;

    public ViewPager mViewPager;
    public ViewPager.OnPageChangeListener mPageChangeListener;

    public SparseArray<String> mTabContentDescriptions = new SparseArray<>();

    // Keeps track of the tab that is currently selected
    public View mSelectedTab = null;


    public SlidingTabLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * Adds a {@link SlidingTabStrip} view inside this scroll view.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp scaled to pixels, e.g. 48px at density 2.0. scrollToTab subtracts it so the
        // previous tab stays partly in view.
        mScrollOffset = (int) (SCROLL_OFFSET_DP * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        // The strip spans the full width so that, with setFillViewport, evenly distributed tabs
        // can share the whole view.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mDividerPaint = new Paint();
        mDividerPaint.setAntiAlias(true);
        // Field initializers run before this body, so mDividerWidth is already 1 here.
        mDividerPaint.setStrokeWidth(mDividerWidth);

    }

    public void setUseGrabTheme(boolean b) {
        this.mUseGrabTheme = b;
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public int getDividerPadding() {
        return mDividerPadding;
    }

    public int getDividerWidth() {
        return mDividerWidth;
    }

    public Paint mDividerPaint;
    /**
     * ARGB black with alpha 0x1A (26 of 255), about 10% opaque.
     */
    public int mDividerColor = 0x1A000000;
    /**
     * Padding and width are raw pixels and are not scaled by density.
     */
    public int mDividerPadding = 12;
    public int mDividerWidth = 1;


    // Divider line between tabs

    public boolean mShowDivider = true;


    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Reapplies the scroll position and selection of the current page once the view is
            // attached.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.mDistributeEvenly = distributeEvenly;
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerPadding(int padding) {
        mDividerPadding = padding;
        invalidate();
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        mDividerPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Divider line between tabs
        if(mShowDivider){
            final int tabCount = mTabStrip.getChildCount();

            // Don't draw a divider if we're in edit mode or have no tabs
            if (isInEditMode() || tabCount == 0) {
                return;
            }

            mDividerPaint.setColor(mDividerColor);
            final int height = getHeight();
            int dividerHeight;
            int dividerPaddingTop;


            // The divider spans from mDividerPadding to height minus mDividerPadding, e.g. y 12 to
            // 36 for a 48px view.
            dividerHeight = height - mDividerPadding;
            dividerPaddingTop = mDividerPadding;


            // Stops at tabCount - 1 so no divider is drawn after the last tab.
            for (int i = 0; i < tabCount - 1; i++) {
                final View child = mTabStrip.getChildAt(i);
                canvas.drawLine(child.getRight(), dividerPaddingTop, child.getRight(),
                        dividerHeight , mDividerPaint);
            }
        }
    }

    /**
     * Sets the colors which should be used to indicate the currently selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set true to show the divider lines between tabs.
     */
    public void setShowDivider(boolean show) {
        mShowDivider = show;
        invalidate();

    }

    /**
     * Sets the background color of the tab strip in this {@link SlidingTabLayout}.
     */
    public void setTabsBackgroundColor(int color) {
        mTabStrip.setBackgroundColor(color);
    }

    /**
     * @param color The text color for tabs inflated from the custom tab layout
     */
    public void setTextColor(int color) {
        mTabTextColor = color;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed even when the new pager is null.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager. Outside listeners must go through
            // setOnPageChangeListener, which is forwarded.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            // The pager must have an adapter set, since populateTabStrip reads it without a check.
            populateTabStrip();
        }
    }

    /**
     * Creates the default tab view used when no custom tab layout is set.
     */
    public TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        // Bold tab text
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        // The attribute is resolved to a drawable resource, giving the default tab the theme's
        // touch feedback.
        textView.setBackgroundResource(outValue.resourceId);
        // Set the Tab's text to all caps
        textView.setAllCaps(true);

        // 16dp on every side, e.g. 32px at density 2.0.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Adds one tab per page of the attached {@link ViewPager} to the tab strip.
     */
    public void populateTabStrip() {

        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        // Clear the selected tab before rebuilding the tabs
        clearSelectedTab();
        // With no tab recorded, the next settled scrollToTab records the new child as selected.
        mSelectedTab = null;

        for (int i = 0; i < adapter.getCount(); i++) {

            View tabView = null;
            TextView tabTitleView = null;

            if (mTabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabLayoutResId, mTabStrip,
                        false);
                // The custom layout must contain a TextView with mTabTextViewId, because the title
                // is set on it without a check.
                tabTitleView = (TextView) tabView.findViewById(mTabTextViewId);

                // Tab title text color
                if (mTabTextColor != 0) {
                    // Text colour precedence is an explicit setTextColor value, then the Grab
                    // theme, then the colorizer's indicator colour. 0 means unset.
                    tabTitleView.setTextColor(mTabTextColor);
                } else if (mUseGrabTheme) {
                    // Grab theme uses white tab text
                    tabTitleView.setTextColor(mContext.getResources().getColor(AppResources.Color2.cursus_white));
                } else if(this.mTabStrip.getCustomTabColorizer() == null) {
                    tabTitleView.setTextColor(this.mTabStrip.getDefaultTabColorizer().getIndicatorColor(i));
                } else {
                    tabTitleView.setTextColor(this.mTabStrip.getCustomTabColorizer().getIndicatorColor(i));
                }

            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // The default tab view is a TextView, so it serves as its own title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (mDistributeEvenly) {
                // The cast requires the tab to carry LinearLayout.LayoutParams. Zero width with
                // weight 1 splits the strip equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));

            // Tab background from the custom colorizer
            if(this.mTabStrip.getCustomTabColorizer()!=null){
                // The custom colorizer's getDividerColor2 is used as the title background.
                tabTitleView.setBackgroundColor(this.mTabStrip.getCustomTabColorizer().getDividerColor2(i));

                // This runs after the colour chosen above, so a non-zero style colour replaces it.
                if(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonTextColorNonHighlighted() != 0)
                    tabTitleView.setTextColor(StoreSdk.getGrabStyles().getStoreMenuCategoryButtonTextColorNonHighlighted());
            }

            tabView.setOnClickListener(tabClickListener);
            // Descriptions are keyed by position. Positions without one keep the view's default.
            String desc = mTabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            // Grab theme: each tab gets its own background
            if (mUseGrabTheme) {
                // Replaces the selectable background of the default view. Every position from 2 on
                // shares services_tab.
                if (i == 0) { //Food
                    tabView.setBackgroundResource(AppResources.Color2.food_tab);
                } else if (i == 1) {
                    tabView.setBackgroundResource(AppResources.Color2.retail_tab);
                } else {
                    tabView.setBackgroundResource(AppResources.Color2.services_tab);
                }
            }
            mTabStrip.addView(tabView);

            // Mark the tab of the current page as selected
            if (i == mViewPager.getCurrentItem()) {
                if(this.mTabStrip.getCustomTabColorizer() != null) {
                    this.mTabStrip.getCustomTabColorizer().onTabSelected(tabView);
                }
                tabView.setSelected(true);
            }
        }
    }

    /**
     * Deselects the currently selected tab.
     */
    private void clearSelectedTab() {
        if (mSelectedTab != null) {
            mSelectedTab.setSelected(false);
        }
    }

    /**
     * Sets a custom tab layout and the id of the title TextView inside it.
     */
    public void setTabViewIds(int tabLayoutResId, int tabTitleViewResId) {
        mTabLayoutResId = tabLayoutResId;
        mTabTextViewId = tabTitleViewResId;
    }

    public void setTabContentDescription(int i, String description) {
        mTabContentDescriptions.put(i, description);
    }

    private void scrollToTab(int position, int offset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Positions outside the current tabs are ignored, e.g. before the strip is populated.
        if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(position);
        if (selectedChild != null) {

            // Selection moves only when settled on a tab (offset 0). The new tab is selected
            // before the old one is cleared, and the guard keeps the two distinct.
            if (offset == 0 && selectedChild != mSelectedTab) {
                selectedChild.setSelected(true);
                clearSelectedTab();
                mSelectedTab = selectedChild;
            }

            int targetScrollX = selectedChild.getLeft() + offset;

            // Only the first tab at rest scrolls to 0 exactly. For others, e.g. left 300, offset 0
            // and mScrollOffset 48 give 252.
            if (position > 0 || offset > 0) {
                targetScrollX -= mScrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * The parameter is the tab layout to scroll, not a pager.
     */
    public static void scrollToTabFromPage(SlidingTabLayout viewPager, int position,
                                            int offset) {
        viewPager.scrollToTab(position, offset);
    }

    /**
     * OnPageChange Listener
     */
    public class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which equals SCROLL_STATE_IDLE, so a selection before any state change is
         * treated as idle.
         */
        public int mScrollState;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.setSelectionOffset(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Scrolls in proportion to the drag, e.g. 0.5 of a 200px tab adds 100px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTabFromPage(SlidingTabLayout.this, position, extraOffset);

            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already tracks the position. Only an idle
            // selection jumps here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setSelectionOffset(position, 0f);
                scrollToTabFromPage(SlidingTabLayout.this, position, 0);
            }
            // Flags are reset on every tab, but mSelectedTab is not updated here.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Shows the page of the clicked tab in the {@link ViewPager}.
     */
    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The colorizer is notified before the page changes.
            if (SlidingTabLayout.this.mTabStrip.getCustomTabColorizer() != null) {
                SlidingTabLayout.this.mTabStrip.getCustomTabColorizer().onTabSelected(v);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // Changing the page reaches onPageSelected through the internal listener,
                    // which updates the selection.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

}
