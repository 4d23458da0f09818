/*
 * Runs the main flashlight screen as a Fragment. It has a torch power button with battery,
 * temperature and countdown widgets, a settings page, a grid of light panels and a rating prompt.
 * The panels are a white screen, a strobe, a bulb, a colour board, alternating warning lights,
 * Morse playback, cycling lantern colours, a siren with audio and a network speed view. The torch
 * is driven through TorchController's CameraManager handle on Android M and later, and through a
 * legacy Camera from LegacyCameraHolder below that. toggleTorch queues switchTorch on a one-thread
 * executor, and the shared torchOn and flashOn flags record the result. Helper tasks receive the
 * shared handler, whose integer message codes make the view changes, while uiState and uiOccupied
 * decide which panel is open, and backToMainUi closes it.
 */
package com.teltenex.flashlight.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.NetworkSpeedView;
import com.teltenex.flashlight.receiver.BatteryReceiver;
import com.teltenex.flashlight.util.AppRatingHelper;
import com.teltenex.flashlight.util.TorchController;
import com.teltenex.flashlight.util.CountdownTimer;
import com.teltenex.flashlight.util.FlashStrobeThread;
import com.teltenex.flashlight.util.FlashFlickerTask;
import com.teltenex.flashlight.util.HeartbeatThread;
import com.teltenex.flashlight.util.LegacyCameraHolder;
import com.teltenex.flashlight.util.MorseCodeThread;
import common.NetworkUtils;
import com.teltenex.flashlight.util.TickerThread;
import com.teltenex.flashlight.util.ColorFlashThread;
import com.teltenex.flashlight.util.SoundPoliceThread;
import com.teltenex.flashlight.widget.CommentDialog;
import com.teltenex.flashlight.widget.ScreenView;
import com.teltenex.flashlight.widget.VerticalSeekBar;
import com.doudoubird.whiteflashlight.R;

import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance listens for the switches, seek bars, clicks and rating dialog of every panel. Each
 * callback therefore dispatches on the view id, and panel controls first check uiState so that a
 * tap meant for a closed panel does nothing.
 */
public class MainActivity2 extends Fragment implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener,
        CommentDialog.CommentDialogListener {

    /**
     * switchTorch and switchLegacyTorch set this together with torchOn: true after a switch-on,
     * false after a switch-off. initCamera also sets it when the saved record says the light is
     * already on. Being public static, it can be read without an instance.
     */
    public static boolean flashOn;
    /**
     * Set in onCreateView from Build.MANUFACTURER. switchLegacyTorch reads it to call startPreview
     * instead of stopPreview when it switches the legacy torch off.
     */
    public static boolean isMeizu;
    /**
     * Holds the grid button that was tapped when storage permission was requested with code 91.
     * onRequestPermissionsResult hands it to showNetworkSpeed once the permission is granted.
     */
    private static View pendingPermissionView;
    private ViewStub chooseStub;
    private WindowManager.LayoutParams windowParams;
    /**
     * Each xxxInflated flag guards one ViewStub. ViewStub.inflate removes the stub from its
     * parent, so it can run only once. Later visits reuse the view fields captured on the first
     * inflation.
     */
    private boolean chooseInflated;
    private boolean screenFlag;
    private HeartbeatThread lanternDanceTask;
    private ViewStub colorStub;
    private boolean screenOn;
    private FlashFlickerTask flashDanceTask;
    private boolean colorInflated;
    /**
     * True while the warning panel is open. While it is set, onStop hands brightness back to the
     * system and onStart reloads the window parameters.
     */
    private boolean warningOpen;
    protected View screenRemindView;
    private ViewStub flashStub;
    /**
     * Holds the lowercased text last checked by validateMorseInput. toggleMorse passes it to
     * MorseCodeThread.
     */
    private String morseString;
    protected View screenImageView;
    private boolean flashInflated;
    /**
     * Loaded from the "morse_repeat" preference, changed by the Morse check box, and handed to a
     * running Morse task at once.
     */
    private boolean morseRepeat;
    private boolean soundPoliceInflated;
    private ViewStub morseStub;
    private MorseCodeThread morseTask;
    private ViewStub soundPoliceStub;
    private boolean morseInflated;
    private Toast toast;
    private FrameLayout soundPoliceLayout;
    ViewStub screenStub;
    private View toastView;
    private TextView soundPoliceText;
    private boolean screenInflated;
    private TextView toastText;
    private AnimationDrawable soundPoliceAnim;
    private ViewStub warningStub;
    private int margin5dp;
    private SoundPoliceThread soundPoliceTask;
    private boolean warningInflated;
    private int marginPx;
    private boolean lanternInflated;
    /**
     * Mirrors the Morse switch; toggleMorse and handler code 1 flip it. onStop, onDestroy and
     * backToMainUi call toggleMorse while it is true, which puts the switch image and flag back to
     * off.
     */
    private boolean morseRunning;
    private ViewStub lanternStub;
    private RelativeLayout lanternLayout;
    private FlashStrobeThread fixedFlashTask;
    private SharedPreferences prefs;
    private TextView lanternText;
    private long firstTime;
    private ImageButton lanternDanceButton;
    private ImageButton lanternSpeedButton;
    private Camera camera;
    private ColorFlashThread sosTask;
    private Camera.Parameters cameraParams;
    private ImageButton lanternMusicButton;
    private TickerThread sirenTask;
    /**
     * Torch state used by the power button, timer and panels. switchTorch changes the hardware
     * only when torchOn and flashOn agree: both true switches off, both false switches on.
     */
    private boolean torchOn;
    private ImageView lanternBall;
    private ScrollView settingScroll;
    /**
     * Seconds left on the countdown. A timer step is its minutes times 60, and handler code 0
     * subtracts one per message while showing whole minutes.
     */
    private int timerRemaining;
    private ImageView lanternFlash;
    private LinearLayout chooseLayout;
    private SeekBar lanternSeekBar;
    private TextView bulbText;
    /**
     * Set when the legacy camera could not be opened or read. While it is true, switchLegacyTorch
     * returns early, and the strobe, Morse playback and lantern flicker are not started.
     */
    private boolean cameraUnavailable;
    /**
     * Records whether the user has shown the lantern speed bar. The hide and show paths touch the
     * bar only when this is true.
     */
    private boolean lanternSeek;
    private TextView screenText;
    private PowerManager.WakeLock wakeLock;
    View rootView;
    private ImageView screenSwitch;
    private boolean warningFlag;
    private FrameLayout bulbLayout;
    private ImageView selectButton;
    private ScreenView screenView;
    /**
     * Guards the panel openers. Each light_N and showNetworkSpeed sets it, and only backToMainUi
     * clears it when it returns to the choice grid, so a second tap during a transition is
     * ignored.
     */
    private boolean uiOccupied;
    private TextView colorText;
    private Animation exitAnimation;
    private TextView flashHintText;
    private Animation enterAnimation;
    private FrameLayout flashLayout;
    private FrameLayout mainBackground;
    private FrameLayout colorLayout;
    /**
     * Number of rating prompts seen, stored under "openCount". The value 3 is written when the
     * user agrees to rate, and loadPreferences posts no prompt at 3 or above.
     */
    private int openCount;
    private Drawable timerDrawable;
    private CommentDialog commentDialog;
    private Drawable timerDrawableRed;
    NetworkSpeedView speedView;
    private ImageView warningOnImage;
    private NetworkChangeReceiver networkReceiver;
    private ImageView warningOffImage;
    private TextView warningText;
    private FrameLayout warningLayout;
    private FrameLayout morseLayout;
    private TextView morseHintText;
    private EditText morseInput;
    private InputMethodManager inputMethodManager;
    private ImageView settingButton;
    private ImageView morseSwitch;
    private LinearLayout mainLayout;
    private FrameLayout colorIndicate;
    /**
     * Phase of the siren panel's alternating background; every code 24 flips it.
     */
    private boolean backgroundToggle;
    private FrameLayout speedLayout;
    private FrameLayout bulbIndicate;
    private ImageView powerButton;
    /**
     * Setting "settingStartLight", default true. When set, initCamera switches the torch on, and
     * onStart runs initFlashHardware at once instead of 600 ms later.
     */
    private boolean openLight;
    private TextView mainText;
    /**
     * Setting "settingBackgroundLight", default true. When it is false, onStop switches the torch
     * off and stops the strobe and Morse playback, and onStart rebuilds the strobe for the strobe
     * panel.
     */
    private boolean backgroundLight;
    /**
     * Index of the next lantern colour, advanced modulo lanternColorCount by code 21.
     */
    private int colorIndex;
    private ImageView divider;
    /**
     * Setting "settingOftenLight", default false. updateWakeLock holds keepScreenOnLock while it
     * is true; the settings switch and the "oftenLight:" EventBus message change it.
     */
    private boolean oftenLight;
    private TextView batteryPercentText;
    private boolean returnInquiry;
    private TextView temperatureText;
    /**
     * batteryHealthy, batteryTemperature and lightTimer choose which of the three status widgets
     * applyMainButtonLayout shows in the row under the power button.
     */
    private boolean batteryHealthy;
    private LinearLayout ripple;
    private TextView timerButton;
    private boolean batteryTemperature;
    private float density;// 手机屏幕的比例
    private ViewStub settingStub;
    private boolean lightTimer;
    private boolean settingInflated;
    /**
     * True from showMusicDialog until the dialog's dismiss listener runs. backToMainUi ignores the
     * lantern panel's back action while it is set.
     */
    private boolean musicDialogShowing;
    private ViewStub bulbStub;
    private BatteryReceiver batteryReceiver;
    private MediaPlayer mediaPlayer;
    private boolean bulbInflated;
    /**
     * System brightness on the 0 to 255 scale, read with 126 as the fallback when the setting is
     * missing.
     */
    private int screenBrightness;
    /**
     * Assigned in updateWakeLock. switchTorch and switchLegacyTorch build the torch wake lock from
     * it, so updateWakeLock must have run before the first switch.
     */
    PowerManager powerManager = null;
    /**
     * Dim-screen wake lock held while oftenLight is on. It is released when the setting turns off
     * and in onDestroy.
     */
    private PowerManager.WakeLock keepScreenOnLock = null;
    /**
     * Strobe timings handed to FlashStrobeThread: 500 each by default, later (progress + 1) * 10
     * from the two vertical bars. They live as long as the fragment, so onStart rebuilds the
     * strobe with the last chosen values.
     */
    private int fixedFlashPeriod = 500;
    private int fixedFlashTime = 500;
    /**
     * Unit now shown by temperatureText. toggleTemperatureUnit flips it, and code 14 keeps it when
     * it rewrites the label.
     */
    boolean celsius = true;
    /**
     * initFlashHardware does its one-time setup only while this is true and clears it afterwards.
     */
    private boolean firstOpen = true;
    /**
     * Non-null while a countdown runs. Handler code 0 ignores messages once it is null, and every
     * path that starts a timer cancels the old one first, so only one timer is live.
     */
    private CountdownTimer countdownTimer = null;
    // 初始化倒计时
    private int[] timeRegulation = {0, 1, 5, 10, 15, 30, 60};
    /**
     * switchLegacyTorch sets this texture as the legacy camera's preview target before
     * startPreview, so the torch can run without any visible preview surface.
     */
    private SurfaceTexture dummyTexture = new SurfaceTexture(0);
    private UiState uiState = UiState.UI_TYPE_MAIN;
    /**
     * Number of timer steps, seven; cycleTimer wraps from index 6 back to 0.
     */
    private int timerStepCount = timeRegulation.length;
    /**
     * Current step in timeRegulation. Code 0 resets it to 0 when the countdown ends.
     */
    private int timerIndex = 0;

    /**
     * Created with the looper of the thread that builds the fragment, so its callback may change
     * views. switchTorch, which normally runs on the executor thread, posts codes here, and the
     * helper tasks also receive this handler. onDestroyView removes every pending message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown tick. Below 58 seconds it shows the red icon and 0; otherwise it shows
                // whole minutes as (timerRemaining + 2) / 60, so 600 gives 10, 118 gives 2 and 117
                // gives 1. At zero it stops the timer, resets the label and step, and switches off
                // a lit torch.
                case 0:
                    // 倒计时刷新
                    if (countdownTimer != null) {
                        if (timerRemaining > 0) {
                            if (timerRemaining < 58) {
                                timerButton.setCompoundDrawables(timerDrawableRed, null, null, null);
                                timerButton.setText("   0");
                            } else {
                                timerButton.setCompoundDrawables(timerDrawable, null, null, null);
                                timerButton.setText(String.format(Locale.CHINA, "   %2d",
                                        (timerRemaining + 2) / 60));
                            }
                            // One second is removed per message, so the interval at which messages
                            // arrive sets the tick length.
                            timerRemaining--;
                        } else {
                            countdownTimer.cancel();
                            countdownTimer = null;
                            timerButton.setCompoundDrawables(timerDrawable, null, null, null);
                            timerButton.setText(R.string.main_timer);
                            timerIndex = 0;
                            if (torchOn) {
                                toggleTorch();
                            }
                        }
                    }
                    break;
                // The Morse sequence has ended. This is the same reset as the running branch of
                // toggleMorse, but it leaves the torch alone and always flips morseRunning.
                case 1:
                    morseSwitch.setImageResource(R.mipmap.morse_screen_off);
                    morseRunning = !morseRunning;
                    showToast(getString(R.string.morse_complete), Toast.LENGTH_SHORT);
                    if (morseTask != null) {
                        morseTask.cancel();
                        morseTask = null;
                    }
                    break;
                // Swaps which of the two warning images shows the lit bitmap; warningFlag records
                // the current phase. Code 5 forces the first phase back.
                case 4:
                    if (warningFlag) {
                        warningOnImage.setImageResource(R.mipmap.warning_light_on);
                        warningOffImage.setImageResource(R.mipmap.warning_light_off);
                        warningFlag = false;
                    } else {
                        warningOnImage.setImageResource(R.mipmap.warning_light_off);
                        warningOffImage.setImageResource(R.mipmap.warning_light_on);
                        warningFlag = true;
                    }
                    break;
                case 5:
                    warningOnImage.setImageResource(R.mipmap.warning_light_on);
                    warningOffImage.setImageResource(R.mipmap.warning_light_off);
                    warningFlag = false;
                    break;
                case 6:
                    warningText.setVisibility(View.GONE);
                    break;
                case 7:
                    warningText.setVisibility(View.VISIBLE);
                    break;
                // Codes 8 to 13, 20 and 23 hide a panel's hint text. The openers and onResume post
                // them 1600 ms after the hint is shown.
                case 8:
                    flashHintText.setVisibility(View.GONE);
                    break;
                case 9:
                    screenText.setVisibility(View.GONE);
                    break;
                case 10:
                    bulbText.setVisibility(View.GONE);
                    break;
                case 11:
                    colorText.setVisibility(View.GONE);
                    break;
                case 12:
                    morseHintText.setVisibility(View.GONE);
                    break;
                case 13:
                    mainText.setVisibility(View.GONE);
                    break;
                // arg1 is taken as whole degrees Celsius. celsius true means the label shows
                // Celsius and false means Fahrenheit. Example: arg1 35 → "   35°C", or (int)(35 *
                // 1.8) + 32 = 95 → "   95°F". The assignments keep the unit the user chose.
                case 14:
                    if (celsius) {
                        temperatureText.setText("   " + String.valueOf(msg.arg1) + "°C");
                        celsius = true;
                    } else {
                        temperatureText.setText("   " + String.valueOf((int) (msg.arg1 * 1.8) + 32) + "°F");
                        celsius = false;
                    }
                    break;
                // onStart posts this 600 ms late when openLight is false, so camera setup runs
                // after the screen is up.
                case 15:
                    initFlashHardware();
                    break;
                // Hides the screen-light switch. It is posted 1600 ms after the switch is shown
                // while the screen light is on.
                case 16:
                    screenSwitch.setVisibility(View.INVISIBLE);
                    break;
                case 17:
                    colorIndicate.setVisibility(View.GONE);
                    break;
                // Posted 300 ms after each panel change. It brings the divider back and closes the
                // soft keyboard if the Morse field still has focus.
                case 18:
                    divider.setVisibility(View.VISIBLE);
                    if (morseInput != null && morseInput.hasFocus()) {
                        inputMethodManager.hideSoftInputFromWindow(morseInput.getWindowToken(), 0);
                        morseInput.clearFocus();
                    }
                    break;
                // Shows the settings button again; backToMainUi posts it 300 ms after leaving the
                // settings page.
                case 19:
                    settingButton.setVisibility(View.VISIBLE);
                    break;
                case 20:
                    lanternText.setVisibility(View.GONE);
                    break;
                // Lantern colour step: paints the current colour and then advances modulo
                // lanternColorCount. For example, colorIndex 8 paints the last colour and wraps to
                // 0.
                case 21:
                    lanternLayout.setBackgroundColor(lanternColors[colorIndex]);
                    colorIndex = (colorIndex + 1) % lanternColorCount;
                    break;
                // Hides the lantern controls and the back button. hideLanternControls shows them
                // again and reposts this code for 2500 ms later.
                case 22:
                    lanternDanceButton.setVisibility(View.INVISIBLE);
                    lanternSpeedButton.setVisibility(View.INVISIBLE);
                    lanternMusicButton.setVisibility(View.INVISIBLE);
                    lanternFlash.setVisibility(View.INVISIBLE);
                    selectButton.setVisibility(View.INVISIBLE);
                    if (lanternSeek) {
                        lanternSeekBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 23:
                    soundPoliceText.setVisibility(View.INVISIBLE);
                    break;
                // Alternates the siren panel between two fixed background colours.
                case 24:
                    if (backgroundToggle) {
                        soundPoliceLayout.setBackgroundColor(-16311600);
                        backgroundToggle = false;
                    } else {
                        soundPoliceLayout.setBackgroundColor(-259317);
                        backgroundToggle = true;
                    }
                    break;
                // Rating prompt, posted by loadPreferences 20 s after launch and skipped while
                // MainActivity1.showRatingPrompt is false. The dialog appears only when openCount
                // is already above 0. Either way the count rises by one and the current time is
                // stored, which starts the next one-day wait.
                case 25:
                    if (!MainActivity1.showRatingPrompt) {
                        break;
                    }
                    try {
                        if (openCount > 0) {
                            commentDialog = new CommentDialog(getContext(), R.style.commentCustomDialog, MainActivity2.this);
                            commentDialog.show();
                        }
                        openCount++;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("time", System.currentTimeMillis());
                        editor.putInt("openCount", openCount);
                        editor.apply();
                        StatService.onEvent(getContext(), "出现好评弹框",
                                "出现好评弹框");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 38:
                    // Hides the bulb arrow hint 3 s after light_4 shows it.
                    bulbIndicate.setVisibility(View.GONE);
                    break;
                // Permission guide requested from code that may run on the executor thread
                // (switchTorch, switchLegacyTorch, startFixedFlash). Dialogs must be built on the
                // handler's thread.
                case 70:
                    showPermissionGuide();
                    break;
                // Codes 71 and 72 announce torch on and torch off to EventBus subscribers as plain
                // strings.
                case 71:
                    EventBus.getDefault().post("flashOpen");
                    break;
                case 72:
                    EventBus.getDefault().post("flash");
                    break;
                // Shown when switchLegacyTorch reopened the camera but the repeated switch-on
                // failed again.
                case 74:
                    showToast(getString(R.string.phone_exception), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Nine ARGB colours cycled by code 21. lanternColorCount is taken from the array length, so
     * the cycle follows any change to the list.
     */
    private int[] lanternColors = new int[]{-47872, -2031617, -4243713, -6606593,
            -8156285, -12333696, -16716288, -16777011, -16119286};
    private int lanternColorCount = lanternColors.length;
    /**
     * Interval handed to HeartbeatThread, and half of it to FlashFlickerTask. The speed bar sets
     * 707 - progress * 7, so progress 80 gives this default of 147 and progress 100 gives 7.
     */
    private int lanternDelay = 147;

    // 监听屏幕亮度变化
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            try {
                // If the fragment is detached, getActivity returns null. The resulting exception
                // is caught, and that change is ignored.
                ContentResolver resolver = getActivity().getContentResolver();
                if (resolver != null) {
                    screenBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 126);
                    windowParams = getActivity().getWindow().getAttributes();
                    setWindowBrightness(screenBrightness / 255.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Whether the flash flickers along with the lantern colours. The lantern flash button flips
     * it, and toggleLanternDance checks it before starting FlashFlickerTask.
     */
    private boolean flashDanceControl = true;
    /**
     * Looped tracks for the lantern and siren panels. Music dialog item which maps to index which
     * - 2, and the siren panel always plays index 7, R.raw.police.
     */
    private final int[] musicSource =
            new int[]{R.raw.ambient, R.raw.city, R.raw.club, R.raw.dubstep,
                    R.raw.house, R.raw.kick, R.raw.kick2,
                    R.raw.police, R.raw.punch, R.raw.electro,
                    R.raw.rock, R.raw.samba, R.raw.bras};
    /**
     * Track for the lantern panel, default 2 (R.raw.club). The value -1 means music was switched
     * off in the dialog, and toggleLanternDance then plays nothing.
     */
    private int musicIndex = 2;
    /**
     * One worker thread with a SynchronousQueue and DiscardPolicy: a task handed over while the
     * worker is busy is dropped, not queued. A second power tap during a running switch is
     * therefore ignored, and switches submitted here never overlap.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10L,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new ThreadPoolExecutor.DiscardPolicy());
    /**
     * switchTorch retries once when this is 0. Once it is nonzero, a failure posts code 70 for the
     * permission guide instead of retrying.
     */
    private int retryCount = 0;

    // 注册电量广播
    private void registerBatteryReceiver() {
        // A receiver left from an earlier view creation is unregistered first, so two never stay
        // registered together.
        if (batteryReceiver != null) {
            getContext().unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = new BatteryReceiver(getContext(), handler, batteryPercentText);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver gets the current
        // battery state as soon as it is registered; it is given the handler and
        // batteryPercentText.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryReceiver, filter);
    }

    /**
     * Shows the first-run hint over the screen-light panel. The image scales vertically between
     * 0.5 and 1.5 around its centre, one second each way, with no end. A tap on the hint goes to
     * onClick, which clears it and records that it was seen.
     */
    private void showScreenRemind() {
        ScaleAnimation anim = new ScaleAnimation(1, 1, 0.5f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        screenRemindView = rootView.findViewById(R.id.screen_remind);
        screenRemindView.setVisibility(View.VISIBLE);
        screenImageView = rootView.findViewById(R.id.screen_image);
        screenImageView.startAnimation(anim);
        screenRemindView.setOnClickListener(this);
    }

    /**
     * Prepares the torch camera and, when openLight is set, lights the torch. On M and later it
     * asks TorchController and shows the permission guide if that fails. Below M it opens a legacy
     * Camera and reads its parameters; a failed open or read sets cameraUnavailable, drops the
     * camera and shows the guide.
     */
    private void initCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TorchController.initCamera(getContext())) {
                if (openLight) {
                    toggleTorch();
                }
            } else {
                showPermissionGuide();
            }
        } else if (LegacyCameraHolder.openCamera()) {
            camera = LegacyCameraHolder.getCamera();
            if (camera != null) {
                try {
                    cameraParams = camera.getParameters();
                    if (openLight) {
                        // Legacy path: when the "light_record" preference says the light is
                        // already on, only the flags and the "flashOpen" event are set and the
                        // hardware is left alone. Otherwise the torch is toggled on.
                        if (!getContext().getSharedPreferences("light_record", Context.MODE_PRIVATE)
                                .getBoolean("openLight", false)) {
                            toggleTorch();
                        } else {
                            EventBus.getDefault().post("flashOpen");
                            flashOn = true;
                            torchOn = true;
                        }
                    }
                    cameraUnavailable = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    camera = null;
                    cameraUnavailable = true;
                    showPermissionGuide();
                }
            }
        } else {
            camera = null;
            cameraUnavailable = true;
            showPermissionGuide();
        }
    }

    /**
     * Reads the number between the three leading spaces and the two-character unit, so "   35°C"
     * gives 35. It converts with truncation: 35°C becomes 95°F and back to 35°C, but 36°C becomes
     * 96°F, which converts back to 35°C.
     */
    private void toggleTemperatureUnit() {
        String label = temperatureText.getText().toString();
        int degrees = Integer.parseInt(label.substring(3, label.length() - 2));
        if (celsius) {
            temperatureText.setText("   " + String.valueOf((int) (degrees * 1.8) + 32) + "°F");
            celsius = false;
        } else {
            temperatureText.setText("   " + String.valueOf((int) ((degrees - 32) / 1.8)) + "°C");
            celsius = true;
        }
    }

    /**
     * Flips the torch through CameraManager torch mode on M and later; below M it hands over to
     * switchLegacyTorch. It acts only when torchOn and flashOn agree, and a mixed state does
     * nothing. It usually runs on the executor thread, so it reaches the UI only through codes 70,
     * 71 and 72.
     */
    private void switchTorch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (TorchController.initCamera(getContext())) {
                    CameraManager manager = (CameraManager) TorchController.getCameraHandle();
                    if (manager != null) {
                        // The first id in the camera list is used as the torch camera.
                        String cameraId = manager.getCameraIdList()[0];
                        if (torchOn) {
                            if (flashOn) {
                                // Switching off also cancels a running countdown and releases the
                                // wake lock taken at switch-on.
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                                handler.sendEmptyMessage(72);
                                manager.setTorchMode(cameraId, false);
                                try {
                                    wakeLock.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                flashOn = false;
                                torchOn = false;
                            }
                        } else if (!flashOn) {
                            // With a timer step chosen, switching on starts the countdown.
                            // timerRemaining is filled from the step only when it is 0, so a value
                            // cycleTimer set before switching on is kept.
                            if (timerIndex != 0) {
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                                countdownTimer = new CountdownTimer(handler);
                                if (timerRemaining == 0) {
                                    timerRemaining = timeRegulation[timerIndex] * 60;
                                }
                                countdownTimer.start();
                            }
                            handler.sendEmptyMessage(71);
                            manager.setTorchMode(cameraId, true);
                            try {
                                // A dim-screen wake lock is held while the torch is lit. A failure
                                // here is only logged, and the torch stays on.
                                wakeLock = powerManager.newWakeLock(
                                        PowerManager.SCREEN_DIM_WAKE_LOCK,
                                        "CPUKeepRunning");
                                wakeLock.acquire();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            flashOn = true;
                            torchOn = true;
                        }
                    }
                } else {
                    handler.sendEmptyMessage(70);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LegacyCameraHolder.openCamera();
                LegacyCameraHolder.releaseCamera();
                if (retryCount != 0) {
                    handler.sendEmptyMessage(70);
                } else {
                    retryCount++;
                    switchTorch();
                }
            }
        } else {
            switchLegacyTorch();
        }
    }

    /**
     * 检查摩尔斯输入格式
     */
    private boolean validateMorseInput() {
        // Also stores the lowercased text in morseString for MorseCodeThread. Only a–z, 0–9 and space
        // pass. Empty input and any other character show a toast and return false.
        morseString = morseInput.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(morseString)) {
            showToast(getString(R.string.input_morse), Toast.LENGTH_SHORT);
            return false;
        }
        int length = morseString.length();
        for (int i = 0; i < length; i++) {
            char c = morseString.charAt(i);
            // Lowercasing happens first, so "SOS 1" passes as "sos 1", while "hi!" fails at '!'.
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && c != ' ') {
                showToast(getString(R.string.morse_judge), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the screen-light panel: inflates it on first use, swaps it in for the choice grid and
     * hides its hint after 1600 ms. restoreBrightness loads the windowParams that
     * setWindowBrightness writes when the light is switched on. On the very first run it also
     * starts the reminder animation.
     */
    public void light_2(View view) {
        if (uiOccupied) {
            return;
        }
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!screenInflated) {
            View inflated = screenStub.inflate();
            screenInflated = true;
            screenView = (ScreenView) inflated.findViewById(R.id.ui_screen);
            screenText = (TextView) inflated.findViewById(R.id.screen_text);
            screenSwitch = (ImageView) inflated.findViewById(R.id.screen_switch);
            screenSwitch.setOnClickListener(this);
            screenView.setOnClickListener(this);
        }
        uiState = UiState.UI_TYPE_OK_2;
        // The animations are null until initFlashHardware has run. startAnimation failures are
        // caught, so the visibility changes below still happen.
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        // Pending code 18 is removed first so that only one divider restore stays queued.
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 300);
        try {
            screenView.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenView.setVisibility(View.VISIBLE);
        screenText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(9, 1600);
        restoreBrightness();
        StatService.onEventStart(getContext(), "zero3", "屏幕光");
        if (isFirstRun()) {
            showScreenRemind();
        }
    }

    /**
     * Opens the strobe panel. Both vertical bars report to onProgressChanged, which updates the
     * running strobe. prepareFixedFlash then switches off a steady torch before the strobe starts.
     */
    public void light_3(View view) {
        if (uiOccupied) {
            return;
        }
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!flashInflated) {
            View inflated = flashStub.inflate();
            flashInflated = true;
            flashLayout = (FrameLayout) inflated.findViewById(R.id.ui_flash);
            flashHintText = (TextView) inflated.findViewById(R.id.fix_flash_text);
            SeekBar intervalBar = (VerticalSeekBar) inflated.findViewById(R.id.fix_seekBar_interval);
            ((VerticalSeekBar) inflated.findViewById(R.id.fix_seekBar_time))
                    .setOnSeekBarChangeListener(this);
            intervalBar.setOnSeekBarChangeListener(this);
        }
        uiState = UiState.UI_TYPE_OK_3;
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 300);
        try {
            flashLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        flashLayout.setVisibility(View.VISIBLE);
        flashHintText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(8, 1600);
        prepareFixedFlash();
        StatService.onEventStart(getContext(), "zero4", "闪光灯");
    }

    /**
     * Opens the bulb panel. Unlike most openers it keeps the current background and posts no code
     * 18. The divider goes GONE here and returns 300 ms after backToMainUi closes the panel. It
     * posts "bulbOpen" on EventBus, and closing posts "bulbClose".
     */
    public void light_4(View view) {
        if (uiOccupied) {
            return;
        }
        handler.removeMessages(18);
        uiOccupied = true;
        if (!bulbInflated) {
            View inflated = bulbStub.inflate();
            bulbInflated = true;
            bulbLayout = (FrameLayout) inflated.findViewById(R.id.ui_bulb);
            bulbText = (TextView) inflated.findViewById(R.id.bulb_text);
            // The arrow hint appears only on the first inflation ever. The "buib_indicate" flag is
            // stored as false at once, and code 38 hides the arrow after 3 s.
            if (prefs.getBoolean("buib_indicate", true)) {
                bulbIndicate = (FrameLayout) inflated.findViewById(R.id.ui_buib_indicate);
                bulbIndicate.setVisibility(View.VISIBLE);
                bulbIndicate.setBackgroundResource(R.drawable.arrow);
                handler.sendEmptyMessageDelayed(38, 3000);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("buib_indicate", false);
                editor.apply();
            }
        }
        uiState = UiState.UI_TYPE_OK_4;
        divider.setVisibility(View.GONE);
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        selectButton.setImageResource(R.drawable.but_white_selector_light);
        try {
            bulbLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bulbLayout.setVisibility(View.VISIBLE);
        bulbText.setVisibility(View.VISIBLE);
        restoreBrightness();
        handler.sendEmptyMessageDelayed(10, 1600);
        StatService.onEventStart(getContext(), "zero5", "灯泡");
        EventBus.getDefault().post("bulbOpen");
    }

    /**
     * Opens the colour board panel with the same pattern as the bulb panel. Its arrow hint is
     * stored under "color_indicate" and hidden by code 17.
     */
    public void light_5(View view) {
        if (uiOccupied) {
            return;
        }
        handler.removeMessages(18);
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!colorInflated) {
            View inflated = colorStub.inflate();
            colorInflated = true;
            colorLayout = (FrameLayout) inflated.findViewById(R.id.ui_color);
            colorText = (TextView) inflated.findViewById(R.id.color_text);
            if (prefs.getBoolean("color_indicate", true)) {
                colorIndicate = (FrameLayout) inflated.findViewById(R.id.ui_color_indicate);
                colorIndicate.setVisibility(View.VISIBLE);
                colorIndicate.setBackgroundResource(R.drawable.arrow);
                handler.sendEmptyMessageDelayed(17, 3000);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("color_indicate", false);
                editor.apply();
            }
        }
        uiState = UiState.UI_TYPE_OK_5;
        divider.setVisibility(View.GONE);
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        selectButton.setImageResource(R.drawable.but_white_selector_light);
        try {
            colorLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        divider.setVisibility(View.INVISIBLE);
        colorLayout.setVisibility(View.VISIBLE);
        colorText.setVisibility(View.VISIBLE);
        restoreBrightness();
        handler.sendEmptyMessageDelayed(11, 1600);
        // colorIndicate keeps its reference after the first visit, so later visits post code 17
        // again. That only sets a view that is already hidden to GONE.
        if (colorIndicate != null) {
            handler.sendEmptyMessageDelayed(17, 3000);
        }
        StatService.onEventStart(getContext(), "zero6", "变色版");
        EventBus.getDefault().post("bulbOpen");
    }

    /**
     * Opens the warning panel at full window brightness. It stops any previous TickerThread and
     * starts a fresh one with the handler, whose codes 4 to 7 drive these views. warningOpen lets
     * onStart and onStop handle brightness while the panel is up; this panel's state is
     * UI_TYPE_OK_7.
     */
    public void light_6(View view) {
        if (uiOccupied) {
            return;
        }
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!warningInflated) {
            View inflated = warningStub.inflate();
            warningInflated = true;
            warningLayout = (FrameLayout) inflated.findViewById(R.id.ui_warning);
            warningOnImage = (ImageView) inflated.findViewById(R.id.img_warming_on);
            warningOffImage = (ImageView) inflated.findViewById(R.id.img_warming_off);
            warningText = (TextView) inflated.findViewById(R.id.warning_text);
        }
        uiState = UiState.UI_TYPE_OK_7;
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 300);
        try {
            warningLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        warningLayout.setVisibility(View.VISIBLE);
        restoreBrightness();
        setWindowBrightness(1.0f);
        warningOpen = true;
        if (sirenTask != null) {
            sirenTask.halt();
            sirenTask = null;
        }
        warningText.setVisibility(View.VISIBLE);
        sirenTask = new TickerThread(handler);
        sirenTask.start();
        StatService.onEventStart(getContext(), "zero7", "警示灯");
    }

    /**
     * Opens the Morse panel. The repeat box gets morseRepeat before its listener is attached, so
     * setting its first state writes no preference.
     */
    public void light_7(View view) {
        if (uiOccupied) {
            return;
        }
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!morseInflated) {
            View inflated = morseStub.inflate();
            CheckBox repeatBox = (CheckBox) inflated.findViewById(R.id.morse_checkbox);
            repeatBox.setChecked(morseRepeat);
            morseSwitch = (ImageView) inflated.findViewById(R.id.morse_switch);
            morseSwitch.setOnClickListener(this);
            morseInflated = true;
            morseLayout = (FrameLayout) inflated.findViewById(R.id.ui_morse);
            morseHintText = (TextView) inflated.findViewById(R.id.morse_text);
            morseInput = (EditText) inflated.findViewById(R.id.et_morse_code);
            repeatBox.setOnCheckedChangeListener(this);
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        uiState = UiState.UI_TYPE_OK_8;
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 300);
        try {
            morseLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        morseLayout.setVisibility(View.VISIBLE);
        morseHintText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(12, 1600);
        StatService.onEventStart(getContext(), "zero8", "摩斯电码");
    }

    /**
     * Opens the lantern panel. Every control routes to onClick, and the panel background is
     * clickable too, so a tap anywhere shows hidden controls again while a dance runs.
     */
    public void light_8(View view) {
        if (uiOccupied) {
            return;
        }
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!lanternInflated) {
            View inflated = lanternStub.inflate();
            lanternInflated = true;
            lanternLayout = (RelativeLayout) inflated.findViewById(R.id.ui_lantern_dance);
            lanternText = (TextView) inflated.findViewById(R.id.lantern_dance_text);
            lanternDanceButton = (ImageButton) inflated.findViewById(R.id.fab1);
            lanternSpeedButton = (ImageButton) inflated.findViewById(R.id.fab2);
            lanternMusicButton = (ImageButton) inflated.findViewById(R.id.fab3);
            lanternBall = (ImageView) inflated.findViewById(R.id.lantern_dance_ball);
            lanternFlash = (ImageView) inflated.findViewById(R.id.lantern_dance_flash);
            lanternSeekBar = (SeekBar) inflated.findViewById(R.id.lantern_dance_seekBar);
            lanternDanceButton.setOnClickListener(this);
            lanternSpeedButton.setOnClickListener(this);
            lanternMusicButton.setOnClickListener(this);
            lanternSeekBar.setOnSeekBarChangeListener(this);
            lanternFlash.setOnClickListener(this);
            lanternLayout.setOnClickListener(this);
        }
        uiState = UiState.UI_TYPE_OK_9;
        restoreBrightness();
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 300);
        try {
            lanternLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lanternLayout.setVisibility(View.VISIBLE);
        lanternText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(20, 1600);
        StatService.onEventStart(getContext(), "zero9", "聚会舞灯");
    }

    /**
     * Opens the siren panel at full brightness and loops musicSource[7]. The task and the frame
     * animation start only when soundPoliceTask is null, so no second task is started while one
     * exists.
     */
    public void light_9(View view) {
        if (uiOccupied) {
            return;
        }
        uiOccupied = true;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        if (!soundPoliceInflated) {
            View inflated = soundPoliceStub.inflate();
            soundPoliceInflated = true;
            soundPoliceLayout = (FrameLayout) inflated.findViewById(R.id.ui_sound_police);
            soundPoliceText = (TextView) inflated.findViewById(R.id.ui_sound_police_text);
            // The view's drawable must be an AnimationDrawable for this cast; it is started and
            // stopped together with soundPoliceTask.
            soundPoliceAnim = (AnimationDrawable) ((ImageView) inflated.findViewById(R.id.ui_sound_police_anim))
                    .getDrawable();
        }
        uiState = UiState.UI_TYPE_OK_10;
        selectButton.setImageResource(R.drawable.but_white_selector_light);
        handler.removeMessages(18);
        restoreBrightness();
        setWindowBrightness(1.0f);
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        divider.setVisibility(View.INVISIBLE);
        try {
            soundPoliceLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundPoliceLayout.setVisibility(View.VISIBLE);
        soundPoliceText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(23, 1600);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        playMusic(7);
        if (soundPoliceTask == null) {
            soundPoliceTask = new SoundPoliceThread(handler);
            soundPoliceTask.start();
            soundPoliceAnim.start();
        }
        StatService.onEventStart(getContext(), "zero11", "警报灯");
    }

    /**
     * Writes every switch to the shared preferences through one editor, applied at the end. Only
     * the keep-screen switch and the Morse repeat box act at once. The three status flags are read
     * by applyMainButtonLayout, which runs from onCreateView, so their change shows on the next
     * view creation.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        switch (buttonView.getId()) {
            case R.id.checkbox_1: {
                openLight = isChecked;
                editor.putBoolean("settingStartLight", openLight);
                break;
            }
            case R.id.checkbox_2: {
                backgroundLight = isChecked;
                editor.putBoolean("settingBackgroundLight", backgroundLight);
                break;
            }
            case R.id.checkbox_3: {
                oftenLight = isChecked;
                editor.putBoolean("settingOftenLight", oftenLight);
                updateWakeLock();
                break;
            }
            case R.id.checkbox_4:
                returnInquiry = isChecked;
                editor.putBoolean("settingReturnInquiry", returnInquiry);
                break;
            case R.id.checkbox_5:
                batteryHealthy = isChecked;
                editor.putBoolean("settingBatteryHealthy", batteryHealthy);
                StatService.onEvent(getContext(), "zero13",
                        "电池电量");
                break;
            case R.id.checkbox_6:
                batteryTemperature = isChecked;
                editor.putBoolean("settingBatteryTemperature",
                        batteryTemperature);
                StatService.onEvent(getContext(), "zero14",
                        "电池温度");
                break;
            case R.id.checkbox_7:
                lightTimer = isChecked;
                editor.putBoolean("settingLightTimer", lightTimer);
                StatService.onEvent(getContext(), "zero15",
                        "手电筒计时");
                break;
            case R.id.morse_checkbox:
                morseRepeat = isChecked;
                editor.putBoolean("morse_repeat", morseRepeat);
                // A running Morse task picks up the new repeat flag without a restart.
                if (morseTask != null) {
                    morseTask.setRepeat(morseRepeat);
                }
                break;
            default:
                break;
        }
        editor.apply();
    }

    /**
     * Single click handler for the main screen and all panels. Panel buttons return early unless
     * uiState names their panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab1: {
                if (uiState != UiState.UI_TYPE_OK_9) {
                    return;
                }
                hideLanternControls();
                toggleLanternDance();
                StatService.onEvent(getContext(), "zero10",
                        "舞灯开关");
                break;
            }
            case R.id.fab2: {
                if (uiState != UiState.UI_TYPE_OK_9) {
                    return;
                }
                hideLanternControls();
                toggleLanternSeekBar();
                break;
            }
            case R.id.fab3: {
                if (uiState != UiState.UI_TYPE_OK_9) {
                    return;
                }
                hideLanternControls();
                showMusicDialog();
                break;
            }
            case R.id.lantern_dance_flash: {
                if (uiState != UiState.UI_TYPE_OK_9) {
                    return;
                }
                hideLanternControls();
                // Flips whether the flash flickers with the dance. With a dance running, an
                // existing flicker task is stopped, or else a new one starts at half the dance
                // interval. Without a dance only the flag changes, and toggleLanternDance uses it
                // next time.
                flashDanceControl = !flashDanceControl;
                if (lanternDanceTask != null) {
                    if (flashDanceTask != null) {
                        flashDanceTask.stopFlicker();
                        flashDanceTask = null;
                        break;
                    }
                    flashDanceTask = new FlashFlickerTask(camera, cameraParams, lanternDelay / 2);
                    flashDanceTask.start();
                }
                break;
            }
            case R.id.main_power:
                // The statistics event is sent only when the tap is switching the torch off.
                if (torchOn) {
                    StatService.onEvent(getContext(), "zero1",
                            "开关");
                }
                toggleTorch();
                break;
            case R.id.mian_light_select: {
                // The choice grid is inflated the first time this button is pressed outside
                // settings, and backToMainUi then picks the destination from uiState.
                // applyMainButtonLayout calls this at startup, which moves the screen from the
                // main state straight to the grid.
                if (uiState != UiState.UI_TYPE_SETTING && !chooseInflated) {
                    View inflated = chooseStub.inflate();
                    chooseInflated = true;
                    chooseLayout = (LinearLayout) inflated.findViewById(R.id.choose_grid_view);
                    bindLightButtons(inflated);
                }
                backToMainUi();
                break;
            }
            case R.id.mian_light_setting: {
                // Settings open only from the main state.
                if (uiState != UiState.UI_TYPE_MAIN) {
                    return;
                }
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                if (!settingInflated) {
                    settingInflated = true;
                    View inflated = settingStub.inflate();
                    settingScroll = (ScrollView) inflated.findViewById(R.id.ui_setting);
                    SwitchCompat checkBox1 = (SwitchCompat) inflated.findViewById(R.id.checkbox_1);
                    SwitchCompat checkBox2 = (SwitchCompat) inflated.findViewById(R.id.checkbox_2);
                    SwitchCompat checkBox3 = (SwitchCompat) inflated.findViewById(R.id.checkbox_3);
                    SwitchCompat checkBox4 = (SwitchCompat) inflated.findViewById(R.id.checkbox_4);
                    CheckBox checkBox5 = (CheckBox) inflated.findViewById(R.id.checkbox_5);
                    CheckBox checkBox6 = (CheckBox) inflated.findViewById(R.id.checkbox_6);
                    CheckBox checkBox7 = (CheckBox) inflated.findViewById(R.id.checkbox_7);
                    TextView versionText = (TextView) inflated.findViewById(R.id.setting_version);
                    versionText.setText(getVersionName());
                    RelativeLayout gettingComment = (RelativeLayout) inflated
                            .findViewById(R.id.setting_getting_comment);
                    // The switches get their saved states before the listener is attached, so
                    // setting up the page writes nothing.
                    checkBox1.setChecked(openLight);
                    checkBox2.setChecked(backgroundLight);
                    checkBox3.setChecked(oftenLight);
                    checkBox4.setChecked(returnInquiry);
                    checkBox5.setChecked(batteryHealthy);
                    checkBox6.setChecked(batteryTemperature);
                    checkBox7.setChecked(lightTimer);

                    checkBox1.setOnCheckedChangeListener(this);
                    checkBox2.setOnCheckedChangeListener(this);
                    checkBox3.setOnCheckedChangeListener(this);
                    checkBox4.setOnCheckedChangeListener(this);
                    checkBox5.setOnCheckedChangeListener(this);
                    checkBox6.setOnCheckedChangeListener(this);
                    checkBox7.setOnCheckedChangeListener(this);
                    gettingComment.setOnClickListener(this);
                }
                uiState = UiState.UI_TYPE_SETTING;
                settingButton.setVisibility(View.GONE);
                mainText.setVisibility(View.GONE);
                try {
                    mainLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainLayout.setVisibility(View.GONE);
                try {
                    settingScroll.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                settingScroll.setVisibility(View.VISIBLE);
                divider.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(18, 300);
                StatService.onEvent(getContext(), "zero12",
                        "设置");
                break;
            }
            case R.id.mian_temperature:
                // Converts the label between Celsius and Fahrenheit in place.
                toggleTemperatureUnit();
                break;
            case R.id.mian_timer:
                cycleTimer();
                StatService.onEvent(getContext(), "zero2",
                        "倒计时");
                break;
            case R.id.morse_switch: {
                if (uiState != UiState.UI_TYPE_OK_8) {
                    return;
                }
                toggleMorse();
                break;
            }
            // Tapping the reminder removes it and records in "record" that the screen-light hint
            // was seen.
            case R.id.screen_remind: {
                if (screenRemindView != null) {
                    screenImageView.clearAnimation();
                    screenRemindView.setVisibility(View.GONE);
                    markFirstRunDone();
                }
                break;
            }
            case R.id.screen_switch: {
                if (uiState != UiState.UI_TYPE_OK_2) {
                    return;
                }
                // ScreenView toggles its own drawing, and toggleScreenLight handles brightness,
                // fill colour and the switch icon.
                screenView.toggleLight();
                toggleScreenLight();
                break;
            }
            case R.id.setting_getting_comment:
                AppRatingHelper.rateApp(getContext());
                StatService.onEvent(getContext(), "zero16",
                        "给个好评");
                break;
            case R.id.ui_lantern_dance: {
                hideLanternControls();
                break;
            }
            case R.id.ui_screen: {
                // A tap on the panel first shows the hidden switch again for 1600 ms. When the
                // switch is already visible and the light is on, the tap restarts that 1600 ms.
                if (screenSwitch.getVisibility() == View.INVISIBLE) {
                    screenSwitch.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(16, 1600);
                    break;
                }
                if (screenOn) {
                    handler.removeMessages(16);
                    handler.sendEmptyMessageDelayed(16, 1600);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_main_2, container, false);
        // Order matters. Views are bound first. registerBatteryReceiver hands batteryPercentText
        // to the receiver. loadPreferences sets the flags and powerManager. readDisplayDensity
        // sets margin5dp and marginPx. applyMainButtonLayout uses all of these.
        bindViews(rootView);
        isMeizu = "Meizu".equals(Build.MANUFACTURER);
        registerBatteryReceiver();
        loadPreferences();
        readDisplayDensity();
        applyMainButtonLayout();
        EventBus.getDefault().register(this);

        // 检测网络连接状态
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Connectivity broadcasts make NetworkChangeReceiver refresh the speed view.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, filter);

        return rootView;
    }

    /**
     * Tears down in order: the pending rating prompt, receivers, keep-screen lock, brightness
     * observer, then each worker, torch, music player and both camera holders. After each stopped
     * worker the calling thread sleeps 500 ms, so up to four sleeps can block it for 2 s before
     * the cameras are released.
     */
    @Override
    public void onDestroy() {
        // The prompt code is removed before anything else, so the rating dialog is not built for a
        // destroyed fragment.
        handler.removeMessages(25);
        super.onDestroy();
        if (batteryReceiver != null) {
            getActivity().unregisterReceiver(batteryReceiver);
        }
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
        if (keepScreenOnLock != null) {
            keepScreenOnLock.release();
            keepScreenOnLock = null;
        }
        // This pairs with the registration in initFlashHardware.
        getContext().getContentResolver().unregisterContentObserver(brightnessObserver);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            sleep(500);
        }
        if (fixedFlashTask != null) {
            fixedFlashTask.halt();
            fixedFlashTask.releaseCamera();
            fixedFlashTask = null;
            sleep(500);
        }
        if (morseTask != null) {
            morseTask.cancel();
            morseTask.releaseCamera();
            morseTask = null;
            // toggleMorse runs after morseTask is cleared only to reset the switch image, the flag
            // and a lit torch.
            if (morseRunning) {
                toggleMorse();
            }
            sleep(500);
        }
        if (flashDanceTask != null) {
            flashDanceTask.stopFlicker();
            flashDanceTask.release();
            flashDanceTask = null;
            sleep(500);
        }
        // Switches the torch off synchronously here, not through the executor, when
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is clear in the activity intent flags and the torch is on.
        if ((getActivity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 && torchOn) {
            switchTorch();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Both holders are released whatever the API level, along with any legacy Camera still
        // held here.
        LegacyCameraHolder.releaseCamera();
        TorchController.releaseCamera();
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.removeMessages(17);
        handler.removeMessages(38);
        if (speedView != null) {
            speedView.release();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops EventBus delivery and removes every pending handler message, so delayed hide codes
        // never reach views of the destroyed layout.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        // String events: "openLight" toggles the torch; "commentActivity" opens rating and marks
        // it done, as onConfirm does; "oftenLight:<true|false>" updates keep-screen-on.
        if (msg.equals("openLight")) {
            toggleTorch();
        } else if (msg.equals("commentActivity")) {
            AppRatingHelper.rateApp(getContext());
            StatService.onEvent(getContext(), "zero16",
                    "给个好评");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("openCount", 3);
            editor.putBoolean("clickComment", true);
            editor.apply();
        }
        // A message without a colon throws on index 1. The exception is caught, oftenLight keeps
        // its value, and the wake lock is still applied again.
        if (msg.startsWith("oftenLight")) {
            try {
                oftenLight = Boolean.parseBoolean(msg.split(":")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateWakeLock();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getActivity());
    }

    /**
     * Routes the in-panel seek bars. Strobe values become (progress + 1) * 10, so 0 gives 10 and
     * 49 gives 500. The lantern bar maps progress to 707 - 7 * progress and updates the dance and
     * flicker tasks at once. The brightness bar sets the window to progress / 100.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.fix_seekBar_interval: {
                if (fixedFlashTask != null) {
                    // The value is stored only while a strobe task exists, so moves made with no
                    // strobe running are dropped and the next strobe uses the previous values.
                    fixedFlashPeriod = (progress + 1) * 10;
                    fixedFlashTask.setOffDuration(fixedFlashPeriod);
                }
                break;
            }
            case R.id.fix_seekBar_time: {
                if (fixedFlashTask != null) {
                    fixedFlashTime = (progress + 1) * 10;
                    fixedFlashTask.setOnDuration(fixedFlashTime);
                }
                break;
            }
            case R.id.lantern_dance_seekBar: {
                hideLanternControls();
                lanternDelay = 707 - progress * 7;
                if (lanternDanceTask != null) {
                    lanternDanceTask.setInterval(lanternDelay);
                }
                if (flashDanceTask != null) {
                    flashDanceTask.setInterval(lanternDelay / 2);
                }
                break;
            }
            case R.id.tablet_bright_seekbar: {
                setWindowBrightness(progress / 100.0f);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 91 is the storage request made by the network speed button. On grant, that panel
        // opens for the view saved in pendingPermissionView.
        if (requestCode == 91) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getContext(), "手机缺少存储权限，请手动授予", Toast.LENGTH_SHORT).show();
            } else {
                StatService.onEvent(getContext(), "存储权限",
                        "存储权限");
                showNetworkSpeed(pendingPermissionView);
                selectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the 6 dp margin from density, and hides the main hint text 1600 ms after
        // every resume.
        marginPx = Math.round(density * 6.0f);
        handler.sendEmptyMessageDelayed(13, 1600);
        StatService.onResume(getActivity());
    }

    /**
     * Restarts the work that onStop halted for the panel still named in uiState: the warning
     * ticker, the siren music and task, and the strobe when backgroundLight is off. It then
     * prepares the camera, at once when openLight is set or 600 ms later through code 15.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (warningOpen) {
            // Reloads windowParams so later brightness writes use the current window attributes.
            restoreBrightness();
        }
        if (uiState == UiState.UI_TYPE_OK_6) {
            if (sosTask != null) {
                sosTask.stopRunning();
                sosTask = null;
            }
            sosTask = new ColorFlashThread(handler);
            sosTask.start();
        } else if (uiState == UiState.UI_TYPE_OK_7) {
            if (sirenTask != null) {
                sirenTask.halt();
                sirenTask = null;
            }
            sirenTask = new TickerThread(handler);
            sirenTask.start();
        } else if (uiState == UiState.UI_TYPE_OK_10) {
            setWindowBrightness(1.0f);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            playMusic(7);
            if (soundPoliceTask == null) {
                soundPoliceTask = new SoundPoliceThread(handler);
                soundPoliceTask.start();
                soundPoliceAnim.start();
            }
        }
        if (!backgroundLight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // onStop halted the strobe only when backgroundLight was off, so only then is it
                // rebuilt here with the stored period and time.
                if (TorchController.getCameraHandle() != null && uiState == UiState.UI_TYPE_OK_3) {
                    fixedFlashTask = new FlashStrobeThread(camera, cameraParams, fixedFlashPeriod, fixedFlashTime);
                    fixedFlashTask.start();
                }
            } else {
                if (camera != null && uiState == UiState.UI_TYPE_OK_3) {
                    fixedFlashTask = new FlashStrobeThread(camera, cameraParams, fixedFlashPeriod, fixedFlashTime);
                    fixedFlashTask.start();
                }
            }
        }
        if (openLight) {
            initFlashHardware();
        } else {
            handler.sendEmptyMessageDelayed(15, 600);
        }
    }

    /**
     * With backgroundLight off, the torch, strobe and Morse playback stop when the screen leaves
     * the foreground. The screen light, warning ticker, lantern dance, music and siren always
     * stop. The camera is released only when the torch, strobe and Morse are all idle, so a light
     * kept for the background keeps its camera.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (warningOpen) {
            // Removes the window brightness override so the system value applies while away.
            restoreBrightnessNow();
        }
        if (!backgroundLight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (TorchController.getCameraHandle() != null && torchOn) {
                    toggleTorch();
                }
            } else if (camera != null && torchOn) {
                toggleTorch();
            }
            if (fixedFlashTask != null) {
                fixedFlashTask.halt();
                fixedFlashTask = null;
            }
            if (morseTask != null) {
                morseTask.cancel();
                morseTask = null;
                if (morseRunning) {
                    toggleMorse();
                }
            }
        }
        if (screenOn) {
            toggleScreenLight();
        }
        if (sosTask != null) {
            sosTask.stopRunning();
            sosTask = null;
        }
        if (sirenTask != null) {
            sirenTask.halt();
            sirenTask = null;
        }
        if (flashDanceTask != null) {
            flashDanceTask.stopFlicker();
            flashDanceTask = null;
        }
        // Stopping the dance here restores every control, the back button and the background, as
        // the stop branch of toggleLanternDance does.
        if (lanternDanceTask != null) {
            lanternDanceTask.halt();
            handler.removeMessages(21);
            handler.removeMessages(22);
            lanternDanceButton.setVisibility(View.VISIBLE);
            lanternSpeedButton.setVisibility(View.VISIBLE);
            lanternMusicButton.setVisibility(View.VISIBLE);
            lanternFlash.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            if (lanternSeek) {
                lanternSeekBar.setVisibility(View.VISIBLE);
            }
            lanternDanceTask = null;
            selectButton.setImageResource(R.drawable.but_white_selector);
            lanternBall.clearAnimation();
            divider.setVisibility(View.VISIBLE);
            lanternLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // The player is released, so onStart builds a new MediaPlayer before playing again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundPoliceTask != null) {
            soundPoliceTask.requestStop();
            soundPoliceAnim.stop();
            soundPoliceTask = null;
        }
        onLightStopped();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!torchOn && fixedFlashTask == null && morseTask == null) {
                TorchController.releaseCamera();
            }
        } else if (!torchOn && fixedFlashTask == null && morseTask == null) {
            LegacyCameraHolder.releaseCamera();
            if (camera != null) {
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores "isFirst" as false in the "record" preferences; isFirstRun reads the same key with
     * true as its default.
     */
    private void markFirstRunDone() {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirst", false);
        editor.apply();
    }

    /**
     * Offers the system music player, music off, or one of the 13 tracks. Item which from 2 upward
     * maps to track which - 2, so "Police" at item 9 plays musicSource[7]. A MediaPlayer is
     * created after the dialog is shown, so a track chosen later has a player.
     */
    private void showMusicDialog() {
        musicDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.logo);
        builder.setTitle(getString(R.string.music_need));
        builder.setItems(new String[]{getString(R.string.local_music),
                        getString(R.string.close_music), "Ambient", "City", "Club",
                        "Dubstep", "House", "Kick", "Kick2", "Police", "Punch",
                        "Electro", "Rock", "Samba", "Bras"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // If no activity handles the music player action,
                                    // startActivity throws and a toast is shown instead.
                                    intent.setAction("android.intent.action.MUSIC_PLAYER");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(getString(R.string.not_open_music), Toast.LENGTH_SHORT);
                                }
                                break;
                            case 1:
                                // Music off releases the player and sets -1, which
                                // toggleLanternDance reads as play nothing.
                                musicIndex = -1;
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                break;
                            default:
                                musicIndex = which - 2;
                                playMusic(musicIndex);
                                break;
                        }
                    }
                });
        // AlertDialog.Builder.setOnDismissListener exists from API 17. Below that,
        // musicDialogShowing is not cleared when the dialog closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    musicDialogShowing = false;
                }
            });
        }
        builder.show();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Shows or hides the lantern speed bar and records the choice in lanternSeek.
     */
    private void toggleLanternSeekBar() {
        if (lanternSeek) {
            lanternSeekBar.setVisibility(View.INVISIBLE);
            lanternSeek = false;
        } else {
            lanternSeekBar.setVisibility(View.VISIBLE);
            lanternSeek = true;
        }
    }

    /**
     * Fallback explanation dialog with a single button that only dismisses it. Tapping outside and
     * the back key do not close it.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.logo);
        builder.setTitle(getString(R.string.permission_two_title));
        builder.setMessage(getString(R.string.permission_two_message));
        builder.setPositiveButton(
                getString(R.string.permission_one_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    // 初始化闪光灯硬件资源
    private void initFlashHardware() {
        // The first call does the one-time setup: toast and panel animations, camera and start-up
        // torch through initCamera, the brightness observer and the countdown icons. Later calls
        // only prepare the camera again: TorchController on M and later, or a new legacy Camera
        // when none is held.
        if (firstOpen) {
            initToast();
            initCamera();
            // 注册监听屏幕亮度变化
            try {
                ContentResolver resolver = getContext().getContentResolver();
                if (resolver != null) {
                    resolver.registerContentObserver(
                            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                            true, brightnessObserver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            timerDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.timer_icon);
            timerDrawable.setBounds(0, 0, timerDrawable.getMinimumWidth(),
                    timerDrawable.getMinimumHeight());
            timerDrawableRed = ContextCompat.getDrawable(getContext(), R.mipmap.timer_icon_red);
            // The red icon gets the normal icon's size, so the two swap without moving the text.
            timerDrawableRed.setBounds(0, 0, timerDrawable.getMinimumWidth(),
                    timerDrawable.getMinimumHeight());
            firstOpen = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TorchController.initCamera(getContext());
        } else if (camera == null) {
            if (LegacyCameraHolder.openCamera()) {
                camera = LegacyCameraHolder.getCamera();
                if (camera != null) {
                    try {
                        cameraParams = camera.getParameters();
                        cameraUnavailable = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        camera = null;
                        cameraUnavailable = true;
                        showPermissionGuide();
                    }
                }
            } else {
                camera = null;
                cameraUnavailable = true;
                showPermissionGuide();
            }
        }
    }

    /**
     * Version name with a leading space for the settings label, or " unknow" when the package
     * cannot be read.
     */
    private String getVersionName() {
        try {
            return " " + getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return " unknow";
        }
    }

    /**
     * Opens a device maker's permission manager activity by its explicit component. If it cannot
     * be started, the generic showPermissionDialog is shown instead.
     */
    private void openHuaweiPermission() {
        showToast(getString(R.string.open_permission), Toast.LENGTH_LONG);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        intent.setComponent(comp);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog();
        }
    }

    /**
     * Asks a device maker's security app, by action and package extra, to show this app's
     * permissions, falling back to showPermissionDialog when the launch throws.
     */
    private void openMeizuPermission() {
        showToast(getString(R.string.open_permission), Toast.LENGTH_LONG);
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "com.doudoubird.whiteflashlight");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog();
        }
    }

    /**
     * Returns while the fragment is detached, since code 70 can arrive later. A logo wider than 26
     * dp is scaled down: at density 3 that is 78 px, so a 192 px logo is scaled by 78 / 192, about
     * 0.41. The width is used for both axes, so the logo is treated as square.
     */
    private void showPermissionGuide() {
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        int iconSize = Math.round(getResources().getDisplayMetrics().density * 26.0f);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        int origSize = logo.getWidth();
        if (iconSize < origSize) {
            Matrix matrix = new Matrix();
            float scale = (float) iconSize / origSize;
            matrix.postScale(scale, scale);
            logo = Bitmap.createBitmap(logo, 0, 0, origSize, origSize, matrix, true);
        }
        builder.setIcon(new BitmapDrawable(getResources(), logo));
        builder.setTitle(getString(R.string.permission_one_title));
        builder.setMessage(getString(R.string.permission_one_message));
        builder.setPositiveButton(
                getString(R.string.permission_one_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The positive button chooses a maker-specific permission screen by
                        // Build.MANUFACTURER; other makers get the generic dialog.
                        switch (Build.MANUFACTURER) {
                            case "OPPO":
                                openOppoPermission();
                                break;
                            case "vivo":
                                openVivoPermission();
                                break;
                            case "Xiaomi":
                                openXiaomiPermission();
                                break;
                            case "Meizu":
                                openMeizuPermission();
                                break;
                            case "HUAWEI":
                                openHuaweiPermission();
                                break;
                            case "samsung":
                                showPermissionDialog();
                                break;
                            default:
                                showPermissionDialog();
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.permission_one_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Starts a device maker's security app from its launch intent. Any exception from the launch
     * leads to the generic dialog.
     */
    private void openOppoPermission() {
        showToast(getString(R.string.open_setting_permission), Toast.LENGTH_LONG);
        Intent intent = getContext().getPackageManager()
                .getLaunchIntentForPackage("com.oppo.safe");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog();
        }
    }

    private void rateApp() {
        switch (Build.MANUFACTURER) {
            case "samsung":
                openSamsungAppStore();
                break;
            default:
                try {
                    Uri uri = Uri.parse("market://details?id="
                            + getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Same pattern as the other maker-specific openers: launch the maker's security app, or fall
     * back to showPermissionDialog.
     */
    private void openVivoPermission() {
        showToast(getString(R.string.open_setting_permission), Toast.LENGTH_LONG);
        Intent intent = getContext().getPackageManager()
                .getLaunchIntentForPackage("com.iqoo.secure");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog();
        }
    }

    /**
     * Opens a maker's per-app permission editor by explicit component, naming this package in an
     * extra, with the same fallback.
     */
    private void openXiaomiPermission() {
        showToast(getString(R.string.open_permission), Toast.LENGTH_LONG);
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", getContext().getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog();
        }
    }

    /**
     * Converts dp to px once. At density 3.0, margin5dp becomes 15 and marginPx becomes 18.
     */
    private void readDisplayDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        margin5dp = Math.round(density * 5.0f);
        marginPx = Math.round(density * 6.0f);
    }

    // 加载存储的开关跟键值
    private void loadPreferences() {
        // Reads every setting with its default, then handles version changes for the rating
        // prompt. A stored versionCode of 0 means no record, so the current code is saved and the
        // count reset. After an update, unless the user agreed to rate, "version" alternates: the
        // first launch stores 2 and keeps the count, and the second resets it to 0 and saves the
        // new versionCode.
        prefs = getContext().getSharedPreferences("com.teltenex.flashlight_preferences",
                Context.MODE_PRIVATE);
        openLight = prefs.getBoolean("settingStartLight", true);
        backgroundLight = prefs.getBoolean("settingBackgroundLight", true);
        oftenLight = prefs.getBoolean("settingOftenLight", false);
        returnInquiry = prefs.getBoolean("settingReturnInquiry", true);
        batteryHealthy = prefs.getBoolean("settingBatteryHealthy", true);
        batteryTemperature = prefs.getBoolean("settingBatteryTemperature", true);
        lightTimer = prefs.getBoolean("settingLightTimer", true);
        morseRepeat = prefs.getBoolean("morse_repeat", false);
        openCount = prefs.getInt("openCount", 0);
        boolean clickComment = prefs.getBoolean("clickComment", false);
        int savedVersionCode = prefs.getInt("versionCode", 0);
        if (savedVersionCode == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("versionCode", getVersionCode(getContext()));
            editor.putInt("openCount", 0);
            editor.apply();
            openCount = 0;
        } else if (savedVersionCode != getVersionCode(getContext()) && !clickComment) {
            int count = prefs.getInt("version", 1);
            if (count % 2 == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("openCount", 0);
                editor.putInt("version", 1);
                editor.putInt("versionCode", getVersionCode(getContext()));
                editor.apply();
                openCount = 0;
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("version", count + 1);
                editor.apply();
            }
        }
        // Prompt flow: a launch with openCount 0 stores 1 without prompting. A launch with
        // openCount 1 or 2 posts message 25 after 20 s if the last prompt is more than 86,400,000
        // ms (one day) old. Message 25 raises the count, so at most two prompts appear.
        // onConfirm and the "commentActivity" event set the count to 3, which ends the
        // prompts.
        if (openCount < 3) {
            if (openCount == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("openCount", 1);
                editor.apply();
            } else if (System.currentTimeMillis() - prefs.getLong("time", 0) > 86400000) {
                handler.sendEmptyMessageDelayed(25, 20000);
            }
        }
        // This also assigns powerManager, which the torch switches need for their wake lock.
        updateWakeLock();
    }

    /*根据是否显示电量等来变换排布*/
    private void applyMainButtonLayout() {
        // Chooses one of the eight on/off combinations of battery percent, temperature and timer.
        // Weights always add up to 15: one widget gets 15, two get 7.5 each, three get 5 each.
        // margin5dp goes only between neighbours. Earlier branches remove cases, so the
        // "!batteryHealthy && !batteryTemperature" branch means timer only.
        ripple.setBackgroundResource(R.drawable.main_ripple);
        if (!batteryHealthy && !batteryTemperature && !lightTimer) {
            batteryPercentText.setVisibility(View.INVISIBLE);
            temperatureText.setVisibility(View.INVISIBLE);
            timerButton.setVisibility(View.INVISIBLE);
            ripple.setBackground(null);
        } else if (batteryHealthy && !batteryTemperature && !lightTimer) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 15.0f);
            p.setMargins(0, marginPx, 0, marginPx);
            batteryPercentText.setLayoutParams(p);
            batteryPercentText.setVisibility(View.VISIBLE);
            temperatureText.setVisibility(View.GONE);
            timerButton.setVisibility(View.GONE);
            batteryPercentText.setBackgroundResource(R.drawable.main_text_border);
        } else if (!batteryHealthy && batteryTemperature && !lightTimer) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 15.0f);
            p.setMargins(0, marginPx, 0, marginPx);
            temperatureText.setLayoutParams(p);
            temperatureText.setVisibility(View.VISIBLE);
            batteryPercentText.setVisibility(View.GONE);
            timerButton.setVisibility(View.GONE);
            temperatureText.setBackgroundResource(R.drawable.main_text_border);
        } else if (batteryHealthy && batteryTemperature && !lightTimer) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 7.5f);
            p.setMargins(0, marginPx, margin5dp, marginPx);
            batteryPercentText.setLayoutParams(p);
            // Copying p keeps width, height and weight; only the margins are replaced for the next
            // widget.
            p = new LinearLayout.LayoutParams(p);
            p.setMargins(margin5dp, marginPx, 0, marginPx);
            temperatureText.setLayoutParams(p);
            timerButton.setVisibility(View.GONE);
            batteryPercentText.setVisibility(View.VISIBLE);
            temperatureText.setVisibility(View.VISIBLE);
            batteryPercentText.setBackgroundResource(R.drawable.main_text_border);
            temperatureText.setBackgroundResource(R.drawable.main_text_border);
        } else if (!batteryHealthy && !batteryTemperature) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 15.0f);
            p.setMargins(0, marginPx, 0, marginPx);
            timerButton.setLayoutParams(p);
            timerButton.setVisibility(View.VISIBLE);
            temperatureText.setVisibility(View.GONE);
            batteryPercentText.setVisibility(View.GONE);
            timerButton.setBackgroundResource(R.drawable.main_text_border);
        } else if (!batteryHealthy) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 7.5f);
            batteryPercentText.setVisibility(View.GONE);
            p.setMargins(0, marginPx, margin5dp, marginPx);
            temperatureText.setLayoutParams(p);
            p = new LinearLayout.LayoutParams(p);
            p.setMargins(margin5dp, marginPx, 0, marginPx);
            timerButton.setLayoutParams(p);
            temperatureText.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);
            temperatureText.setBackgroundResource(R.drawable.main_text_border);
            timerButton.setBackgroundResource(R.drawable.main_text_border);
        } else if (!batteryTemperature) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 7.5f);
            p.setMargins(0, marginPx, margin5dp, marginPx);
            batteryPercentText.setLayoutParams(p);
            temperatureText.setVisibility(View.GONE);
            p = new LinearLayout.LayoutParams(p);
            p.setMargins(margin5dp, marginPx, 0, marginPx);
            timerButton.setLayoutParams(p);
            batteryPercentText.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);
            batteryPercentText.setBackgroundResource(R.drawable.main_text_border);
            timerButton.setBackgroundResource(R.drawable.main_text_border);
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
            p.setMargins(0, marginPx, margin5dp, marginPx);
            batteryPercentText.setLayoutParams(p);
            p = new LinearLayout.LayoutParams(p);
            p.setMargins(margin5dp, marginPx, margin5dp, marginPx);
            temperatureText.setLayoutParams(p);
            p = new LinearLayout.LayoutParams(p);
            p.setMargins(margin5dp, marginPx, 0, marginPx);
            timerButton.setLayoutParams(p);
            batteryPercentText.setVisibility(View.VISIBLE);
            temperatureText.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);
            batteryPercentText.setBackgroundResource(R.drawable.main_text_border);
            temperatureText.setBackgroundResource(R.drawable.main_text_border);
            timerButton.setBackgroundResource(R.drawable.main_text_border);
        }
        // Runs the select button's click, which at startup moves from the main state to the choice
        // grid.
        onClick(selectButton);
    }

    private void initToast() {
        // Places the custom toast 73 dp above the bottom, 146 px at density 2, and loads the panel
        // exit and enter animations. Until this runs, showToast does nothing and the openers'
        // animation calls fail quietly.
        int offset = (int) (density * 73.0f);
        toastView = LayoutInflater.from(getContext()).inflate(R.layout.toast_view, null);
        toastText = (TextView) toastView.findViewById(R.id.toast_text);
        toast = new Toast(getContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.old_exit);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.new_enter);
    }

    private boolean isFirstRun() {
        return getContext().getSharedPreferences("record", Context.MODE_PRIVATE)
                .getBoolean("isFirst", true);
    }

    // 读取当前系统亮度和窗口参数
    public void restoreBrightness() {
        // Nothing changes on screen here; it only refreshes screenBrightness and windowParams for
        // setWindowBrightness and resetScreenBrightness.
        screenBrightness = Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 126);
        windowParams = getActivity().getWindow().getAttributes();
    }

    /**
     * While a dance runs, shows the lantern controls and back button and posts code 22 to hide
     * them 2500 ms later. The older pending 22 is removed, so each tap keeps them visible longer.
     */
    private void hideLanternControls() {
        if (lanternDanceTask != null) {
            handler.removeMessages(22);
            lanternDanceButton.setVisibility(View.VISIBLE);
            lanternSpeedButton.setVisibility(View.VISIBLE);
            lanternMusicButton.setVisibility(View.VISIBLE);
            lanternFlash.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            if (lanternSeek) {
                lanternSeekBar.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessageDelayed(22, 2500);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void updateWakeLock() {
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (oftenLight) {
            if (keepScreenOnLock == null) {
                keepScreenOnLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
            }
            keepScreenOnLock.setReferenceCounted(false);
            keepScreenOnLock.acquire();
        } else {
            if (keepScreenOnLock != null) {
                keepScreenOnLock.release();
                keepScreenOnLock = null;
            }
        }
    }

    /**
     * If a steady torch is lit, its countdown is cancelled, and the switch-off then the strobe
     * start run in that order on the executor thread. Otherwise the strobe starts at once on the
     * calling thread.
     */
    private void prepareFixedFlash() {
        if (torchOn) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    switchTorch();
                    startFixedFlash();
                }
            });
        } else {
            startFixedFlash();
        }
    }

    /**
     * Makes sure a camera handle exists, then starts FlashStrobeThread with the current period and
     * time unless the legacy camera is unavailable. On the legacy path, a null camera also throws
     * at getParameters, which leads into the reopen attempt.
     */
    private void startFixedFlash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TorchController.getCameraHandle() == null) {
                TorchController.initCamera(getContext());
            }
        } else {
            try {
                camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                if (!LegacyCameraHolder.reopenCamera()) {
                    camera = null;
                    cameraUnavailable = true;
                    handler.sendEmptyMessage(70);
                    return;
                }
                camera = LegacyCameraHolder.getCamera();
                if (camera != null) {
                    try {
                        cameraParams = camera.getParameters();
                        cameraUnavailable = false;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        camera = null;
                        cameraUnavailable = true;
                        handler.sendEmptyMessage(70);
                        return;
                    }
                }
            }
        }
        if (!cameraUnavailable) {
            fixedFlashTask = new FlashStrobeThread(camera, cameraParams, fixedFlashPeriod, fixedFlashTime);
            fixedFlashTask.start();
        }
    }

    /**
     * Starts or stops the dance. Starting switches off a steady torch, readies a camera and starts
     * HeartbeatThread at lanternDelay. When allowed it adds a flicker at half that interval, then
     * plays the chosen music, spins the ball and schedules the controls to hide. Stopping undoes
     * each step, but the music player is only stopped and kept.
     */
    private void toggleLanternDance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (torchOn) {
                switchTorch();
            } else if (TorchController.getCameraHandle() == null) {
                TorchController.initCamera(getContext());
            }
        } else if (torchOn) {
            switchTorch();
        } else {
            try {
                camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                if (LegacyCameraHolder.reopenCamera()) {
                    camera = LegacyCameraHolder.getCamera();
                    if (camera != null) {
                        try {
                            cameraParams = camera.getParameters();
                            cameraUnavailable = false;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            camera = null;
                            cameraUnavailable = true;
                        }
                    }
                } else {
                    camera = null;
                    cameraUnavailable = true;
                }
            }
        }
        if (lanternDanceTask == null) {
            lanternDanceTask = new HeartbeatThread(handler, lanternDelay);
            lanternDanceTask.start();
            selectButton.setImageResource(R.drawable.but_white_selector_light);
            // The flicker needs a usable camera, the flash option switched on and no flicker
            // already running.
            if (!cameraUnavailable && flashDanceControl && flashDanceTask == null) {
                flashDanceTask = new FlashFlickerTask(camera, cameraParams, lanternDelay / 2);
                flashDanceTask.start();
            }
            divider.setVisibility(View.INVISIBLE);
            if (musicIndex != -1) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                playMusic(musicIndex);
            }
            Animation flashballAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.image_animation);
            flashballAnimation.setInterpolator(new LinearInterpolator());
            try {
                lanternBall.startAnimation(flashballAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeMessages(22);
            handler.sendEmptyMessageDelayed(22, 2500);
        } else {
            handler.removeMessages(22);
            lanternDanceButton.setVisibility(View.VISIBLE);
            lanternSpeedButton.setVisibility(View.VISIBLE);
            lanternMusicButton.setVisibility(View.VISIBLE);
            lanternFlash.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            if (lanternSeek) {
                lanternSeekBar.setVisibility(View.VISIBLE);
            }
            lanternDanceTask.halt();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            handler.removeMessages(21);
            selectButton.setImageResource(R.drawable.but_white_selector);
            if (flashDanceTask != null) {
                flashDanceTask.stopFlicker();
                flashDanceTask = null;
            }
            lanternDanceTask = null;
            divider.setVisibility(View.VISIBLE);
            lanternBall.clearAnimation();
            lanternLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // 切换闪光灯
    private void toggleTorch() {
        // Every toggle made from the UI goes through the one-thread executor, so this returns
        // before the torch has actually changed.
        switchTorchAsync();
    }

    /**
     * Legacy-camera version of switchTorch with the same torchOn and flashOn rules. It first
     * probes the camera with getParameters and reopens it on failure. Switching on sets
     * FLASH_MODE_TORCH and starts a preview on dummyTexture. Switching off sets FLASH_MODE_OFF and
     * stops the preview, or restarts it when isMeizu is set.
     */
    private void switchLegacyTorch() {
        try {
            if (camera != null) {
                camera.getParameters();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!LegacyCameraHolder.reopenCamera()) {
                camera = null;
                cameraUnavailable = true;
                handler.sendEmptyMessage(70);
                return;
            }
            camera = LegacyCameraHolder.getCamera();
            if (camera == null) {
                handler.sendEmptyMessage(70);
                return;
            }
            try {
                cameraParams = camera.getParameters();
                cameraUnavailable = false;
            } catch (Exception e1) {
                e1.printStackTrace();
                camera = null;
                cameraUnavailable = true;
                handler.sendEmptyMessage(70);
                return;
            }
        }
        // A null camera with cameraUnavailable set returns here. A null camera without it reaches
        // the reopen branch at the end, which prepares the camera but does not switch, so another
        // tap is needed.
        if (cameraUnavailable) {
            return;
        }
        if (camera != null) {
            if (torchOn) {
                if (flashOn) {
                    handler.sendEmptyMessage(72);
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    try {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParams);
                        if (isMeizu) {
                            camera.startPreview();
                        } else {
                            camera.stopPreview();
                        }
                        wakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (LegacyCameraHolder.reopenCamera()) {
                            camera = LegacyCameraHolder.getCamera();
                            if (camera != null) {
                                try {
                                    cameraParams = camera.getParameters();
                                    cameraUnavailable = false;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    camera = null;
                                    cameraUnavailable = true;
                                    handler.sendEmptyMessage(70);
                                }
                            } else {
                                handler.sendEmptyMessage(70);
                            }
                        } else {
                            camera = null;
                            cameraUnavailable = true;
                            handler.sendEmptyMessage(70);
                        }
                    }
                    // The flags flip after the attempt even when the hardware call failed and a
                    // reopen was tried.
                    flashOn = false;
                    torchOn = !torchOn;
                }
            } else if (!flashOn) {
                handler.sendEmptyMessage(71);
                if (timerIndex != 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    countdownTimer = new CountdownTimer(handler);
                    if (timerRemaining == 0) {
                        timerRemaining = timeRegulation[timerIndex] * 60;
                    }
                    countdownTimer.start();
                }
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                try {
                    camera.setParameters(cameraParams);
                    camera.setPreviewTexture(dummyTexture);
                    camera.setPreviewCallback(null);
                    camera.startPreview();
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK,
                            "CPUKeepRunning");
                    wakeLock.acquire();
                } catch (Exception e) {
                    // After a failed switch-on, the camera is reopened and the full switch-on
                    // repeated once. If that also fails, code 74 shows a toast.
                    if (LegacyCameraHolder.reopenCamera()) {
                        camera = LegacyCameraHolder.getCamera();
                        if (camera != null) {
                            try {
                                cameraParams = camera.getParameters();
                                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(cameraParams);
                                camera.setPreviewTexture(dummyTexture);
                                camera.startPreview();
                                wakeLock = powerManager.newWakeLock(
                                        PowerManager.SCREEN_DIM_WAKE_LOCK,
                                        "CPUKeepRunning");
                                wakeLock.acquire();
                                cameraUnavailable = false;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                handler.sendEmptyMessage(74);
                            }
                        } else {
                            handler.sendEmptyMessage(70);
                        }
                    } else {
                        camera = null;
                        cameraUnavailable = true;
                        handler.sendEmptyMessage(70);
                    }
                }
                flashOn = true;
                torchOn = !torchOn;
            }
        } else if (LegacyCameraHolder.reopenCamera()) {
            camera = LegacyCameraHolder.getCamera();
            if (camera != null) {
                try {
                    cameraParams = camera.getParameters();
                    cameraUnavailable = false;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    camera = null;
                    cameraUnavailable = true;
                    handler.sendEmptyMessage(70);
                }
            } else {
                handler.sendEmptyMessage(70);
            }
        } else {
            camera = null;
            cameraUnavailable = true;
            handler.sendEmptyMessage(70);
        }
    }

    private void switchTorchAsync() {
        executor.execute(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                switchTorch();
            }
        });
    }

    /**
     * Starts or stops Morse playback, after switching off a steady torch on this thread. Stopping
     * cancels the task, resets the icon and shows a toast. Starting requires valid input, then
     * replaces any old task with a new MorseCodeThread using the current repeat flag. Nothing
     * happens while the legacy camera is unavailable.
     */
    private void toggleMorse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (torchOn) {
                switchTorch();
            } else if (TorchController.getCameraHandle() == null) {
                TorchController.initCamera(getContext());
            }
        } else if (torchOn) {
            switchTorch();
        } else {
            try {
                camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                if (LegacyCameraHolder.reopenCamera()) {
                    camera = LegacyCameraHolder.getCamera();
                    if (camera != null) {
                        try {
                            cameraParams = camera.getParameters();
                            cameraUnavailable = false;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            camera = null;
                            cameraUnavailable = true;
                            showPermissionGuide();
                        }
                    }
                } else {
                    camera = null;
                    cameraUnavailable = true;
                    showPermissionGuide();
                }
            }
        }
        if (!cameraUnavailable) {
            if (morseRunning) {
                morseSwitch.setImageResource(R.mipmap.morse_screen_off);
                if (morseTask != null) {
                    morseTask.cancel();
                    morseTask = null;
                }
                morseRunning = !morseRunning;
                showToast(getString(R.string.close_morse), Toast.LENGTH_SHORT);
            } else if (validateMorseInput()) {
                morseSwitch.setImageResource(R.mipmap.morse_screen_on);
                if (morseTask != null) {
                    morseTask.cancel();
                    morseTask = null;
                }
                morseTask = new MorseCodeThread(handler, camera, cameraParams, morseString, morseRepeat);
                morseTask.start();
                morseRunning = !morseRunning;
            }
        }
    }

    /**
     * Switching on sets the window to full brightness, fills ScreenView with a fixed light colour,
     * hides the divider and hides the switch after 1600 ms. Switching off shows the switch, clears
     * the fill and removes the brightness override.
     */
    private void toggleScreenLight() {
        if (screenOn) {
            handler.removeMessages(16);
            if (screenSwitch.getVisibility() == View.INVISIBLE) {
                screenSwitch.setVisibility(View.VISIBLE);
            }
            screenSwitch.setImageResource(R.mipmap.screen_close);
            selectButton.setImageResource(R.drawable.but_white_selector);
            screenView.setBackgroundColor(Color.TRANSPARENT);
            divider.setVisibility(View.VISIBLE);
            restoreBrightnessNow();
        } else {
            setWindowBrightness(1.0f);
            divider.setVisibility(View.GONE);
            screenView.setBackgroundColor(-661529);
            screenSwitch.setImageResource(R.mipmap.screen_open);
            selectButton.setImageResource(R.drawable.but_white_selector_light);
            handler.sendEmptyMessageDelayed(16, 1600);
        }
        screenOn = !screenOn;
    }

    // 切换倒计时档位
    private void cycleTimer() {
        // Steps through timeRegulation, but a press advances only when the time left is within 3 s
        // of the previous step's full length; otherwise that step is refilled. At step 2 (5 min)
        // with 300 s left, a press moves to step 3. With 200 s left, |300 - 200| = 100 > 3, so it
        // falls back to step 2 and refills 300 s. Step 1 is never undone.
        if (timerIndex < timerStepCount - 1) {
            timerIndex++;
        } else {
            timerIndex = 0;
        }
        if (timerIndex != 1) {
            if (timerIndex == 0) {
                // Wrapping from the 60-minute step to 0 turns the timer off only if no more than 3
                // s of the hour have passed; otherwise the hour is refilled.
                if (timeRegulation[timerStepCount - 1] * 60 - timerRemaining > 3) {
                    timerIndex = timerStepCount - 1;
                }
            } else if (Math.abs(timeRegulation[timerIndex - 1] * 60 - timerRemaining) > 3) {
                timerIndex--;
            }
        }
        // With the torch lit, the countdown restarts at the new step, or the torch goes off at
        // step 0. With it dark, a nonzero step sets the time and label and lights the torch.
        // switchTorch then starts the countdown and keeps this nonzero timerRemaining.
        if (torchOn) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (timerIndex != 0) {
                timerRemaining = timeRegulation[timerIndex] * 60;
                countdownTimer = new CountdownTimer(handler);
                countdownTimer.start();
            } else {
                timerButton.setText(R.string.main_timer);
                toggleTorch();
            }
        } else {
            if (timerIndex != 0) {
                timerRemaining = timeRegulation[timerIndex] * 60;
                // The label shows the step's whole minutes after three spaces, padded to two
                // places.
                timerButton.setText(String.format(Locale.CHINA, "   %2d", timeRegulation[timerIndex]));
                toggleTorch();
            } else {
                timerRemaining = 0;
                timerButton.setText(R.string.main_timer);
            }
        }
    }

    private void resetScreenBrightness() {
        // BRIGHTNESS_OVERRIDE_NONE hands window brightness back to the system setting.
        // windowParams must already be loaded by restoreBrightness or the brightness observer.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getActivity().getWindow().setAttributes(windowParams);
    }

    // 恢复系统亮度
    public void restoreBrightnessNow() {
        resetScreenBrightness();
    }

    /**
     * Opens a web store page for this package with ACTION_VIEW; ActivityNotFoundException is
     * caught and logged.
     */
    public void openSamsungAppStore() {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
                + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back action chosen by uiState. From a panel it stops that panel's work, restores brightness
     * where the panel changed it, animates the grid back in, clears uiOccupied and ends the
     * statistics timer the opener started. From the main state it goes to the grid, and from
     * settings back to the main state. In the grid state it does nothing.
     */
    public void backToMainUi() {
        // A pending settings-button restore is removed, so it cannot fire after a state change.
        handler.removeMessages(19);
        switch (uiState) {
            case UI_TYPE_NETWORK_SPEED:
                uiState = UiState.UI_TYPE_CHOOSE;
                try {
                    speedLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                speedLayout.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
                selectButton.setVisibility(View.INVISIBLE);
                uiOccupied = false;
                break;
            case UI_TYPE_MAIN:
                if (mainBackground != null) {
                    uiState = UiState.UI_TYPE_CHOOSE;
                    mainBackground.setBackgroundResource(R.mipmap.main_background);
                    settingButton.setVisibility(View.GONE);
                    mainText.setVisibility(View.GONE);
                    divider.setVisibility(View.INVISIBLE);
                    handler.removeMessages(18);
                    handler.sendEmptyMessageDelayed(18, 300);
                    try {
                        // This path runs from onCreateView before initFlashHardware has loaded the
                        // animations, so both are checked for null.
                        if (exitAnimation != null) {
                            mainLayout.startAnimation(exitAnimation);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mainLayout.setVisibility(View.GONE);
                    try {
                        if (enterAnimation != null) {
                            chooseLayout.startAnimation(enterAnimation);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    chooseLayout.setVisibility(View.VISIBLE);
                    selectButton.setVisibility(View.INVISIBLE);
                    uiOccupied = false;
                }
                break;
            case UI_TYPE_SETTING:
                uiState = UiState.UI_TYPE_MAIN;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                try {
                    settingScroll.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                settingScroll.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                // Code 19 shows the settings button again 300 ms later.
                handler.sendEmptyMessageDelayed(19, 300);
                try {
                    mainLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainLayout.setVisibility(View.VISIBLE);
                break;
            case UI_TYPE_OK_2:
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                handler.removeMessages(9);
                // A lit screen light goes through toggleScreenLight so its switch and flag reset;
                // otherwise only the brightness override is removed.
                if (screenOn) {
                    toggleScreenLight();
                } else {
                    restoreBrightnessNow();
                }
                try {
                    screenView.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screenView.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                onLightStopped();
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero3", "屏幕光");
                selectButton.setVisibility(View.INVISIBLE);
                // A visible first-run reminder is closed and marked as seen when the screen-light
                // panel is left.
                if (screenRemindView != null && isFirstRun()) {
                    screenImageView.clearAnimation();
                    screenRemindView.setVisibility(View.GONE);
                    markFirstRunDone();
                }
                break;
            case UI_TYPE_OK_3:
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                handler.removeMessages(8);
                try {
                    flashLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flashLayout.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                // The strobe stops with its panel, whatever backgroundLight says.
                if (fixedFlashTask != null) {
                    fixedFlashTask.halt();
                    fixedFlashTask = null;
                }
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero4", "闪光灯");
                selectButton.setVisibility(View.INVISIBLE);
                break;
            case UI_TYPE_OK_4:
                uiState = UiState.UI_TYPE_CHOOSE;
                handler.removeMessages(10);
                try {
                    bulbLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bulbLayout.setVisibility(View.GONE);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                chooseLayout.setVisibility(View.VISIBLE);
                selectButton.setImageResource(R.drawable.but_white_selector);
                onLightStopped();
                restoreBrightnessNow();
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero5", "灯泡");
                selectButton.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post("bulbClose");
                break;
            case UI_TYPE_OK_5:
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                handler.removeMessages(11);
                handler.removeMessages(17);
                try {
                    colorLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                colorLayout.setVisibility(View.GONE);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                chooseLayout.setVisibility(View.VISIBLE);
                selectButton.setImageResource(R.drawable.but_white_selector);
                onLightStopped();
                restoreBrightnessNow();
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero6", "变色版");
                selectButton.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post("bulbClose");
                break;
            case UI_TYPE_OK_7:
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                try {
                    warningLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                warningLayout.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                onLightStopped();
                restoreBrightnessNow();
                warningOpen = false;
                if (sirenTask != null) {
                    sirenTask.halt();
                    sirenTask = null;
                }
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero7", "警示灯");
                selectButton.setVisibility(View.INVISIBLE);
                break;
            case UI_TYPE_OK_8:
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                // The Morse switch is reset through toggleMorse after the task is gone. The soft
                // keyboard is closed before the panel animates out.
                if (morseTask != null) {
                    morseTask.cancel();
                    morseTask = null;
                    if (morseRunning) {
                        toggleMorse();
                    }
                }
                handler.removeMessages(12);
                inputMethodManager.hideSoftInputFromWindow(morseInput.getWindowToken(), 0);
                try {
                    morseLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                morseLayout.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero8", "摩斯电码");
                selectButton.setVisibility(View.INVISIBLE);
                break;
            case UI_TYPE_OK_9:
                // The back action is ignored while the music dialog is open, so the dialog's
                // choice still applies to this panel.
                if (musicDialogShowing) {
                    return;
                }
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                handler.removeMessages(20);
                selectButton.setImageResource(R.drawable.but_white_selector);
                if (flashDanceTask != null) {
                    flashDanceTask.stopFlicker();
                    flashDanceTask = null;
                }
                if (lanternDanceTask != null) {
                    lanternDanceTask.halt();
                    handler.removeMessages(22);
                    lanternDanceButton.setVisibility(View.VISIBLE);
                    lanternSpeedButton.setVisibility(View.VISIBLE);
                    lanternMusicButton.setVisibility(View.VISIBLE);
                    lanternFlash.setVisibility(View.VISIBLE);
                    selectButton.setVisibility(View.VISIBLE);
                    if (lanternSeek) {
                        lanternSeekBar.setVisibility(View.VISIBLE);
                    }
                    handler.removeMessages(21);
                    lanternDanceTask = null;
                    selectButton.setImageResource(R.drawable.but_white_selector);
                    lanternBall.clearAnimation();
                    divider.setVisibility(View.VISIBLE);
                    lanternLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                onLightStopped();
                restoreBrightnessNow();
                try {
                    lanternLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lanternLayout.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero9", "聚会舞灯");
                selectButton.setVisibility(View.INVISIBLE);
                break;
            case UI_TYPE_OK_10:
                uiState = UiState.UI_TYPE_CHOOSE;
                mainBackground.setBackgroundResource(R.mipmap.main_background);
                handler.removeMessages(23);
                selectButton.setImageResource(R.drawable.but_white_selector);
                // The siren task is asked to stop and the frame animation halted, so reopening
                // starts both afresh.
                if (soundPoliceTask != null) {
                    soundPoliceTask.requestStop();
                    soundPoliceTask = null;
                }
                onLightStopped();
                restoreBrightnessNow();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                soundPoliceAnim.stop();
                try {
                    soundPoliceLayout.startAnimation(exitAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                soundPoliceLayout.setVisibility(View.GONE);
                divider.setVisibility(View.INVISIBLE);
                handler.removeMessages(18);
                handler.sendEmptyMessageDelayed(18, 300);
                try {
                    chooseLayout.startAnimation(enterAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chooseLayout.setVisibility(View.VISIBLE);
                uiOccupied = false;
                StatService.onEventEnd(getContext(), "zero11", "警报灯");
                selectButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the nine grid buttons. Button 1 opens the network speed view only with a connection
     * and storage permission, and requests code 91 when the permission is missing. The others call
     * their light_N opener and show the back button.
     */
    private void bindLightButtons(View view) {
        view.findViewById(R.id.light_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getContext())) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissionView = v;
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 91);
                    } else {
                        showNetworkSpeed(v);
                        selectButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getContext(), "请检查网络状态", Toast.LENGTH_LONG).show();
                }
            }
        });
        view.findViewById(R.id.light_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_2(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_3(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_4(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_5(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_6(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_7(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_8(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.light_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light_9(v);
                selectButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindViews(View view) {
        // Looks up the permanent main-screen views and stubs, and routes the five main buttons to
        // onClick.
        selectButton = (ImageView) view.findViewById(R.id.mian_light_select);
        settingButton = (ImageView) view.findViewById(R.id.mian_light_setting);
        mainLayout = (LinearLayout) view.findViewById(R.id.ui_main);
        speedLayout = (FrameLayout) view.findViewById(R.id.network_speed);
        powerButton = (ImageView) view.findViewById(R.id.main_power);
        mainText = (TextView) view.findViewById(R.id.main_text);
        divider = (ImageView) view.findViewById(R.id.mian_division);
        batteryPercentText = (TextView) view.findViewById(R.id.mian_battery_percent);
        temperatureText = (TextView) view.findViewById(R.id.mian_temperature);
        timerButton = (TextView) view.findViewById(R.id.mian_timer);
        settingStub = (ViewStub) view.findViewById(R.id.viewstub_ui_setting);
        bulbStub = (ViewStub) view.findViewById(R.id.viewstub_ui_bulb);
        chooseStub = (ViewStub) view.findViewById(R.id.viewstub_ui_choose);
        colorStub = (ViewStub) view.findViewById(R.id.viewstub_ui_color);
        flashStub = (ViewStub) view.findViewById(R.id.viewstub_ui_flash);
        morseStub = (ViewStub) view.findViewById(R.id.viewstub_ui_morse);
        screenStub = (ViewStub) view.findViewById(R.id.viewstub_ui_screen);
        warningStub = (ViewStub) view.findViewById(R.id.viewstub_ui_warning);
        lanternStub = (ViewStub) view.findViewById(R.id.viewstub_ui_lantern_dance);
        soundPoliceStub = (ViewStub) view.findViewById(R.id.viewstub_ui_sound_police);
        ripple = (LinearLayout) view.findViewById(R.id.main_ripple_id);
        mainBackground = (FrameLayout) view.findViewById(R.id.main_background);
        settingButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        temperatureText.setOnClickListener(this);
    }

    /**
     * The user agreed to rate. openCount 3 stops further prompts, and clickComment stops the
     * version-change reset in loadPreferences.
     */
    @Override
    public void onConfirm() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("openCount", 3);
        editor.putBoolean("clickComment", true);
        editor.apply();
        AppRatingHelper.rateApp(getContext());
        commentDialog.dismiss();
        StatService.onEvent(getContext(), "好评弹框确定",
                "好评弹框确定");
    }

    /**
     * Resets the player, loads the raw track through an android.resource URI, prepares it
     * synchronously and loops it; index 7 plays R.raw.police. Callers skip -1. An index outside
     * the 13 tracks throws inside the try and shows a loading-error toast, and with no player it
     * only shows a toast.
     */
    private void playMusic(int index) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getContext(), Uri.parse("android.resource://"
                        + getContext().getPackageName() + "/" + musicSource[index]));
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("音频源装载错误", Toast.LENGTH_SHORT);
            }
        } else {
            showToast("越界播放", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Declining keeps openCount but clears clickComment, so a later version change can still reset
     * the prompt count.
     */
    @Override
    public void onCancel() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("clickComment", false);
        editor.apply();
        commentDialog.dismiss();
        StatService.onEvent(getContext(), "好评弹框取消",
                "好评弹框取消");
    }

    /**
     * Opens the network speed panel with a new NetworkSpeedView each time, replacing the old one.
     * NetworkChangeReceiver refreshes that view on connectivity changes, and onDestroy releases
     * it. Unlike the light panels it also hides mainLayout.
     */
    public void showNetworkSpeed(View view) {
        if (uiOccupied) {
            return;
        }
        mainLayout.setVisibility(View.GONE);
        uiOccupied = true;
        uiState = UiState.UI_TYPE_NETWORK_SPEED;
        mainBackground.setBackgroundResource(R.mipmap.main_background);
        try {
            chooseLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chooseLayout.setVisibility(View.GONE);
        speedLayout.removeAllViews();
        speedView = new NetworkSpeedView(getContext());
        speedLayout.addView(speedView);
        try {
            speedLayout.startAnimation(enterAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        speedLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.INVISIBLE);
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 300);
        StatService.onEvent(getContext(), "测网速",
                "测网速");
    }

    public void setWindowBrightness(float level) {
        // Sets the window brightness override as a fraction from 0 to 1, where 1.0 is full.
        // windowParams must already be loaded by restoreBrightness or the brightness observer.
        windowParams.screenBrightness = level;
        getActivity().getWindow().setAttributes(windowParams);
    }

    /**
     * Returns 0 when the package cannot be read; loadPreferences treats a stored 0 as no record.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reuses the one custom toast built by initToast and does nothing before it has run.
     */
    private void showToast(String toastInfo, int duration) {
        if (toastText != null) {
            toastText.setText(toastInfo);
            toast.setDuration(duration);
            toast.setView(toastView);
            toast.show();
        }
    }

    /**
     * Blocks the calling thread for the given time; onDestroy uses it after stopping each worker.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onLightStopped() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // 网络状态变化后的广播
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (speedView != null) {
                speedView.refresh();
            }
        }
    }

    /**
     * Tracks which screen is showing. The openers map as light_2 to OK_2, light_3 to OK_3, light_4
     * to OK_4, light_5 to OK_5, light_6 to OK_7, light_7 to OK_8, light_8 to OK_9 and light_9 to
     * OK_10. backToMainUi, onStart and the panel buttons switch on it.
     */
    private enum UiState {
        UI_TYPE_MAIN,
        UI_TYPE_SETTING,
        UI_TYPE_CHOOSE,
        UI_TYPE_OK_2,
        UI_TYPE_OK_3,
        UI_TYPE_OK_4,
        UI_TYPE_OK_5,
        UI_TYPE_OK_6,
        UI_TYPE_OK_7,
        UI_TYPE_OK_8,
        UI_TYPE_OK_9,
        UI_TYPE_OK_10,
        UI_TYPE_OK_11,
        UI_TYPE_OK_12,
        UI_TYPE_NETWORK_SPEED
    }
}
