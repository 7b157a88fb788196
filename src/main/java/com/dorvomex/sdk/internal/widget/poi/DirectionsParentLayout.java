/*
 * Makes a FrameLayout place its later children so they end where the first child ends, by
 * rewriting their margins while measuring.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvomex.sdk.internal.ViewUtils;

public final class DirectionsParentLayout extends FrameLayout {

  public DirectionsParentLayout(Context context) {
    super(context);
  }

  public DirectionsParentLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DirectionsParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public DirectionsParentLayout(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int topMargin = 0;

    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

      // The first child's height with margins, as ViewUtils.getHeightWithMargins reports it,
      // becomes the offset. Each later child gets a top margin of that offset minus its own
      // height. Example: a first child reported at 110 and a later child reported at 40 gives the
      // later child a top margin of 70, so it ends at 110.
      if (i == 0) {
        lp.bottomMargin = 0;
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        topMargin = topMargin + ViewUtils.getHeightWithMargins(child);
      } else {
        // Both margins are zeroed before measuring because the previous pass overwrote topMargin;
        // without this the old value would feed into the new measurement.
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        lp.topMargin = topMargin - ViewUtils.getHeightWithMargins(child);
      }
    }

    // Runs after the margins are rewritten, so FrameLayout measures and sizes itself with the new
    // margins; the children are therefore measured twice per pass.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
