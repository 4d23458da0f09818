/*
 * Draws a 140-degree arc gauge across the top of the view: a bright part in proportion to percent,
 * and the rest in a dark color.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

public class TimeProgressView extends View {

    protected Paint paint;
    protected RectF arcBounds;
    protected float strokeWidth;
    /**
     * Fraction of the arc drawn bright; setPercent stores values of 1 or more as 1.
     */
    private float percent = 0.5f;

    public TimeProgressView(Context context) {
        this(context, null);
    }

    public TimeProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        arcBounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is 5 dp in pixels and also serves as the inset, so the round-capped stroke
        // stays inside the view.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Angles run clockwise from 3 o'clock, so 200° to 340° spans the top around 270°; percent
        // 0.5 gives 70° bright from 200° and 70° dark from 270°.
        float startAngle = 200f;
        float sweepAngle = 140f * percent;
        float margin = strokeWidth;
        // The bounds are square and based only on the width, so the view's height does not change
        // the arc.
        float end = getWidth() - margin;
        arcBounds.set(margin, margin, end, end);
        paint.setColor(0xFFBFDE4B);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        float darkStartAngle = startAngle + sweepAngle;
        float remainder = 140f - sweepAngle;
        paint.setColor(0xFF313B09);
        canvas.drawArc(arcBounds, darkStartAngle, remainder, false, paint);
    }

    public void setPercent(float percent) {
        if (percent >= 1f) {
            this.percent = 1f;
        } else {
            this.percent = percent;
        }
        invalidate();
    }
}
