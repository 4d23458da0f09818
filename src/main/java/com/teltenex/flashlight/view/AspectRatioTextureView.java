/*
 * A TextureView that shrinks its measured size to fit a stored ratio inside the space its parent
 * offers, and keeps the full offered size until both ratio fields are non-zero.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AspectRatioTextureView extends TextureView {

    /**
     * Zero in either ratio field means no ratio is applied; setAspectRatio is the only method that
     * changes them.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("width or height can not be negative.");
        }
        this.ratioWidth = height;
        this.ratioHeight = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int rw = this.ratioWidth;
        if (rw == 0 || this.ratioHeight == 0) {
            setMeasuredDimension(width, height);
            return;
        }
        // Example with ratioWidth 4, ratioHeight 3 and a 1080×1920 spec: 4*1920/3 = 2560 exceeds
        // 1080, so the result is 1080×810; integer division truncates any fraction.
        if (width < (rw * height) / this.ratioHeight) {
            setMeasuredDimension(width, (this.ratioHeight * width) / rw);
        } else {
            setMeasuredDimension((rw * height) / this.ratioHeight, height);
        }
    }
}
