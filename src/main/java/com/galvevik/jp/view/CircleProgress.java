/*
 * Draws a circular progress ring. The paints are made once in the constructor, and each setter
 * stores its value and calls invalidate, so the next onDraw repaints. onDraw fits a square ring,
 * centred and inset by half the stroke, into whatever size the view has.
 */
package com.galvevik.jp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度: a grey ring with an arc from the top, clockwise, for value / maxValue. The value is
 * kept between 0 and maxValue; a maxValue of 0 or less draws no arc.
 */
public class CircleProgress extends View {
    private float value;
    private float maxValue = 100;
    private Paint bgPaint;
    private Paint arcPaint;
    private RectF rect = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 10dp, for example 30 pixels at density 3.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(Color.parseColor("#E5E5E5"));
        // Copying bgPaint gives the arc the same stroke style and width, before its own colour and
        // round cap are set.
        arcPaint = new Paint(bgPaint);
        arcPaint.setColor(Color.parseColor("#3A8EE6"));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is inset by half the stroke to
        // keep it from being clipped. In a 300x200 view with a 30-pixel stroke, the ring occupies
        // 65,15 to 235,185.
        float half = bgPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        rect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        // The full grey track is drawn first, so the arc paints over it.
        canvas.drawArc(rect, 0, 360, false, bgPaint);
        if (maxValue > 0) {
            // value is clamped into 0..maxValue, so 150 of 100 shows a full ring and -5 shows
            // none.
            float v = Math.max(0, Math.min(value, maxValue));
            // -90 starts the arc at the top of the ring; value 25 of 100 sweeps 90 degrees
            // clockwise.
            canvas.drawArc(rect, -90, 360 * v / maxValue, false, arcPaint);
        }
    }
}
