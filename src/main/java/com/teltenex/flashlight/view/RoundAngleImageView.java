/*
 * Draws the normal ImageView content into an offscreen ARGB bitmap, erases the four corners from
 * that bitmap, then copies the result onto the real canvas. Each corner helper builds a closed
 * path that covers the corner square outside a quarter ellipse. It paints that path with a DST_OUT
 * paint, so those pixels become transparent. Every constructor calls initAttrs, so the corner size
 * and both paints exist before the first draw.
 */
package com.teltenex.flashlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.doudoubird.whiteflashlight.R;

/**
 * 圆角图片
 * */
@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {


    /**
     * Erasing paint shared by the corner helpers. DST_OUT keeps the destination scaled by one
     * minus the source alpha, so the white colour does not matter; only where the path covers
     * counts.
     */
    private Paint paint;
    /**
     * Corner size in pixels. When an attribute is present but this value is missing, the default
     * 10 is used as raw pixels.
     */
    private int cornerWidth = 10;
    private int cornerHeight = 10;
    private Paint bitmapPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttrs(context,null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    /**
     * The path goes from the left-edge point down to the corner, along to the bottom-edge point,
     * then arcs back over the quarter ellipse. For 10x10 corners on a 100 px tall view the oval is
     * (0,80)-(20,100), and the arc from 90° sweeping 90° runs from (10,100) to (0,90).
     */
    private void drawBottomLeftCorner(Canvas canvas) {

        Path path = new Path();
        path.moveTo(0,getHeight()-cornerHeight);
        path.lineTo(0,getHeight());
        path.lineTo(cornerWidth,getHeight());
        RectF rectF = new RectF(0,getHeight()-cornerHeight*2,cornerWidth*2,getHeight());
        path.arcTo(rectF,90,90);
        path.close();
        canvas.drawPath(path,paint);

    }

    private void drawTopLeftCorner(Canvas canvas) {

        Path path = new Path();
        path.moveTo(0,cornerHeight);
        path.lineTo(0,0);
        path.lineTo(cornerWidth,0);
        RectF rectF = new RectF(0,0,cornerWidth*2,cornerHeight*2);
        path.arcTo(rectF,-90,-90);
        path.close();
        canvas.drawPath(path,paint);

    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth()-cornerWidth,getHeight());
        path.lineTo(getWidth(),getHeight());
        path.lineTo(getWidth(),getHeight()-cornerHeight);
        RectF rectF = new RectF(getWidth()-cornerWidth*2,getHeight()-cornerHeight*2,getWidth(),getHeight());
        path.arcTo(rectF,0,90);
        path.close();
        canvas.drawPath(path,paint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(),cornerHeight);
        path.lineTo(getWidth(),0);
        path.lineTo(getWidth()-cornerWidth,0);
        RectF rectF = new RectF(getWidth()-cornerWidth*2,0,getWidth(),cornerHeight*2+0);
        path.arcTo(rectF,-90,90);
        path.close();
        canvas.drawPath(path,paint);

    }

    private void initAttrs(Context context, AttributeSet attrs) {

        if(null != attrs) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            cornerWidth = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, cornerWidth);
            cornerHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, cornerHeight);
            typedArray.recycle();

        }else{

            // Without attributes the default 10 is treated as dp, so density 3 gives 30 px
            // corners.
            float density = context.getResources().getDisplayMetrics().density;

            cornerWidth = (int) (cornerWidth*density);
            cornerHeight = (int) (cornerHeight*density);

        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);



    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must have a non-empty
        // size when drawn. A new bitmap is made on each draw and recycled once it has been copied.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888 );
        Canvas cacheCanvas = new Canvas(bitmap);
        // The corners are erased only after super.draw has filled the bitmap, because DST_OUT
        // removes pixels that already exist.
        super.draw(cacheCanvas);
        drawTopLeftCorner(cacheCanvas);
        drawBottomLeftCorner(cacheCanvas);
        drawTopRightCorner(cacheCanvas);
        drawBottomRightCorner(cacheCanvas);
        canvas.drawBitmap(bitmap,0,0,bitmapPaint);
        bitmap.recycle();
    }
}
