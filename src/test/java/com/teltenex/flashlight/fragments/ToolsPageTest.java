/*
 * Exercises each tool on the tools page of MainActivity1's pager under Robolectric: launch moves
 * the pager to page 1 and finds MoreToolsActivity's view, open taps a tile and checks its panel
 * has replaced the grid, and closeToGrid taps close and checks the grid is back. setUp gives the
 * shadow camera manager a camera "0" whose torch mode the tests read. It also resets static flags
 * on MoreToolsActivity, FlashLightFragment and MainActivity1, stores start-light off, and
 * registers three raw sounds with ShadowMediaPlayer while recording every player created. Tools
 * that run their own threads are checked through waitFor, which mixes real sleeps with looper
 * idling; the rest only idle the main looper.
 */
package com.teltenex.flashlight.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.AppStart;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.util.TorchController;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.remote.ToolStore;
import app.settings.AppSettings;

/** The tools page's tools, each opened from its tile on MainActivity1's pager and closed back to the grid. */
@RunWith(RobolectricTestRunner.class)
public class ToolsPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during the test, in creation order, so the last entry is the
     * newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private CameraManager cameraManager;
    private ActivityController<MainActivity1> controller;
    private MainActivity1 activity;
    /**
     * The tools page's root view; every view lookup goes through it.
     */
    private View root;

    @Before
    public void setUp() {
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" gives getTorchMode a camera to answer for.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Static flags are reset by hand so the state one test ends in does not become the next
        // test's start.
        MoreToolsActivity.torchOn = false;
        MoreToolsActivity.torchActive = false;
        MoreToolsActivity.morseRunning = false;
        MoreToolsActivity.danmakuColorIndex = -1;
        FlashLightFragment.morseRunning = false;
        MainActivity1.showRatingPrompt = false;
        TorchController.releaseCamera();
        // commit writes synchronously, so start-light is already off when launch runs.
        prefs().edit().putBoolean("settingStartLight", false).commit();
        // Robolectric's media player needs info registered for each data source; each sound gets a
        // 500 ms duration and no preparation delay.
        for (int raw : new int[] {R.raw.police, R.raw.club, R.raw.rock}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw)),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Null only if a test failed before launch.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE);
    }

    private void launch() {
        controller = AppStart.launch();
        activity = controller.get();
        // The user swipes to the tools page, so that touches on the window reach it.
        ((ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(1, false);
        // Advances 700 ms of looper time so the page switch and layout finish before the tools
        // page's view is looked up.
        idle(700);
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof MoreToolsActivity) {
                root = page.getView();
            }
        }
        assertNotNull("the pager holds the tools page", root);
    }

    /**
     * Advances the main looper's clock by ms, running every posted task that falls due in that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return root.findViewById(id);
    }

    /** Taps a view and lets the main thread run what the tap posted. */
    private void tap(int id) {
        // performClick returns true only when a click listener ran, so a tile with nothing wired
        // fails here.
        assertTrue(view(id).performClick());
        idle(50);
    }

    /** A finger down and up on the spot, as on the slide switches. */
    private static void touch(View v, float x, float y) {
        // The same down time for both events, with the up 10 ms later, so they read as one tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** A finger on the screen: the event goes through the activity's window, at window coordinates. */
    private void finger(int action, long down, float x, float y) {
        // Sent through the activity so the pager and its children can intercept, as they would for
        // a real finger.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger that goes down at the given window point and moves by dx, dy in four steps before it lifts. */
    private void drag(float x, float y, float dx, float dy) {
        // With dx 100, the moves go to +25, +50, +75 and +100 before the lift at +100.
        long down = SystemClock.uptimeMillis();
        finger(MotionEvent.ACTION_DOWN, down, x, y);
        for (int i = 1; i <= 4; i++) {
            finger(MotionEvent.ACTION_MOVE, down, x + dx * i / 4, y + dy * i / 4);
        }
        finger(MotionEvent.ACTION_UP, down, x + dx, y + dy);
        idle(50);
    }

    /** A sideways swipe across the middle of a panel, which keeps it: the pager stays on the tools page. */
    private void swipeAcross(View v) {
        // Starts a quarter of the way in and moves half the width, ending three quarters across,
        // inside the panel. The 1600 ms idle lets any settle animation finish, and page 1 staying
        // current shows the panel took the swipe.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        drag(at[0] + v.getWidth() / 4f, at[1] + v.getHeight() / 2f, v.getWidth() / 2f, 0);
        idle(1600);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    private void open(int tile, int panel) {
        tap(tile);
        assertEquals(View.VISIBLE, view(panel).getVisibility());
        assertEquals(View.GONE, view(R.id.tools_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.close_bt).getVisibility());
    }

    private void closeToGrid(int panel) {
        tap(R.id.close_bt);
        assertEquals(View.GONE, view(panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tools_view).getVisibility());
    }

    private boolean torch() {
        try {
            // The shadow throws NullPointerException for a torch mode that was never set; that
            // case counts as off.
            return shadowOf(cameraManager).getTorchMode("0");
        } catch (NullPointerException neverSet) {
            return false;
        }
    }

    /** Waits, in real time since the tools' threads sleep for real, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each pass idles 10 ms of looper time, then sleeps 10 ms of real time. The check after
        // the deadline counts a condition that became true on the last pass.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(10);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private float windowBrightness() {
        // 1f is full brightness; the tests compare with a 0.001 tolerance.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static int background(View v) {
        // Throws ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int imageRes(ImageView v) {
        // The resource id the drawable was created from, which tells which image is showing.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Binds row {@code position} of a recycler's adapter into a holder of its own, as the list would show it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // The holder is bound but never attached to the list, so listeners set during binding can
        // still be clicked directly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void screenLightTurnsTheScreenWhiteAtFullBrightness() {
        launch();
        open(R.id.item_screen_layout, R.id.ui_screen);
        View screenSwitch = view(R.id.screen_switch);
        // The first time, a reminder covers the page until it is tapped away.
        tap(R.id.screen_remind);
        // The hinted slide: the knob, at the bottom of the switch, pushed up.
        View knob = ((android.view.ViewGroup) screenSwitch).getChildAt(1);
        int[] at = new int[2];
        knob.getLocationInWindow(at);
        // Drags from the knob's centre upward by half the switch's height.
        drag(at[0] + knob.getWidth() / 2f, at[1] + knob.getHeight() / 2f, 0, -screenSwitch.getHeight() / 2f);
        assertEquals(Color.WHITE, background(view(R.id.ui_screen)));
        // The knob's top plus its translation must not go above the switch's top.
        assertTrue("the knob stays in view", knob.getTop() + knob.getTranslationY() >= 0);
        assertEquals(1f, windowBrightness(), 0.001f);
        // A tap on the switch turns the white screen off again.
        touch(screenSwitch, 10, 10);
        assertEquals(Color.TRANSPARENT, background(view(R.id.ui_screen)));
        closeToGrid(R.id.ui_screen);
    }

    @Test
    public void strobeBlinksTheTorchAtTheChosenRateAndSetsBrightness() throws Exception {
        launch();
        open(R.id.flash_lamp_layout, R.id.ui_flash);
        ((SeekBar) view(R.id.flash_rate_seekbar)).setProgress(95);
        ((SeekBar) view(R.id.flash_time_seekbar)).setProgress(4);
        // Lit and then dark again within two seconds shows blinking, not a torch left on.
        assertTrue("the torch lights", waitFor(this::torch, 2000));
        assertTrue("and goes dark again", waitFor(() -> !torch(), 2000));
        View onOff = view(R.id.flash_lamp_switch);
        touch(onOff, 10, 10);
        // The 200 ms pause lets a flash already in progress end, so the 300 ms check then sees
        // only flashes started after the pause.
        Thread.sleep(200);
        assertFalse("the switch pauses the strobe", waitFor(this::torch, 300));
        touch(onOff, 10, 10);
        assertTrue("and resumes it", waitFor(this::torch, 2000));
        ((SeekBar) view(R.id.brightness_seekbar)).setProgress(30);
        // Progress 30 maps to window brightness 0.3.
        assertEquals(0.3f, windowBrightness(), 0.001f);
        closeToGrid(R.id.ui_flash);
        Thread.sleep(200);
        assertFalse("closing stops the strobe", waitFor(this::torch, 300));
    }

    @Test
    public void bulbTakesTheColourPickedFromItsPicker() {
        launch();
        open(R.id.item_bulb_layout, R.id.ui_bulb);
        // A sideways swipe changes the colour.
        int yellow = background(view(R.id.buib_color_view));
        swipeAcross(view(R.id.buib_color_view));
        assertNotEquals(yellow, background(view(R.id.buib_color_view)));
        tap(R.id.color_picker_icon);
        assertEquals(View.VISIBLE, view(R.id.color_picker_layout).getVisibility());
        row(view(R.id.bg_color_recycler), 1).findViewById(R.id.item_layout).performClick();
        // The bulb gets 2000 ms of looper time before its colour is checked; the colour board
        // below gets only 50 ms.
        idle(2000);
        // The colour of picker row 1.
        assertEquals(Color.parseColor("#14914f"), background(view(R.id.buib_color_view)));
        closeToGrid(R.id.ui_bulb);
    }

    @Test
    public void colourBoardTakesTheColourPickedFromItsPicker() {
        launch();
        open(R.id.item_color_layout, R.id.ui_color);
        // A sideways swipe changes the colour.
        android.graphics.drawable.Drawable before = view(R.id.color_bright_view).getBackground();
        swipeAcross(view(R.id.color_bright_view));
        // Compares drawable identity, because the board's background is not read as a colour
        // before the picker sets it.
        assertNotSame(before, view(R.id.color_bright_view).getBackground());
        tap(R.id.color_picker_icon);
        row(view(R.id.bg_color_recycler), 3).findViewById(R.id.item_layout).performClick();
        idle(50);
        assertEquals(Color.parseColor("#1c6294"), background(view(R.id.color_bright_view)));
        closeToGrid(R.id.ui_color);
    }

    @Test
    public void warningLightAlternatesItsTwoLamps() throws Exception {
        launch();
        open(R.id.item_police_layout, R.id.ui_warning);
        ImageView left = view(R.id.img_warming_on);
        int first = imageRes(left);
        // The left lamp's image must change within two seconds, showing the lamps alternate.
        assertTrue(waitFor(() -> imageRes(left) != first, 2000));
        assertEquals(1f, windowBrightness(), 0.001f);
        closeToGrid(R.id.ui_warning);
    }

    @Test
    public void alarmFlashesAndPlaysTheSiren() throws Exception {
        launch();
        open(R.id.item_alarm_layout, R.id.ui_sound_police);
        View panel = view(R.id.ui_sound_police);
        int first = background(panel);
        assertTrue(waitFor(() -> background(panel) != first, 2000));
        // The newest player is taken to be the siren.
        MediaPlayer siren = players.get(players.size() - 1);
        assertTrue("the siren plays", siren.isPlaying());
        assertTrue(((AnimationDrawable) ((ImageView) view(R.id.ui_sound_police_anim)).getDrawable()).isRunning());
        closeToGrid(R.id.ui_sound_police);
        // END means the player was released when the panel closed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
    }

    @Test
    public void morseFlashesTypedTextOnceWithoutRepeat() throws Exception {
        launch();
        open(R.id.item_sos_layout, R.id.ui_morse);
        ((EditText) view(R.id.et_morse_code)).setText("E");
        // Ticking this box turns repeat off; the repeat test leaves it unticked.
        view(R.id.morse_checkbox).performClick();
        tap(R.id.morse_switch);
        // Starting Morse here also sets the torch page's flag.
        assertTrue(FlashLightFragment.morseRunning);
        assertTrue("a dot lights the torch", waitFor(this::torch, 2000));
        assertTrue("the single pass completes", waitFor(() -> !MoreToolsActivity.morseRunning, 3000));
        assertEquals(app.getString(R.string.morse_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(FlashLightFragment.morseRunning);
        assertEquals(R.mipmap.morse_screen_off, imageRes(view(R.id.morse_switch)));
        closeToGrid(R.id.ui_morse);
    }

    @Test
    public void morseWithRepeatRunsUntilTheSwitchStopsIt() throws Exception {
        launch();
        open(R.id.item_sos_layout, R.id.ui_morse);
        ((EditText) view(R.id.et_morse_code)).setText("e");
        tap(R.id.morse_switch);
        assertEquals(R.mipmap.morse_screen_on, imageRes(view(R.id.morse_switch)));
        // False means it was still running after 1.5 seconds.
        assertFalse("a repeated pass never completes", waitFor(() -> !MoreToolsActivity.morseRunning, 1500));
        tap(R.id.morse_switch);
        assertFalse(MoreToolsActivity.morseRunning);
        assertFalse(FlashLightFragment.morseRunning);
        assertEquals(app.getString(R.string.close_morse), ShadowToast.getTextOfLatestToast());
        closeToGrid(R.id.ui_morse);
    }

    @Test
    public void morseRefusesEmptyAndUnsupportedText() {
        launch();
        open(R.id.item_sos_layout, R.id.ui_morse);
        // With no text, the switch only shows the input_morse toast.
        tap(R.id.morse_switch);
        assertEquals(app.getString(R.string.input_morse), ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.et_morse_code)).setText("hi!");
        tap(R.id.morse_switch);
        assertEquals(app.getString(R.string.morse_judge), ShadowToast.getTextOfLatestToast());
        assertFalse(MoreToolsActivity.morseRunning);
        assertFalse("the torch page's switch stays free", FlashLightFragment.morseRunning);
        assertFalse(torch());
        closeToGrid(R.id.ui_morse);
    }

    @Test
    public void partyLightsCycleColoursWithMusicSpeedAndFlash() throws Exception {
        launch();
        open(R.id.item_dance, R.id.ui_lantern_dance);
        // fab2 shows the speed seek bar.
        tap(R.id.fab2);
        assertEquals(View.VISIBLE, view(R.id.lantern_dance_seekBar).getVisibility());
        ((SeekBar) view(R.id.lantern_dance_seekBar)).setProgress(95);
        // fab1 starts the show: colours, flash and music.
        tap(R.id.fab1);
        View panel = view(R.id.ui_lantern_dance);
        assertTrue("colours cycle", waitFor(() -> background(panel) != Color.TRANSPARENT, 2000));
        assertTrue("the flash flickers", waitFor(this::torch, 2000));
        assertTrue("music plays", players.get(players.size() - 1).isPlaying());
        tap(R.id.fab3);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Picks list item 12 in the track dialog.
        shadowOf(picker).clickOnItem(12);
        idle(50);
        // Picking may create a new player, so the newest one is read again.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue("the chosen track plays", player.isPlaying());
        picker.dismiss();
        tap(R.id.lantern_dance_flash);
        Thread.sleep(200);
        assertFalse("flash off leaves the torch dark", waitFor(this::torch, 300));
        // fab1 again stops the show, and with it the picked track.
        tap(R.id.fab1);
        assertFalse(player.isPlaying());
        closeToGrid(R.id.ui_lantern_dance);
    }

    @Test
    public void rulerShowsTheGapBetweenItsMarksInCmAndInches() {
        launch();
        open(R.id.item_ruler_layout, R.id.ruler_view);
        idle(100);
        View ruler = view(R.id.rule_layout);
        int[] location = new int[2];
        ruler.getLocationInWindow(location);
        // Window y of the ruler minus its y in its parent, plus 8 dp. The drag below starts at the
        // ruler's window y plus this value.
        float top = location[1] - ruler.getY() + 8 * app.getResources().getDisplayMetrics().density;
        // A finger on the window drags the mark from the ruler's top edge down by 100 px.
        drag(location[0] + 50, location[1] + top, 0, 100);
        float ppi = app.getResources().getDisplayMetrics().xdpi;
        // The mark gap starts at one inch, xdpi pixels, and the drag shortens it by 100 px. With
        // xdpi 160, that is 60 / (160 / 2.54) ≈ 0.95, shown as "0.95厘米".
        assertEquals(String.format("%.2f厘米", (ppi - 100) / (ppi / 2.54f)), ((TextView) view(R.id.ruler_text_cm)).getText().toString());
        assertTrue(((TextView) view(R.id.ruler_text_in)).getText().toString().endsWith("英寸"));
        closeToGrid(R.id.ruler_view);
    }

    @Test
    public void protractorAsksForTheCameraThenShowsThePictureAndTheAngle() {
        launch();
        open(R.id.item_cycle_ruler_layout, R.id.protractor_ruler_view);
        // The first open shows the permission toast and keeps the picture hidden.
        assertEquals("请打手动开相机权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.camera_preview).getVisibility());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The same request code 101 is fed back to onRequestPermissionsResult below.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The permission is granted in the shadow application too, so a permission check agrees
        // with the callback.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(50);
        assertEquals(View.VISIBLE, view(R.id.camera_preview).getVisibility());
        assertEquals(View.GONE, view(R.id.permission_dialog).getVisibility());

        View protractor = view(R.id.protractor_view);
        // A tap 100 px from the left edge and 100 px below the middle must read 45° and 135°.
        touch(protractor, 100, protractor.getHeight() / 2f + 100);
        assertEquals("45°", ((TextView) view(R.id.tv_angle)).getText().toString());
        assertEquals("135°", ((TextView) view(R.id.tv_angle1)).getText().toString());
        tap(R.id.camera_open_bt);
        assertEquals(View.GONE, view(R.id.camera_preview).getVisibility());
        closeToGrid(R.id.protractor_ruler_view);
    }

    @Test
    public void protractorDeniedLeavesThePictureOffAndAsksAgainOnReopen() {
        launch();
        open(R.id.item_cycle_ruler_layout, R.id.protractor_ruler_view);
        // A first refusal: the system would still explain and ask.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        idle(50);
        assertEquals(View.GONE, view(R.id.camera_preview).getVisibility());
        closeToGrid(R.id.protractor_ruler_view);
        // Cleared so the toast checked after reopening is a new one.
        ShadowToast.reset();
        open(R.id.item_cycle_ruler_layout, R.id.protractor_ruler_view);
        assertEquals("请打手动开相机权限", ShadowToast.getTextOfLatestToast());
        closeToGrid(R.id.protractor_ruler_view);
    }

    @Test
    public void levelMovesWithTheSensorsAndKeepsItsColourTheme() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // All three sensors must be registered before launch for the level to find them.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        launch();
        open(R.id.item_level_layout, R.id.level_view);
        assertFalse(shadowSensors.getListeners().isEmpty());
        // The orientation values are 0, -4 and 12.5: x shows index 2 (12.5°), and y shows index 1
        // without its sign (4°).
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] {0f, -4f, 12.5f}).build());
        idle(50);
        assertEquals("12.5°", ((TextView) view(R.id.level_x)).getText().toString());
        assertEquals("4°", ((TextView) view(R.id.level_y)).getText().toString());

        tap(R.id.colour_btn_five);
        // Colour button five sets this background, shows its tick and hides tick one.
        assertEquals(0xFFFF7578, background(view(R.id.frameLayout_colour)));
        assertEquals(View.VISIBLE, view(R.id.colour_tick_five).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.colour_tick_one).getVisibility());
        // The choice is stored as 5 in the "SAVE_COLOR" file, whose default is 1.
        assertEquals(5, app.getSharedPreferences("SAVE_COLOR", 0).getInt("saveColor", 1));
        closeToGrid(R.id.level_view);
        // Closing the level must unregister every sensor listener.
        assertTrue("closing stops the sensors", shadowSensors.getListeners().isEmpty());
    }

    @Test
    public void marqueeSendsTextKeepsHistoryAndAppliesItsSettings() {
        launch();
        open(R.id.item_marquee_layout, R.id.marquee_view);
        EditText edit = view(R.id.marquee_edit);
        edit.setText("hello");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        edit.setText("");
        edit.setText("world");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(50);
        // Both sent texts are stored.
        assertEquals(2, ToolStore.loadItems(app).size());

        tap(R.id.marquee_history_icon);
        assertEquals(View.VISIBLE, view(R.id.marquee_history_layout).getVisibility());
        RecyclerView history = view(R.id.marquee_history_recycler);
        assertEquals(2, history.getAdapter().getItemCount());
        // Row 1 holds "hello", so the list shows the newest entry first.
        row(history, 1).findViewById(R.id.text).performClick();
        assertEquals("hello", edit.getText().toString());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        List<String> texts = new ArrayList<>();
        for (app.model.DanmakuItem item : ToolStore.loadItems(app)) {
            texts.add(item.getText());
        }
        // Resending a picked entry adds no copy, and the stored order stays world, hello.
        assertEquals("sending a picked entry keeps the others", List.of("world", "hello"), texts);

        // Deleting a single row asks for confirmation through a dialog first.
        row(history, 0).findViewById(R.id.delete_icon).performClick();
        idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle(50);
        assertEquals(1, ToolStore.loadItems(app).size());
        // The delete-all icon also asks for confirmation.
        tap(R.id.marquee_delete_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle(50);
        assertTrue(ToolStore.loadItems(app).isEmpty());

        tap(R.id.marquee_setting_icon);
        assertEquals(View.VISIBLE, view(R.id.marquee_setting_layout).getVisibility());
        tap(R.id.direction_right);
        tap(R.id.speed_4);
        tap(R.id.size_3);
        row(view(R.id.bg_color_recycler), 2).findViewById(R.id.item_layout).performClick();
        AppSettings settings = new AppSettings(app);
        // Direction right is stored as 1; speed 4 and size 3 are stored as 4 and 3.
        assertEquals(1, settings.getFontDirection());
        assertEquals(4, settings.getSpeed());
        assertEquals(3, settings.getTextSize());
        // The background colour shown must match the colour string stored in settings.
        assertEquals(Color.parseColor(settings.getBgColor()), background(view(R.id.marquee_view)));
        assertNotEquals(0, settings.getBgColorIndex());
        closeToGrid(R.id.marquee_view);
    }

    @Test
    public void ratingPromptOpensTheStoreAndIsNotShownAgain() {
        // Stores the current versionCode, an openCount of 1 and a time of 0 before launch.
        prefs().edit().putInt("versionCode", com.teltenex.flashlight.util.AppInfoUtils.getVersionCode(app))
                .putInt("openCount", 1).putLong("time", 0).commit();
        MainActivity1.showRatingPrompt = true;
        launch();
        // 21 seconds of looper time, so that a delayed prompt is due.
        idle(21000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        // Cleared so only the confirm button's start counts.
        shadowOf(app).clearNextStartedActivities();
        prompt.findViewById(R.id.comment_confirm).performClick();
        idle(50);
        assertNotNull("the store page opens", shadowOf(app).getNextStartedActivity());
        assertFalse(prompt.isShowing());
        // After this launch and the confirm click, openCount must read 3.
        assertEquals(3, prefs().getInt("openCount", 0));
        assertTrue(prefs().getBoolean("clickComment", false));
    }

    // The keep-screen-on setting, which the tools page applies.
    @Test
    public void keepScreenOnSentTwiceIsUndoneByOneSwitchOff() {
        launch();
        // The same string that SettingsTest's keep-light switch posts.
        EventBus.getDefault().post("oftenLight:true");
        // The wake lock taken for the first request.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        EventBus.getDefault().post("oftenLight:true");
        // After the second request, the newest wake lock is held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        EventBus.getDefault().post("oftenLight:false");
        // A single false must release both wake locks, the first and the newest.
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
