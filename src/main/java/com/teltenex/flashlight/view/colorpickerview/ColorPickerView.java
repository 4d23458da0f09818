/*
 * onSizeChanged builds two gradients sized to the view: a horizontal hue sweep and a vertical
 * overlay that runs from clear to white. onDraw paints both over the whole view and draws a ring
 * at the last touch. onTouchEvent clamps the touch inside the view, moves the ring and reports
 * colorAt for that point. colorAt computes the same colour directly from the HSV mapping, not by
 * reading pixels.
 */
package com.teltenex.flashlight.view.colorpickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field: the hue runs from left to right, the saturation from full at the top to white at the bottom.
 * Touching or dragging picks the colour under the finger and reports it to the listener.
 */
public class ColorPickerView extends View {

    private final Paint huePaint = new Paint();
    private final Paint whitePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * −1 means there has been no touch yet, so onDraw draws no ring.
     */
    private float markerX = -1;
    private float markerY = -1;
    private ColorChangeListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Seven stops at 0, 60, …, 360 degrees, so both ends of the sweep are red.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        // Clear white at the top to opaque white at the bottom fades the colour towards white,
        // which matches the falling saturation in colorAt.
        whitePaint.setShader(new LinearGradient(0, 0, 0, h, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), whitePaint);
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 10 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Before layout the size is zero, and colorAt would divide by it.
            if (getWidth() == 0 || getHeight() == 0) {
                return true;
            }
            // A drag past the edge keeps the edge colour instead of leaving the field.
            markerX = Math.max(0, Math.min(getWidth(), event.getX()));
            markerY = Math.max(0, Math.min(getHeight(), event.getY()));
            invalidate();
            if (listener != null) {
                listener.onColorChanged(colorAt(markerX, markerY));
            }
        }
        return true;
    }

    /** The colour drawn at a point of the field. */
    private int colorAt(float x, float y) {
        // The hue grows with x: at x = width/2 it is 180; the cap keeps the right edge at 359.9
        // rather than 360.
        float hue = Math.min(359.9f, 360f * x / getWidth());
        // y = 0 gives saturation 1, and y = height gives 0 (white); the brightness stays at 1.
        float saturation = 1f - y / getHeight();
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }
}
