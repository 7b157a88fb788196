/*
 * A Button whose background is tinted with the SDK style's continue-button color, applied by every
 * constructor right after the superclass has set up the background.
 */
package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ColorFilteredButton extends Button {
    private void applyBackgroundTint() {


        // Mutating first keeps the tint from spreading to other views that share the same drawable
        // state.
        Drawable bkg = getBackground().mutate();


        bkg.setColorFilter(StoreSdk.getGrabStyles().getGrabContinueButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
        setBackground(bkg);

    }
    public ColorFilteredButton(Context context) {
        super(context);
        applyBackgroundTint();
    }

    public ColorFilteredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackgroundTint();
    }

    public ColorFilteredButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackgroundTint();
    }
}
