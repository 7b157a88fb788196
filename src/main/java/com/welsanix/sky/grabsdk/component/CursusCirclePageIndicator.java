/*
 * Draws a row of filled circles, one per page, centred horizontally in the view. The circle at
 * currentPageIndex uses the selected paint and the rest use the unselected paint, with colours
 * taken from AppResources. Each circle's diameter equals the view height, and circles are one
 * diameter apart. Each setter stores its value and calls invalidate so that onDraw repaints.
 */
package com.welsanix.sky.grabsdk.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.store.AppResources;

public class CursusCirclePageIndicator extends View {

    public int pageCount = 0;
    public int currentPageIndex = 0;

    public Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CursusCirclePageIndicator(Context context) {
        super(context, null);
        initPaints();
    }


    public CursusCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {

        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(getResources().getColor(AppResources.Colors.primaryColor_green));

        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setColor(getResources().getColor(AppResources.Colors.radio_button_gray));
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int elementHeight =  getHeight();
        // Counts the circles plus the gaps between them, each gap one circle wide: 3 pages give 3
        // + 2 = 5 slots, 1 page gives 1, and 0 gives 0.
        int elementCount = pageCount + (pageCount > 1 ? pageCount - 1 : 0);


        //Total width of the elements
        int totalHeight = elementHeight * elementCount;

        int elementMoveX = elementHeight * 2;

        // Left edge of the first circle, so the row is centred. With width 100 and height 10, the
        // 5 slots span 50, the start is 25, and the centres fall at 30, 50 and 70.
        int startEl = (getWidth() - totalHeight) / 2;

        for(int i = 0; i < pageCount; i++ ){

            canvas.drawCircle(startEl + elementHeight/2, elementHeight/2, elementHeight/2, i == currentPageIndex ? selectedPaint : unselectedPaint);

            startEl = startEl + elementMoveX;
        }

    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    /**
     * An index outside 0 to pageCount - 1 leaves every circle in the unselected paint.
     */
    public void setCurrentPageIndex(int index) {
        this.currentPageIndex = index;
        invalidate();
    }


    public void setSelectedColor(int color) {
        this.selectedPaint.setColor(color);
        invalidate();
    }

}
