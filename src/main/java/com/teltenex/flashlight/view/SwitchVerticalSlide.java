/*
 * Implements an on/off switch from two stacked ImageViews: child 0 is the track, whose picture
 * shows open or closed, and child 1 is a handle moved with translationY. When closed the handle
 * sits at translation 0. When open it is shifted by sliderHeight - firstChildHeight, which is
 * negative when the handle is shorter than the track. onMeasure caches the children and their
 * sizes, and onTouchEvent turns a tap or a long enough vertical drag into a state change reported
 * through slideListener. showOpenState and showClosedState set the state from code and queue it if
 * the children are not yet known.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.teltenex.flashlight.fragments.FlashLightFragment;
import com.doudoubird.whiteflashlight.R;

import common.ToastHelper;

import app.remote.BooleanCallback;

public class SwitchVerticalSlide extends RelativeLayout {
    /**
     * A vertical move of more than this many pixels turns the gesture into a drag, so lifting the
     * finger no longer counts as a tap.
     */
    private static final int SWIPE_THRESHOLD = 15;// 滑动阈值，单位为像素
    /**
     * A drag made after the finger has been down longer than this also updates the track picture
     * while moving.
     */
    private static final int HOLD_DELAY_MS = 300;  //长按时间

    private Context context;
    private BooleanCallback slideListener;
    private float touchStartY;
    private float sliderWidth;
    private float sliderHeight;
    /**
     * Set in onMeasure to one fifth of the track height. A drag must go further than this to
     * switch state, for example 60 px for a 300 px track.
     */
    private float snapThreshold;
    private float firstChildHeight;
    private View backgroundView;
    private View handleView;
    private boolean isClosed = true;
    private boolean isLocked = false;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set when a show call arrives before onMeasure has found both children. A later call
     * overwrites an earlier one.
     */
    private boolean hasPendingState;
    private int pendingState; // 0: no pending state, 1: open, 2: closed

    private long touchDownTime;

    private boolean dragStarted;

    /**
     * True once the finger has moved past SWIPE_THRESHOLD; ACTION_UP uses it to choose between tap
     * and drag handling.
     */
    private boolean hasDragged;

    public void showClosedState() {
        if (backgroundView != null && handleView != null) {
            ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
            ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_close);
            handleView.setTranslationY(0);
            isClosed = true;
        } else {
            // 如果视图引用为空，则记录待处理的状态，稍后再应用
            hasPendingState = true;
            pendingState = 2;
        }
    }

    /**
     * Replays the queued show call; call it after measurement has found the children.
     */
    public void applyPendingState() {
        if (hasPendingState) {
            switch (pendingState) {
                case 1:
                    showOpenState();
                    pendingState = 0;
                    break;
                case 2:
                    showClosedState();
                    pendingState = 0;
                    break;
            }
            hasPendingState = false;
        }
    }

    public void showOpenState() {
        if (backgroundView != null && handleView != null) {
            ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
            ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_open);
            // 仅在需要时更新平移属性
            if (handleView.getTranslationY() == 0) {
                // Only a handle at rest in the closed position is moved, so a handle already
                // displaced, for example to -120 mid-drag, keeps its offset while the pictures
                // change.
                handleView.setTranslationY(sliderHeight - firstChildHeight);
            }
            isClosed = false;
        } else {
            // 如果视图引用为空，则记录待处理的状态，稍后再应用
            hasPendingState = true;
            pendingState = 1;
        }
    }

    /**
     * With true the band is the bottom sliderHeight of the track; with false it is the top one.
     * For a 300 px track and a 100 px handle that is y 200..300 or 0..100, with x within the
     * handle width. onTouchEvent passes true while closed and false while open.
     */
    private boolean isInTouchArea(float x, float y, boolean isOpen) {
        float top, bottom;
        if (isOpen) {
            top = firstChildHeight - sliderHeight;
            bottom = firstChildHeight;
        } else {
            top = 0;
            bottom = sliderHeight;
        }

        return y >= top && y <= bottom && x >= 0 && x <= this.sliderWidth;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算滑动器和背景的高度
        backgroundView = getChildAt(0);
        // Children are re-read on every measure. The track must be child 0 and the handle child 1,
        // and both are cast to ImageView elsewhere.
        handleView = getChildAt(1);

        if (backgroundView != null && handleView != null) {
            firstChildHeight = backgroundView.getMeasuredHeight();
            sliderWidth = handleView.getMeasuredWidth();
            sliderHeight = handleView.getMeasuredHeight();
            snapThreshold = firstChildHeight / 5;

            // A handle with any negative offset is treated as open and reset to the full open
            // offset, so it matches the newly measured sizes.
            if (handleView != null && handleView.getTranslationY() < 0) {
                handleView.setTranslationY(sliderHeight - firstChildHeight);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    long lastToastTime=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the static morse flag is set, every touch is swallowed and the busy toast appears
        // at most once every two seconds. The first blocked touch always shows it, because
        // lastToastTime starts at 0.
        if(FlashLightFragment.morseRunning){
            long currentTimeMillis = System.currentTimeMillis();
            if(lastToastTime==0||currentTimeMillis-lastToastTime>2000){
                lastToastTime = currentTimeMillis;
                ToastHelper.show(getContext(), getContext().getResources().getString(R.string.morseing),Toast.LENGTH_SHORT);
            }
            return true;
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasDragged = false;
                // Raw y is kept to measure drag distance. Local x and y, taken only at the press,
                // decide which band the gesture started in.
                touchStartY = event.getRawY();
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                dragStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClosed) {
                    float deltaY = event.getRawY() - touchStartY;
                    // A closed switch can only be dragged from the bottom band. A move elsewhere
                    // still marks the gesture as a drag, so the lift is not taken as a tap.
                    if (isInTouchArea(touchDownX, touchDownY, true)) {

                        if (deltaY < 0) {
                            long holdTime = System.currentTimeMillis() - touchDownTime;
                            // After a hold of more than 300 ms the track previews the result: the
                            // open picture once the upward distance passes snapThreshold, the
                            // closed one below it.
                            if (holdTime > HOLD_DELAY_MS) {
                                dragStarted = true;
                                if (-deltaY > snapThreshold) {
                                    ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                                    ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_open);
                                } else {
                                    ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                                    ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_close);
                                }
                            }
                            hasDragged |= deltaY < -SWIPE_THRESHOLD;
                            if (hasDragged) {
                                hasDragged = true;
                                // The handle follows the finger but stops at the open offset. With
                                // a 300 px track and a 100 px handle the limit is -200, so a drag
                                // of -250 is held at -200.
                                float translationY = (sliderHeight - firstChildHeight);
                                if (deltaY > translationY) {
                                    handleView.setTranslationY(deltaY);
                                } else {
                                    handleView.setTranslationY(translationY);

                                }

                            }
                        } else {
                            // Moving down from a closed switch keeps the handle at rest with the
                            // closed picture, and past 15 px it still counts as a drag.
                            hasDragged |= deltaY > SWIPE_THRESHOLD;
                            handleView.setTranslationY(0);
                            ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_close);
                        }
                    } else {
                        if (Math.abs(deltaY) > SWIPE_THRESHOLD) {
                            hasDragged = true;
                        }
                    }
                } else {
                    float deltaY = event.getRawY() - touchStartY;
                    if (isInTouchArea(touchDownX, touchDownY, false)) {

                        if (deltaY > 0) {
                            long holdTime = System.currentTimeMillis() - touchDownTime;
                            if (holdTime > HOLD_DELAY_MS) {
                                dragStarted = true;
                                if (deltaY > snapThreshold) {
                                    ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                                    ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_close);
                                } else {
                                    ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                                    ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_open);
                                }
                            }
                            hasDragged |= deltaY > SWIPE_THRESHOLD;
                            if (hasDragged) {
                                hasDragged = true;
                                // Mirrors the closed case: the handle starts from the open offset
                                // and moves down with the finger, capped at 0. For example, -200 +
                                // 150 gives -50, while a drag of 250 stays at 0.
                                float translatedY = sliderHeight - firstChildHeight + deltaY;
                                if (translatedY < 0) {
                                    handleView.setTranslationY(translatedY);
                                } else {
                                    handleView.setTranslationY(0);
                                }
                            }
                        } else {
                            hasDragged |= deltaY < -SWIPE_THRESHOLD;
                            handleView.setTranslationY((sliderHeight - firstChildHeight));
                            ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_open);
                        }
                    } else {
                        if (Math.abs(deltaY) > SWIPE_THRESHOLD) {
                            hasDragged = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap toggles the state wherever it lands in the view and reports the new state.
                // slideListener must be set beforehand, because it is called without a null check.
                if (!hasDragged) { // 没有滑动操作，视为点击
                    if (isClosed) {
                        ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                        ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_open);
                        this.getChildAt(1).setTranslationY((sliderHeight - firstChildHeight));
                        isClosed = false;
                        slideListener.onResult(true);
                    } else {
                        ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                        ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_close);
                        handleView.setTranslationY(0);
                        isClosed = true;
                        slideListener.onResult(false);
                    }
                } else {    //滑动事件
                    if (isClosed) {
                        if (isInTouchArea(touchDownX, touchDownY, true)) {
                            // Only a gesture that started in the bottom band and moved more than
                            // snapThreshold upward opens the switch. Shorter drags return the
                            // handle to 0, and drags started elsewhere change nothing.
                            if (touchStartY - event.getRawY() > snapThreshold) {
                                handleView.setTranslationY(sliderHeight - firstChildHeight);
                                // The pictures are set here only when no held drag has already
                                // updated them during the move.
                                if (!dragStarted) {
                                    ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                                    ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_open);
                                }
                                slideListener.onResult(true);
                                isClosed = false;
                            } else {
                                handleView.setTranslationY(0);
                            }
                        }
                    } else {
                        if (isInTouchArea(touchDownX, touchDownY, false)) {
                            // Closing needs a downward move longer than snapThreshold from the top
                            // band; otherwise the handle returns to the open offset.
                            if (event.getRawY() - touchStartY > snapThreshold) {
                                handleView.setTranslationY(0);
                                if (!dragStarted) {
                                    ((ImageView) handleView).setBackgroundResource(R.drawable.flash_slide_icon);
                                    ((ImageView) backgroundView).setBackgroundResource(R.drawable.flash_slide_close);
                                }
                                slideListener.onResult(false);
                                isClosed = true;
                            } else {
                                handleView.setTranslationY(sliderHeight - firstChildHeight);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the handle and background at the current state.
                handleView.setTranslationY(isClosed ? 0 : sliderHeight - firstChildHeight);
                ((ImageView) backgroundView).setBackgroundResource(isClosed ? R.drawable.flash_slide_close : R.drawable.flash_slide_open);
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps this view the target for the rest of
        // each gesture.
        return true;
    }

    public void setSlideListener(BooleanCallback slideListener) {
        this.slideListener = slideListener;
    }

    public SwitchVerticalSlide(Context context) {
        this(context, null);
        this.context=context;
    }

    public SwitchVerticalSlide(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }

    public SwitchVerticalSlide(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }
}
