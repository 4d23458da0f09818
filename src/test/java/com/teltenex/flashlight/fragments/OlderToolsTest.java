/*
 * Drives MainActivity2 inside a bare AppCompatActivity and checks its nine tool panels, plus the
 * battery readout, timer, keep-screen-on setting and brightness observer. setUp first prepares
 * shared fixtures: preferences, a storage permission, one camera with its torch off, a counting
 * torch callback, media info for two raw tracks and an EventBus subscription. Only then does it
 * add the fragment and advance the main looper by one second. Most tests open a panel by clicking
 * its tile, read views, the window brightness or shadow state, and return to the chooser through
 * back. Timed effects are checked with waitFor, which alternates real 20 ms sleeps with running
 * due main-looper tasks until a condition holds.
 */
package com.teltenex.flashlight.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.NetworkSpeedView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The older tools screen (MainActivity2), hosted in a plain AppCompatActivity: nothing in the app hosts it.
 * The torch runs on the shadowed CameraManager with one camera.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderToolsTest {

    /**
     * Kept so tearDown can take the host through pause, stop and destroy.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private MainActivity2 fragment;
    private View root;
    private CameraManager cameraManager;
    /**
     * Counts every onTorchModeChanged delivered since setUp registered the callback; tests compare
     * it before and after an action to see how often the torch switched.
     */
    private final AtomicInteger torchSwitches = new AtomicInteger();
    /**
     * Each MediaPlayer created while the test runs, in creation order, collected through
     * ShadowMediaPlayer's create listener; tests inspect the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * String events from the default EventBus, in arrival order; the bulb tests look for bulbOpen
     * and bulbClose here.
     */
    private final List<String> events = new ArrayList<>();

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            torchSwitches.incrementAndGet();
        }
    };

    /**
     * EventBus delivers every posted String here, including the oftenLight settings that the
     * wake-lock test posts itself.
     */
    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The torch is not switched on at start, so each test starts from a dark torch.
        app.getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("settingStartLight", false).commit();
        // Granted before the fragment is added, so the permission is already in place when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A single camera with id 0 and default characteristics; every torch check in this class
        // reads this id.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Forced off before the callback is registered, so this switch is not counted and
        // torchSwitches starts at zero.
        cameraManager.setTorchMode("0", false);
        cameraManager.registerTorchCallback(torchCallback, null);
        // Set before the fragment is added, so players created during startup are captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives both raw tracks a 60000 ms duration and no preparation delay, so the shadow player
        // can prepare and play them at once.
        for (int track : new int[]{R.raw.club, R.raw.police}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    Uri.parse("android.resource://" + app.getPackageName() + "/" + track)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Subscribed before the fragment starts, so no event posted during startup is missed.
        EventBus.getDefault().register(this);

        // setup brings the host to resumed before the fragment is added, so commitNow takes the
        // fragment straight up to resumed.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        fragment = new MainActivity2();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Message 15 sets up the toast, the animations and the camera 600 ms after the start.
        idle(1000);
        // Read only after idling, once the fragment's view exists; every test finds its views
        // through this root.
        root = fragment.getView();
    }

    @After
    public void tearDown() {
        // The default EventBus lives for the whole process, so this instance's subscription is
        // removed before the next test registers its own.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        cameraManager.unregisterTorchCallback(torchCallback);
    }

    @Test
    public void chooserShowsNinePanels() {
        assertEquals(View.VISIBLE, root.findViewById(R.id.choose_grid_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ui_main).getVisibility());
        int[] panels = {R.id.light_1, R.id.light_2, R.id.light_3, R.id.light_4, R.id.light_5,
                R.id.light_6, R.id.light_7, R.id.light_8, R.id.light_9};
        // Each of the nine tiles must be shown and carry non-empty text.
        for (int id : panels) {
            TextView tile = root.findViewById(id);
            assertTrue(tile.isShown());
            assertFalse(tile.getText().toString().isEmpty());
        }
    }

    @Test
    public void networkSpeedShowsTheBytesOfEachSecond() {
        // Baseline totals taken before the panel opens.
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        root.findViewById(R.id.light_1).performClick();
        FrameLayout speedLayout = root.findViewById(R.id.network_speed);
        assertEquals(View.VISIBLE, speedLayout.getVisibility());
        NetworkSpeedView speedView = (NetworkSpeedView) speedLayout.getChildAt(0);

        // Adds 20 × 1024 bytes received and 512 bytes sent. After one second the view should read
        // 20480 B/s as 20.0 KB/s and keep 512, which is under 1024, in bytes.
        ShadowTrafficStats.setTotalRxBytes(5000 + 20 * 1024);
        ShadowTrafficStats.setTotalTxBytes(1000 + 512);
        // Advances the paused main-looper clock by one second, long enough for a once-per-second
        // update to read the new totals.
        idle(1000);
        String text = speedView.getText().toString();
        assertTrue(text, text.contains("20.0 KB/s"));
        assertTrue(text, text.contains("512 B/s"));

        back();
        assertEquals(View.GONE, speedLayout.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.choose_grid_view).getVisibility());
    }

    @Test
    public void screenLightLightsTheScreenAtFullBrightness() {
        root.findViewById(R.id.light_2).performClick();
        View screen = root.findViewById(R.id.ui_screen);
        assertEquals(View.VISIBLE, screen.getVisibility());

        // The first click sets full window brightness and a solid background; the second restores
        // -1, the window's no-override value, and a fully transparent colour 0.
        root.findViewById(R.id.screen_switch).performClick();
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0xFFF5E7E7, ((ColorDrawable) screen.getBackground()).getColor());

        root.findViewById(R.id.screen_switch).performClick();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0, ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void strobeFlashesAtTheRateOfItsBars() throws Exception {
        root.findViewById(R.id.light_3).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ui_flash).getVisibility());
        // Both bars start at 49: 500 ms lit, 500 ms dark.
        waitFor(() -> shadowOf(cameraManager).getTorchMode("0"));

        // Both bars at 0: 10 ms each, so the torch switches many times in 300 ms.
        ((SeekBar) root.findViewById(R.id.fix_seekBar_interval)).setProgress(0);
        ((SeekBar) root.findViewById(R.id.fix_seekBar_time)).setProgress(0);
        // 600 ms lets the strobe pick up the 10 ms periods before counting. One 20 ms on-off cycle
        // is two switches, so 300 ms would give about 30, and a floor of 5 leaves wide room for
        // scheduling delays.
        Thread.sleep(600);
        int before = torchSwitches.get();
        Thread.sleep(300);
        assertTrue(torchSwitches.get() - before >= 5);

        back();
        // Leaving the panel must end with the torch off.
        waitFor(() -> !shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void bulbLightsAndASwipeDownDimsIt() {
        root.findViewById(R.id.light_4).performClick();
        View bulb = root.findViewById(R.id.ui_bulb);
        assertEquals(View.VISIBLE, bulb.getVisibility());
        // Opening the bulb posts bulbOpen on the bus and sets the window brightness to 0.7.
        assertTrue(events.contains("bulbOpen"));
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // A 110 px downward drag, from y 100 to y 210, lowers brightness from 0.7 to 0.5; only
        // this one pair of values is checked, not the rule behind it.
        swipe(bulb, 100, 100, 100, 210);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        back();
        // Leaving the bulb posts bulbClose.
        assertTrue(events.contains("bulbClose"));
    }

    @Test
    public void colourBoardChangesColourOnASideSwipe() {
        root.findViewById(R.id.light_5).performClick();
        View board = root.findViewById(R.id.ui_color);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertTrue(events.contains("bulbOpen"));

        // An 80 px drag to the right with no vertical movement; afterwards the board's background
        // is a TransitionDrawable instead of a plain colour.
        swipe(board, 100, 300, 180, 300);
        assertTrue(board.getBackground() instanceof TransitionDrawable);
    }

    @Test
    public void warningLightSwapsItsLamps() throws Exception {
        root.findViewById(R.id.light_6).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ui_warning).getVisibility());
        // The warning panel sets full brightness, and the left lamp starts with the on image
        // before it swaps to the off image within waitFor's three seconds.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ImageView left = root.findViewById(R.id.img_warming_on);
        assertEquals(R.mipmap.warning_light_on, shadowOf(left.getDrawable()).getCreatedFromResId());

        waitFor(() -> shadowOf(left.getDrawable()).getCreatedFromResId() == R.mipmap.warning_light_off);
    }

    @Test
    public void morseFlashesTypedTextAndRefusesEmptyText() throws Exception {
        root.findViewById(R.id.light_7).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ui_morse).getVisibility());
        ImageView morseSwitch = root.findViewById(R.id.morse_switch);

        // With the text field empty, the switch only shows the input prompt toast and never
        // switches the torch.
        morseSwitch.performClick();
        assertEquals(activity.getString(R.string.input_morse), toastText());
        assertEquals(0, torchSwitches.get());

        // "e" is one dot: 200 ms lit, then the single pass ends and the switch goes back off.
        ((EditText) root.findViewById(R.id.et_morse_code)).setText("E");
        morseSwitch.performClick();
        // While the code runs, the switch shows the on image; the end is detected through the
        // completion toast. The two torch switches are one on and one off, and afterwards the
        // image is off and the torch dark.
        assertEquals(R.mipmap.morse_screen_on, shadowOf(morseSwitch.getDrawable()).getCreatedFromResId());
        waitFor(() -> activity.getString(R.string.morse_complete).equals(toastText()));
        assertEquals(2, torchSwitches.get());
        assertEquals(R.mipmap.morse_screen_off, shadowOf(morseSwitch.getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void partyLightsCycleColoursWithMusicAndFlash() throws Exception {
        root.findViewById(R.id.light_8).performClick();
        View lantern = root.findViewById(R.id.ui_lantern_dance);
        assertEquals(View.VISIBLE, lantern.getVisibility());

        root.findViewById(R.id.fab1).performClick();
        // The first fab1 click starts the newest player. The background must reach 0xFFFF4500 and
        // then 0xFFE0FFFF, so the colour cycle has advanced, and the torch must switch at least
        // twice.
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The instanceof test comes first because the background need not be a ColorDrawable
        // before the first colour step.
        waitFor(() -> lantern.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) lantern.getBackground()).getColor() == 0xFFFF4500);
        waitFor(() -> ((ColorDrawable) lantern.getBackground()).getColor() == 0xFFE0FFFF);
        waitFor(() -> torchSwitches.get() >= 2);

        // The second click stops everything: the background becomes transparent 0 and the player
        // stops.
        root.findViewById(R.id.fab1).performClick();
        assertEquals(0, ((ColorDrawable) lantern.getBackground()).getColor());
        assertFalse(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void alarmFlashesTheBackgroundAndPlaysTheSiren() throws Exception {
        root.findViewById(R.id.light_9).performClick();
        View alarm = root.findViewById(R.id.ui_sound_police);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        // Opening the alarm starts the siren at once, and its background alternates between
        // 0xFFFC0B0B and 0xFF071AD0.
        assertTrue(players.get(players.size() - 1).isPlaying());

        waitFor(() -> alarm.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) alarm.getBackground()).getColor() == 0xFFFC0B0B);
        waitFor(() -> ((ColorDrawable) alarm.getBackground()).getColor() == 0xFF071AD0);

        back();
        assertEquals(View.GONE, alarm.getVisibility());
    }

    @Test
    public void batteryReceiverShowsPercentAndTemperature() {
        // Level 170 on scale 200 is 85 percent. Temperature is in tenths of a degree, so 352 is
        // 35.2 °C, shown as 35°C. In Fahrenheit, 35.2 × 9 / 5 + 32 is 95.36 and 35 converts to 95,
        // so either is shown as 95°F.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 170)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 352);
        activity.sendBroadcast(battery);
        // Runs the broadcast delivery queued on the main looper without advancing the clock.
        idle(0);
        TextView percent = root.findViewById(R.id.mian_battery_percent);
        TextView temperature = root.findViewById(R.id.mian_temperature);
        // The leading spaces are part of the expected label text.
        assertEquals("   85%", percent.getText().toString());
        assertEquals("   35°C", temperature.getText().toString());

        // A click on the temperature switches its unit to Fahrenheit.
        temperature.performClick();
        assertEquals("   95°F", temperature.getText().toString());
    }

    @Test
    public void timerTicksDownAndSwitchesTheTorchOff() throws Exception {
        TextView timer = root.findViewById(R.id.mian_timer);
        // A click starts a one-minute timer, shown as 1, and switches the torch on.
        timer.performClick();
        assertEquals("    1", timer.getText().toString());
        waitFor(() -> shadowOf(cameraManager).getTorchMode("0"));

        // One minute is 60 ticks; leave one.
        java.lang.reflect.Field remaining = MainActivity2.class.getDeclaredField("timerRemaining");
        remaining.setAccessible(true);
        remaining.setInt(fragment, 1);
        waitFor(() -> timer.getText().toString().equals("   0"));
        // After showing 0 the label returns to its main_timer text, and the torch goes off.
        waitFor(() -> timer.getText().toString().equals(activity.getString(R.string.main_timer)));
        waitFor(() -> !shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void keepScreenOnFollowsTheSetting() {
        // Posts the setting strings on the same default bus the fragment listens to; true must
        // leave a held wake lock and false release it.
        EventBus.getDefault().post("oftenLight:true");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        EventBus.getDefault().post("oftenLight:false");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The setting sent twice: one switch-off lets the screen sleep again.
        EventBus.getDefault().post("oftenLight:true");
        // first is the lock held after the first true. After two trues and one false, neither it
        // nor the newest lock may remain held, whether the second true reused that lock or made
        // another.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        EventBus.getDefault().post("oftenLight:true");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        EventBus.getDefault().post("oftenLight:false");
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void brightnessObserverGoesWithTheScreen() {
        Uri brightness = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // While attached, the fragment has exactly one observer on the system brightness setting;
        // removing the fragment must unregister it.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(brightness).size());
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(brightness).isEmpty());
    }

    private void back() {
        // This control returns from any open panel to the chooser grid, as the panel tests check.
        root.findViewById(R.id.mian_light_select).performClick();
    }

    private String toastText() {
        // The fragment's toasts carry a custom view, so the text is read from its toast_text view;
        // this fails if the latest toast has none.
        View view = ShadowToast.getLatestToast().getView();
        assertNotNull(view);
        return ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Sends down, move and up with one shared down time and event times 0, 50 and 100 ms later, so
     * the view's touch handling sees a whole gesture from the first point to the second.
     */
    private void swipe(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static void idle(long millis) {
        // Runs main-looper tasks that fall due while Robolectric's clock advances by the given
        // span; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, with the main looper running, until the condition holds (at most 3 s). */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Three seconds of real time; the assertion ends the test with timed out. Each pass sleeps
        // 20 ms of real time and then runs due looper tasks, so both real-time progress and posted
        // work advance between checks.
        long end = System.currentTimeMillis() + 3000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(0);
        }
    }

    /**
     * The lambda type for waitFor; holds is called once per pass, so it is evaluated again and
     * again until it returns true.
     */
    private interface Condition {
        boolean holds();
    }
}
