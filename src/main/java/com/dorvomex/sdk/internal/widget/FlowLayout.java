/*
 * Lays out children left to right in rows and starts a new row whenever the next child's
 * margin-inclusive width would pass the inner width. onMeasure walks the children with the same
 * wrap rule to find the widest row and the sum of row heights. onLayout repeats the pass to fill
 * the parallel lines, lineHeights and lineStarts lists, then places each child. The layout gravity
 * shifts each row sideways and the whole block of rows up or down, and each child's
 * FlowLayoutParams gravity aligns it inside its row.
 */
package com.dorvomex.sdk.internal.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Layout where the views are positioned in rows. It switches to a new row when all the
 * horizontal space is consumed. Supports setting a gravity to the whole layout and a
 * layout gravity to each child.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

    // --------------------------------------------------
    // Members
    // --------------------------------------------------
    public int gravity = Gravity.TOP | (isRtl() ? Gravity.START : Gravity.LEFT);
    /**
     * These are parallel per-row records, cleared and rebuilt at the start of every onLayout.
     * Entry i of each list holds row i's views, its tallest margin-inclusive child height and its
     * left x.
     */
    public final List<List<View>> lines = new ArrayList<>();
    public final List<Integer> lineHeights = new ArrayList<>();
    public final List<Integer> lineStarts = new ArrayList<>();

    /**
     * Returns true unconditionally, so every default horizontal gravity chosen through it is
     * START, never LEFT.
     */
    public static boolean isRtl() {
        return true;
    }

    public static class FlowLayoutParams extends MarginLayoutParams {
        /**
         * -1 marks that no android:layout_gravity was given, and onLayout then places the child at
         * the top of its row.
         */
        public int gravity = -1;

        public FlowLayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
            // The TypedArray is recycled in finally so it is released even if reading the
            // attribute throws.
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

            try {
                gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            } finally {
                a.recycle();
            }
        }

        public FlowLayoutParams(final int width, final int height) {
            super(width, height);
        }

        public FlowLayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // --------------------------------------------------
    // Constructors
    // --------------------------------------------------
    public FlowLayout(final Context context) {
        this(context, null);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
        try {
            final int gravity = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
            // android:gravity is applied only when positive, and going through setGravity fills
            // any missing axis with START or TOP.
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            a.recycle();
        }
    }


    // --------------------------------------------------
    // Utility methods
    // --------------------------------------------------
    public FlowLayoutParams wrapLayoutParams(final LayoutParams p) {
        // This constructor carries over only width and height, so margins start at zero and
        // gravity at -1.
        return new FlowLayoutParams(p);
    }

    public FlowLayoutParams createDefaultLayoutParams() {
        // A child added without params fills both axes, and onLayout then re-measures its
        // MATCH_PARENT height to its row's height.
        return new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT, FlowLayoutParams.MATCH_PARENT);
    }

    public FlowLayoutParams createLayoutParams(final AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    // --------------------------------------------------
    // Overrides
    // --------------------------------------------------
    @Override
    public boolean checkLayoutParams(final LayoutParams p) {
        // Rejecting other params types makes the framework convert them through
        // generateLayoutParams, which lets onMeasure and onLayout cast every child's params to
        // FlowLayoutParams.
        return super.checkLayoutParams(p) && p instanceof FlowLayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(final LayoutParams p) {
        return wrapLayoutParams(p);
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(final int gravity) {
        // Only a changed value is normalized and triggers a new layout. For example, BOTTOM
        // becomes BOTTOM|START and CENTER_HORIZONTAL becomes CENTER_HORIZONTAL|TOP.
        if (this.gravity != gravity) {
            int newGravity = gravity;

            if ((newGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                newGravity |= isRtl() ? Gravity.START : Gravity.LEFT;
            }

            if ((newGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                newGravity |= Gravity.TOP;
            }

            this.gravity = newGravity;

            requestLayout();
        }
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        lines.clear();
        lineHeights.clear();
        lineStarts.clear();

        // width is the inner width of a row. height is measured from the top edge down to the
        // bottom padding and pairs with linePos, which also starts at the top padding.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingBottom();

        int linePos = getPaddingTop();

        List<View> currentLine = new ArrayList<>();

        // Masking with HORIZONTAL_GRAVITY_MASK folds START into LEFT and END into RIGHT, so the
        // default START gives weight 0. The weight is the share of a row's free space placed
        // before it: with width 200 and a row 150 long, CENTER_HORIZONTAL starts the row 25 past
        // the left padding.
        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final float horizontalWeight;

        switch (horizontalGravity) {
            case Gravity.CENTER_HORIZONTAL:
                horizontalWeight = .5f;
                break;
            case Gravity.RIGHT:
                horizontalWeight = 1f;
                break;
            case Gravity.LEFT:
            default:
                horizontalWeight = 0f;
        }

        int currLength = 0;
        int currHeight = 0;

        // organize the views into lines
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            final FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            final int childHeight = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;

            // A child that would overflow first closes the current row. If the row is still at
            // length 0, as it is for the first visible child, the row closed here is empty with
            // height 0. A child wider than width is not shrunk and gets a row to itself.
            if (currLength + childWidth > width) {
                lineHeights.add(currHeight);
                lines.add(currentLine);
                lineStarts.add(getPaddingLeft() + (int) (horizontalWeight * (width - currLength)));

                linePos += currHeight;

                currentLine = new ArrayList<>();
                currHeight = 0;
                currLength = 0;
            }

            currLength += childWidth;
            currHeight = Math.max(currHeight, childHeight);

            currentLine.add(child);
        }

        // add leftovers
        lineHeights.add(currHeight);
        lines.add(currentLine);
        lineStarts.add(getPaddingLeft() + (int) (horizontalWeight * (width - currLength)));

        linePos += currHeight;

        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int linesShift;

        // linePos ends at the top padding plus all row heights. With a view 100 tall, padding 10
        // top and bottom, and 30 of rows, height is 90 and linePos is 40. BOTTOM then shifts the
        // rows by 50 so they fill 60 to 90, and CENTER_VERTICAL shifts them by 25. The shift is
        // negative when the rows are taller than the space.
        switch (verticalGravity) {
            case Gravity.BOTTOM:
                linesShift = height - linePos;
                break;
            case Gravity.CENTER_VERTICAL:
                linesShift = (height - linePos) / 2;
                break;
            case Gravity.TOP:
            default:
                linesShift = 0;
        }


        final int linesCount = lines.size();
        int lineTop = getPaddingTop();

        // Do the actual layout according to the assigned lines
        for (int i = 0; i < linesCount; ++i) {
            final int lineHeight = lineHeights.get(i);
            final List<View> lineViews = lines.get(i);
            int left = lineStarts.get(i);

            final int viewCount = lineViews.size();

            for (int j = 0; j < viewCount; ++j) {
                final View child = lineViews.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // A MATCH_PARENT-height child is measured again to fill its line's height minus
                // its margins. The width bound comes from width, the space available to a line.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int childWidthSpec;
                    // The width spec follows the same three cases as onMeasure: MATCH_PARENT fills
                    // the row minus margins, a negative size (WRAP_CONTENT) is capped at width,
                    // and a fixed width stays exact.
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(width - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
                    } else if (lp.width < 0) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    } else {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    }

                    child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
                }

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                final int topOffset;

                // The switch matches lp.gravity only as a whole value, so a vertical gravity
                // combined with horizontal bits, such as BOTTOM|LEFT, falls to the default and
                // sits at the top. For a row 40 tall and a child 20 tall with no margins, BOTTOM
                // gives an offset of 20 and CENTER gives 10.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.BOTTOM:
                            topOffset = lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            topOffset = (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        case Gravity.TOP:
                        default:
                            topOffset = 0;
                    }
                } else {
                    topOffset = 0;
                }

                // linesShift is added here rather than stored per row, so every row moves by the
                // same vertical amount.
                child.layout(left + lp.leftMargin, lineTop + lp.topMargin + topOffset + linesShift, left + childWidth + lp.leftMargin, lineTop + childHeight + lp.topMargin + topOffset + linesShift);
                // left advances by the margin-inclusive width, the same amount the first pass
                // added to currLength, so the row ends where its lineStarts entry assumed.
                left += childWidth + lp.leftMargin + lp.rightMargin;
            }

            // Rows stack with no spacing, so each row starts where the previous row's tallest
            // child ends.
            lineTop += lineHeight;
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // super.onMeasure records a provisional size, and setMeasuredDimension at the end replaces
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // widthSize plays the same role as width in onLayout: the inner width a row may fill
        // before it wraps.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int currLength = 0;
        // The vertical paddings are counted from the start, and the horizontal paddings are added
        // to width after the loop.
        int currHeight = getPaddingTop() + getPaddingBottom();

        int width = 0;
        int lineHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            // The last child closes the final row. If that child is GONE, the branch below still
            // closes the row, so the last row's height and width are still counted.
            final boolean lastItem = (i == count - 1);

            if (child.getVisibility() == GONE) {
                if (lastItem) {
                    width = Math.max(width, currLength);
                    currHeight += lineHeight;
                }

                continue;
            }

            // A second measure call with specs built from this layout's own rules follows, and
            // that later call decides the measured size read below.
            measureChildWithMargins(child, widthMeasureSpec, currLength, heightMeasureSpec, currHeight);

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            int childWidthSpec;
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
            } else if (lp.width < 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }

            int childHeightSpec;
            // Negative heights (MATCH_PARENT or WRAP_CONTENT) get at most the full height, or an
            // unspecified spec when the parent is unbounded. MeasureSpec.UNSPECIFIED is mode 0
            // with size 0, so it works as a complete spec.
            if (lp.height < 0) {
                if(heightMode==MeasureSpec.UNSPECIFIED){
                    childHeightSpec=MeasureSpec.UNSPECIFIED;
                }else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                }
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }

            child.measure(childWidthSpec, childHeightSpec);

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            currLength += childWidth;

            // This is the same wrap rule as onLayout, tested after adding the child. With
            // widthSize 100 and three children 40 wide, the third child brings currLength to 120.
            // The finished row then counts 80 toward width, its height is added, and the third
            // child opens a new row at 40.
            if (currLength > widthSize) {
                width = Math.max(width, currLength - childWidth);
                currHeight += lineHeight;

                currLength = childWidth;
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            if (lastItem) {
                width = Math.max(width, currLength);
                currHeight += lineHeight;
            }
        }

        width += getPaddingLeft() + getPaddingRight();
        int chosenWidth = width;
        int chosenHeight = currHeight;

        // Only EXACTLY overrides the content size. Under AT_MOST or UNSPECIFIED, the computed
        // width and height are reported as they are, without being clamped to the spec size.
        if (widthMode == MeasureSpec.EXACTLY) {
            chosenWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            chosenHeight = heightSize;
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
    }
}
