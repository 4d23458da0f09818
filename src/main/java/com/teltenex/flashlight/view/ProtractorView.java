/*
 * Draws the scale and arm around a centre at (0, height/2), placing every point with x =
 * r·sin(angle) and y = cy + r·cos(angle). onTouchEvent turns the finger's position into an angle
 * with atan2, keeps it within 0..180, stores it in degree, redraws, and passes it to the listener.
 * setDegree sets the arm from code without calling the listener. screenOpenState only blocks
 * touches, not setDegree.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A half-circle protractor on the left edge, its centre half-way down: 0° points straight down, 90° to the right
 * and 180° straight up. Dragging moves the arm to the finger's angle and reports it; while the screen is set
 * closed (setScreenOpenState(false)) touches leave the arm where it is.
 */
public class ProtractorView extends View {

    /**
     * The arm starts pointing straight right.
     */
    private float degree = 90;
    private boolean screenOpenState = true;
    private ProtractorMoveListener listener;
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint armPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public ProtractorView(Context context) {
        this(context, null);
    }

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        scalePaint.setColor(Color.WHITE);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeWidth(density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        armPaint.setColor(0xFFBFDE4B);
        armPaint.setStrokeWidth(2 * density);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public void setScreenOpenState(boolean screenOpenState) {
        this.screenOpenState = screenOpenState;
    }

    public void setMoveAngleCallBack(ProtractorMoveListener listener) {
        this.listener = listener;
    }

    private float radius() {
        // The half disc must fit both the width and half the height: a 300×400 view gives min(300,
        // 200) × 0.9 = 180.
        return Math.min(getWidth(), getHeight() / 2f) * 0.9f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Still consumes the touch, so it is not passed to views underneath.
        if (!screenOpenState) {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float dx = event.getX();
            float dy = event.getY() - getHeight() / 2f;
            // With x passed first, atan2 measures from the downward axis: a finger straight right
            // gives 90, straight down 0, straight up 180.
            float angle = (float) Math.toDegrees(Math.atan2(dx, dy));
            // Left of the centre line the arm stays at the nearer end of the scale.
            if (angle < 0) {
                // Only a finger left of the centre gives a negative angle: dx = −10, dy = −100
                // gives about −174, which becomes 180.
                angle = angle < -90 ? 180 : 0;
            }
            degree = angle;
            invalidate();
            if (listener != null) {
                listener.onAngleChanged(degree);
            }
        }
        // Returning true for every action keeps the MOVE events coming after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = radius();
        // Arc angles start at +x and grow clockwise, so starting at −90 and sweeping 180 covers
        // the right half, from top to bottom.
        canvas.drawArc(new RectF(-r, cy - r, r, cy + r), -90, 180, false, scalePaint);
        for (int i = 0; i <= 180; i++) {
            // Ticks are 16 dp at multiples of 10, 11 dp at other multiples of 5, and 6 dp
            // elsewhere.
            float tick = i % 10 == 0 ? 16 * density : (i % 5 == 0 ? 11 * density : 6 * density);
            double a = Math.toRadians(i);
            float sin = (float) Math.sin(a);
            float cos = (float) Math.cos(a);
            canvas.drawLine(r * sin, cy + r * cos, (r - tick) * sin, cy + (r - tick) * cos, scalePaint);
            if (i % 30 == 0) {
                String label = String.valueOf(i);
                float lr = r - tick - 12 * density;
                // Each label is centred on its point, but clamped to x ≥ 0 so the 0 and 180 labels
                // on the edge are not cut off; the 4 dp lowers the baseline towards the point.
                canvas.drawText(label, Math.max(0, lr * sin - textPaint.measureText(label) / 2), cy + lr * cos + 4 * density, textPaint);
            }
        }
        double a = Math.toRadians(degree);
        float ex = (float) (r * Math.sin(a));
        float ey = (float) (cy + r * Math.cos(a));
        // Uses the same mapping as the ticks, so the arm at 30 lies on the tick labelled 30.
        canvas.drawLine(0, cy, ex, ey, armPaint);
        canvas.drawCircle(ex, ey, 8 * density, armPaint);
    }

    public interface ProtractorMoveListener {
        void onAngleChanged(float currentAngle);
    }
}
