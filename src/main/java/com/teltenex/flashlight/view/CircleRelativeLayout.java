/*
 * Paints a disc of the paint colour, centred in the layout, before the children draw; setColor
 * changes the colour and redraws.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a disc of one colour behind its children (a colour swatch).
 */
public class CircleRelativeLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRelativeLayout(Context context) {
        this(context, null);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the disc never appears.
        setWillNotDraw(false);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side sets the size: a 100×60 layout gets a radius of 30.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // Children are drawn after onDraw, so they sit on top of the disc.
        super.onDraw(canvas);
    }
}
