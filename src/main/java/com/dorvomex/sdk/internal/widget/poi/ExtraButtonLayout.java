/*
 * Arranges the visible children in a grid of equal cells sized to the largest child. It uses as
 * many columns as fit the width and spreads the leftover space evenly around the cells. onMeasure
 * computes the cell size, the largest margin on each side, and the column and row counts, and
 * stores them in public fields that onLayout reads. Layout therefore depends on a measure pass
 * having run first. GONE children take no cell in either pass, and only this class's LayoutParams
 * are accepted.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.internal.ViewUtils;

public final class ExtraButtonLayout extends ViewGroup {

  /**
   * Largest margin on each side over all visible children; every cell uses these, so one child's
   * large margin insets every child.
   */
  public int maxTopMargin;
  public int maxBottomMargin;
  public int maxLeftMargin;
  public int maxRightMargin;
  /**
   * Largest measured child size plus the largest opposing margins, set in onMeasure and read in
   * onLayout.
   */
  public int cellWidth;
  public int cellHeight;
  public int columnCount;
  public int rowCount;

  public ExtraButtonLayout(Context context) {
    super(context);
  }

  public ExtraButtonLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExtraButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public ExtraButtonLayout(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public static class LayoutParams extends MarginLayoutParams {

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public LayoutParams(MarginLayoutParams source) {
      super(source);
    }

    public LayoutParams(LayoutParams source) {
      super(source);
    }
  }

  /**
   * Grid layout.
   */
  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Zero counts mean onMeasure found no visible child with width, so there is nothing to place;
    // this also keeps the modulo by columnCount below off zero.
    if (rowCount == 0 || columnCount == 0) {
      return;
    }

    int paddingLeft = this.getPaddingLeft();
    // This is the right edge of the content area, not its width; subtracting paddingLeft below
    // gives the usable width.
    int parentWidth = right - left - this.getPaddingRight();

    int paddingTop = this.getPaddingTop();
    int parentHeight = bottom - top - this.getPaddingBottom();

    // Free space is split into columnCount + 1 gaps, one before each column and one after the
    // last. Example: a usable width of 300 with 2 columns of 100 gives (300 - 200) / 3, about 33
    // per gap.
    int horizontalSpaceBetweenColumn =
        ViewUtils.roundToInt(
            ((float) parentWidth - (float) paddingLeft - (float) columnCount * cellWidth)
                / (columnCount + 1));
    int verticalSpaceBetweenRow =
        ViewUtils.roundToInt(
            ((float) parentHeight - (float) paddingTop - (float) rowCount * cellHeight)
                / (rowCount + 1));

    int column = 0;
    int x = paddingLeft;
    int y = paddingTop;
    int goneCount = 0;

    for (int i = 0, count = getChildCount(); i < count; i++) {
      View child = getChildAt(i);

      if (child.getVisibility() == GONE) {
        goneCount++;
        continue;
      }

      // Counting only visible children keeps a GONE child from leaving a hole in the grid.
      column = (i - goneCount) % columnCount;

      // Each new row adds one vertical gap and resets x; the row's cell height is added after its
      // last column, so rows sit one gap plus one cell apart.
      if (column == 0) {
        y += verticalSpaceBetweenRow;
        x = paddingLeft;
      }

      x += horizontalSpaceBetweenColumn;
      // Insetting by the largest margins makes the child's box exactly the cell size it was
      // measured to in onMeasure: it runs from x + maxLeftMargin to x + cellWidth -
      // maxRightMargin.
      child.layout(
          x + maxLeftMargin,
          y + maxTopMargin,
          cellWidth - maxLeftMargin - maxRightMargin + x + maxLeftMargin,
          cellHeight - maxTopMargin - maxBottomMargin + y + maxTopMargin);

      x += cellWidth;

      if (column == columnCount - 1) {
        y += cellHeight;
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int childCount = getChildCount();

    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();

    // Resetting all grid fields keeps a child that has since shrunk or become GONE from still
    // counting.
    cellWidth = 0;
    cellHeight = 0;

    columnCount = 0;
    rowCount = 0;

    maxLeftMargin = 0;
    maxTopMargin = 0;
    maxRightMargin = 0;
    maxBottomMargin = 0;

    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }

      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
      LayoutParams lp = (LayoutParams) child.getLayoutParams();

      maxLeftMargin = Math.max(maxLeftMargin, lp.leftMargin);
      maxTopMargin = Math.max(maxTopMargin, lp.topMargin);
      maxRightMargin = Math.max(maxRightMargin, lp.rightMargin);
      maxBottomMargin = Math.max(maxBottomMargin, lp.bottomMargin);

      cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
      cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
    }

    // The second pass forces every visible child to the same exact size, so smaller children are
    // stretched to match the largest.
    int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
    int cellHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

    int validChildCount = 0;
    int childState = 0;

    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        validChildCount++;
        child.measure(cellWidthSpec, cellHeightSpec);
        childState = combineMeasuredStates(childState, child.getMeasuredState());
      }
    }

    // Reset the cell dimens respecting the margins
    cellWidth += maxLeftMargin + maxRightMargin;
    cellHeight += maxTopMargin + maxBottomMargin;

    int desiredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int desiredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

    if (cellWidth > 0) {
      int horizontalPadding = paddingLeft + paddingRight;
      // Columns are as many whole cells as fit the content width, capped at the visible child
      // count and at least 1. Example: width 320, padding 20 and cell 100 allow 3 columns; with 5
      // children that gives 5 / 3 = 1 row, plus 1 for the remainder, so 2 rows.
      columnCount =
          Math.max(1, Math.min((desiredWidth - horizontalPadding) / cellWidth, validChildCount));

      rowCount = validChildCount / columnCount;

      if (validChildCount % columnCount != 0) {
        rowCount++;
      }

      // Covers the rows plus vertical padding and never drops below the suggested minimum;
      // resolveSizeAndState may still cut it to the parent's spec.
      desiredHeight = Math.max(cellHeight * rowCount + paddingTop + paddingBottom, getSuggestedMinimumHeight());
    }

    // Combining the child states lets a child that reported MEASURED_STATE_TOO_SMALL make this
    // view report it too, with the height state shifted into the height bits.
    setMeasuredDimension(
        resolveSizeAndState(desiredWidth, widthMeasureSpec, childState),
        resolveSizeAndState(desiredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
  }

  /** @return false, so the pressed state of children is not delayed */
  @Override
  public boolean shouldDelayChildPressedState() {
    return false;
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  @Override
  public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Because only this class's LayoutParams pass, the cast in onMeasure holds; other params go
    // through generateLayoutParams first.
    return p instanceof LayoutParams;
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return createLayoutParams(attrs);
  }

  public LayoutParams createLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }
}
