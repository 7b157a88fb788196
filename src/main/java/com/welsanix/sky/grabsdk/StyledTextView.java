/*
 * Text view that applies a font from XML attributes through TextFontHelper, or from a named face
 * when it is created in code.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.store.TextFontHelper;

public class StyledTextView extends AppCompatTextView {
    public StyledTextView(Context context) {
        super(context);
    }

    /**
     * Lets code pick the font by face name, since no AttributeSet is available outside inflation.
     */
    public StyledTextView(Context context, String face) {
        super(context);
        TextFontHelper.applyFont(this, face);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextFontHelper.applyFont(this, context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextFontHelper.applyFont(this, context, attrs);
    }
}
