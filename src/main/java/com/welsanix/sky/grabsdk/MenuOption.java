/*
 * Draws a custom radio-button look: a ring, a light filled disc and a centre dot, sized to the
 * padded content area. initPaints builds the three paints in each constructor, and setOption
 * copies a StoreInventoryItem's selected flag and dot scale into fields that onDraw reads on the
 * next redraw. A non-zero menu option colour from the store styles replaces the default green for
 * the ring and the selected dot.
 */
package com.welsanix.sky.grabsdk;

import app.store.StoreSdk;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.store.AppResources;
import app.store.StoreInventoryItem;

public class MenuOption extends RadioButton {
    public MenuOption(Context context) {

        super(context);
        // context is stored before initPaints runs because initPaints reads this field to resolve
        // colour resources.
        this.context = context;
        initPaints();
    }

    public MenuOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public MenuOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // Zero from the styles counts as unset, so the green resource colour is used instead.
        if(StoreSdk.getGrabStyles().getMenuOptionSelectionColor() != 0)
          selectionColor = StoreSdk.getGrabStyles().getMenuOptionSelectionColor();
        else
         selectionColor = context.getResources().getColor(AppResources.Color2.radio_button_green);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_gray));
        dotPaint.setStyle(Paint.Style.FILL);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(6);
        selectionPaint.setColor(selectionColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_gray_light));

    }

    /**
     * super.onDraw is not called, so none of RadioButton's own drawing appears.
     */
    @Override
    public void onDraw(Canvas canvas) {
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        centerX = getPaddingLeft() + (contentWidth / 2);
        centerY = getPaddingTop() + (contentHeight / 2);

        // With a 60×50 content area and the 6px stroke, radius is (50 − 6) / 2 = 22, the
        // background disc 20 and, at the default dotScale of 2, the dot 11; the centred stroke
        // then reaches 25, exactly half the shorter side.
        radius = (Math.min(contentWidth, contentHeight) - selectionPaint.getStrokeWidth()) / 2;

        // The ring is drawn before the background disc, which covers its inner edge, so only its
        // outer band shows; the dot colour is reset on every draw because one dotPaint serves both
        // states.
        if (selected) {
             canvas.drawCircle(centerX, centerY, radius, selectionPaint);
             dotPaint.setColor(selectionColor);
        }
        else
            dotPaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_gray));

        canvas.drawCircle(centerX, centerY, radius-2, backgroundPaint);
        canvas.drawCircle(centerX, centerY, radius/dotScale, dotPaint);
    }

    public void setOption(StoreInventoryItem item) {
        selected = item.isSelected();
        dotScale = item.getDotScale();
        invalidate();
    }

    public Paint selectionPaint;
    public Paint dotPaint;
    public Paint backgroundPaint;
    public float radius;
    public int centerX;
    public Context context;
    public int centerY;
    public boolean selected = false;
    public int dotScale = 2;
    public int selectionColor;
}
