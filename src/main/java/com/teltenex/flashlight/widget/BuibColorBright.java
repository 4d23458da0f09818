/*
 * Full-screen panel that turns swipes into a background color and a screen brightness. A drag is
 * judged from the touch-down point. A mostly horizontal drag steps through the colors table one
 * entry per 80 px and fades the background to that color. A mostly vertical drag moves the window
 * brightness one level per 55 px, lower when dragging down, and gives the second child view the
 * same level as its alpha. Brightness starts at level 0.7 on construction, and again each time the
 * panel becomes visible unless MainActivity1.skipBrightnessReset is set. The context must be an
 * Activity, because its window attributes are read and written.
 */
package com.teltenex.flashlight.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teltenex.flashlight.MainActivity1;

public class BuibColorBright extends FrameLayout {
	
	/**
	 * Touch-down point, used only to decide whether the whole drag is horizontal or vertical.
	 */
	private PointF downPoint = new PointF();
	private PointF currentPoint = new PointF();
	/**
	 * Point where the last whole step was counted; step sizes are measured from here, not from the
	 * previous event.
	 */
	private PointF lastPoint = new PointF();

	/**
	 * Index into colors that the swipe has reached; lastColorIndex is the one last animated to, so
	 * a change shows up when the two differ.
	 */
	private int colorIndex = 0;
	// 颜色表
	private int[] colors = { 0xff8000ff, 0xff0000ff, 0xff008000, 0xff87ceeb,
			0xff00ffff, 0xff00ff00, 0xffffff00, 0xfffafad2, 0xffffd700,
			0xffffd700, 0xffffa500, 0xffff4500, 0xffff0000, 0xff9400d3 };
	private int colorCount = colors.length;

	/**
	 * Starting brightness on a 0-255 scale; it is only turned into brightnessIndex and is never
	 * written to the window directly.
	 */
	private int brightness;
	private float[] brightnessLevels = { 0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f,
			0.8f, 0.9f, 1f };

	private int lastColorIndex = 0;
	private int brightnessIndex = 0;
	private int brightnessLevelCount = brightnessLevels.length;

	// 动画滑动的事件
	private ValueAnimator colorAnimator;
	/**
	 * Last value reported by the running color animator, so a new fade can start from wherever the
	 * previous one was interrupted.
	 */
	private int currentColor;
	// 亮度改变的view
	private View brightnessView;
	// 屏幕的亮度
	private WindowManager.LayoutParams windowParams;
	// context
	private Context context;

	public BuibColorBright(Context context) {
		this(context, null);
	}

	public BuibColorBright(Context context,  AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BuibColorBright(Context context,  AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBrightness(context);
	}

	/**
	 * 根据当前的亮度更新当前的brightnessIndex
	 */
	public void updateBrightnessIndex() {
		// Rounds brightness/255 to the nearest tenth to get an index into brightnessLevels: the
		// starting 179 gives 0.702, so index 7 and level 0.7.
		float percent = brightness / 255f;

		if (percent < 0.05f) {
			brightnessIndex = 0;
		} else if (percent < 0.15f) {
			brightnessIndex = 1;
		} else if (percent < 0.25f) {
			brightnessIndex = 2;
		} else if (percent < 0.35f) {
			brightnessIndex = 3;
		} else if (percent < 0.45f) {
			brightnessIndex = 4;
		} else if (percent < 0.55f) {
			brightnessIndex = 5;
		} else if (percent < 0.65f) {
			brightnessIndex = 6;
		} else if (percent < 0.75f) {
			brightnessIndex = 7;
		} else if (percent < 0.85f) {
			brightnessIndex = 8;
		} else if (percent < 0.95f) {
			brightnessIndex = 9;
		} else {
			brightnessIndex = 10;
		}

	}

	/**
	 * 初始化亮度参数
	 */
	public void initBrightness(Context context) {
		this.context = context;
		// 初始化亮度
		brightness = 179;
		// 更新当前的亮度Index
		updateBrightnessIndex();
		// Only screenBrightness is changed on the window's attribute object, which is then set
		// back so the window applies it; the cast needs an Activity context.
		windowParams = ((Activity) this.context).getWindow().getAttributes();
		windowParams.screenBrightness = brightnessLevels[brightnessIndex];
		((Activity) this.context).getWindow().setAttributes(windowParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 初始化一些view
		brightnessView = getChildAt(1);
		// The layout must give this view at least two children: the second is the overlay whose
		// alpha follows the brightness level, and it exists only once inflation has finished.
		brightnessView.setAlpha(brightnessLevels[brightnessIndex]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 获取当前点的位置
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Nothing happens until the finger has moved 80 px sideways or 55 px vertically from
			// lastPoint, the size of one color or brightness step.
			if (Math.abs(currentPoint.x - lastPoint.x) >= 80
					|| Math.abs(currentPoint.y - lastPoint.y) >= 55) {
				// 获取x轴偏移
				float offsetX = currentPoint.x - downPoint.x;
				// 获取y轴偏移
				float offsetY = currentPoint.y - downPoint.y;

				// 获取取滑动的角度
				double angle = (Math.atan2(Math.abs(offsetY),
						Math.abs(offsetX)) * 180 / Math.PI);

				// Direction comes from the angle of the whole drag measured from downPoint. At 45
				// degrees or less it counts as horizontal and changes the color; steeper drags
				// change brightness.
				if (angle <= 45) {
					float stepX = currentPoint.x - lastPoint.x;
					 
					if (stepX > 0.0f) {

						
						// Whole steps are truncated: a 170 px move right gives (int)(170/80) = 2,
						// so the index rises by 2 and wraps past the end, e.g. 13 + 2 = 15 becomes
						// 1.
						colorIndex += (int) (stepX / 80f) % colorCount;
						
						
						if (colorIndex > colorCount - 1) {
							colorIndex = colorIndex % colorCount;
						}
					} else {
						
						// Division truncates toward zero, so -170 px gives -2; a negative result
						// is wrapped once by adding colorCount, e.g. 0 - 2 becomes 12.
						colorIndex += (int) (stepX / 80f);
						
						if (colorIndex < 0) {
							colorIndex = colorIndex + colorCount;
						}
					}
					// 说明滑动变化了
					if (colorIndex != lastColorIndex) {
						
						// An earlier animation is cancelled and the new one starts from
						// currentColor, the value it had reached, so the background does not jump;
						// the very first fade starts from colors[lastColorIndex] instead.
						if(colorAnimator != null) {
							colorAnimator.cancel();
							
							// The backgroundColor property is driven through setBackgroundColor,
							// and ArgbEvaluator blends each color channel separately over the 1.5
							// s fade.
							colorAnimator = ObjectAnimator.ofInt(
									BuibColorBright.this, "backgroundColor", currentColor,
									colors[colorIndex]);
							colorAnimator.setDuration(1500);
							colorAnimator.setEvaluator(new ArgbEvaluator());
							colorAnimator.setRepeatCount(0);
							colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									currentColor = (Integer) animation.getAnimatedValue();
								}
							});
							colorAnimator.start();
							lastColorIndex = colorIndex;
							
						} else {
							colorAnimator = ObjectAnimator.ofInt(
									BuibColorBright.this, "backgroundColor",
									colors[lastColorIndex],
									colors[colorIndex]);
							colorAnimator.setDuration(1500);
							colorAnimator.setEvaluator(new ArgbEvaluator());
							colorAnimator.setRepeatCount(0);
							colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									currentColor = (Integer) animation.getAnimatedValue();
								}
							});
							colorAnimator.start();
							lastColorIndex = colorIndex;
						}
					}
				} else {
					
					float stepY = currentPoint.y - lastPoint.y;
					
					if (stepY > 0.0f) {
						// Dragging down lowers brightness: 120 px down gives (int)(120/55) = 2
						// levels lower, clamped at 0.
						brightnessIndex -= ((int) (stepY / 55f))
								% brightnessLevelCount;
						if (brightnessIndex < 0) {
							brightnessIndex = 0;
						}
						
					} else {
						// Dragging up gives a negative step, so subtracting it raises the index,
						// clamped at 10, the last level.
						brightnessIndex -= ((int) (stepY / 55f));
						if (brightnessIndex > brightnessLevelCount - 1) {
							brightnessIndex = brightnessLevelCount - 1;
						}
					}
					// 设置屏幕亮度
					windowParams.screenBrightness = brightnessLevels[brightnessIndex];
					// The overlay alpha takes the same fraction as the window brightness.
					brightnessView.setAlpha(brightnessLevels[brightnessIndex]);
					((Activity) context).getWindow().setAttributes(
							windowParams);
				}

				// The point moves on only when the chosen direction took a whole step, so a short
				// move along it keeps adding up.
				if (angle <= 45 ? Math.abs(currentPoint.x - lastPoint.x) >= 80 : Math.abs(currentPoint.y - lastPoint.y) >= 55) {
					lastPoint.x = currentPoint.x;
					lastPoint.y = currentPoint.y;
				}

			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The gesture stays with this panel: the launcher's pager would take a sideways swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			// 满足条件获取点的位置
			downPoint.x = event.getX();
			downPoint.y = event.getY();

			// currentPoint was just set from this event, so lastPoint takes the landing position
			// and the first step is measured from there.
			lastPoint.x = currentPoint.x;
			lastPoint.y = currentPoint.y;

		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// On becoming visible, brightness returns to 179 (level 0.7) unless the shared
		// MainActivity1.skipBrightnessReset flag is set; other visibility changes are ignored.
		if (!MainActivity1.skipBrightnessReset) {
			if (visibility == View.VISIBLE) {
				// 初始化亮度
				brightness = 179;

				// 更新当前的亮度Index
				updateBrightnessIndex();
				brightnessView.setAlpha(brightnessLevels[brightnessIndex]);
	
				windowParams.screenBrightness = brightnessLevels[brightnessIndex];
				((Activity) context).getWindow().setAttributes(
						windowParams);
			}
		}
	}

	/**
	 * Fades the background to any color without changing colorIndex or lastColorIndex, so the next
	 * swipe still steps from the last swiped color. As with a swipe, the fade starts from
	 * currentColor once an animator exists.
	 */
	public void setSelectColor(int color) {
		
		if(colorAnimator != null) {
			colorAnimator.cancel();
			colorAnimator = ObjectAnimator.ofInt(
					BuibColorBright.this, "backgroundColor", currentColor,
					color);
			colorAnimator.setDuration(1500);
			colorAnimator.setEvaluator(new ArgbEvaluator());
			colorAnimator.setRepeatCount(0);
			colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(
						ValueAnimator animation) {
					currentColor = (Integer) animation.getAnimatedValue();
				}
			});
			colorAnimator.start();
		} else {
			colorAnimator = ObjectAnimator.ofInt(
					BuibColorBright.this, "backgroundColor",
					colors[lastColorIndex],
					color);
			colorAnimator.setDuration(1500);
			colorAnimator.setEvaluator(new ArgbEvaluator());
			colorAnimator.setRepeatCount(0);
			colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(
						ValueAnimator animation) {
					currentColor = (Integer) animation.getAnimatedValue();
				}
			});
			colorAnimator.start();
		}
		
	}
	
}
