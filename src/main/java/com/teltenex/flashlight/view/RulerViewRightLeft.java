/*
 * Shows a vertical double ruler with centimetre ticks along the right edge and inch ticks along
 * the left edge, plus two draggable indicator lines whose distance is posted over EventBus. The
 * constructor derives pixel spacings from the display metrics' xdpi. onSizeChanged records the
 * view's size and its screen y. onTouchEvent moves whichever indicator was grabbed. onDraw rotates
 * the canvas so ruler positions run down the view. Indicator positions are stored in pixels from
 * startOffset along that rotated axis, which is the same axis that touch y is measured on.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;

public class RulerViewRightLeft extends View{

    private Paint textPaint; // 用于绘制文本的画笔
    private DisplayMetrics displayMetrics; // 显示信息
    private float pixelsPerCm; // 每厘米像素数
    private int smallTickLength; // 小刻度线长度
    private int mediumTickLength; // 中刻度线长度
    private int largeTickLength; // 大刻度线长度
    private int startOffset; // 绘制的起始偏移量
    private int textMargin; // 文本与刻度线的间距

    private Paint indicatorPaint; // 指示器画笔
    private Paint rangePaint; // 范围显示画笔
    private float tickSpacing; // 刻度间距
    private float rightIndicatorX; // 右边指示器位置
    private float leftIndicatorX; // 左边指示器位置
    private boolean rightDragging; // 右边指示器拖拽状态
    private boolean leftDragging; // 左边指示器拖拽状态
    /**
     * This y is relative to the view's top and is updated after every handled move, so each move
     * adds only the increment since the previous event.
     */
    private float lastTouchY; // 最后一次触摸事件的y坐标
    private int width; // 视图宽度
    private int height; // 视图高度

    private float pixelsPerInch; // 每英寸像素数
    private float inchTickSpacing; // 英寸刻度间距
    private int screenWidth; // 屏幕宽度
    private int screenHeight; // 屏幕高度

    private Context context;
    private Paint indicatorDotPaint;
    private Paint indicatorRingPaint;
    /**
     * When false, presses and drags are ignored, but lifting or cancelling still clears any drag
     * in progress.
     */
    boolean screenOpenState = true;

    // 构造函数
    public RulerViewRightLeft(Context context) {
        this(context, null);
    }

    public RulerViewRightLeft(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }




    /**
     * Every constructor ends here, so all paints, spacings and the starting gap of one inch are
     * set before the view is measured.
     */
    public RulerViewRightLeft(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        displayMetrics = new DisplayMetrics(); // 初始化显示信息对象

        // 初始化文本画笔
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true); // 设置抗锯齿

        // 初始化指示器圆环画笔
        indicatorRingPaint = new Paint();
        indicatorRingPaint.setColor(0xFFBFDE4B);
        indicatorRingPaint.setStyle(Paint.Style.STROKE);
        indicatorRingPaint.setStrokeWidth(2);
        indicatorRingPaint.setAntiAlias(true);

        // 初始化指示器圆点画笔
        indicatorDotPaint = new Paint();
        indicatorDotPaint.setColor(0xFFBFDE4B);
        indicatorDotPaint.setStyle(Paint.Style.FILL);
        indicatorDotPaint.setStrokeWidth(2);
        indicatorDotPaint.setAntiAlias(true);


        // 获取窗口管理器，获取默认显示设备的显示信息
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // 计算每厘米像素数
        pixelsPerCm = displayMetrics.xdpi / 2.54f;
        // pixelsPerCm holds pixels per centimetre (xdpi / 2.54), so a tenth of it is one
        // millimetre. At 420 dpi that is about 165.4 px per cm and 16.5 px per tick.
        tickSpacing = pixelsPerCm / 10; // 毫米刻度间距
        // 2.54 times pixelsPerCm equals xdpi, so the right indicator starts one inch from the left
        // one.
        rightIndicatorX = pixelsPerCm * 2.54f; // 默认右边指示器位置（初始间隔为1英寸）
        // 默认左边指示器位置
        leftIndicatorX = 0;

        // 计算每英寸像素数
        pixelsPerInch = displayMetrics.xdpi;
        // At 420 dpi, inch ticks are 42 px apart, compared with about 16.5 px for millimetre
        // ticks.
        inchTickSpacing = pixelsPerInch / 10; // 英寸刻度间距为每英寸像素数的十分之一

        // 获取屏幕宽度和高度
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // 计算不同长度的刻度线
        smallTickLength = Math.round(7 * displayMetrics.density);
        mediumTickLength = Math.round(11 * displayMetrics.density);
        largeTickLength = Math.round(16 * displayMetrics.density);
        // 设置文本画笔的文本大小
        textPaint.setTextSize(12 * displayMetrics.density);
        // 计算起始偏移量和文本间距
        startOffset = Math.round(8 * displayMetrics.density);
        textMargin = Math.round(8 * displayMetrics.density);
        // 初始化指示器画笔
        indicatorPaint = new Paint();
        indicatorPaint.setColor(0xEEBFDE4B);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);
        // 初始化范围显示画笔
        rangePaint = new Paint();
        rangePaint.setColor(0x33BFDE4B);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取测量的高度和宽度
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These values are the laid-out size that onDraw uses. They also set the drag limit of
        // height - startOffset.
        height = getMeasuredHeight();
        width = getMeasuredWidth();

        // 获取视图在屏幕上的位置，计算Y方向的偏移量
        int[] viewLocation = new int[2];
        // The screen position is read only when the size changes, so touch mapping uses where the
        // view was at that moment.
        getLocationOnScreen(viewLocation);
        // This is the view's own screen y: raw touch y minus this value is measured from its top.
        screenOffsetY = viewLocation[1];
    }







    /**
     * Hit-tests against the drawn line position, startOffset + leftIndicatorX - 1, with a
     * tolerance of seven millimetre ticks. At 420 dpi that is about 116 px either side.
     */
    private boolean isNearLeftIndicator(float touchY) {
        // 判断触摸点是否在左边指示器附近
        return Math.abs(touchY - (startOffset + leftIndicatorX - 1)) <= 7 * tickSpacing;
    }

    private boolean isNearRightIndicator(float touchY) {
        // 判断触摸点是否在右边指示器附近
        return Math.abs(touchY - (startOffset + rightIndicatorX - 1)) <= 7 * tickSpacing;
    }


    protected float screenOffsetY; // 屏幕偏移量

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Raw y minus the view's screen y gives a position down the view that matches the rotated
        // drawing axis, so touches and indicators share coordinates.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if ( screenOpenState ) {
                    // 记录触摸事件的y坐标
                    lastTouchY = event.getRawY() - screenOffsetY;
                    // The left indicator is tested first, so when both are in range, for example
                    // when they overlap, a press grabs the left one.
                    if (isNearLeftIndicator(lastTouchY)) {
                        leftDragging = true;

                    } else if (isNearRightIndicator(lastTouchY)) {
                        rightDragging = true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if ( screenOpenState ) {
                    // 移动指示器
                    if (leftDragging) {
                        // Only the change since the previous event is added, so the indicator
                        // keeps its offset from the finger instead of jumping to it.
                        float deltaY = event.getRawY() - screenOffsetY - lastTouchY;
                        leftIndicatorX += deltaY;
                        // Clamps the position to 0..height - startOffset. For example, with height
                        // 1800 and startOffset 24 the maximum is 1776.
                        if (leftIndicatorX <= 0) {
                            leftIndicatorX = 0;
                        } else if (leftIndicatorX >= height - startOffset) {
                            leftIndicatorX = height - startOffset;
                        }
                        lastTouchY = event.getRawY() - screenOffsetY;
                        // Posts the gap as "cm:in" with two decimals each. At 420 dpi a 420 px gap
                        // gives 420 / 165.35 and 420 / 420, posted as "2.54:1.00". The #.00
                        // pattern drops a leading zero, so half a centimetre appears as .50.
                        EventBus.getDefault().post(new DecimalFormat("#.00").format(Math.abs(rightIndicatorX - leftIndicatorX) / pixelsPerCm) + ":" + new DecimalFormat("#.00").format(Math.abs(rightIndicatorX - leftIndicatorX) / pixelsPerInch));

                        invalidate();
                    } else if (rightDragging) {
                        float deltaY = event.getRawY() - screenOffsetY - lastTouchY;
                        rightIndicatorX += deltaY;
                        if (rightIndicatorX <= 0) {
                            rightIndicatorX = 0;
                        } else if (rightIndicatorX >= height - startOffset) {
                            rightIndicatorX = height - startOffset;
                        }
                        lastTouchY = event.getRawY() - screenOffsetY;
                        EventBus.getDefault().post(new DecimalFormat("#.00").format(Math.abs(rightIndicatorX - leftIndicatorX) / pixelsPerCm) + ":" + new DecimalFormat("#.00").format(Math.abs(rightIndicatorX - leftIndicatorX) / pixelsPerInch));
                        invalidate();
                    }
                }
                break;

            // Lifting or cancelling ends any drag even when screenOpenState is false, so the next
            // gesture needs a fresh press near an indicator.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // 触摸事件取消或触摸抬起时，取消拖拽
                leftDragging = false;
                rightDragging = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setScreenOpenState(boolean screenOpenState) {
        this.screenOpenState = screenOpenState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 旋转画布以便绘制垂直尺子
        canvas.rotate(90, 0, 0);
        // After rotate(90) and this translate, a drawing point (x, y) lands at screen (width - y,
        // x). So x runs down the view, y = 0 is the right edge and y = width is the left edge.
        canvas.translate(0, -width);

        // 绘制厘米刻度
        int numCm = (int) (height / pixelsPerCm);
        // One extra centimetre is drawn so the ticks reach past the bottom. For example, height
        // 1800 at 165.35 px/cm gives 10 + 1 = 11 cm, which is 110 ticks.
        numCm += 1;
        for (int i = 0; i < numCm * 10; i++) {
            int tickLength;
            // Every tenth tick is long and labelled with its number, every fifth is medium, and
            // the rest are short. Each label is shifted by half its measured width so it is
            // centred on its tick.
            if (i % 10 == 0) {
                tickLength = largeTickLength;
                // 绘制较大刻度的文本标签
                String cmText = String.valueOf(i / 10);
                canvas.drawText(cmText, startOffset + (i * tickSpacing) - (textPaint.measureText(cmText) / 2), tickLength + textMargin + 3 * displayMetrics.density, textPaint);
            } else if (i % 5 == 0) {
                tickLength = mediumTickLength;
            } else {
                tickLength = smallTickLength;
            }
            // 绘制刻度线
            canvas.drawLine(startOffset + (i * tickSpacing), 0, startOffset + (i * tickSpacing), tickLength, textPaint);

        }

        // 绘制英寸刻度
        int numIn = (int) (height / pixelsPerInch);
        numIn += 1;
        for (int i = 0; i < numIn * 10; i++) {
            int tickLength;
            if (i % 10 == 0) {
                tickLength = largeTickLength;
                // 绘制较大刻度的文本标签
                String inText = String.valueOf(i / 10);
                // Inch labels sit on the inner side of their ticks near y = width, because the y
                // passed to drawText is the text baseline.
                canvas.drawText(inText, startOffset + (i * inchTickSpacing) - (textPaint.measureText(inText) / 2), width - tickLength - (textMargin / 4.0f) - 2 * displayMetrics.density, textPaint);
            } else if (i % 5 == 0) {
                tickLength = mediumTickLength;
            } else {
                tickLength = smallTickLength;
            }
            // 绘制刻度线
            canvas.drawLine(startOffset + (i * inchTickSpacing), width, startOffset + (i * inchTickSpacing), width - tickLength, textPaint);
        }

        // 绘制左边指示器线
        canvas.drawLine(startOffset + leftIndicatorX - 1, 0, startOffset + leftIndicatorX - 1, width, indicatorPaint);
        // 绘制右边指示器线
        canvas.drawLine(startOffset + rightIndicatorX - 1, 0, startOffset + rightIndicatorX - 1, width, indicatorPaint);


// 绘制指示器圆点
        canvas.drawCircle(startOffset + leftIndicatorX - 1, width / 2, 7, indicatorDotPaint);
        canvas.drawCircle(startOffset + rightIndicatorX - 1, width / 2, 7, indicatorDotPaint);

// 绘制指示器圆环
        float circleRadius = 10;
        // The filled dot has a 7 px radius and the ring a 10 px radius. Both are centred across
        // the view at width / 2 (integer division) on each indicator line.
        canvas.drawCircle(startOffset + leftIndicatorX - 1, width / 2, circleRadius, indicatorRingPaint);
        canvas.drawCircle(startOffset + rightIndicatorX - 1, width / 2, circleRadius, indicatorRingPaint);

// 指示器中间色块
        if ((startOffset + leftIndicatorX - 1) < (startOffset + rightIndicatorX - 1)) {
            // Orders the two line positions so the translucent fill always gets the smaller x
            // first, whichever indicator is further down.
            canvas.drawRect( startOffset + leftIndicatorX - 1, 0,startOffset + rightIndicatorX - 1,  width, rangePaint);
        } else {
            canvas.drawRect(startOffset + rightIndicatorX - 1, 0, startOffset + leftIndicatorX - 1, width, rangePaint);
        }

    }



}
