/*
 * Draws a radio button as concentric circles: a filled inner disc and a center dot always, and a
 * green ring only when marked. It replaces the standard button drawing, because onDraw never calls
 * super. The marked state and the dot size come from setOption, not from RadioButton's own checked
 * state. Every size is recomputed from the view's padded bounds on each draw.
 */
package com.welsanix.sky.grabsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.store.AppResources;
import app.store.StoreInventoryItem;

public class CustomRadioButton extends RadioButton {
    public Paint dotPaint; // 小圆点画笔
    public Paint strokePaint; // 外层圆圈描边画笔
    public Paint fillPaint; // 内层圆圈填充画笔
    public float radius; // 外层圆半径
    /**
     * Kept apart from RadioButton's own checked state, and only setOption changes it.
     */
    public boolean checked = false; // 选中状态
    public int centerX, centerY; // 圆心坐标
    /**
     * The dot radius is the outer radius divided by this value, so a larger value gives a smaller
     * dot.
     */
    public int dotDivisor = 2; // 小点大小的除数，初始为2
    public Context context;

    public CustomRadioButton(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // 初始化小点的画笔
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_gray));
        dotPaint.setStyle(Paint.Style.FILL);

        // 初始化外层圆的描边画笔
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width in pixels, which the radius calculation in onDraw subtracts.
        strokePaint.setStrokeWidth(6);

        strokePaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_green));

        // 初始化内层圆的填充画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_gray_light));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 计算内容区域的宽度和高度
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // 计算圆心坐标
        centerX = getPaddingLeft() + contentWidth / 2;
        centerY = getPaddingTop() + contentHeight / 2;

        // 计算半径，为描边预留空间
        radius = (Math.min(contentWidth, contentHeight) - strokePaint.getStrokeWidth()) / 2;

        // Half the stroke lies outside the circle path, so subtracting the full width keeps the
        // ring inside the content. For example, a 60x60 content area gives a radius of 27, a ring
        // outer edge of 30, an inner disc of 25 and, with divisor 2, a dot of 13.5. The dot starts
        // gray from initPaints and turns green when marked.
        if (checked) {
            // 绘制外层圆的描边
            canvas.drawCircle(centerX, centerY, radius, strokePaint);

            // 选中时小圆点改为绿色
            dotPaint.setColor(context.getResources().getColor(AppResources.Color2.radio_button_green));
        }
        // 绘制内层填充圆
        canvas.drawCircle(centerX, centerY, radius - 2, fillPaint);

        // 根据dotDivisor计算小点的半径
        float dotRadius = radius / dotDivisor;
        // 绘制小圆点
        if (checked) {
            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        } else {
            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        }
    }

    /**
     * Maps the option's isSelected to checked and its getDotScale to the dot divisor. The option
     * must not be null.
     */
    public void setOption(StoreInventoryItem option) {
        // The dot scale becomes the divisor used in onDraw, and invalidate schedules the redraw
        // that shows both new values.
        this.checked = option.isSelected();
        int dotRatio = option.getDotScale();
        this.dotDivisor = dotRatio;
        invalidate(); // 触发重新绘制
    }
}
