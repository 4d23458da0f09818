/*
 * Exercises the ruler, the protractor and the marquee history store directly, without their
 * screens. Touches are built by hand and passed straight to onTouchEvent; the ruler reports its
 * readings as String messages on the default EventBus, which Posts collects, while the protractor
 * reports angles through its listener. Expected touch positions come from the display metrics:
 * xdpi pixels per inch, xdpi / 2.54 per centimetre, and an 8 dp start offset rounded to pixels.
 * Each EventBus registration is undone in a finally block, so a failing test leaves no subscriber
 * behind.
 */
package com.teltenex.flashlight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.teltenex.flashlight.fragments.MoreToolsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.DanmakuItem;
import app.remote.ToolStore;

/** The rules the ruler, protractor and marquee history tools rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolViewsTest {

    /**
     * EventBus delivers posts of type String to onMessage; both the class and the method are
     * public because EventBus calls subscriber methods on its own.
     */
    public static class Posts {
        public final List<String> messages = new ArrayList<>();

        @Subscribe
        public void onMessage(String message) {
            messages.add(message);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exact measure specs give the view precisely the requested size before it is laid out.
     */
    private static void laidOut(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * The event is never offset, so its raw and local coordinates are equal; it is recycled once
     * the view has handled it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rulerPostsTheGapInCentimetresAndInchesWhileOpen() {
        RulerViewRightLeft ruler = new RulerViewRightLeft(context);
        laidOut(ruler, 300, 2000);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float startOffset = Math.round(8 * metrics.density);
        // For example, at 160 dpi one centimetre is about 63 pixels.
        float pixelsPerCm = metrics.xdpi / 2.54f;
        // The right indicator starts one inch below the left one; dragging it one centimetre further gives 3.54 cm.
        float rightLine = startOffset + metrics.xdpi - 1;
        Posts posts = new Posts();
        EventBus.getDefault().register(posts);
        try {
            touch(ruler, MotionEvent.ACTION_DOWN, 150, rightLine);
            touch(ruler, MotionEvent.ACTION_MOVE, 150, rightLine + pixelsPerCm);
            touch(ruler, MotionEvent.ACTION_UP, 150, rightLine + pixelsPerCm);
            // The drag produces one message in total, and the up event adds none of its own.
            assertEquals(1, posts.messages.size());
            // The format is centimetres and inches with two decimals: 2.54 cm plus 1 cm gives
            // 3.54, and 3.54 / 2.54 gives 1.39.
            assertEquals("3.54:1.39", posts.messages.get(0));

            // With the screen set closed the same drag moves nothing and posts nothing.
            ruler.setScreenOpenState(false);
            touch(ruler, MotionEvent.ACTION_DOWN, 150, rightLine + pixelsPerCm);
            touch(ruler, MotionEvent.ACTION_MOVE, 150, rightLine);
            assertEquals(1, posts.messages.size());
        } finally {
            EventBus.getDefault().unregister(posts);
        }
    }

    @Test
    public void rulerPlacedBelowItsParentsTopTakesTouchesFromItsOwnTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        parent.setPadding(0, 300, 0, 0);
        RulerViewRightLeft ruler = new RulerViewRightLeft(context);
        parent.addView(ruler, new FrameLayout.LayoutParams(300, 2000));
        activity.setContentView(parent);
        // Attaching the ruler to a real window and idling lays it out, so getLocationOnScreen
        // includes the 300-pixel padding.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        ruler.getLocationOnScreen(location);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A finger on the right indicator, at screen coordinates, drags it one centimetre down: 3.54 cm.
        float rightLine = location[1] + Math.round(8 * metrics.density) + metrics.xdpi - 1;
        Posts posts = new Posts();
        EventBus.getDefault().register(posts);
        try {
            touch(ruler, MotionEvent.ACTION_DOWN, 150, rightLine);
            touch(ruler, MotionEvent.ACTION_MOVE, 150, rightLine + metrics.xdpi / 2.54f);
            // The reading matches the unplaced ruler, so the ruler measures from its own top
            // rather than from its parent's.
            assertEquals(Arrays.asList("3.54:1.39"), posts.messages);
        } finally {
            EventBus.getDefault().unregister(posts);
        }
    }

    @Test
    public void protractorReportsTheDraggedAngleAndIgnoresTouchesWhenClosed() {
        ProtractorView protractor = new ProtractorView(context);
        // At 600 by 1200 the centre is at the left edge, half-way down at y 600.
        laidOut(protractor, 600, 1200);
        final List<Float> angles = new ArrayList<>();
        protractor.setMoveAngleCallBack(new ProtractorView.ProtractorMoveListener() {
            @Override
            public void onAngleChanged(float currentAngle) {
                angles.add(currentAngle);
            }
        });
        // Straight right of the centre (left edge, half-way down) is 90°, half-way between right and up 135°.
        touch(protractor, MotionEvent.ACTION_DOWN, 300, 600);
        touch(protractor, MotionEvent.ACTION_MOVE, 300, 300);
        // Left of the centre line the arm stays at the nearer end: above the centre 180°, below it 0°.
        touch(protractor, MotionEvent.ACTION_MOVE, -50, 100);
        touch(protractor, MotionEvent.ACTION_MOVE, -50, 1100);
        // Four angles are expected: the down event reports one, and so does each of the three
        // moves.
        assertEquals(4, angles.size());
        assertEquals(90f, angles.get(0), 0.01f);
        assertEquals(135f, angles.get(1), 0.01f);
        assertEquals(180f, angles.get(2), 0.01f);
        assertEquals(0f, angles.get(3), 0.01f);

        protractor.setScreenOpenState(false);
        touch(protractor, MotionEvent.ACTION_MOVE, 300, 600);
        // After closing, a move reports no angle, so the list keeps its four entries.
        assertEquals(4, angles.size());
    }

    @Test
    public void marqueeHistoryKeepsReplacesDeletesAndClearsItems() {
        // The store persists between tests, so it is cleared first to make the ids start from 1.
        ToolStore.clearStore(context);
        ToolStore.saveItem(context, "first", -1);
        ToolStore.saveItem(context, "second", -1);
        ToolStore.saveItem(context, "", -1);
        // New items count up from 1, the newest is listed first, an empty text stores nothing; the page keeps the
        // new index so that editing the same text replaces the item.
        assertEquals(2, MoreToolsActivity.danmakuColorIndex);
        List<DanmakuItem> items = ToolStore.loadItems(context);
        assertEquals(2, items.size());
        assertEquals("second", items.get(0).getText());
        assertEquals(2, items.get(0).getId());
        assertEquals("first", items.get(1).getText());

        // Passing id 1 replaces the first item's text instead of adding a new one, and then item 2
        // is removed.
        ToolStore.saveItem(context, "first, edited", 1);
        ToolStore.removeItem(context, 2);
        items = ToolStore.loadItems(context);
        assertEquals(1, items.size());
        assertEquals("first, edited", items.get(0).getText());
        assertEquals(1, items.get(0).getId());

        // After clearing, numbering starts from 1 again, as the last assertion checks.
        ToolStore.clearStore(context);
        assertTrue(ToolStore.loadItems(context).isEmpty());
        ToolStore.saveItem(context, "again", -1);
        assertEquals(1, ToolStore.loadItems(context).get(0).getId());
    }
}
