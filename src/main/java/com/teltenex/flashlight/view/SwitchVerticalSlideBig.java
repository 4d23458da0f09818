/*
 * A two-state vertical slide switch made of two children: child 0 takes a pair of status drawables
 * and child 1 is the slide handle, and onMeasure reads the sizes of both. The on state keeps the
 * handle at translation 0, and the off state moves it by slideHeight minus topViewHeight.
 * onTouchEvent turns a tap, or a vertical drag that starts inside the handle's band and goes past
 * a fifth of child 0's height, into a state change. It then swaps both drawables and reports
 * through the BooleanCallback: true on switching off, false on switching on. turnOn and turnOff
 * called before measurement only record a pending state for applyPendingState to replay.
 */
package com.teltenex.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.doudoubird.whiteflashlight.R;

import app.remote.BooleanCallback;

public class SwitchVerticalSlideBig extends RelativeLayout {

    /**
     * A move must exceed this many pixels to count as a drag, which stops the release from being
     * handled as a tap.
     */
    private static final int TRIGGER_DISTANCE = 15;
    /**
     * A drag held longer than this many milliseconds previews the drawables of the state it would
     * produce.
     */
    private static final int SWIPE_DELAY_MS = 300;

    private Context context;
    private View slideHandleView;
    private View closeIconView;
    /**
     * Starts on, matching the handle's zero translation.
     */
    private boolean isOn = true;
    private float touchDownY;
    private float touchDownRawY;
    private float touchDownX;
    private BooleanCallback slideListener;
    private boolean touchEnabled;
    private boolean swipeTriggered;
    private long touchDownTime;
    private boolean hasMoved;
    /**
     * 1 means a pending turnOff, 2 a pending turnOn and 0 nothing; it is read only while
     * hasPendingState is true.
     */
    private int pendingState;
    private boolean hasPendingState;
    /**
     * Set in onMeasure to topViewHeight / 5; for example, a 300 px first child needs 60 px of drag
     * to switch.
     */
    private float dragThreshold;
    private float slideWidth;
    private float slideHeight;
    private float topViewHeight;

    public SwitchVerticalSlideBig(Context context) {
        this(context, null);
        this.context = context;
    }

    public SwitchVerticalSlideBig(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public SwitchVerticalSlideBig(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Tests the touch-down point against a band slideWidth wide and slideHeight tall. With the
     * flag true the band ends at topViewHeight, so top 300 and slide 100 give y 200..300; with it
     * false the band runs from 0 to slideHeight. Points on the edges count as inside.
     */
    private boolean isInsideSlideArea(float x, float y, boolean isPressed) {
        float width = this.slideWidth;
        float top;
        float bottom;
        if (isPressed) {
            bottom = this.topViewHeight;
            top = bottom - this.slideHeight;
        } else {
            bottom = this.slideHeight;
            top = 0.0f;
        }
        if (y < top || y > bottom) {
            return false;
        }
        if (x < 0.0f || x > width) {
            return false;
        }
        return true;
    }

    /**
     * If onMeasure has not yet found both children, this only records the request, and
     * applyPendingState must run after measurement to apply it.
     */
    public void turnOn() {
        if (this.closeIconView == null || this.slideHandleView == null) {
            this.hasPendingState = true;
            this.pendingState = 2;
            return;
        }
        ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_big_icon);
        ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_close);
        this.slideHandleView.setTranslationY(0.0f);
        isOn = true;
    }

    /**
     * Meant to run after onMeasure has found both children; it applies the latest recorded request
     * and then clears the flag.
     */
    public void applyPendingState() {
        if (this.hasPendingState) {
            if (this.pendingState == 1) {
                turnOff();
                this.pendingState = 0;
            } else if (this.pendingState == 2) {
                turnOn();
                this.pendingState = 0;
            }
            this.hasPendingState = false;
        }
    }

    public void turnOff() {
        if (this.closeIconView == null || this.slideHandleView == null) {
            this.hasPendingState = true;
            this.pendingState = 1;
            return;
        }
        ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_green_icon);
        ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_open);
        // The handle is moved only when it rests at 0, so a handle already at another offset keeps
        // it.
        if (this.slideHandleView.getTranslationY() == 0.0f) {
            this.slideHandleView.setTranslationY(this.slideHeight - this.topViewHeight);
        }
        isOn = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are taken by index on every measure pass, so the handle must be the second
        // child and both children must be ImageViews for the casts elsewhere.
        this.closeIconView = getChildAt(0);
        this.slideHandleView = getChildAt(1);
        if (this.closeIconView == null || this.slideHandleView == null) {
            return;
        }
        this.topViewHeight = this.closeIconView.getMeasuredHeight();
        this.slideWidth = this.slideHandleView.getMeasuredWidth();
        this.slideHeight = this.slideHandleView.getMeasuredHeight();
        this.dragThreshold = this.topViewHeight / 5.0f;
        // A negative translation is recomputed from the new sizes, so after a size change the off
        // handle lines up with the new off offset.
        if (this.slideHandleView != null && this.slideHandleView.getTranslationY() < 0.0f) {
            this.slideHandleView.setTranslationY(this.slideHeight - this.topViewHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.hasMoved = false;
                // Drag distance is measured from this raw screen y, while the local x and y are
                // kept only for the band test.
                this.touchDownRawY = event.getRawY();
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                this.touchDownTime = System.currentTimeMillis();
                this.swipeTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy;
                // dy is negative for an upward move.
                if (isOn) {
                    dy = event.getRawY() - this.touchDownRawY;
                    boolean insideArea = isInsideSlideArea(this.touchDownX, this.touchDownY, true);
                    if (insideArea) {
                        boolean swipeUp = dy < 0.0f;
                        if (swipeUp) {
                            // After the delay the drawables preview the result: past dragThreshold
                            // upward they show the off pair, otherwise the on pair.
                            if (System.currentTimeMillis() - this.touchDownTime > SWIPE_DELAY_MS) {
                                this.swipeTriggered = true;
                                if (-dy > this.dragThreshold) {
                                    ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_green_icon);
                                    ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_open);
                                } else {
                                    ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_big_icon);
                                    ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_close);
                                }
                            }
                            // Once a move goes more than 15 px up, hasMoved stays true, so the
                            // handle keeps following even if the finger comes back within 15 px.
                            boolean movedEnough = dy < (-TRIGGER_DISTANCE);
                            if (movedEnough | hasMoved) {
                                this.hasMoved = true;
                                float maxHeight = this.slideHeight - this.topViewHeight;
                                // Stops the handle at the off offset. With slideHeight 100 and
                                // topViewHeight 300 that offset is -200: dy -50 moves the handle
                                // 50 px up, and dy -250 stops it at -200.
                                if (dy > maxHeight) {
                                    this.slideHandleView.setTranslationY(dy);
                                } else {
                                    this.slideHandleView.setTranslationY(maxHeight);
                                }
                            }
                        } else {
                            // A downward drag while on snaps the handle back to 0 with the on
                            // drawables; more than 15 px still marks the gesture as a drag, so the
                            // release does not toggle.
                            if (dy > TRIGGER_DISTANCE) {
                                this.hasMoved = true;
                            }
                            this.slideHandleView.setTranslationY(0.0f);
                            ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_big_icon);
                            ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_close);
                        }
                    } else {
                        // Outside the band nothing moves, but more than 15 px in either direction
                        // still turns off tap handling.
                        if (Math.abs(dy) > TRIGGER_DISTANCE) {
                            this.hasMoved = true;
                        }
                    }
                } else {
                    dy = event.getRawY() - this.touchDownRawY;
                    boolean insideArea = isInsideSlideArea(this.touchDownX, this.touchDownY, false);
                    if (insideArea) {
                        boolean swipeDown = dy > 0.0f;
                        if (swipeDown) {
                            if (System.currentTimeMillis() - this.touchDownTime > SWIPE_DELAY_MS) {
                                this.swipeTriggered = true;
                                if (dy > this.dragThreshold) {
                                    ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_big_icon);
                                    ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_close);
                                } else {
                                    ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_green_icon);
                                    ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_open);
                                }
                            }
                            boolean movedDown = dy > TRIGGER_DISTANCE;
                            if (movedDown | hasMoved) {
                                this.hasMoved = true;
                                // Starts from the off offset, adds the downward distance and stops
                                // at 0: offset -200 with dy 50 gives -150, and dy 250 gives 50,
                                // which is clamped to 0.
                                float moveDown = (this.slideHeight - this.topViewHeight) + dy;
                                if (moveDown < 0.0f) {
                                    this.slideHandleView.setTranslationY(moveDown);
                                } else {
                                    this.slideHandleView.setTranslationY(0.0f);
                                }
                            }
                        } else {
                            // Upward movement while off pins the handle at the off offset with the
                            // off drawables.
                            if (dy < -TRIGGER_DISTANCE) {
                                this.hasMoved = true;
                            }
                            this.slideHandleView.setTranslationY(this.slideHeight - this.topViewHeight);
                            ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_green_icon);
                            ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_open);
                        }
                    } else {
                        if (Math.abs(dy) > TRIGGER_DISTANCE) {
                            this.hasMoved = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the 15 px check is a tap and toggles wherever it
                // landed, with no band test; slideListener must be set by then or this throws
                // NullPointerException.
                if (!this.hasMoved) {
                    if (isOn) {
                        ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_green_icon);
                        ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_open);
                        // After onMeasure, getChildAt(1) is the same view as slideHandleView.
                        getChildAt(1).setTranslationY(this.slideHeight - this.topViewHeight);
                        isOn = false;
                        slideListener.onResult(true);
                    } else {
                        ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_big_icon);
                        ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_close);
                        this.slideHandleView.setTranslationY(0.0f);
                        isOn = true;
                        slideListener.onResult(false);
                    }
                    break;
                }
                // After a drag the state changes only if the gesture began in the band and ends
                // more than dragThreshold beyond the start. Shorter drags snap back, and drags
                // begun outside the band change nothing.
                if (isOn) {
                    boolean insideArea = isInsideSlideArea(this.touchDownX, this.touchDownY, true);
                    if (insideArea) {
                        if (this.touchDownRawY - event.getRawY() > this.dragThreshold) {
                            this.slideHandleView.setTranslationY(this.slideHeight - this.topViewHeight);
                            // When the delayed preview ran, the move handler already set the
                            // drawables, so they are set here only for quicker drags.
                            if (!this.swipeTriggered) {
                                ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_green_icon);
                                ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_open);
                            }
                            // true reports a switch to off.
                            slideListener.onResult(true);
                            isOn = false;
                        } else {
                            this.slideHandleView.setTranslationY(0.0f);
                        }
                    }
                } else {
                    boolean insideArea = isInsideSlideArea(this.touchDownX, this.touchDownY, false);
                    if (insideArea) {
                        if (event.getRawY() - this.touchDownRawY > this.dragThreshold) {
                            this.slideHandleView.setTranslationY(0.0f);
                            if (!this.swipeTriggered) {
                                ((ImageView) this.slideHandleView).setBackgroundResource(R.drawable.flash_slide_big_icon);
                                ((ImageView) this.closeIconView).setBackgroundResource(R.drawable.flash_slide_big_close);
                            }
                            // false reports a switch to on.
                            slideListener.onResult(false);
                            isOn = true;
                        } else {
                            this.slideHandleView.setTranslationY(this.slideHeight - this.topViewHeight);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the handle and icons at the current state.
                this.slideHandleView.setTranslationY(isOn ? 0.0f : this.slideHeight - this.topViewHeight);
                ((ImageView) this.slideHandleView).setBackgroundResource(isOn ? R.drawable.flash_slide_big_icon : R.drawable.flash_slide_green_icon);
                ((ImageView) this.closeIconView).setBackgroundResource(isOn ? R.drawable.flash_slide_big_close : R.drawable.flash_slide_big_open);
                break;
            default:
                break;
        }
        // Every event is consumed, so this view receives the whole gesture from ACTION_DOWN on.
        return true;
    }

    /**
     * Must be called before the first completed gesture, because the tap and drag paths call the
     * listener without a null check.
     */
    public void setSlideListener(BooleanCallback listener) {
        this.slideListener = listener;
    }
}
