package com.teltenex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bubble level: a round dial in the middle of the view and a bubble inside it. The caller places the bubble
 * with setGlobuleX/Y, giving the top-left corner of a dial-sized box whose centre is the bubble (so the dial's own
 * top-left corner puts the bubble in the middle); the bubble stays inside the dial.
 */
public class LevelView extends View {

    /** The dial's size in pixels, set when the view is laid out. */
    public float dialWidth;
    public float dialHeight;

    private float globuleX;
    private float globuleY;
    private boolean globulePlaced;
    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint globulePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(3 * density);
        dialPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(density);
        crossPaint.setColor(0x99FFFFFF);
        globulePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dialWidth = Math.min(w, h) * 0.8f;
        dialHeight = dialWidth;
        if (!globulePlaced) {
            globuleX = (w - dialWidth) / 2f;
            globuleY = (h - dialHeight) / 2f;
        }
    }

    public void setGlobuleX(float x) {
        globuleX = x;
        globulePlaced = true;
        invalidate();
    }

    public void setGlobuleY(float y) {
        globuleY = y;
        globulePlaced = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dialRadius = dialWidth / 2f;
        float globuleRadius = dialWidth / 10f;
        canvas.drawCircle(cx, cy, dialRadius, dialPaint);
        canvas.drawLine(cx - dialRadius, cy, cx + dialRadius, cy, crossPaint);
        canvas.drawLine(cx, cy - dialRadius, cx, cy + dialRadius, crossPaint);
        canvas.drawCircle(cx, cy, globuleRadius * 1.3f, dialPaint);
        // The bubble's centre, pulled back to the dial's rim when the tilt would carry it outside.
        float bx = globuleX + dialWidth / 2f - cx;
        float by = globuleY + dialHeight / 2f - cy;
        float distance = (float) Math.hypot(bx, by);
        float limit = dialRadius - globuleRadius;
        if (distance > limit && distance > 0) {
            bx = bx * limit / distance;
            by = by * limit / distance;
        }
        canvas.drawCircle(cx + bx, cy + by, globuleRadius, globulePaint);
    }
}
