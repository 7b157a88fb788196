/*
 * A text span that draws and measures the text it covers in a given typeface, with subpixel text
 * positioning turned on.
 */
package app.store;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    public Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Measuring has to set the same typeface and flags as drawing, or the layout's widths would
     * not match the drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }
}
