/*
 * Sizes a ViewPager's height from its measured width so images keep a fixed ratio, with a
 * dimension resource as the fallback height. After the normal measure, onMeasure compares the
 * result with the computed height; if they differ, it writes the new height into the layout params
 * and measures again.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;

public final class PoiImagePager extends ViewPager {
  public final int imageHeight;

  /**
   * Ratio of the image height to the pager width.
   */
  public static final float aspectRatio = 0.56266665F;

  public PoiImagePager(Context context) {
    this(context, null);
  }

  public PoiImagePager(Context context, AttributeSet attrs) {
    super(context, attrs);
    imageHeight =
        context.getResources().getDimensionPixelSize(R.dimen.ll_poi_image_height);
  }

  /**
   * Example: a width of 1080 gives 1080 * 0.56266665 = 607.68, rounded to 608. A zero width, or a
   * result under half of imageHeight, uses imageHeight instead.
   */
  private int heightForWidth(int width) {
    if (width == 0) {
      return imageHeight;
    }

    int height = roundToInt(width * aspectRatio);

    return height < imageHeight / 2 ?
        imageHeight :
        height;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();

    int height = heightForWidth(measuredWidth);

    if (measuredHeight != height) {
      Logger.debug(String.format("adjusting height for poi image pager(old: %d, new: %d)", measuredHeight, height));

      // Force the height to be adjusted -- note that this causes
      // the onMeasure method to be called a second time.
      getLayoutParams().height = height;
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    super.setAdapter(adapter);
  }

  /**
   * Adds 0.5 and truncates toward zero, which rounds half up for non-negative values.
   */
  public static int roundToInt(float value) {
    return (int) (value + 0.5F);
  }
}
