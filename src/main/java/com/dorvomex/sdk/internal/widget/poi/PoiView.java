/*
 * A LinearLayout that consumes every touch reaching it after the default handling runs, so touches
 * on its empty areas never pass to views behind it.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class PoiView extends LinearLayout {

  public PoiView(Context context) {
    this(context, null);
  }

  public PoiView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PoiView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public PoiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true whatever super returns keeps this view the target for the rest of the
    // gesture, so the later move and up events arrive here too.
    super.onTouchEvent(event);
    return true;
  }
}
