/*
 * Full-screen panel where swipes cross-fade the background between drawable resources and step the
 * screen brightness, and taps draw ripples shaded with one diagonal gradient. A tap adds a circle
 * that grows past its target radius, shrinks back to it, then drifts and bounces inside the view.
 * Tapping an existing circle swells it by 20 px and shrinks it away. All animation runs through
 * mHandler messages: what=0 ticks growing and shrinking every 50 ms, what=1 moves drifting
 * circles, and what=2 dispatches a release at a random point. A StrobeThread given that handler
 * runs while the view is attached and visible; the context must be an Activity.
 */
package com.teltenex.flashlight.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.util.StrobeThread;
import com.doudoubird.whiteflashlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ColorBrightView extends FrameLayout {

	/**
	 * downPoint is where the touch landed; it decides swipe direction and, on release, whether the
	 * touch was a tap.
	 */
	private PointF downPoint = new PointF();
	private PointF currentPoint = new PointF();
	private PointF lastPoint = new PointF();

	private int colorIndex = 0;
	// 颜色表
	private int[] colorDrawables = { R.drawable.color_three, R.drawable.color_five,
			R.drawable.color_four, R.drawable.color_six, R.drawable.color_seven, R.drawable.color_eight, R.drawable.color_one, R.drawable.color_two };
	private int colorCount = colorDrawables.length;

	private int brightness;
	private float[] brightnessLevels = { 0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f,
			0.7f, 0.8f, 0.9f, 1f };

	private int lastColorIndex = 0;
	private int brightnessIndex = 0;
	private int brightnessLevelCount = brightnessLevels.length;

	// 屏幕的亮度
	private WindowManager.LayoutParams windowParams;
	// context
	private Context context;

	int selectedColor;

	// 圆圈路径保存
	private List<model.Ripple> circlePaths = null;
	/**
	 * Three ripple stages: circlePaths grow and then settle, ovalPaths drift, and btwCircles
	 * shrink away after being tapped; the code moves a circle from one list to another, never
	 * copying it.
	 */
	private List<model.Ripple> ovalPaths = null;
	private List<model.Ripple> btwCircles = null;
	private Paint ripplePaint;

	/**
	 * Cleared after the first measure, so the gradient is built once, for the first measured size.
	 */
	private boolean shaderPending = true;
	private StrobeThread thread;
	/**
	 * Wall-clock time when the last background cross-fade started; the next one is allowed only
	 * 2000 ms later.
	 */
	private long lastTime;

	public ColorBrightView(Context context) {
		this(context, null);
	}

	public ColorBrightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorBrightView(Context context, AttributeSet attrs,
						   int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}
	
	/**
	 * Created without a Looper, so messages run on the thread that constructed the view, the same
	 * thread that draws and handles touches.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 产生水波纹
				updateRipples();
				break;
			// Moves each drifting circle by dx and dy. On crossing an edge the matching speed is
			// reversed, and a zero speed on the other axis becomes nextInt(2), with 0 turned into
			// -1, so the circle then moves on both axes.
			case 1:
				// 动画扩散的
				for (int i = 0; i < ovalPaths.size(); i++) {
					model.Ripple circle = ovalPaths.get(i);

					// 获得x, y数据
					int x = circle.x;
					int y = circle.y;

					x += circle.dx;
					y += circle.dy;
					circle.x = x;
					circle.y = y;
					if (x < 0 || x > width) {
						circle.dx = -circle.dx;
						if (circle.dy == 0) {
							circle.dy = new Random().nextInt(2);
							if (circle.dy == 0) {
								circle.dy = -1;
							}
						}
					}

					if (y < 0 || y > height) {
						circle.dy = -circle.dy;
						if (circle.dx == 0) {
							circle.dx = new Random().nextInt(2);
							if (circle.dx == 0) {
								circle.dx = -1;
							}
						}
					}
				}
				// Redraws only when no tick loop runs, since updateRipples already invalidates
				// every 50 ms while circles grow or shrink.
				if (circlePaths.size() == 0 && btwCircles.size() == 0) {
					invalidate();
				}
				break;
			case 2:
				// Sends an ACTION_UP at a random point after moving downPoint to that same point,
				// so onTouchEvent sees a zero-distance release and adds a ripple there. Width and
				// height must be positive, because nextInt needs a positive bound.
				long downTime = SystemClock.uptimeMillis();
				long eventTime = SystemClock.uptimeMillis() + 50;

				Random rand = new Random();
				int x = rand.nextInt(width);
				int y = rand.nextInt(height);

				downPoint.x = x;
				downPoint.y = y;
				MotionEvent upEvent = MotionEvent.obtain(
						downTime, eventTime, MotionEvent.ACTION_UP,
						x, y, 0);

				dispatchTouchEvent(upEvent);
			}
			return true;
		}
	});


	/**
	 * 水波纹核心代码
	 */
	private void updateRipples() {

		// One tick. A growing circle gains 5 px until its radius reaches maxRadius +
		// fadeThreshold; fadeThreshold then becomes 0, which turns it to shrinking in the same
		// tick. At maxRadius or below it moves to ovalPaths. With maxRadius 160 and threshold 32
		// it grows to 195, shrinks 5 at a time to 160, then drifts.
		for (int i = 0; i < circlePaths.size(); i++) {
			model.Ripple circle = circlePaths.get(i);

			if (circle.fadeThreshold != 0 && circle.radius >= circle.maxRadius + circle.fadeThreshold) {
				circle.fadeThreshold = 0;
			} else if (circle.fadeThreshold == 0 && circle.radius <= circle.maxRadius) {
				ovalPaths.add(circle);
				// remove(i--) keeps the index on the element that slid into the removed slot.
				circlePaths.remove(i--);
				continue;
			}

			if (circle.fadeThreshold == 0) {
				circle.radius -= 5;
			} else {
				circle.radius += 5;
			}
		}

		for (int i = 0; i < btwCircles.size(); i++) {
			model.Ripple circle = btwCircles.get(i);
			// Tapped circles shrink 5 px per tick and are dropped once they are 5 px or less.
			if (circle.radius <= 5) {
				btwCircles.remove(i--);
				continue;
			}
			circle.radius -= 5;
		}

		invalidate();

		// The loop reschedules itself only while some circle grows or shrinks; addRipple restarts
		// it once it has stopped.
		if ((circlePaths != null && circlePaths.size() > 0)
				|| (btwCircles != null && btwCircles.size() > 0)) {
			mHandler.sendEmptyMessageDelayed(0, 50);
		}
	}

	/**
	 * 初始化笔刷
	 */
	private void initPaint() {
		ripplePaint = new Paint();
		ripplePaint.setAntiAlias(true);
		ripplePaint.setStrokeWidth(15);
		ripplePaint.setStyle(Paint.Style.FILL);
		// Alpha 30 out of 255 keeps the circles mostly transparent; the shader is added in
		// onMeasure once the size is known.
		ripplePaint.setAlpha(30);
		ripplePaint.setShadowLayer(15, 10, 10, 0xff888888);
	}

	/**
	 * 点击范围
	 */
	private boolean inputRange(int x1, int y1, int x2, int y2, int range) {
		// Tells whether two points lie within range px, using the straight-line distance truncated
		// to int: (0,0) and (3,4) are 5 apart, so they are in range for 5 but not for 4.
		int disX = Math.abs(x1 - x2);
		int disY = Math.abs(y1 - y2);
		double distance = Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
		if ((int) distance <= range) {
			return true;
		}
		return false;
	}

	/**
	 * 根据当前的亮度更新当前的brightnessIndex
	 */
	public void updateBrightnessIndex() {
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
	public void initialize(Context context) {
		// The lists are created here because onDraw, the handler and the touch code use them
		// without null checks.
		circlePaths = new ArrayList<model.Ripple>();
		ovalPaths = new ArrayList<model.Ripple>();
		btwCircles = new ArrayList<model.Ripple>();

		initPaint();

		this.context = context;
		// 初始化亮度
		brightness = 179;

		// 更新当前的亮度Index
		updateBrightnessIndex();
		// Only screenBrightness is changed on the window's attribute object, which is set back so
		// the window applies it; the cast needs an Activity context.
		windowParams = ((Activity) this.context).getWindow().getAttributes();
		windowParams.screenBrightness = brightnessLevels[brightnessIndex];
		((Activity) this.context).getWindow().setAttributes(windowParams);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check keeps a second thread from starting when onVisibilityChanged has already
		// started one.
		if (thread == null) {
			thread = new StrobeThread(mHandler);
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The field is cleared so that a later attach, or a return to VISIBLE, starts a new
		// thread.
		if (thread != null) {
			thread.stopRunning();
			thread = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn in stage order, growing, drifting, then tapped circles, all with the same gradient
		// paint.
		for (int i = 0; i < circlePaths.size(); i++) {
			model.Ripple circle = circlePaths.get(i);
			canvas.drawCircle(circle.x, circle.y, circle.radius, ripplePaint);
		}

		for (int i = 0; i < ovalPaths.size(); i++) {
			model.Ripple circle = ovalPaths.get(i);
			canvas.drawCircle(circle.x, circle.y, circle.radius, ripplePaint);
		}

		for (int i = 0; i < btwCircles.size(); i++) {
			model.Ripple circle = btwCircles.get(i);
			canvas.drawCircle(circle.x, circle.y, circle.radius, ripplePaint);
		}
	}

	/**
	 * Size from the last measure; it bounds the drifting circles, picks the random tap points and
	 * scales ripple radius.
	 */
	private int width;
	private int height;
	/**
	 * Set when addRipple finds no tick loop running, so that it starts one.
	 */
	private boolean needsAnimation;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		if (shaderPending) {
			// 定义渐变渲染
			shaderPending = false;
			// Diagonal gradient from the top-left to the bottom-right corner with the eight colors
			// evenly spaced (positions are null); CLAMP repeats the end colors beyond it.
			LinearGradient pGradient = new LinearGradient(0, 0, width, height,
					new int[] { 0xffeeee00, 0xffff7f24, 0xff008b00,
							0xffff3030, 0xff00ff00, 0xff9b30ff, 0xff4d4d4d,
							0xfffffff0 }, null, Shader.TileMode.CLAMP);

			ripplePaint.setShader(pGradient);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 获取当前点的位置
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// One step is 75 px sideways or 55 px vertically from lastPoint; the angle from
			// downPoint, 45 degrees or less, chooses color over brightness.
			if (Math.abs(currentPoint.x - lastPoint.x) >= 75
					|| Math.abs(currentPoint.y - lastPoint.y) >= 55) {
				// 获取x轴偏移
				float offsetX = currentPoint.x - downPoint.x;
				// 获取y轴偏移
				float offsetY = currentPoint.y - downPoint.y;

				// 获取取滑动的角度
				double angle = (Math.atan2(Math.abs(offsetY),
						Math.abs(offsetX)) * 180 / Math.PI);

				if (angle <= 45) {
					float stepX = currentPoint.x - lastPoint.x;

					if (stepX > 0.0f) {
						// Whole steps are truncated and wrapped over the eight drawables: 160 px
						// right from index 7 gives 7 + 2 = 9, wrapped to 1.
						colorIndex += (int) (stepX / 75f) % colorCount;
						if (colorIndex > colorCount - 1) {
							colorIndex = colorIndex % colorCount;
						}
					} else {
						
						// Negative steps truncate toward zero and are wrapped once, so 0 - 1
						// becomes 7.
						colorIndex += (int) (stepX / 75f);

						if (colorIndex < 0) {
							colorIndex = colorIndex + colorCount;
						}
					}

					if (colorIndex != lastColorIndex) {
						// Background changes are limited to one per 2000 ms, the length of the
						// cross-fade; a swipe inside that window is dropped by putting colorIndex
						// back.
						if (lastTime + 2000 < System.currentTimeMillis()) {
							lastTime = System.currentTimeMillis();
							// The transition runs from the previous drawable to the new one; with
							// cross-fade on, the first fades out while the second fades in.
							TransitionDrawable transitionDrawable = new TransitionDrawable(
									new Drawable[]{

											ContextCompat
											.getDrawable(
													getContext(),
													colorDrawables[lastColorIndex]),
											ContextCompat
											.getDrawable(
													getContext(),
													colorDrawables[colorIndex]) }
							);
							// setBackground exists from API 16; older versions use
							// setBackgroundDrawable.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								setBackground(transitionDrawable);
							} else {
								setBackgroundDrawable(transitionDrawable);
							}
							transitionDrawable.setCrossFadeEnabled(true);
							transitionDrawable.startTransition(2000);
							lastColorIndex = colorIndex;
						} else {
							colorIndex = lastColorIndex;
						}
					}
				} else {

					float stepY = currentPoint.y - lastPoint.y;

					if (stepY > 0.0f) {
						// Dragging down lowers brightness by whole 55 px steps, clamped at 0;
						// dragging up raises it, clamped at 10.
						brightnessIndex -= ((int) (stepY / 55f))
								% brightnessLevelCount;
						if (brightnessIndex < 0) {
							brightnessIndex = 0;
						}
					} else {
						brightnessIndex -= ((int) (stepY / 55f));
						if (brightnessIndex > brightnessLevelCount - 1) {
							brightnessIndex = brightnessLevelCount - 1;
						}
					}
					// 设置屏幕亮度
					windowParams.screenBrightness = brightnessLevels[brightnessIndex];
					((Activity) context).getWindow().setAttributes(
							windowParams);
				}

				// The point moves on only when the chosen direction took a whole step, so a short
				// move along it keeps adding up.
				if (angle <= 45 ? Math.abs(currentPoint.x - lastPoint.x) >= 75 : Math.abs(currentPoint.y - lastPoint.y) >= 55) {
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

			lastPoint.x = currentPoint.x;
			lastPoint.y = currentPoint.y;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// A release within 20 px of the touch-down point counts as a tap; currentPoint already
			// holds this event's position.
			boolean isRange = inputRange(Math.round(currentPoint.x),
					Math.round(currentPoint.y), Math.round(downPoint.x),
					Math.round(downPoint.y), 20);

			if (isRange) {
				addRipple(event.getX(), event.getY());
			}
		}

		return super.onTouchEvent(event);
	}

	private void addRipple(float xCoord, float yCoord) {
		// 添加一个新的波纹
		model.Ripple ripple = new model.Ripple();

		Random mRandom = new Random();

		// 波纹的大小
		int radiusUnit = (int) (0.05 * width);
		// maxRadius is picked from [3, 4) radius units, a unit being 5% of the width: width 1000
		// gives unit 50 and maxRadius 150 to 199. The width must be at least 20 px so the unit is
		// positive for nextInt.
		ripple.maxRadius = mRandom.nextInt(radiusUnit) + radiusUnit * 3;

		// 波纹的上升速度
		while (ripple.dx == 0 && ripple.dy == 0) {
			// dx and dy are each -1, 0 or 1, and the loop rejects (0, 0), so every drifting circle
			// moves.
			ripple.dx = mRandom.nextInt(3) - 1;
			ripple.dy = mRandom.nextInt(3) - 1;
		}



		// The circle overshoots maxRadius by 20% before shrinking back to it.
		ripple.fadeThreshold = (int) (ripple.maxRadius * 0.2);

		ripple.radius = 0;

		// 点击的坐标
		ripple.x = (int) xCoord;
		ripple.y = (int) yCoord;

		// With nothing growing or shrinking the tick loop has stopped, so this tap has to restart
		// it.
		if (circlePaths.size() == 0 && btwCircles.size() == 0) {
			needsAnimation = true;
		}

		
		// 圆圈命中检测
		boolean circleDo = true;
		// A tap inside a growing circle, or failing that a drifting one, pops it: the circle gains
		// 20 px and moves to btwCircles to shrink away, and no new ripple is added.
		for (int i = 0; i < circlePaths.size(); i++) {
			model.Ripple circle = circlePaths.get(i);
			boolean circleInputRange = inputRange(ripple.x, ripple.y, circle.x, circle.y, (int) circle.radius);
			if (circleInputRange) {
				circle.radius += 20;
				btwCircles.add(circle);
				circlePaths.remove(i);
				circleDo = false;
				break;
			}
		}

		if (circleDo) {
			// 椭圆检测
			for (int i = 0; i < ovalPaths.size(); i++) {
				model.Ripple circle = ovalPaths.get(i);
				if (inputRange(ripple.x, ripple.y, circle.x, circle.y, (int) circle.radius)) {
					circle.radius += 20;
					btwCircles.add(circle);
					ovalPaths.remove(i);
					circleDo = false;
					break;
				}
			}
		}

		// 没有被命中
		if (circleDo) {
			// At most 19 growing and drifting circles are kept; past that the tap is ignored and
			// no loop is started for it.
			if (circlePaths.size() + ovalPaths.size() < 19) {
				circlePaths.add(ripple);
			} else {
				needsAnimation = false;
			}
		}

		invalidate();
		if (needsAnimation) {
			needsAnimation = false;
			mHandler.sendEmptyMessage(0);
		}

		return;
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		// VISIBLE resets brightness to 179 and starts the thread unless
		// MainActivity1.skipBrightnessReset is set. INVISIBLE and GONE stop the thread, drop
		// pending random taps and clear every circle, and GONE also redraws the now empty view.
		switch (visibility) {
		case View.VISIBLE:
			if (!MainActivity1.skipBrightnessReset) {
				// 初始化亮度
				brightness = 179;
				// 更新当前的亮度Index
				updateBrightnessIndex();
				windowParams.screenBrightness = brightnessLevels[brightnessIndex];
				((Activity) context).getWindow().setAttributes(
						windowParams);
				// 启动线程
				if (thread == null) {
					thread = new StrobeThread(mHandler);
					thread.start();
				}
			}
			break;
		case View.INVISIBLE:
			mHandler.removeMessages(2);

			circlePaths.clear();
			ovalPaths.clear();
			btwCircles.clear();

			if (thread != null) {
				thread.stopRunning();
				thread = null;
			}
			break;

		case View.GONE:
			if (thread != null) {
				thread.stopRunning();
				thread = null;
			}
			mHandler.removeMessages(2);
			circlePaths.clear();
			ovalPaths.clear();
			btwCircles.clear();
			invalidate();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets a plain background color at once, replacing any cross-fade drawable, and keeps the
	 * value in selectedColor.
	 */
	public void setSelectColor(int color) {
		selectedColor = color;
		setBackgroundColor(color);
	}

}
