/*
 * Button that applies a font from its XML attributes through TextFontHelper when it is inflated;
 * the code-only constructor keeps the default typeface.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import app.store.TextFontHelper;

public class StyledButton extends AppCompatButton {
    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextFontHelper.applyFont(this, context, attrs);
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextFontHelper.applyFont(this, context, attrs);
    }
}
