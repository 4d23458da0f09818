/*
 * Launches the app's main activity through AppStart under Robolectric with one shadowed camera,
 * "0", that reports a flash, and checks the torch switch, SOS Morse, the strength seek bar and two
 * settings. setUp clears static flags on FlashLightFragment and MoreToolsActivity so each test
 * starts with the torch off. addCamera has to run before start, because start writes both
 * preferences and then launches. The torch work runs on another thread, so each expected change is
 * checked through waitFor, which pumps the main looper and polls. torch() reads the mode the app
 * last set on camera "0".
 */
package com.teltenex.flashlight.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.AppStart;
import com.teltenex.flashlight.MainActivity1;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.settings.AppSettings;

/** The torch page, run from the app's start on Robolectric's shadowed camera. */
@RunWith(RobolectricTestRunner.class)
public class TorchPageTest {

    /**
     * One application context serves both the preferences that start writes and the camera service
     * that setUp shadows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowCameraManager cameras;
    private ActivityController<MainActivity1> controller;

    @Before
    public void setUp() {
        // These static flags live as long as the JVM, so a value left by an earlier test would
        // otherwise carry into this one.
        FlashLightFragment.morseRunning = false;
        FlashLightFragment.torchOn = false;
        MoreToolsActivity.torchOn = false;
        MoreToolsActivity.torchActive = false;
        // The shadow lets addCamera register cameras before launch and lets torch() read back the
        // mode the app set.
        cameras = shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
    }

    @After
    public void tearDown() {
        // Only the controller from the latest start is torn down; mainSwitchTurnsTheTorchOnAndOff
        // destroys its first activity itself before starting again.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A null strengthLevels leaves the maximum strength level unset, and the tests expect the
     * strength layout to be hidden then; a value of 5 shows a bar whose maximum is 4.
     */
    private void addCamera(Integer strengthLevels) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        if (strengthLevels != null) {
            shadow.set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, strengthLevels);
        }
        // The id "0" is the one torch() queries.
        cameras.addCamera("0", characteristics);
    }

    private void start(boolean startLight, boolean oftenLight) {
        // commit writes synchronously, so both keys are stored before AppStart.launch reads them.
        context.getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("settingStartLight", startLight).putBoolean("settingOftenLight", oftenLight).commit();
        controller = AppStart.launch();
        // A condition that is already true gives one 100 ms looper idle plus a 100 ms pause, which
        // lets the launch settle.
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds; the torch engine works on its own thread. */
    private void waitFor(Callable<Boolean> condition) {
        // Five-second wall-clock deadline; each round advances shadowed main-looper time by 100
        // ms, then checks, then sleeps 20 ms for the worker thread.
        long end = System.currentTimeMillis() + 5000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (condition.call()) {
                    // The engine drops a toggle that comes while its one worker is still busy.
                    Thread.sleep(100);
                    return;
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            // Checks one last time after the deadline, so a condition that became true during the
            // final sleep still passes.
            assertTrue("condition not met in time", condition.call());
        } catch (Exception e) {
            // The assertTrue failure is an Error and passes through unwrapped; only exceptions
            // from the condition or from sleeping are wrapped.
            throw new AssertionError(e);
        }
    }

    /** The shadow knows a camera's torch mode only once something has set it. */
    private boolean torch() {
        try {
            return cameras.getTorchMode("0");
        } catch (NullPointerException neverSet) {
            return false;
        }
    }

    private void tap(int id) {
        View view = controller.get().findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at (10,10) go through the view's touch
        // handling, which performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void mainSwitchTurnsTheTorchOnAndOff() {
        addCamera(null);
        start(false, false);
        assertFalse(torch());
        // With no strength maximum on the camera, the strength controls are hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.torch_strength_layout).getVisibility());

        tap(R.id.torch_switch);
        // One tap has to set the shadow's torch mode and both static flags.
        waitFor(() -> torch() && FlashLightFragment.torchOn && MoreToolsActivity.torchOn);

        tap(R.id.torch_switch);
        waitFor(() -> !torch() && !FlashLightFragment.torchOn);

        // Closed with the torch on and opened again in the same process: the switch shows off, a tap turns it on.
        tap(R.id.torch_switch);
        waitFor(() -> torch() && FlashLightFragment.torchOn);
        // Destroying the activity while the torch is on must turn the torch off and clear
        // MoreToolsActivity.torchOn.
        controller.pause().stop().destroy();
        waitFor(() -> !torch() && !MoreToolsActivity.torchOn);
        start(false, false);
        // After the relaunch the fragment's flag reads off even though the process kept running.
        assertFalse(FlashLightFragment.torchOn);
        tap(R.id.torch_switch);
        waitFor(() -> torch() && FlashLightFragment.torchOn);
    }

    @Test
    public void sosRunsMorseAndLocksTheSwitch() {
        addCamera(null);
        start(false, false);

        controller.get().findViewById(R.id.torch_sos).performClick();
        waitFor(() -> FlashLightFragment.morseRunning && torch());

        tap(R.id.torch_switch);
        // While Morse runs, a switch tap only shows the morseing toast and leaves Morse running.
        assertEquals(context.getString(R.string.morseing), ShadowToast.getTextOfLatestToast());
        assertTrue(FlashLightFragment.morseRunning);

        controller.get().findViewById(R.id.torch_sos).performClick();
        // Morse stopping and the torch going off are awaited separately, because the flag can
        // clear before the engine turns the torch off.
        waitFor(() -> !FlashLightFragment.morseRunning);
        waitFor(() -> !torch());
    }

    @Test
    public void strengthBarSetsTheLevelTheTorchUses() {
        addCamera(5);
        start(false, false);
        View layout = controller.get().findViewById(R.id.torch_strength_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        SeekBar bar = controller.get().findViewById(R.id.torch_strength_seekbar);
        // The camera reports 5 levels but the bar maximum is 4, so progress 3 is stored as
        // strength 4: the bar runs one below the level.
        assertEquals(4, bar.getMax());

        bar.setProgress(3);
        assertEquals(4, new AppSettings(context).getTorchStrength());
    }

    @Test
    public void startLightAndKeepScreenOnSettingsTakeEffect() {
        addCamera(null);
        start(true, false);
        waitFor(() -> torch() && FlashLightFragment.torchOn);

        // The setting arrives as a string event on the default EventBus; true must acquire a wake
        // lock tagged "My Lock", and false must release that same lock.
        EventBus.getDefault().post("oftenLight:true");
        PowerManager.WakeLock keepOn = ShadowPowerManager.getLatestWakeLock();
        assertEquals("My Lock", shadowOf(keepOn).getTag());
        assertTrue(keepOn.isHeld());

        EventBus.getDefault().post("oftenLight:false");
        assertFalse(keepOn.isHeld());
    }
}
