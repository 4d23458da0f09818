/*
 * Runs the horizontal SeekBar in swapped coordinates. Measuring and size changes pass width and
 * height swapped, and drawing rotates the canvas, so the base class lays its track out along the
 * view's height. Touches are mapped from y by this class instead of by the base class's x logic.
 */
package com.teltenex.flashlight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is max. It is drawn rotated by -90° and
 * takes its progress from the touch's height.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Makes the base class treat the view's height as its track length.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured with swapped specs, so its result is swapped back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Together these map a base x of 0 to the bottom and a base x equal to the height to the
        // top; the base y becomes the screen x.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (getHeight() > 0) {
                    // Larger y means lower progress: with max 100 and height 400, y = 100 gives
                    // 100 − 25 = 75.
                    int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                    // A touch above or below the view still gives a value within 0..max.
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                    // The thumb is placed in onSizeChanged; redo it for the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            default:
                break;
        }
        // Every action is consumed while the bar is enabled.
        return true;
    }
}
