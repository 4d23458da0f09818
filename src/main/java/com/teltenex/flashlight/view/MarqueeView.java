package com.teltenex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line of big text that scrolls across the view, centred in its height: direction 0 runs it to the left,
 * any other to the right; the speed is the pixels it moves per frame (a frame every 16 ms), the size is in
 * pixels. When the text has left one side it comes back in from the other.
 */
public class MarqueeView extends View implements Runnable {

    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int speed = 3;
    private int direction;
    private float textX;
    private boolean placed;
    private boolean running;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(50 * context.getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        invalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setFontDirection(int direction) {
        this.direction = direction;
    }

    public void start() {
        if (!running) {
            running = true;
            postDelayed(this, FRAME_MS);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(this);
    }

    /** One frame: moves the text by the speed and wraps it round. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        float textWidth = paint.measureText(text);
        if (!placed) {
            textX = direction == 0 ? getWidth() : -textWidth;
            placed = true;
        }
        if (direction == 0) {
            textX -= speed;
            if (textX + textWidth < 0) {
                textX = getWidth();
            }
        } else {
            textX += speed;
            if (textX > getWidth()) {
                textX = -textWidth;
            }
        }
        invalidate();
        postDelayed(this, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, textX, baseline, paint);
    }
}
