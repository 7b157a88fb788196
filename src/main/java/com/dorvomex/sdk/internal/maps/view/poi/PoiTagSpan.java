/*
 * Draws a range of text as a tag: a rounded rectangle in the given color, sized to the text plus
 * padding, with the text drawn on top in textColor. getSize and draw both work from the measured
 * text and the padding precomputed in the constructor, so the reported width and the drawn
 * geometry agree.
 */
package com.dorvomex.sdk.internal.maps.view.poi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ReplacementSpan;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.ViewUtils;

public final class PoiTagSpan extends ReplacementSpan {
    public final Drawable background;
    public final int paddingVertical;
    public final int paddingHorizontal;
    public final int tagMargin;

    public final int horizontalInset;
    /**
     * horizontalInset is how much wider the background is than the text, and extraWidth adds a
     * tagMargin on each side to give the whole span width. With padding 8 and margin 4, the inset
     * is 16 and the extra width is 24.
     */
    public final int extraWidth;

    public int textColor;

    public PoiTagSpan(Context context, int color, int textColor) {
        final Resources resources = context.getResources();
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // setCornerRadius takes pixels, so the corners are 3 pixels at any screen density.
        final float radius = 3;
        drawable.setCornerRadius(radius);

        this.textColor = textColor;
        background = drawable;
        paddingVertical = resources.getDimensionPixelSize(R.dimen.ll_text_padding_vertical);
        paddingHorizontal = resources.getDimensionPixelSize(R.dimen.ll_text_padding_horizontal);
        tagMargin = resources.getDimensionPixelSize(R.dimen.ll_text_margin_poi_tag);

        this.horizontalInset = paddingHorizontal * 2;
        this.extraWidth = (paddingHorizontal + tagMargin) * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(textColor);

        final int textLength = ViewUtils.roundToInt(paint.measureText(text, start, end));

        final float left = x + tagMargin;
        final float right = left + textLength + horizontalInset;

        final float baseLine = y;
        // ascent is negative, so the background runs from the padding above the ascent to the
        // padding below the descent. With ascent -20, descent 5 and padding 4, it spans y-24 to
        // y+9.
        final float topOffset = paint.ascent() - paddingVertical;
        final float bottomOffset = paint.descent() + paddingVertical;
        final float top2 = baseLine + topOffset;
        final float bottom2 = baseLine + bottomOffset;

        final float paddingX = left + paddingHorizontal;
        final float paddingY = baseLine;

        background.setBounds(
                ViewUtils.roundToInt(left),
                ViewUtils.roundToInt(top2),
                ViewUtils.roundToInt(right),
                ViewUtils.roundToInt(bottom2)
        );
        background.draw(canvas);

        canvas.drawText(text, start, end, paddingX, paddingY, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final int textLength = ViewUtils.roundToInt(paint.measureText(text, start, end));
        // This rounds the same way as draw. Text 50 wide takes 74 pixels, and the background runs
        // from x+4 to x+70. fm is left unchanged.
        return extraWidth + textLength;
    }
}
