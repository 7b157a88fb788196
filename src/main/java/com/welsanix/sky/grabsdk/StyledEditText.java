/*
 * Edit field that sets its font from XML attributes through TextFontHelper; when it is built in
 * code without attributes, no font is applied.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import app.store.TextFontHelper;

public class StyledEditText extends AppCompatEditText {
    public StyledEditText(Context context) {
        super(context);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextFontHelper.applyFont(this, context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextFontHelper.applyFont(this, context, attrs);
    }
}
