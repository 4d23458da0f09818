/*
 * A Fragment hosting a grid of light and measuring tools; each tool's panel sits in a ViewStub
 * that is inflated on first use and swapped in for the grid by a show method. The show method sets
 * uiType and the uiTransitioning guard, which exitCurrentMode and hidePanel later undo. One
 * main-thread Handler receives both delayed UI hides and ticks from the worker threads it is
 * handed. Torch changes run through a single-thread executor into setTorchState, which uses
 * CameraManager on API 23 and up and the legacy Camera below, with shared static flags. onStart
 * and onStop restart or stop the active mode's threads, window brightness is saved on entry and
 * restored on exit, and a rating prompt is scheduled from stored counts.
 */
package com.teltenex.flashlight.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Size;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.util.AppInfoUtils;
import com.teltenex.flashlight.util.AppRatingHelper;
import com.teltenex.flashlight.util.BackgroundRunHelper;
import common.StringEmptyUtil;
import com.teltenex.flashlight.util.CameraPreviewHelper;
import com.teltenex.flashlight.util.ColorFlashThread;
import com.teltenex.flashlight.util.FlashFlickerTask;
import com.teltenex.flashlight.util.FlashStrobeThread;
import com.teltenex.flashlight.util.HeartbeatThread;
import com.teltenex.flashlight.util.LegacyCameraHolder;
import com.teltenex.flashlight.util.MorseCodeThread;
import com.teltenex.flashlight.util.SoundPoliceThread;
import com.teltenex.flashlight.util.TickerThread;
import com.teltenex.flashlight.util.TorchController;
import com.teltenex.flashlight.util.TorchTimerTask;
import com.teltenex.flashlight.view.ColorPickerPopup;
import com.teltenex.flashlight.view.CustomDialog;
import com.teltenex.flashlight.view.LevelView;
import com.teltenex.flashlight.view.MarqueeView;
import com.teltenex.flashlight.view.MaxHeightScrollView;
import com.teltenex.flashlight.view.ProtractorView;
import com.teltenex.flashlight.view.RulerViewRightLeft;
import com.teltenex.flashlight.view.SwitchVerticalSlideBig;
import com.teltenex.flashlight.widget.BuibColorBright;
import com.teltenex.flashlight.widget.ColorBrightView;
import com.teltenex.flashlight.widget.CommentDialog;
import com.teltenex.flashlight.widget.ScreenView;
import com.doudoubird.whiteflashlight.R;

import app.settings.AppSettings;
import common.ToastHelper;
import app.ui.adapter.ColorPickerAdapter;
import app.ui.adapter.HistoryAdapter;
import app.ui.adapter.MarqueeBgColorAdapter;
import app.ui.adapter.MarqueeTextColorAdapter;
import app.model.DanmakuItem;
import app.remote.BooleanCallback;
import app.remote.ToolStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements four listener interfaces so one instance receives check-box, seek-bar, click and
 * rating-dialog callbacks; the click and seek-bar handlers pick their case by view id.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MoreToolsActivity extends Fragment implements CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener, View.OnClickListener, CommentDialog.CommentDialogListener {
    /**
     * Handler message id. The handler hides the soft keyboard from the Morse input only when that
     * field has focus, then clears its focus.
     */
    public static final int hideKeyboardMessage = 18;
    /**
     * Compared against the request code in onRequestPermissionsResult; that branch hides the
     * permission dialog and may start the protractor camera preview.
     */
    public static final int cameraPermissionRequest = 101;
    /**
     * Static, so it is shared by every instance. It flips on each Morse start or stop and when the
     * handler receives morseMessage, and its value is mirrored into
     * FlashLightFragment.morseRunning.
     */
    public static boolean morseRunning = false;
    /**
     * Static torch flags written by both torch paths. setTorchState and toggleTorchLegacy turn the
     * torch on only when torchOn and torchActive are both false, and off only when both are true;
     * if they disagree, a toggle leaves the torch as it is.
     */
    public static boolean torchActive;
    /**
     * onStop and onDestroy turn the torch off only while this is true, and onStop keeps the camera
     * open while it is true.
     */
    public static boolean torchOn;
    /**
     * Set once in onCreateView from a Build.MANUFACTURER comparison; when true, the legacy
     * torch-off path calls startPreview where other devices call stopPreview.
     */
    public static boolean isMeizu;
    /**
     * Static index saved with each committed marquee text. It is reset to -1 when the input
     * becomes blank and set to a history item's id when one is picked.
     */
    public static int danmakuColorIndex = -1;
    /**
     * Next position in lanternColors. It advances modulo lanternColorCount on each updateRgbColor
     * message, so with nine colors index 8 wraps to 0.
     */
    private int lanternColorIndex;
    /**
     * Alternates the alarm-light background on each soundPoliceColorUpdate message; the handler
     * flips it after painting.
     */
    private boolean soundPoliceColorAlt;
    /**
     * Party-lamp beat period handed to the dance thread; the flicker task gets half. The seek bar
     * sets it to 707 - progress * 7, so progress 80 yields this starting 147, and the flicker then
     * gets 73 after integer division.
     */
    private int lanternPeriod = 147;
    /**
     * Background colors the party lamp cycles through in array order, one per updateRgbColor
     * message.
     */
    private int[] lanternColors = {
        0xFFFF4500,
        0xFFE0FFFF,
        0xFFBF3EFF,
        0xFF9B30FF,
        0xFF838B83,
        0xFF43CD80,
        0xFF00EE00,
        0xFF0000CD,
        0xFF0A0A0A
    };
    /**
     * Computed once at construction from the array length (nine entries); used as the modulus when
     * lanternColorIndex advances.
     */
    private int lanternColorCount = lanternColors.length;
    /**
     * 源屏幕亮度
     */
    private int originalBrightness;
    /**
     * 获取最新亮度的监听器
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // On a settings change, it rereads the system brightness (126 when the setting is
            // missing) and applies it as a 0–1 window fraction, so 204 becomes 0.8. windowParams
            // is refreshed first because setScreenBrightness writes through it. Any failure, such
            // as a detached fragment with no activity, is caught and printed.
            try {
                ContentResolver contentResolver = getActivity().getContentResolver();
                if (contentResolver != null) {
                    originalBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 126);
                    windowParams = getActivity().getWindow().getAttributes();
                    setScreenBrightness(originalBrightness / 255f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // 舞灯时是否同时闪烁闪光灯
    private boolean lanternFlashEnabled = true;
    // 声音资源
    private int[] musicResources = {
        R.raw.ambient,
        R.raw.city,
        R.raw.club,
        R.raw.dubstep,
        R.raw.house,
        R.raw.kick,
        R.raw.kick2,
        R.raw.police,
        R.raw.punch,
        R.raw.electro,
        R.raw.rock,
        R.raw.samba,
        R.raw.bras
    };
    /**
     * Starts at index 2 (R.raw.club). -1 means the picker turned music off, and toggleLanternDance
     * then skips playback.
     */
    private int selectedMusic = 2;// 当前音乐
    /**
     * Obtained on the first showLevel; the level exit unregisters sensorListener from it.
     */
    SensorManager sensorManager;
    private Sensor magneticSensor;
    /**
     * Strobe switch state. true resumes and false pauses a running strobe thread, and
     * showFlashStrobe resets it to true on each open.
     */
    boolean flashSwitchOn = true;
    /**
     * Remembers whether the bulb swatch grid was open, so reopening the panel restores it.
     */
    boolean bulbPickerShown = false;
    RecyclerView bgColorRecycler;
    RecyclerView fontColorRecycler;
    /**
     * Same role as bulbPickerShown, for the color-board swatch grid.
     */
    boolean colorPickerShown = false;
    /**
     * Initial selection index handed to the bulb and color-board swatch adapters each time they
     * are built.
     */
    int selectedSwatch = 0;
    /**
     * Ruler screen toggle kept across openings; it drives the button image and
     * RulerViewRightLeft.setScreenOpenState.
     */
    boolean rulerScreenOn = true;
    /**
     * Time of the last level redraw; updateLevelView skips redraws that come within 50 ms of it.
     */
    long lastLevelUpdate = 0L;
    /**
     * Last X angle passed to updateLevelView, stored before the redraw throttle is checked.
     */
    private double levelAngle = 0;
    private Sensor accelerometer;
    //加速度传感器数据
    private float[] accelerometerValues = new float[3];
    //地磁场传感器数据
    private float[] magneticValues = new float[3];
    /**
     * Scratch buffers reused on each fused reading: a 3 × 3 rotation matrix (nine floats) and
     * azimuth, pitch and roll in radians.
     */
    private float[] rotationMatrix = new float[9];
    private float[] orientationAngles = new float[3];
    float tiltAngle = 0;
    /**
     * Latest fused pitch and roll in degrees, converted from orientationAngles.
     */
    float pitchDegrees = 0;
    float rollDegrees = 0;
    /**
     * Feeds updateLevelView from two sources: the orientation sensor directly, or the
     * accelerometer and magnetometer fused through a rotation matrix. showLevel registers all
     * three with this one listener.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events without a sensor are ignored, and sensor types other than the three handled
            // here fall through the switch.
            if(event != null && event.sensor != null) {
                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ORIENTATION:
                        // For the orientation sensor, values[2] is roll and values[1] is pitch,
                        // both already in degrees, passed as X and Y.
                        updateLevelView(event.values[2], event.values[1]);
                        break;
                    case Sensor.TYPE_ACCELEROMETER:
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        // Each sensor updates only its own cached vector; the fused angle combines
                        // the latest of both.
                        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                            // 注意赋值时要调用clone()方法
                            accelerometerValues = event.values.clone();
                        }
                        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                            magneticValues = event.values.clone();
                        }
                        // Returns early when less than 50 ms have passed since lastSensorTime; the
                        // vector cached above is kept, so the next pass uses it.
                        if(System.currentTimeMillis() - lastSensorTime < 50){
                            return;
                        }
                        // Builds the rotation matrix from the gravity and geomagnetic vectors (no
                        // inclination matrix is requested), then extracts azimuth, pitch and roll
                        // in radians into orientationAngles.
                        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
                        SensorManager.getOrientation(rotationMatrix, orientationAngles);
                        // 将弧度转换为度数
                        pitchDegrees = (float) Math.toDegrees(orientationAngles[1]);
                        rollDegrees = (float) Math.toDegrees(orientationAngles[2]);
                        // Roll is negated for X while pitch goes through as Y; a roll of -10°
                        // reaches updateLevelView as 10.
                        updateLevelView(-rollDegrees, pitchDegrees);
                        break;
                }
            }
        }
    };

    /**
     * Protractor camera buffer size. configureTextureTransform swaps width and height for its
     * buffer rect, and onSurfaceTextureAvailable sets it as the default buffer size.
     */
    private Size previewSize = new Size(2400, 1080);// 预览大小
    /**
     * Camera id passed to CameraPreviewHelper.startPreview for the protractor preview.
     */
    private String cameraId = "0";
    private boolean closeHandled;
    /**
     * Loaded in loadPreferencesAndCheckRating. It holds the start, background and often-light
     * settings, the rating counters, and the bulb and color first-run hint flags.
     */
    private SharedPreferences preferences;
    /**
     * Rating-prompt counter mirrored from preferences. A prompt is scheduled only while it is
     * below 3, and confirming the rating stores 3.
     */
    private int openCount;
    ImageView cameraOpenButton;
    private TextView angleText;
    private TextView complementAngleText;
    ProtractorView protractorView;
    /**
     * No decimals, so an angle of 29.6 is shown as 30°.
     */
    private String angleFormat = "%.0f°";
    /**
     * Created only when the rating message fires with openCount above 0; onConfirm and onCancel
     * dismiss it.
     */
    private CommentDialog commentDialog;
    /**
     * Created in onCreateView. It stores the marquee colors, size, speed and direction, the torch
     * strength, and the camera-permission-denied flag.
     */
    AppSettings settings;
    /**
     * Created on the first protractor open; it is stopped on ruler or protractor exit, in
     * onDestroyView and in onDestroy.
     */
    private CameraPreviewHelper cameraPreviewHelper;
    private TextureView cameraPreview;
    /**
     * Protractor camera toggle kept across openings; the camera button flips it.
     */
    boolean cameraPreviewOn = true;
    /**
     * Protractor screen toggle kept across openings; it drives the button image and
     * ProtractorView.setScreenOpenState.
     */
    boolean protractorScreenOpen = true;
    /**
     * Last dial angle. Each protractor open restores it into the view and both angle labels.
     */
    float protractorAngle = 90;
    ImageView protractorCloseButton;
    /**
     * The tool grid that every show method swaps out and hidePanel swaps back in.
     */
    @BindView(R.id.tools_view)
    LinearLayout toolsLayout;
    /**
     * Shown when a camera permission denial has been recorded; any camera permission result hides
     * it.
     */
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;
    /**
     * Loaded by loadAnimations on the first toggleFlashlight call and null until then. For that
     * reason every startAnimation call is wrapped in try/catch, so the visibility swap still
     * happens.
     */
    private Animation exitAnimation;
    private Animation entryAnimation;
    private ScreenView screenView;
    private TextView screenText;
    private RelativeLayout levelLayout;
    private TextView levelXText,levelYText;
    private FrameLayout colourFrame;
    private LevelView levelView;
    RelativeLayout protractorLayout;
    private FrameLayout morseLayout;
    private SwitchVerticalSlideBig screenSwitch;
    private TextView morseText;
    private EditText morseEdit;
    private ImageView morseSwitch;
    private RelativeLayout lanternLayout;
    private TextView lanternDanceText;
    private ImageButton danceButtonOne;
    private ImageButton danceButtonTwo;
    private ImageButton danceButtonThree;
    private ImageView lanternFlashImage;
    private ImageView lanternBallImage;
    private SeekBar lanternSeekBar;
    RulerViewRightLeft rulerView;
    RelativeLayout rulerLayout;
    /**
     * One check mark per level color; showColourTick makes exactly one of them visible for indices
     * 1–7.
     */
    private ImageView colourTickOne, colourTickTwo, colourTickThree, colourTickFour, colourTickFive, colourTickSix, colourTickSeven;
    ImageView rulerCloseButton;
    private RelativeLayout bulbLayout;
    private TextView bulbText;
    private TextView colorText;
    ImageView bulbColorPickerIcon;
    RelativeLayout bulbColorPickerLayout;
    BuibColorBright bulbColorView;
    RecyclerView bulbColorRecycler;
    private FrameLayout bulbIndicator;
    private RelativeLayout colorLayout;
    ImageView colorPickerIcon;
    RelativeLayout colorPickerLayout;
    ColorBrightView colorBrightView;
    RecyclerView colorRecycler;
    private FrameLayout colorIndicator;
    /**
     * Guards the one-time marquee inflation and listener set-up.
     */
    boolean marqueeInitialized;
    LinearLayout bottomSettingLayout;
    LinearLayout marqueeSettingLayout;
    ImageView marqueeSettingIcon;
    ImageView marqueeHistoryIcon;
    MarqueeView marqueeView;
    RelativeLayout marqueeContainer;
    MaxHeightScrollView historyScrollView;
    RelativeLayout marqueeHistoryLayout;
    RecyclerView marqueeHistoryRecycler;
    ImageView marqueeDeleteIcon;
    /**
     * Bottom settings panel state; tapping the scrolling text flips it together with the close
     * button's visibility.
     */
    boolean marqueePanelVisible = true;

    RelativeLayout directionLeftLayout;
    RelativeLayout directionRightLayout;
    ImageView directionLeftIcon;
    ImageView directionRightIcon;
    MarqueeBgColorAdapter bgColorAdapter;
    HistoryAdapter danmakuHistoryAdapter;
    MarqueeTextColorAdapter fontColorAdapter;
    private RelativeLayout flashLayout;
    private TextView flashText;
    SeekBar brightnessSeekBar;
    SwitchVerticalSlideBig flashLampSwitch;
    /**
     * Each stub is looked up in bindViews and inflated at most once, guarded by its matching flag;
     * after inflation, the view fields point into the inflated layout and are reused.
     */
    private ViewStub marqueeStub;
    private ViewStub bulbStub;
    private ViewStub colorStub;
    private ViewStub flashStub;
    private ViewStub morseStub;
    ViewStub screenStub;
    private ViewStub warningStub;
    private ViewStub levelStub;
    private ViewStub lanternStub;
    private ViewStub soundPoliceStub;
    private ViewStub rulerStub;
    private ViewStub cycleRulerStub;
    private boolean bulbInflated;
    private boolean colorInflated;
    private boolean flashInflated;
    private boolean warningInflated;
    private boolean lanternInflated;
    private boolean soundPoliceInflated;
    private TextView mainText;
    private ImageView closeButton;
    private FrameLayout warningLayout;
    private ImageView warningOnImage;
    private ImageView warningOffImage;
    /**
     * True while the warning-light panel is open. onStart re-saves brightness and onStop drops the
     * brightness override only while it is set.
     */
    private boolean warningScreenActive;
    /**
     * Marks which of the two warning images is lit. Each warningFlashMessage flips it, and
     * warningFlashExitMessage clears it.
     */
    private boolean warningFlashOn;
    private TextView warningText;
    private FrameLayout soundPoliceLayout;
    private TextView soundPoliceText;
    /**
     * While true, closing the party lamp is ignored; the dialog's dismiss listener clears it.
     */
    private boolean musicDialogShowing;
    private AnimationDrawable soundPoliceAnimation;// 车灯动画
    /**
     * The running Morse thread, built with the handler. The handler's morseMessage case cancels it
     * and clears this field.
     */
    private MorseCodeThread morseTask;
    /**
     * Passed to each new Morse thread and bound to the repeat check box, so a change affects only
     * threads started after it.
     */
    private boolean morseRepeat = true;
    private String morseCode;
    /**
     * Index 0 means no timer. For any other index, the value times 60 seeds lastSensorTime when
     * that is 0, so index 3 gives 600.
     */
    private int[] timerDurations = {0,1,5,10,15,30,60};
    private int timerIndex = 0;
    EditText marqueeEdit;
    /**
     * Used in two places: the sensor listener compares the clock against it, and the torch-on
     * paths seed it from timerDurations when it is 0.
     */
    private int lastSensorTime;
    /**
     * Loaded from preferences. Start light sets up and lights the torch at once in onStart.
     * Background light keeps the torch, strobe and Morse running through onStop. Often light holds
     * a screen wake lock.
     */
    private boolean startLightSetting;
    private boolean backgroundLightSetting;
    private boolean oftenLightSetting;
    /**
     * Screen-light state; toggleScreenLight flips it as its last step.
     */
    private boolean screenLightOn;
    /**
     * Legacy camera and its parameters, used below API 23. cameraUnavailable records that opening
     * or reading parameters failed, and it blocks the legacy torch, strobe and Morse starts.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private boolean cameraUnavailable;
    /**
     * Dim wake lock acquired when the torch turns on and released when it turns off; a new lock
     * object is made on each turn-on.
     */
    private PowerManager.WakeLock torchWakeLock;
    /**
     * Worker threads, one per mode, each null when stopped. Most are built with the handler and
     * post their ticks back through it.
     */
    private FlashStrobeThread strobeTask;
    private ColorFlashThread colorFlashTask;
    private TickerThread policeLightTask;
    private HeartbeatThread lanternDanceTask;
    private FlashFlickerTask flickerTask;
    private SoundPoliceThread warningLightTask;
    /**
     * Strobe off and on times in milliseconds. They are kept across openings and either given to a
     * new FlashStrobeThread or applied live to the running one.
     */
    private int strobeRate = 500;
    private int strobeDuration = 500;

    /**
     * Active mode. exitCurrentMode switches on it to decide what to tear down, and hidePanel sets
     * UI_TYPE_CHOOSE once the grid is back.
     */
    private enum UiType {
        UI_TYPE_MAIN,
        UI_TYPE_SETTING,
        UI_TYPE_CHOOSE,
        UI_TYPE_SCREEN_LIGHT,//屏幕光
        UI_TYPE_OK_3, // 闪光灯
        UI_TYPE_OK_4, // 灯泡界面
        UI_TYPE_OK_5, // 变色版
        UI_TYPE_OK_6,
        UI_TYPE_OK_7, // 警示灯
        UI_TYPE_MORSE_LIGHT,//摩斯电码
        UI_TYPE_PARTY_DANCE_LAMP,//聚会舞灯
        UI_TYPE_WARNING_LIGHT,//警报灯
        UI_TYPE_OK_11,
        UI_TYPE_OK_12,
        UI_TYPE_NETWORK_SPEED,
        UI_TYPE_RULER, // 尺子
        UI_TYPE_LEVEL,//水平仪
        UI_TYPE_CYCLE_RULER, // 量角器
        UI_TYPE_MARQUEE,//手持弹幕
    }

    /**
     * 电源控制
     */
    PowerManager powerManager = null;
    /**
     * 屏幕常亮唤醒锁
     */
    private PowerManager.WakeLock keepScreenOnWakeLock = null;

    /**
     * 当前活动模式
     */
    private UiType uiType = UiType.UI_TYPE_MAIN;
    /**
     * Handler message ids. Every value here, hideKeyboardMessage and the inline ids 15, 70, 71, 72
     * and 74 are distinct, and a new id must not collide with any of them.
     */
    private static final int bulbIndicateMessage = 38;
    private static final int morseMessage = 1;
    private static final int PanelContentHiddenMessage = 8;
    private static final int mainPanelHidden = 13;
    private static final int screenPanelHidden = 9;
    private static final int lightPanelHidden = 10;
    private static final int ColorPanelHiddenMessage = 11;
    private static final int colorIndicateMessage = 17;
    private static final int morsePanelHidden = 12;
    private static final int screenCloseMessage = 16;
    private static final int warningVisibilityMessage = 7;
    private static final int warningInvisibilityMessage = 6;
    private static final int warningFlashExitMessage = 5;
    private static final int warningFlashMessage = 4;
    private static final int lanternPanelHidden = 20;
    private static final int updateRgbColor = 21;
    private static final int soundPolicePanelHidden = 23;
    private static final int danceTabsHideMessage = 22;
    private static final int soundPoliceColorUpdate = 24;

    private static final int caiJinMessage = 25;
    /**
     * Built on the constructing thread's looper, which is the main thread for a fragment, so every
     * case runs on the UI thread even when a worker thread sends the message. Each case returns
     * true to mark the message handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                // Morse finished: it resets the switch image, flips morseRunning, shows a toast,
                // cancels and clears the thread, and tells listeners through the
                // "updateMorseState" event.
                case morseMessage:// 摩斯电码播放完成
                    if (morseSwitch != null){
                        morseSwitch.setImageResource(R.mipmap.morse_screen_off);
                    }
                    morseRunning = !morseRunning;
                    ToastHelper.showToast(getContext(), getContext().getResources().getString(R.string.morse_complete), Toast.LENGTH_SHORT);
                    if (morseTask != null) {
                        morseTask.cancel();
                        morseTask = null;
                    }
                    FlashLightFragment.morseRunning = false;
                    EventBus.getDefault().post("updateMorseState");
                    break;
                case bulbIndicateMessage:// 灯泡的帮助
                    bulbIndicator.setVisibility(View.GONE);
                    break;
                // Shown after the legacy torch fails to light even on a reopened camera.
                case 74:
                    ToastHelper.showToast(getContext(),getContext().getResources().getString(R.string.phone_exception),Toast.LENGTH_SHORT);
                    break;
                // Each tick swaps the two images, so the lit side alternates.
                case warningFlashMessage: // 警示灯
                    if (warningOnImage != null){
                        if (warningFlashOn) { // 当前亮状态
                            warningOnImage.setImageResource(R.mipmap.warning_light_on);
                            warningOffImage.setImageResource(R.mipmap.warning_light_off);
                            warningFlashOn = false;
                        } else { // 当前暗状态
                            warningOnImage.setImageResource(R.mipmap.warning_light_off);
                            warningOffImage.setImageResource(R.mipmap.warning_light_on);
                            warningFlashOn = true;
                        }
                    }
                    break;
                // Restores the resting images and clears the flag, so the next tick starts from
                // the same side.
                case warningFlashExitMessage: // 警示灯
                    if (warningOnImage != null){
                        warningOnImage.setImageResource(R.mipmap.warning_light_on);
                        warningOffImage.setImageResource(R.mipmap.warning_light_off);
                    }
                    warningFlashOn = false;
                    break;
                case warningInvisibilityMessage: // 警示灯
                    warningText.setVisibility(View.GONE);
                    break;
                case warningVisibilityMessage: // 警示灯
                    warningText.setVisibility(View.VISIBLE);
                    break;
                case PanelContentHiddenMessage: // 闪光灯
                    flashText.setVisibility(View.GONE);
                    break;
                case screenPanelHidden: // 屏幕光
                    screenText.setVisibility(View.GONE);
                    break;
                case lightPanelHidden: // 灯泡界面
                    bulbText.setVisibility(View.GONE);
                    break;
                case ColorPanelHiddenMessage: // 变色版
                    colorText.setVisibility(View.GONE);
                    break;
                case morsePanelHidden: // 摩斯电码
                    if (morseText != null) {
                        morseText.setVisibility(View.GONE);
                    }
                    break;
                case mainPanelHidden:
                    mainText.setVisibility(View.GONE);
                    break;
                // Sent 600 ms after onStart when start light is off, so camera set-up still
                // happens, only later.
                case 15:
                    toggleFlashlight();
                    break;
                case MoreToolsActivity.screenCloseMessage: // 屏幕光下滑关屏提醒
                    screenSwitch.setVisibility(View.INVISIBLE);
                    break;
                case MoreToolsActivity.colorIndicateMessage: // 变色版
                    colorIndicator.setVisibility(View.GONE);
                    break;
                case MoreToolsActivity.hideKeyboardMessage: // 摩斯电码
                    if (morseEdit != null && morseEdit.hasFocus()) {
                        inputMethodManager.hideSoftInputFromWindow(morseEdit.getWindowToken(), 0);
                        morseEdit.clearFocus();
                    }
                    break;
                case lanternPanelHidden:
                    lanternDanceText.setVisibility(View.GONE);
                    break;
                // Paints the current color, then advances; with nine colors the index runs 0 to 8
                // and back to 0.
                case updateRgbColor:
                    lanternLayout.setBackgroundColor(lanternColors[lanternColorIndex]);// 背景切换颜色
                    lanternColorIndex = (lanternColorIndex + 1) % lanternColorCount;
                    break;
                // Hides the dance controls after the idle delay; the seek bar is hidden only if it
                // had been opened.
                case danceTabsHideMessage:
                    danceButtonOne.setVisibility(View.INVISIBLE);
                    danceButtonTwo.setVisibility(View.INVISIBLE);
                    danceButtonThree.setVisibility(View.INVISIBLE);
                    lanternFlashImage.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                    if (lanternSeekBarVisible) {
                        lanternSeekBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case soundPolicePanelHidden:
                    soundPoliceText.setVisibility(View.INVISIBLE);
                    break;
                // Alternates the alarm background between two colors on each tick.
                case soundPoliceColorUpdate:
                    if (soundPoliceColorAlt) {
                        soundPoliceLayout.setBackgroundColor(0xFF071AD0);
                        soundPoliceColorAlt = false;
                    } else {
                        soundPoliceLayout.setBackgroundColor(0xFFFC0B0B);
                        soundPoliceColorAlt = true;
                    }
                    break;
                // Skipped when MainActivity1.showRatingPrompt is false. Otherwise the dialog is
                // shown only when openCount is above 0, then the count is incremented and stored
                // with the current time, which the 24-hour check in loadPreferencesAndCheckRating
                // reads on the next launch.
                case caiJinMessage: // 好评弹窗
                    if (!MainActivity1.showRatingPrompt){
                        break;
                    }
                    try {
                        if (openCount > 0){
                            commentDialog = new CommentDialog(getContext(),R.style.commentCustomDialog,MoreToolsActivity.this);
                            commentDialog.show();
                        }
                        openCount ++;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("time", System.currentTimeMillis());
                        editor.putInt("openCount", openCount);
                        editor.apply();
                        StatService.onEvent(getContext(), "出现好评弹框", "出现好评弹框");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // 70 shows the background-run guide, and 71 and 72 relay torch on and off over
                // EventBus. Torch code running on the executor thread sends these, so the dialog
                // and posts happen on the main thread.
                case 70:// 白名单引导
                    BackgroundRunHelper.showWhitelistGuideDialog(MoreToolsActivity.this.getContext());
                    break;
                case 71: // 手电筒已打开
                    EventBus.getDefault().post("flashOpen");
                    break;
                case 72: // 手电筒已关闭
                    EventBus.getDefault().post("flash");
                    break;
            }
            return true;
        }


    });

    /**
     * 后台执行手电筒开关任务
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
        10, TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(),
        new ThreadPoolExecutor.DiscardPolicy());
    // 操作中的重试次数
    private int retryCount = 0;
    /**
     * Formats both angles to one decimal, rounding away from zero (1.23 gives 1.3, -1.23 gives
     * -1.3), and moves the bubble at most once per 50 ms. X maps linearly across dialWidth: 0°
     * lands at centerX - dialWidth/2, and with dialWidth 300 an angle of 30° gives centerX - 150 +
     * 100. Y takes its offset from dialHeight but its scale from dialWidth.
     */
    private void updateLevelView(double levelAngleX,double levelAngleY) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setRoundingMode(RoundingMode.UP);
        // Stored even when the redraw below is skipped.
        levelAngle = levelAngleX;
        long currTime = System.currentTimeMillis();
        if(currTime - lastLevelUpdate > 50) {
            levelXText.setText(df.format(levelAngleX) + "°");
            // The Y label shows the negated angle, while the bubble uses the raw value.
            levelYText.setText(df.format(-levelAngleY) + "°");
            //调整圆点位置
            float centerX = levelView.getWidth() / 2f;
            float dialWidth = levelView.dialWidth;
            float centerY = levelView.getHeight() / 2f;
            float locationY = (float) (centerY - levelView.dialHeight / 2f + levelAngleY * levelView.dialWidth / 90);
            levelView.setGlobuleX((float) (centerX - dialWidth / 2f + levelAngleX * dialWidth / 90));
            levelView.setGlobuleY(locationY);
            lastLevelUpdate = currTime;
        }
    }
    /**
     * Obtained on the first Morse inflation; the keyboard-hide message and the Morse exit both use
     * it.
     */
    private InputMethodManager inputMethodManager;
    /**
     * 是否尚未完成首次初始化
     */
    private boolean initPending = true;
    /**
     * 手电筒定时器
     */
    private TorchTimerTask torchTimerTask = null;

    // 相机预览纹理
    private SurfaceTexture previewTexture = new SurfaceTexture(0);

    /**
     * ButterKnife routes the grid tiles and the close button here. Each tile opens its panel and
     * reveals the close button, and close tears down the active mode. Each show method ignores a
     * tile tap while uiTransitioning is set, though the close button is still revealed.
     */
    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.item_screen_layout,R.id.item_bulb_layout,R.id.flash_lamp_layout,R.id.item_alarm_layout,R.id.item_color_layout,
            R.id.item_ruler_layout,R.id.item_police_layout,R.id.item_dance,R.id.item_sos_layout,R.id.item_cycle_ruler_layout,R.id.item_level_layout,R.id.close_bt,R.id.item_marquee_layout})
    public void onClickItem(View view) {
        switch (view.getId()){
            case R.id.item_marquee_layout:
                showMarquee(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_screen_layout:
                showScreenLight(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_bulb_layout:
                showBulb(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.flash_lamp_layout:
                showFlashStrobe(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_alarm_layout:
                showSoundPolice(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_color_layout:
                showColorPanel(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_ruler_layout:
                showRuler(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_police_layout:
                showPoliceLight(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_dance:
                showLanternDance(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_sos_layout:
                showMorse(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_level_layout:
                showLevel();
                closeButton.setVisibility(View.VISIBLE);
                break;
            case R.id.item_cycle_ruler_layout:
                showProtractor(view);
                closeButton.setVisibility(View.VISIBLE);
                break;
            // closeHandled is only set here; exitCurrentMode does the work for whatever uiType is
            // active.
            case R.id.close_bt:
                if (!closeHandled) {
                    closeHandled = true;
                }
                exitCurrentMode();
                break;
        }
    }

    /**
     * Inflates the party-lamp panel once, wiring its buttons, seek bar and background to this
     * fragment, then swaps it in. Nothing runs until fab1 is tapped, and the title hides after
     * 1600 ms.
     */
    public void showLanternDance(View view)
    {
        // uiTransitioning stays true until hidePanel clears it, so any further tile tap is ignored
        // until this panel closes.
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!lanternInflated) {
            View lanternView = lanternStub.inflate();
            lanternInflated = true;
            lanternLayout = lanternView.findViewById(R.id.ui_lantern_dance);
            lanternDanceText = lanternView.findViewById(R.id.lantern_dance_text);
            danceButtonOne = lanternView.findViewById(R.id.fab1);
            danceButtonTwo = lanternView.findViewById(R.id.fab2);
            danceButtonThree = lanternView.findViewById(R.id.fab3);
            lanternBallImage = (ImageView) lanternView.findViewById(R.id.lantern_dance_ball);
            lanternFlashImage = (ImageView) lanternView.findViewById(R.id.lantern_dance_flash);
            lanternSeekBar = lanternView.findViewById(R.id.lantern_dance_seekBar);
            danceButtonOne.setOnClickListener(this);
            danceButtonTwo.setOnClickListener(this);
            danceButtonThree.setOnClickListener(this);
            lanternSeekBar.setOnSeekBarChangeListener(this);
            lanternFlashImage.setOnClickListener(this);
            lanternLayout.setOnClickListener(this);
        }
        uiType = UiType.UI_TYPE_PARTY_DANCE_LAMP;
        // Captures the current system brightness into originalBrightness and savedBrightness, and
        // refreshes windowParams, so the exit can restore it.
        saveScreenBrightness();
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            lanternLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lanternLayout.setVisibility(View.VISIBLE);
        lanternDanceText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(lanternPanelHidden, 1600);
        StatService.onEventStart(getContext(), "zero9", "聚会舞灯");
    }

    /**
     * List index 0 opens an external music player, and 1 stops and frees the player and sets
     * selectedMusic to -1. From index 2 on, the choice is musicResources[which - 2], so "Ambient"
     * at 2 maps to index 0. A MediaPlayer is created after the dialog is shown, so picking a track
     * has one to play on.
     */
    private void showMusicPicker() {
        musicDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.logo);
        builder.setTitle(getString(R.string.music_need));

        final String[] musicName = {getString(R.string.local_music),getString(R.string.close_music),
            "Ambient","City","Club","Dubstep","House","Kick","Kick2","Police","Punch","Electro","Rock","Samba","Bras",
        };
        builder.setItems(musicName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Starting the activity throws when nothing handles this action; the
                            // catch shows a toast instead.
                            intent.setAction("android.intent.action.MUSIC_PLAYER");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.showToast(getContext(), getContext().getResources().getString(R.string.not_open_music), Toast.LENGTH_SHORT);
                        }
                        break;

                    case 1:
                        selectedMusic = -1;
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                            musicPlayer.release();
                            musicPlayer = null;
                        }
                        break;

                    default:
                        selectedMusic = which - 2;
                        playMusic(selectedMusic);
                        break;
                }
            }
        });

        // Builder.setOnDismissListener exists only from API 17, which is why it is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    musicDialogShowing = false;
                }
            });
        }
        builder.show();
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        }
    }

    /**
     * Set by each show method except showLevel and cleared only by hidePanel; while it is true,
     * the guarded show methods return at once.
     */
    private boolean uiTransitioning;

    /**
     * Inflates the bulb panel once, showing a first-run arrow hint that hides after 3 seconds and
     * recording in preferences that it was shown. Every open then restores the picker visibility,
     * reattaches the listeners and builds a new swatch adapter.
     */
    public void showBulb(View view) {
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!bulbInflated) {
            View bulbView = bulbStub.inflate();
            bulbInflated = true;
            bulbLayout = bulbView.findViewById(R.id.ui_bulb);
            bulbText = bulbView.findViewById(R.id.bulb_text);
            bulbColorView = bulbView.findViewById(R.id.buib_color_view);
            bulbColorPickerIcon = bulbView.findViewById(R.id.color_picker_icon);
            bulbColorPickerLayout = bulbView.findViewById(R.id.color_picker_layout);
            bulbColorRecycler = bulbView.findViewById(R.id.bg_color_recycler);
            // "buib_indicate" defaults to true, so the hint appears on the first inflation ever
            // and is stored as false right away.
            boolean indicateVisible = preferences.getBoolean("buib_indicate", true);
            if (indicateVisible) {
                bulbIndicator = (FrameLayout) bulbView.findViewById(R.id.ui_buib_indicate);
                bulbIndicator.setVisibility(View.VISIBLE);
                bulbIndicator.setBackgroundResource(R.drawable.arrow);
                handler.sendEmptyMessageDelayed(bulbIndicateMessage, 3000);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("buib_indicate", false);
                editor.apply();
            }
        }
        if (bulbPickerShown){
            bulbColorPickerLayout.setVisibility(View.VISIBLE);
        }else {
            bulbColorPickerLayout.setVisibility(View.GONE);
        }
        // The icon toggles the swatch grid, while tapping the bulb itself only closes it.
        bulbColorPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulbPickerShown = !bulbPickerShown;
                if (bulbPickerShown){
                    bulbColorPickerLayout.setVisibility(View.VISIBLE);
                }else {
                    bulbColorPickerLayout.setVisibility(View.GONE);
                }
            }
        });
        bulbColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bulbColorPickerLayout.getVisibility() == View.VISIBLE){
                    bulbColorPickerLayout.setVisibility(View.GONE);
                    bulbPickerShown = false;
                }
            }
        });
        // Three rows laid out horizontally, so the swatches scroll sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity(),selectedSwatch, new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(String color, int index) {
                // Index 0 is the custom entry, which opens a full color picker. Other entries
                // carry a color string that is parsed with Color.parseColor, and blank strings are
                // ignored.
                if (index == 0){ // 点击了自定义+事件
                    new ColorPickerPopup(getContext(), new ColorPickerPopup.OnColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(int colorInt) {
                            String colourHex = String.format("#%06X", colorInt);
                            bulbColorView.setSelectColor(colorInt);
                        }
                    }).show(); // 显示颜色选择对话框
                }else {
                    if (!StringEmptyUtil.isBlank(color)){
                        int colourInt = Color.parseColor(color);
                        bulbColorView.setSelectColor(colourInt);
                    }
                }
            }
        });
        bulbColorRecycler.setLayoutManager(layoutManager);
        bulbColorRecycler.setHasFixedSize(true);
        bulbColorRecycler.setAdapter(adapter);

        uiType = UiType.UI_TYPE_OK_4;
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            bulbLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bulbLayout.setVisibility(View.VISIBLE);
        bulbText.setVisibility(View.VISIBLE);
        saveScreenBrightness();
        handler.sendEmptyMessageDelayed(lightPanelHidden, 1600L);
        StatService.onEventStart(getContext(), "zero5", "灯泡");
    }

    /**
     * Same flow as showBulb, with its own preference key, picker state and view. On every open
     * while the hint view exists, another 3-second hide is queued.
     */
    public void showColorPanel(View view){
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!colorInflated) {
            View layout = colorStub.inflate();
            colorInflated = true;
            colorLayout = layout.findViewById(R.id.ui_color);
            colorText = layout.findViewById(R.id.color_text);
            colorPickerIcon = layout.findViewById(R.id.color_picker_icon);
            colorPickerLayout = layout.findViewById(R.id.color_picker_layout);
            colorBrightView = layout.findViewById(R.id.color_bright_view);
            colorRecycler = layout.findViewById(R.id.bg_color_recycler);
            // "color_indicate" defaults to true, so the hint shows on the first inflation and is
            // then stored as false.
            boolean indicateVisible = preferences.getBoolean("color_indicate", true);
            if (indicateVisible) {
                colorIndicator = (FrameLayout) layout.findViewById(R.id.ui_color_indicate);
                colorIndicator.setVisibility(View.VISIBLE);
                colorIndicator.setBackgroundResource(R.drawable.arrow);
                handler.sendEmptyMessageDelayed(colorIndicateMessage, 3000);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("color_indicate", false);
                editor.apply();
            }
        }
        if (colorPickerShown){
            colorPickerLayout.setVisibility(View.VISIBLE);
        }else {
            colorPickerLayout.setVisibility(View.GONE);
        }
        colorPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPickerShown = !colorPickerShown;
                if (colorPickerShown){
                    colorPickerLayout.setVisibility(View.VISIBLE);
                }else {
                    colorPickerLayout.setVisibility(View.GONE);
                }
            }
        });
        colorBrightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (colorPickerLayout.getVisibility() == View.VISIBLE){
                    colorPickerLayout.setVisibility(View.GONE);
                    colorPickerShown = false;
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity(),selectedSwatch, new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(String color, int index) {
                if (index == 0){ // 点击了自定义+事件
                    new ColorPickerPopup(getContext(), new ColorPickerPopup.OnColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(int colorInt) {
                            String colourHex = String.format("#%06X", colorInt);
                            colorBrightView.setSelectColor(colorInt);
                        }
                    }).show(); // 显示颜色选择对话框
                }else {
                    if (!StringEmptyUtil.isBlank(color)){
                        int colourInt = Color.parseColor(color);
                        colorBrightView.setSelectColor(colourInt);
                    }
                }
            }
        });
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(adapter);
        
        uiType = UiType.UI_TYPE_OK_5;
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            colorLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        colorLayout.setVisibility(View.VISIBLE);
        colorText.setVisibility(View.VISIBLE);
        saveScreenBrightness();
        handler.sendEmptyMessageDelayed(MoreToolsActivity.ColorPanelHiddenMessage, 1600L);
        if (colorIndicator != null){
            handler.sendEmptyMessageDelayed(MoreToolsActivity.colorIndicateMessage,3000);
        }
        StatService.onEventStart(getContext(), "zero6", "变色版");
    }

    /**
     * Handles clicks on the inflated panel views that registered this fragment. Dance and Morse
     * actions return early unless their mode is active.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {

            case R.id.ui_screen:
                // The first tap reveals the switch and hides it again after 1600 ms. While the
                // light is on, each later tap cancels and restarts that countdown.
                if(screenSwitch.getVisibility() == View.INVISIBLE) {
                    screenSwitch.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MoreToolsActivity.screenCloseMessage, 1600L);
                } else {
                    if(screenLightOn) {
                        handler.removeMessages(MoreToolsActivity.screenCloseMessage);
                        handler.sendEmptyMessageDelayed(MoreToolsActivity.screenCloseMessage, 1600L);
                    }
                }
                break;
            case R.id.fab1:
                if (uiType != UiType.UI_TYPE_PARTY_DANCE_LAMP){
                    return;
                }
                // Each dance button first re-shows the controls and restarts their hide timer.
                showDanceControls();
                toggleLanternDance();
                StatService.onEvent(getContext(), "zero10", "舞灯开关");
                break;
            case R.id.fab2:
                if (uiType != UiType.UI_TYPE_PARTY_DANCE_LAMP){
                    return;
                }
                showDanceControls();
                toggleLanternSeekBar();
                break;
            case R.id.fab3:
                if (uiType != UiType.UI_TYPE_PARTY_DANCE_LAMP){
                    return;
                }
                showDanceControls();
                showMusicPicker();
                break;
            case R.id.ui_lantern_dance:
                showDanceControls();
                break;
            case R.id.lantern_dance_flash:
                if (uiType != UiType.UI_TYPE_PARTY_DANCE_LAMP){
                    return;
                }
                showDanceControls();
                // Flips the flag. With a dance running, it then stops an existing flicker and
                // returns, or starts a new one at half the beat period (147 gives 73 ms).
                lanternFlashEnabled = !lanternFlashEnabled;
                if (lanternDanceTask != null){
                    if (flickerTask != null){
                        flickerTask.stopFlicker();
                        flickerTask = null;
                        return;
                    }
                    flickerTask = new FlashFlickerTask(camera, cameraParameters, lanternPeriod/2);
                    flickerTask.start();
                }
                break;
            case R.id.morse_switch:
                if (uiType != UiType.UI_TYPE_MORSE_LIGHT){
                    return;
                }
                // false selects the typed text rather than the fixed SOS pattern.
                toggleMorseCode(false);
                break;
            case R.id.colour_btn_one:
                saveColorChoice(1);
                break;

            // Dismisses the first-run screen-light hint and records it; saveColorChoice then
            // returns at once unless level mode is active.
            case R.id.screen_remind:
                if (remindView != null){
                    screenImageView.clearAnimation();
                    remindView.setVisibility(View.GONE);
                    markFirstRunDone();
                }
                saveColorChoice(1);
                break;

            case R.id.colour_btn_two:
                saveColorChoice(2);
                break;

            case R.id.colour_btn_three:
                saveColorChoice(3);
                break;

            case R.id.colour_btn_four:
                saveColorChoice(4);
                break;

            case R.id.colour_btn_five:
                saveColorChoice(5);
                break;

            case R.id.colour_btn_six:
                saveColorChoice(6);
                break;

            case R.id.colour_btn_seven:
                saveColorChoice(7);
                break;

        }
    }

    /**
     * Only the Morse repeat box changes state, and the new value applies to the next Morse thread
     * started.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = preferences.edit();
        if (buttonView.getId() == R.id.morse_checkbox) morseRepeat = isChecked;
        editor.apply();
    }

    /**
     * Dispatches by seek bar id. Changes apply live to running threads and are kept in fields for
     * threads started later.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        switch (seekBar.getId()) {
            case R.id.brightness_seekbar:
                // Progress is read as a percentage, so 50 sets window brightness 0.5.
                setScreenBrightness(progress / 100f);
                break;
            case R.id.flash_time_seekbar:
                // Blink on-time in ms: progress 0 gives 10 and progress 49 gives 500, the
                // default.
                strobeDuration = (progress + 1) * 10;
                if(strobeTask != null) {
                    strobeTask.setOnDuration(strobeDuration);
                }
                break;

            case R.id.flash_rate_seekbar:
                // Off time shrinks as progress grows: progress 0 gives 1010 ms, 50 gives 510 and
                // 100 gives 10.
                strobeRate = (100 - progress + 1) * 10;
                if(strobeTask != null) {
                    strobeTask.setOffDuration(strobeRate);
                }
                break;
            case R.id.lantern_dance_seekBar:
                showDanceControls();
                // The period falls 7 ms per step: progress 0 gives 707, 80 gives 147 and 100 gives
                // 7. The flicker gets half of it.
                lanternPeriod = 707 - progress * 7;
                if (lanternDanceTask !=null){
                    lanternDanceTask.setInterval(lanternPeriod);
                }
                if (flickerTask != null){
                    flickerTask.setInterval(lanternPeriod/2);
                }
                break;
            case R.id.tablet_bright_seekbar:
                setScreenBrightness(progress / 100f);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores isFirst=false in the "record" file, which isFirstRun reads with a default of true.
     */
    private void markFirstRunDone() {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirst", false);
        editor.apply();
    }

    /**
     * Restarts what onStop stopped for the mode still on screen: the color flash, the police
     * ticker, or the alarm with full brightness, music and animation. The strobe restarts only
     * when background light is off, because only then does onStop halt it. Finally it sets up the
     * camera now if start light is on, otherwise 600 ms later through message 15.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(warningScreenActive) {
            saveScreenBrightness();
        }
        if(uiType == UiType.UI_TYPE_OK_6) {
            if(colorFlashTask != null) {
                colorFlashTask.stopRunning();
                colorFlashTask = null;
            }
            colorFlashTask = new ColorFlashThread(handler);
            colorFlashTask.start();
        } else if(uiType == UiType.UI_TYPE_OK_7) {
            if(policeLightTask != null) {
                policeLightTask.halt();
                policeLightTask = null;
            }
            policeLightTask = new TickerThread(handler);
            policeLightTask.start();
        } else if (uiType == UiType.UI_TYPE_WARNING_LIGHT){
            // Alarm mode runs at full brightness, since onStop restored the saved level.
            setScreenBrightness(1);
            if (musicPlayer == null) {
                musicPlayer = new MediaPlayer();
            }
            playMusic(7);
            if (warningLightTask == null){
                warningLightTask = new SoundPoliceThread(handler);
                warningLightTask.start();
                soundPoliceAnimation.start();
            }
        }
        if(!backgroundLightSetting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up, a TorchController handle stands in for the legacy camera
                // check.
                if(TorchController.getCameraHandle() != null && uiType == UiType.UI_TYPE_OK_3) {
                    strobeTask = new FlashStrobeThread(camera, cameraParameters, strobeRate, strobeDuration);
                    strobeTask.start();
                }
            } else {
                if (camera != null && uiType == UiType.UI_TYPE_OK_3){
                    strobeTask = new FlashStrobeThread(camera, cameraParameters, strobeRate, strobeDuration);
                    strobeTask.start();
                }
            }
        }

        if(startLightSetting) {
            toggleFlashlight();
        } else {
            handler.sendEmptyMessageDelayed(15,600);
        }
    }

    /**
     * Stops everything tied to the visible screen, but leaves the torch, strobe and Morse alone
     * when background light is on. The camera is released only when nothing still uses it: the
     * torch off and no strobe or Morse thread left.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (warningScreenActive) {
            restoreBrightnessOnExit();
        }
        if (!backgroundLightSetting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (TorchController.getCameraHandle() != null && torchOn) {
                    toggleTorch();
                }
            } else if (camera != null && torchOn) {
                toggleTorch();
            }
            if (strobeTask != null) {
                strobeTask.halt();
                strobeTask = null;
            }
            if (morseTask != null) {
                morseTask.cancel();
                morseTask = null;
                // morseTask is already null here, so toggleMorseCode only resets the switch image,
                // the flags and the listeners.
                if (morseRunning) {
                    toggleMorseCode(false);
                }
                FlashLightFragment.morseRunning = false;
            }
        }
        // A lit screen light is switched off through its toggle, so its hide timer is cancelled
        // and the brightness override is dropped.
        if (screenLightOn) {
            toggleScreenLight();
        }
        if (colorFlashTask != null) {
            colorFlashTask.stopRunning();
            colorFlashTask = null;
        }
        if (policeLightTask != null) {
            policeLightTask.halt();
            policeLightTask = null;
        }
        if (flickerTask != null) {
            flickerTask.stopFlicker();
            flickerTask = null;
        }
        // Stopping the dance also brings back its hidden controls and clears the background,
        // leaving the panel in its idle look.
        if (lanternDanceTask != null) {
            lanternDanceTask.halt();
            handler.removeMessages(updateRgbColor);
            handler.removeMessages(danceTabsHideMessage);
            danceButtonOne.setVisibility(View.VISIBLE);
            danceButtonTwo.setVisibility(View.VISIBLE);
            danceButtonThree.setVisibility(View.VISIBLE);
            lanternFlashImage.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if (lanternSeekBarVisible) {
                lanternSeekBar.setVisibility(View.VISIBLE);
            }
            lanternDanceTask = null;
            lanternBallImage.clearAnimation();
            lanternLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        if (warningLightTask != null) {
            warningLightTask.requestStop();
            soundPoliceAnimation.stop();
            warningLightTask = null;
        }
        // Applies the brightness saved on entry as an explicit window value (savedBrightness /
        // 255).
        restoreSavedBrightness();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Releases only when the torch is off and no flash thread remains, because those still
            // use the camera.
            if (!torchOn && strobeTask == null && morseTask == null) {
                TorchController.releaseCamera();
            }
        } else if (!torchOn && strobeTask == null && morseTask == null) {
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
     * Despite the name, it only prepares the camera. The first call loads the animations and runs
     * initLightOnStart. Later calls reinitialize TorchController on API 23 and up, or open the
     * legacy camera when none is held and show the background-run guide on failure.
     */
    private void toggleFlashlight() {
        if(initPending) {
            loadAnimations();
            initLightOnStart();
            initPending = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TorchController.initCamera(getContext());
        } else if(camera == null) {
            if(LegacyCameraHolder.openCamera()) {
                camera = LegacyCameraHolder.getCamera();
                if (camera != null) {
                    try {
                        cameraParameters = camera.getParameters();
                        cameraUnavailable = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        camera = null;
                        cameraUnavailable = true;
                        BackgroundRunHelper.showWhitelistGuideDialog(getContext());
                    }
                }
            } else {
                camera = null;
                cameraUnavailable = true;
                // 不支持闪光灯控制或操作异常，引导用户开启启动权限
                BackgroundRunHelper.showWhitelistGuideDialog(getContext());
            }
        }
    }

    /**
     * Opens the camera and, when start light is on, lights the torch. On the legacy path, a stored
     * "openLight" flag of true marks the torch as already on and only announces it, without
     * toggling.
     */
    private void initLightOnStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TorchController.initCamera(getContext())) {
                if (startLightSetting) {
                    toggleTorch();
                }
            } else {
                BackgroundRunHelper.showWhitelistGuideDialog(getContext());
            }
        } else if (LegacyCameraHolder.openCamera()) {
            camera = LegacyCameraHolder.getCamera();
            if (camera != null) {
                try {
                    cameraParameters = camera.getParameters();
                    if (startLightSetting) {
                        // The "light_record" file defaults "openLight" to false, so the normal
                        // path toggles the torch.
                        if (!getContext().getSharedPreferences("light_record", Context.MODE_PRIVATE).getBoolean("openLight", false)) {
                            toggleTorch();
                        } else {
                            EventBus.getDefault().post("flashOpen");
                            torchActive = true;
                            torchOn = true;
                        }
                    }
                    cameraUnavailable = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    camera = null;
                    cameraUnavailable = true;
                    BackgroundRunHelper.showWhitelistGuideDialog(getContext());
                }
            }
        } else {
            camera = null;
            cameraUnavailable = true;
            BackgroundRunHelper.showWhitelistGuideDialog(getContext());
        }
    }

    private void loadAnimations() {
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.old_exit);
        entryAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.new_enter);
    }

    /**
     * Passes the close button to onClick, which picks its case by view id; onCreateView calls it
     * once during set-up.
     */
    private void clickCloseButton() {
        onClick(closeButton);
    }
    /**
     * Queues the main title hide 1600 ms after every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(mainPanelHidden, 1600);
        StatService.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getActivity());
    }

    private boolean isFirstRun() {
        SharedPreferences prefs = getContext().getSharedPreferences("record", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirst", true);
    }

    /**
     * Reads the system brightness (0–255, or 126 when the setting is missing) into both
     * originalBrightness and savedBrightness, and refreshes windowParams. setScreenBrightness and
     * resetScreenBrightness write through windowParams, so this must run before either;
     * onCreateView calls it first.
     */
    private void saveScreenBrightness() {
        originalBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 126);
        savedBrightness = originalBrightness;
        windowParams = getActivity().getWindow().getAttributes();
    }

    /**
     * Acts only while a dance runs. It cancels the pending hide, re-shows the controls and
     * schedules the hide again in 2500 ms, so each interaction extends the idle time.
     */
    private void showDanceControls() {
        if (lanternDanceTask != null){
            handler.removeMessages(danceTabsHideMessage);
            danceButtonOne.setVisibility(View.VISIBLE);
            danceButtonTwo.setVisibility(View.VISIBLE);
            danceButtonThree.setVisibility(View.VISIBLE);
            lanternFlashImage.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if (lanternSeekBarVisible){
                lanternSeekBar.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessageDelayed(danceTabsHideMessage, 2500);
        }
    }

    /**
     * 根据常亮设置获取或释放唤醒锁
     */
    @SuppressLint("InvalidWakeLockTag")
    private void updateWakeLock() {
        // The lock is not reference-counted, so one release undoes it. The first enable creates
        // the lock object; a later enable acquires the same one again.
        PowerManager manager = powerManager = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE));
        // Also sets powerManager as a side effect. The torch-on code builds its own wake lock from
        // that field, and onCreateView reaches this method through loadPreferencesAndCheckRating
        // before any torch action.
        if (oftenLightSetting) {
            if (keepScreenOnWakeLock == null) {
                keepScreenOnWakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
            }
            keepScreenOnWakeLock.setReferenceCounted(false);
            keepScreenOnWakeLock.acquire();
        } else {
            if(keepScreenOnWakeLock != null) {
                keepScreenOnWakeLock.release();
                keepScreenOnWakeLock = null;
            }
        }
    }

    /**
     * The strobe and torch use the same flash, so a lit torch is switched off first and the strobe
     * is started after it, both on the executor thread. With the torch off, the strobe starts
     * directly. If another torch task is still running, the executor drops this one and no strobe
     * starts.
     */
    private void restartFlashTask() {

        if(torchOn) {
            if(torchTimerTask != null) {
                torchTimerTask.cancel();
                torchTimerTask = null;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    setTorchState();
                    startFlashStrobe();
                }
            });
        } else {
            startFlashStrobe();
        }
    }

    /**
     * Makes sure a camera handle exists: a TorchController handle on API 23 and up, or a legacy
     * camera that is probed with getParameters and reopened on failure. It then starts a
     * FlashStrobeThread with the current rate and duration unless the camera is marked
     * unavailable. A legacy failure sends message 70 and returns.
     */
    private void startFlashStrobe() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(TorchController.getCameraHandle() == null) {
                TorchController.initCamera(getContext());
            }
        } else {
            try {
                // getParameters throws when the held camera is no longer usable, and that is the
                // cue to reopen it.
                camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                if(!LegacyCameraHolder.reopenCamera()) {
                    camera = null;
                    cameraUnavailable = true;
                    handler.sendEmptyMessage(70);
                    return;
                }
                camera = LegacyCameraHolder.getCamera();
                if (camera != null) {
                    try {
                        cameraParameters = camera.getParameters();
                        cameraUnavailable = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        camera = null;
                        cameraUnavailable = true;
                        handler.sendEmptyMessage(70);
                        return;
                    }
                }
            }
        }
        if (!cameraUnavailable) {
            strobeTask = new FlashStrobeThread(camera, cameraParameters, strobeRate, strobeDuration);
            strobeTask.start();
        }
    }

    /**
     * Frees the flash first: a lit torch is turned off, otherwise the camera is made ready. With
     * no dance running, it starts the beat thread, the flicker if enabled and the camera usable,
     * the selected music and the ball animation, and schedules the controls to hide. With a dance
     * running, it restores the controls and stops all of those.
     */
    private void toggleLanternDance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (torchOn) {
                // setTorchState runs here on the calling main thread, not through the executor.
                setTorchState();
            } else if(TorchController.getCameraHandle() == null) {
                TorchController.initCamera(getContext());
            }
        } else {
            if (torchOn) {
                setTorchState();
            } else {
                try {
                    camera.getParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(LegacyCameraHolder.reopenCamera()) {
                        camera = LegacyCameraHolder.getCamera();
                        if (camera != null) {
                            try {
                                cameraParameters = camera.getParameters();
                                cameraUnavailable = false;
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
        }
        if (lanternDanceTask == null) {
            lanternDanceTask = new HeartbeatThread(handler, lanternPeriod);
            lanternDanceTask.start();
            if (!cameraUnavailable && lanternFlashEnabled && flickerTask == null) {
                flickerTask = new FlashFlickerTask(camera, cameraParameters, lanternPeriod/2);
                flickerTask.start();
            }
            // -1 means music was turned off in the picker; otherwise the player is created if
            // needed and the chosen track loops.
            if (selectedMusic != -1) {
                if (musicPlayer == null) {
                    musicPlayer = new MediaPlayer();
                }
                playMusic(selectedMusic);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_animation);
            animation.setInterpolator(new LinearInterpolator());
            try {
                lanternBallImage.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.removeMessages(danceTabsHideMessage);
            handler.sendEmptyMessageDelayed(danceTabsHideMessage, 2500);
        }else {
            handler.removeMessages(danceTabsHideMessage);
            danceButtonOne.setVisibility(View.VISIBLE);
            danceButtonTwo.setVisibility(View.VISIBLE);
            danceButtonThree.setVisibility(View.VISIBLE);
            lanternFlashImage.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if (lanternSeekBarVisible){
                lanternSeekBar.setVisibility(View.VISIBLE);
            }
            // The music only stops here and is not released, so the player is reused if the dance
            // restarts.
            lanternDanceTask.halt();
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
            handler.removeMessages(updateRgbColor);
            if (flickerTask != null){
                flickerTask.stopFlicker();
                flickerTask = null;
            }
            lanternDanceTask = null;
            lanternBallImage.clearAnimation();
            lanternLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Remembers whether the speed bar was opened, so hiding and re-showing the dance controls
     * includes it only then.
     */
    private boolean lanternSeekBarVisible = false;
    private void toggleLanternSeekBar() {
        if (lanternSeekBarVisible){
            lanternSeekBar.setVisibility(View.INVISIBLE);
            lanternSeekBarVisible = false;
        }else {
            lanternSeekBar.setVisibility(View.VISIBLE);
            lanternSeekBarVisible = true;
        }
    }

    /**
     * Every torch toggle that comes through here runs on the single-thread executor.
     */
    private void toggleTorch() {
        toggleTorchAsync();
    }

    /**
     * Probes the legacy camera and reopens it on failure, then flips the torch by flash mode. Off
     * sets FLASH_MODE_OFF, stops the preview (or restarts it for the flagged manufacturer) and
     * releases the wake lock. On sets FLASH_MODE_TORCH, previews into previewTexture and takes a
     * dim wake lock. Message 71 or 72 goes out before the flash changes, and failures reopen the
     * camera once before falling back to message 70 or 74.
     */
    private void toggleTorchLegacy() {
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
            if(camera == null) {
                handler.sendEmptyMessage(70);
                return;
            }
            try {
                cameraParameters = camera.getParameters();
                cameraUnavailable = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                camera = null;
                cameraUnavailable = true;
                handler.sendEmptyMessage(70);
                return;
            }
        }
        // With a null camera this pass only reopens it; the torch is not toggled until the next
        // call.
        if (!cameraUnavailable) {
            if (camera != null) {
                if (torchOn) {
                    if (torchActive) {
                        handler.sendEmptyMessage(72);
                        if (torchTimerTask != null) {
                            torchTimerTask.cancel();
                            torchTimerTask = null;
                        }
                        try {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(cameraParameters);
                            // Only the flagged manufacturer restarts the preview when switching
                            // off; every other device stops it.
                            if (isMeizu) {
                                camera.startPreview();
                            } else {
                                camera.stopPreview();
                            }
                            torchWakeLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(LegacyCameraHolder.reopenCamera()) {
                                camera = LegacyCameraHolder.getCamera();
                                if (camera != null) {
                                    try {
                                        cameraParameters = camera.getParameters();
                                        cameraUnavailable = false;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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
                        torchActive = false;
                        torchOn = !torchOn;
                    }
                } else {
                    if (!torchActive) {
                        handler.sendEmptyMessage(71);
                        if(timerIndex != 0) {
                            if (torchTimerTask != null) {
                                torchTimerTask.cancel();
                                torchTimerTask = null;
                            }
                            torchTimerTask = new TorchTimerTask(handler);
                            // The timer length is seeded only when lastSensorTime is still 0, so a
                            // value left from an earlier run is kept.
                            if(lastSensorTime == 0) {
                                lastSensorTime = timerDurations[timerIndex] * 60;
                            }
                            torchTimerTask.start();
                        }
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        try {
                            camera.setParameters(cameraParameters);
                            // A preview target must be set before startPreview, and previewTexture
                            // serves as that target without a visible view.
                            camera.setPreviewTexture(previewTexture);
                            camera.setPreviewCallback(null);
                            camera.startPreview();
                            torchWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CPUKeepRunning");
                            torchWakeLock.acquire();
                        } catch (Exception e) {
                            if(LegacyCameraHolder.reopenCamera()) {
                                camera = LegacyCameraHolder.getCamera();
                                if (camera != null) {
                                    try {
                                        cameraParameters = camera.getParameters();
                                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                        camera.setParameters(cameraParameters);
                                        camera.setPreviewTexture(previewTexture);
                                        camera.startPreview();
                                        torchWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CPUKeepRunning");
                                        torchWakeLock.acquire();
                                        cameraUnavailable = false;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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
                        torchActive = true;
                        torchOn = !torchOn;
                    }
                }
            } else { // null == camera
                if(LegacyCameraHolder.reopenCamera()) {
                    camera = LegacyCameraHolder.getCamera();
                    if (camera != null) {
                        try {
                            cameraParameters = camera.getParameters();
                            cameraUnavailable = false;
                        } catch (Exception e) {
                            e.printStackTrace();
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
        }
    }

    /**
     * Runs setTorchState on the executor's single worker. Because of the SynchronousQueue and
     * DiscardPolicy, a toggle submitted while another is still running is dropped silently, so
     * fast repeated taps collapse into one.
     */
    private void toggleTorchAsync() {
        executor.execute(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                MoreToolsActivity.this.setTorchState();
            }
        });
    }

    // 摩斯闪烁，MorseCodeThread 负责闪烁
    private void toggleMorseCode(boolean isSos) {
        // Turns a lit torch off and readies the camera, then starts or stops Morse. When running,
        // it stops and releases the thread. When idle, true plays the fixed "sos" text and false
        // the validated input, and both start paths cancel any old thread first.
        // FlashLightFragment's flag is synced, "updateMorseState" is posted, and any exception is
        // caught and ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (torchOn) {
                    setTorchState();
                } else {
                    if(TorchController.getCameraHandle() == null) {
                        TorchController.initCamera(getContext());
                    }
                }
            } else {
                if (torchOn) {
                    setTorchState();
                } else {
                    try {
                        camera.getParameters();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(LegacyCameraHolder.reopenCamera()) {
                            camera = LegacyCameraHolder.getCamera();
                            if (camera != null) {
                                try {
                                    cameraParameters = camera.getParameters();
                                    cameraUnavailable = false;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    camera = null;
                                    cameraUnavailable = true;
                                    BackgroundRunHelper.showWhitelistGuideDialog(getContext());
                                }
                            }
                        } else {
                            camera = null;
                            cameraUnavailable = true;
                            BackgroundRunHelper.showWhitelistGuideDialog(getContext());
                        }
                    }
                }
            }
            if (!cameraUnavailable) {
                if (morseRunning) {
                    if (morseSwitch != null) {
                        morseSwitch.setImageResource(R.mipmap.morse_screen_off);
                    }
                    if (morseTask != null ) {
                        morseTask.cancel();
                        morseTask.releaseCamera();
                        morseTask = null;
                    }
                    morseRunning = !morseRunning;
                    ToastHelper.showToast(getContext(),getContext().getResources().getString(R.string.close_morse), Toast.LENGTH_SHORT);
                    FlashLightFragment.morseRunning = false;
                    EventBus.getDefault().post("updateMorseState");
                } else {
                    // The SOS path does not touch morseSwitch or morseEdit, so it works before the
                    // Morse panel has ever been inflated.
                    if (isSos) {
                        //SOS
                        morseCode = "sos";
                        if (morseTask != null) {
                            morseTask.cancel();
                            morseTask.releaseCamera();
                            morseTask = null;
                        }
                        morseTask = new MorseCodeThread(handler, camera, cameraParameters, morseCode, morseRepeat);
                        morseTask.start();
                        morseRunning = !morseRunning;
                    } else if (isMorseInputValid()) {
                        //摩斯输入框
                        morseSwitch.setImageResource(R.mipmap.morse_screen_on);
                        if (morseTask != null) {
                            morseTask.cancel();
                            morseTask.releaseCamera();
                            morseTask = null;
                        }
                        morseTask = new MorseCodeThread(handler, camera, cameraParameters, morseCode, morseRepeat);
                        morseTask.start();
                        morseRunning = !morseRunning;
                    }
                    // Written even when validation failed, in which case morseRunning is still
                    // false.
                    FlashLightFragment.morseRunning = morseRunning;
                    EventBus.getDefault().post("updateMorseState");
                }
            }
        } catch (Exception e){

        }

    }

    /**
     * Turning on sets full window brightness, paints the view white and hides the switch after
     * 1600 ms. Turning off cancels that hide, shows the switch, clears the color and drops the
     * brightness override. The flag flips last.
     */
    private void toggleScreenLight() {
        if(screenLightOn) {
            handler.removeMessages(screenCloseMessage);
            if(screenSwitch.getVisibility() == View.INVISIBLE) {
                screenSwitch.setVisibility(View.VISIBLE);
            }
            screenSwitch.turnOn();
            screenView.setBackgroundColor(Color.TRANSPARENT);
            restoreBrightnessOnExit();
        } else {
            setScreenBrightness(1.0f);
            screenSwitch.turnOff();
            screenView.setBackgroundColor(Color.WHITE);
            handler.sendEmptyMessageDelayed(screenCloseMessage, 1600);
        }
        screenLightOn = !screenLightOn;
    }

    private MediaPlayer musicPlayer;
    /**
     * Reuses the single MediaPlayer: it resets it, points it at the raw resource by
     * android.resource URI, prepares it synchronously and loops. An index outside musicResources
     * throws inside the try and gets the same toast as a load error, while a null player gets a
     * different toast.
     */
    private void playMusic(int selectedMusic) {
        if (musicPlayer != null) {
            try {
                musicPlayer.reset();
                musicPlayer.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + musicResources[selectedMusic]));
                musicPlayer.prepare();
                musicPlayer.setLooping(true);
                musicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showToast(getContext(), "音频源装载错误", Toast.LENGTH_SHORT);
            }
        } else {
            ToastHelper.showToast(getContext(), "越界播放", Toast.LENGTH_SHORT);
        }
    }

    private WindowManager.LayoutParams windowParams;

    /**
     * 恢复原有亮度
     */
    public void restoreBrightnessOnExit() {
        // Hands brightness back to the system setting with BRIGHTNESS_OVERRIDE_NONE instead of a
        // saved value.
        resetScreenBrightness();
    }

    private void resetScreenBrightness() {
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // windowParams must already hold the activity's attributes, as set by
        // saveScreenBrightness.
        getActivity().getWindow().setAttributes(windowParams);
    }

    private int savedBrightness;

    private void restoreSavedBrightness() {
        // savedBrightness is on the 0–255 system scale, so 102 becomes 0.4. This sets an explicit
        // override, unlike restoreBrightnessOnExit.
        setScreenBrightness(savedBrightness / 255F);
    }

    public void setScreenBrightness(float screenBrightness) {
        // Values run from 0 to 1; the fragment must still be attached, because getActivity is used
        // directly.
        windowParams.screenBrightness = screenBrightness;
        getActivity().getWindow().setAttributes(windowParams);
    }

    /**
     * The single toggle point for the torch. On API 23 and up, it initializes TorchController,
     * lights the first listed camera through CameraManager.setTorchMode, and flips the shared
     * flags only when they agree. Below API 23 it delegates to toggleTorchLegacy. It runs on
     * whichever thread calls it: the executor, or the main thread when Morse, dance and strobe
     * code call it.
     */
    private void setTorchState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!TorchController.initCamera(getContext())) {
                    handler.sendEmptyMessage(70);
                } else {
                    CameraManager cameraManager = (CameraManager) TorchController.getCameraHandle();
                    if(cameraManager == null) {
                        return;
                    }
                    // The first listed id is stored in MainActivity1.cameraId and used for both on
                    // and off.
                    MainActivity1.cameraId = cameraManager.getCameraIdList()[0];
                    if (torchOn) {
                        if (torchActive) {
                            if (torchTimerTask != null) {
                                torchTimerTask.cancel();
                                torchTimerTask = null;
                            }
                            handler.sendEmptyMessage(72);
                            cameraManager.setTorchMode(MainActivity1.cameraId, false);
                            try {
                                torchWakeLock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            torchActive = false;
                            torchOn = false;
                        }
                    } else {
                        if (!torchActive) {
                            if (timerIndex != 0) {
                                if (torchTimerTask != null) {
                                    torchTimerTask.cancel();
                                    torchTimerTask = null;
                                }
                                torchTimerTask = new TorchTimerTask(handler);
                                if (lastSensorTime == 0) {
                                    lastSensorTime = timerDurations[timerIndex] * 60;
                                }
                                torchTimerTask.start();
                            }
                            handler.sendEmptyMessage(71);
                            cameraManager.setTorchMode(MainActivity1.cameraId, true);
                            try {
                                // Torch strength is applied only on API 33 and up, and any failure
                                // there is swallowed. It comes after setTorchMode(true), which lights
                                // the torch on every version at the default level.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    cameraManager.turnOnTorchWithStrengthLevel(MainActivity1.cameraId, settings.getTorchStrength());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Wake-lock failures are caught separately, so the torch flags are
                                // still set after the torch has lit.
                                torchWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CPUKeepRunning");
                                torchWakeLock.acquire();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            torchActive = true;
                            torchOn = true;
                        }
                    }
                }
            } catch (Exception e) {
                // On failure, it opens and releases the legacy camera and retries once. Once
                // retryCount is nonzero, later failures show the guide through message 70 instead.
                e.printStackTrace();
                LegacyCameraHolder.openCamera();
                LegacyCameraHolder.releaseCamera();
                if (retryCount != 0) {
                    handler.sendEmptyMessage(70);
                } else {
                    retryCount++;
                    setTorchState();
                }
            }
        } else {
            toggleTorchLegacy();
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels a pending rating prompt before anything else, so it cannot fire on a destroyed
        // fragment.
        handler.removeMessages(MoreToolsActivity.caiJinMessage);
        super.onDestroy();
        // Releases the keep-screen-on lock, stops every flash user with a 500 ms sleep on the
        // calling thread after each, and turns the torch off unless the activity was brought to
        // the front. Then it releases both camera holders, the legacy camera and the preview.
        if(keepScreenOnWakeLock != null) {
            keepScreenOnWakeLock.release();
            keepScreenOnWakeLock = null;
        }
        if (torchTimerTask != null) {
            torchTimerTask.cancel();
            torchTimerTask = null;
            sleepQuietly(500L);
        }
        if (strobeTask != null) {
            strobeTask.halt();
            strobeTask.releaseCamera();
            strobeTask = null;
            sleepQuietly(500L);
        }
        if (morseTask != null) {
            morseTask.cancel();
            morseTask.releaseCamera();
            morseTask = null;
            if (morseRunning){
                toggleMorseCode(false);
            }
            sleepQuietly(500L);
        }
        if (flickerTask != null) {
            flickerTask.stopFlicker();
            flickerTask.release();
            flickerTask = null;
            sleepQuietly(500L);
        }
        // The torch stays on when the host activity's intent carries
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        if((getActivity().getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 && torchOn) {
            setTorchState();
        }
        if(musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        // Both holders are released whatever the API level, since either may have been opened by
        // the retry paths.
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
        handler.removeMessages(colorIndicateMessage);
        handler.removeMessages(bulbIndicateMessage);
        if(cameraPreviewHelper != null) {
            cameraPreviewHelper.stopPreview();
            cameraPreviewHelper = null;
        }
    }

    @Override
    public void onDestroyView() {
        // removeCallbacksAndMessages(null) clears every pending message, including delayed hides
        // and worker ticks, so none runs against destroyed views. The EventBus subscription taken
        // in onCreateView is undone here.
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (cameraPreviewHelper != null) {
            cameraPreviewHelper.stopPreview();
        }
        EventBus.getDefault().unregister(this);
    }

    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void exitCurrentMode() {
        handler.removeMessages(19);
        // Tears down whatever uiType names and returns to the grid through hidePanel. Most light
        // modes restore brightness twice: restoreSavedBrightness sets the saved value, then
        // restoreBrightnessOnExit removes the override, so the system setting ends up in effect.
        switch (uiType) {
            case UI_TYPE_SCREEN_LIGHT:
                handler.removeMessages(MoreToolsActivity.screenPanelHidden);
                // A lit screen light goes through its toggle, so its switch and timer are reset
                // too.
                if (screenLightOn){
                    toggleScreenLight();
                } else {
                    restoreBrightnessOnExit();
                }
                hidePanel(screenView);
                restoreSavedBrightness();
                // Clears the first-run hint if it is still up when the panel closes, and records
                // it as seen.
                if(remindView != null && isFirstRun()) {
                    screenImageView.clearAnimation();
                    remindView.setVisibility(View.GONE);
                    markFirstRunDone();
                }
                StatService.onEventEnd(getContext(), "zero3", "屏幕光");
                break;
            case UI_TYPE_OK_3:
                handler.removeMessages(MoreToolsActivity.PanelContentHiddenMessage);
                if (strobeTask != null) {
                    strobeTask.halt();
                    strobeTask = null;
                }
                hidePanel(flashLayout);
                restoreSavedBrightness();
                StatService.onEventEnd(getContext(), "zero4", "闪光灯");
                break;
            case UI_TYPE_OK_4:
                handler.removeMessages(MoreToolsActivity.lightPanelHidden);
                //恢复系统亮度
                restoreSavedBrightness();
                restoreBrightnessOnExit();
                hidePanel(bulbLayout);
                StatService.onEventEnd(getContext(), "zero5", "灯泡");
                break;
            case UI_TYPE_OK_5:
                handler.removeMessages(MoreToolsActivity.ColorPanelHiddenMessage);
                handler.removeMessages(MoreToolsActivity.colorIndicateMessage);
                hidePanel(colorLayout);
                //恢复系统亮度
                restoreSavedBrightness();
                restoreBrightnessOnExit();
                StatService.onEventEnd(getContext(), "zero6", "变色版");
                // Tells EventBus subscribers that the color board closed.
                EventBus.getDefault().post("bulbClose");
                break;
            case UI_TYPE_OK_7:
                hidePanel(warningLayout);
                //恢复系统亮度
                restoreSavedBrightness();
                restoreBrightnessOnExit();
                warningScreenActive = false;
                if(policeLightTask != null) {
                    policeLightTask.halt();
                    policeLightTask = null;
                }
                StatService.onEventEnd(getContext(), "zero7", "警示灯");
                break;
            case UI_TYPE_MORSE_LIGHT:
                if (morseTask != null) {
                    morseTask.cancel();
                    morseTask = null;
                    if (morseRunning){
                        toggleMorseCode(false);
                    }
                }
                FlashLightFragment.morseRunning = false;
                handler.removeMessages(morsePanelHidden);
                // The keyboard is hidden before the panel goes, since the Morse input may still
                // have focus.
                inputMethodManager.hideSoftInputFromWindow(morseEdit.getWindowToken(), 0);
                hidePanel(morseLayout);
                StatService.onEventEnd(getContext(),"zero8", "摩斯电码");
                break;
            case UI_TYPE_PARTY_DANCE_LAMP:
                // Ignored while the music dialog is open; uiType and uiTransitioning stay
                // unchanged, so the close button does nothing until the dialog is dismissed.
                if(musicDialogShowing) {
                    return;
                }
                handler.removeMessages(MoreToolsActivity.lanternPanelHidden);
                if(flickerTask != null) {
                    flickerTask.stopFlicker();
                    flickerTask = null;
                }
                if (lanternDanceTask != null){
                    lanternDanceTask.halt();
                    handler.removeMessages(danceTabsHideMessage);
                    danceButtonOne.setVisibility(View.VISIBLE);
                    danceButtonTwo.setVisibility(View.VISIBLE);
                    danceButtonThree.setVisibility(View.VISIBLE);
                    lanternFlashImage.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    if (lanternSeekBarVisible){
                        lanternSeekBar.setVisibility(View.VISIBLE);
                    }
                    handler.removeMessages(updateRgbColor);
                    lanternDanceTask = null;
                    lanternBallImage.clearAnimation();
                    lanternLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                hidePanel(lanternLayout);
                //恢复系统亮度
                restoreSavedBrightness();
                restoreBrightnessOnExit();
                StatService.onEventEnd(getContext(), "zero9", "聚会舞灯");
                break;

            case UI_TYPE_WARNING_LIGHT:
                handler.removeMessages(MoreToolsActivity.soundPolicePanelHidden);
                if (warningLightTask != null) {
                    warningLightTask.requestStop();
                    warningLightTask = null;
                }
                //恢复系统亮度
                restoreSavedBrightness();
                restoreBrightnessOnExit();
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                // The car-light animation is stopped here, while the thread above is only asked to
                // stop.
                soundPoliceAnimation.stop();
                hidePanel(soundPoliceLayout);
                StatService.onEventEnd(getContext(), "zero11", "警报灯");
                break;
            case UI_TYPE_RULER:
                if (cameraPreviewHelper != null) {
                    cameraPreviewHelper.stopPreview();
                }
                hidePanel(rulerLayout);
                break;
            case UI_TYPE_CYCLE_RULER:
                // Stops the protractor camera preview before hiding its panel.
                if (cameraPreviewHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cameraPreviewHelper.stopPreview();
                }
                hidePanel(protractorLayout);
                break;
            case UI_TYPE_MARQUEE:
                marqueeView.stop();
                marqueeView.setVisibility(View.GONE);
                // The stub forwards setVisibility to the layout it inflated, so hiding the stub
                // hides the marquee.
                hidePanel(marqueeStub);
                break;
            case UI_TYPE_LEVEL:
                // Unregisters all three sensors that showLevel registered with this listener.
                sensorManager.unregisterListener(sensorListener);
                hidePanel(levelLayout);
                break;
        }
    }

    /**
     * The common exit. It marks the grid as current, swaps the panel out and the grid in, clears
     * uiTransitioning so a tile can open again, and hides the close button.
     */
    private void hidePanel(View panel) {
        uiType = UiType.UI_TYPE_CHOOSE;
        try {
            panel.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        panel.setVisibility(View.GONE);
        try {
            toolsLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.VISIBLE);
        uiTransitioning = false;
        closeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Alarm mode runs at full brightness with the looping police track (index 7), a
     * SoundPoliceThread ticking the handler, and the car-light animation. A second thread is not
     * started while one exists.
     */
    public void showSoundPolice(View view) {
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!soundPoliceInflated) {
            View soundPoliceView = soundPoliceStub.inflate();
            soundPoliceInflated = true;
            soundPoliceLayout = (FrameLayout) soundPoliceView.findViewById(R.id.ui_sound_police);
            soundPoliceText = (TextView) soundPoliceView.findViewById(R.id.ui_sound_police_text);
            soundPoliceAnimation = (AnimationDrawable) ((ImageView) soundPoliceView.findViewById(R.id.ui_sound_police_anim)).getDrawable();
        }
        uiType = UiType.UI_TYPE_WARNING_LIGHT;
        saveScreenBrightness();
        // Brightness is saved first so exitCurrentMode can restore it, then raised to full.
        setScreenBrightness(1.0f);
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            soundPoliceLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundPoliceLayout.setVisibility(View.VISIBLE);
        soundPoliceText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(soundPolicePanelHidden, 1600L);
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        }
        playMusic(7);
        if (warningLightTask == null) {
            warningLightTask = new SoundPoliceThread(handler);
            warningLightTask.start();
            soundPoliceAnimation.start();
        }
        StatService.onEventStart(getContext(), "zero11", "警报灯");
    }

    /**
     * Warning-light mode runs at full brightness with a fresh TickerThread driving the handler;
     * any previous ticker is halted first, so only one runs.
     */
    public void showPoliceLight(View view) {
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!warningInflated) {
            View warningView = warningStub.inflate();
            warningInflated = true;
            warningLayout = (FrameLayout) warningView.findViewById(R.id.ui_warning);
            warningOnImage = (ImageView) warningView.findViewById(R.id.img_warming_on);
            warningOffImage = (ImageView) warningView.findViewById(R.id.img_warming_off);
            warningText = (TextView) warningView.findViewById(R.id.warning_text);
        }
        uiType = UiType.UI_TYPE_OK_7;
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            warningLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        warningLayout.setVisibility(View.VISIBLE);
        saveScreenBrightness();
        setScreenBrightness(1.0f);
        warningScreenActive = true;
        if (policeLightTask != null) {
            policeLightTask.halt();
            policeLightTask = null;
        }
        warningText.setVisibility(View.VISIBLE);
        policeLightTask = new TickerThread(handler);
        policeLightTask.start();
        StatService.onEventStart(getContext(), "zero7", "警示灯");
    }

    SeekBar flashTimeSeekBar;
    SeekBar flashRateSeekBar;
    /**
     * Wires the three seek bars and the switch on each open and syncs the switch 200 ms later. It
     * sets the brightness bar from the saved brightness and starts the strobe through
     * restartFlashTask.
     */
    public void showFlashStrobe(View view) {
        if(uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        flashSwitchOn = true;
        if (!flashInflated) {
            View flashView = flashStub.inflate();
            flashInflated = true;
            flashLayout = flashView.findViewById(R.id.ui_flash);
            flashText = flashView.findViewById(R.id.fix_flash_text);
            brightnessSeekBar = (SeekBar) flashView.findViewById(R.id.brightness_seekbar);
            flashTimeSeekBar = (SeekBar) flashView.findViewById(R.id.flash_time_seekbar);
            flashRateSeekBar = (SeekBar) flashView.findViewById(R.id.flash_rate_seekbar);
            flashLampSwitch = (SwitchVerticalSlideBig) flashView.findViewById(R.id.flash_lamp_switch);
        }
        uiType = UiType.UI_TYPE_OK_3;
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        flashSwitchOn = true;
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        flashTimeSeekBar.setOnSeekBarChangeListener(this);
        flashRateSeekBar.setOnSeekBarChangeListener(this);
        //滑动监听接口
        flashLampSwitch.setSlideListener(new BooleanCallback(){
            @Override
            public void onResult(boolean state)
            {
                flashSwitchOn = state;
                // Pausing and resuming act on the running thread only; with no thread, the switch
                // only records the state.
                if(flashSwitchOn) {
                    if(strobeTask != null) {
                        strobeTask.resumeStrobe();
                    }
                } else {
                    if(strobeTask != null) {
                        strobeTask.pauseStrobe();
                    }
                }
            }
        });
        // Runs 200 ms after the panel is set up, then drives the switch widget from flashSwitchOn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MoreToolsActivity.this.flashSwitchOn) {
                    MoreToolsActivity.this.flashLampSwitch.turnOff();
                } else {
                    MoreToolsActivity.this.flashLampSwitch.turnOn();
                }
            }
        }, 200);
        saveScreenBrightness();
        // savedBrightness is on the 0–255 scale and the bar on 0–100, so 204 maps to 80.
        brightnessSeekBar.setProgress((int) (savedBrightness / 255.0F * 100.0F));
        try {
            flashLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        flashLayout.setVisibility(View.VISIBLE);
        flashText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(PanelContentHiddenMessage, 1600L);
        restartFlashTask();
        StatService.onEventStart(getContext(), "zero4", "闪光灯");

    }

    private boolean levelInflated ;
    /**
     * Inflates once, wiring the seven color buttons and restoring the saved color (default 1).
     * Each open registers the orientation sensor at normal rate and the magnetometer and
     * accelerometer at game rate, all feeding sensorListener. Unlike the other show methods, it
     * neither checks nor sets uiTransitioning.
     */
    public void showLevel(){
        if (!levelInflated){
            levelInflated = true;
            View levelView = levelStub.inflate();
            levelLayout = levelView.findViewById(R.id.level_view);
            this.levelView =  levelView.findViewById(R.id.levelView_ghz);
            levelXText = levelView.findViewById(R.id.level_x);
            levelYText = levelView.findViewById(R.id.level_y);
            colourFrame = (FrameLayout) levelView.findViewById(R.id.frameLayout_colour);
            colourTickOne = (ImageView) levelView.findViewById(R.id.colour_tick_one);
            colourTickTwo = (ImageView) levelView.findViewById(R.id.colour_tick_two);
            colourTickThree = (ImageView) levelView.findViewById(R.id.colour_tick_three);
            colourTickFour = (ImageView) levelView.findViewById(R.id.colour_tick_four);
            colourTickFive = (ImageView) levelView.findViewById(R.id.colour_tick_five);
            colourTickSix = (ImageView) levelView.findViewById(R.id.colour_tick_six);
            colourTickSeven = (ImageView) levelView.findViewById(R.id.colour_tick_seven);
            ImageView colourBtnOne = (ImageView) levelView.findViewById(R.id.colour_btn_one);
            ImageView colourBtnTwo = (ImageView) levelView.findViewById(R.id.colour_btn_two);
            ImageView colourBtnThree = (ImageView) levelView.findViewById(R.id.colour_btn_three);
            ImageView colourBtnFour = (ImageView) levelView.findViewById(R.id.colour_btn_four);
            ImageView colourBtnFive = (ImageView) levelView.findViewById(R.id.colour_btn_five);
            ImageView colourBtnSix = (ImageView) levelView.findViewById(R.id.colour_btn_six);
            ImageView colourBtnSeven = (ImageView) levelView.findViewById(R.id.colour_btn_seven);
            colourBtnOne.setOnClickListener(this);
            colourBtnTwo.setOnClickListener(this);
            colourBtnThree.setOnClickListener(this);
            colourBtnFour.setOnClickListener(this);
            colourBtnFive.setOnClickListener(this);
            colourBtnSix.setOnClickListener(this);
            colourBtnSeven.setOnClickListener(this);
            SharedPreferences colorPrefs = getContext().getSharedPreferences("SAVE_COLOR", Context.MODE_PRIVATE);
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            // Reads the same key that saveColorChoice writes; 1 is used when nothing is stored.
            int state = colorPrefs.getInt("saveColor", 1);
            showColourTick(state);
        }
        // 注册传感器数据监听
        this.sensorManager.registerListener(sensorListener,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_NORMAL);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener,magneticSensor,SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener,accelerometer,SensorManager.SENSOR_DELAY_GAME);
        saveScreenBrightness();
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        levelLayout.setVisibility(View.VISIBLE);
        try {
            levelLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uiType = UiType.UI_TYPE_LEVEL;
    }

    private boolean screenInflated;
    protected View screenImageView;
    protected View remindView;
    /**
     * Opens the screen-light panel with the light off; the switch listener toggles both the view
     * and the brightness. On the very first run, a pulsing hint is added.
     */
    public void showScreenLight(View view)
    {
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!screenInflated) {
            View screenView = screenStub.inflate();
            screenInflated = true;
            this.screenView = (ScreenView) screenView.findViewById(R.id.ui_screen);
            screenText = screenView.findViewById(R.id.screen_text);
            screenSwitch = (SwitchVerticalSlideBig) screenView.findViewById(R.id.screen_switch);
            this.screenView.setOnClickListener(this);
        }
        uiType = UiType.UI_TYPE_SCREEN_LIGHT;
        // The listener ignores the reported state and simply toggles, so the view and
        // screenLightOn have to start in agreement.
        screenSwitch.setSlideListener(new BooleanCallback() {
            @Override
            public void onResult(boolean state)
            {
                screenView.toggleLight();
                toggleScreenLight();
            }
        });
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            this.screenView.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.screenView.setVisibility(View.VISIBLE);
        screenText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(screenPanelHidden, 1600L);
        saveScreenBrightness();
        StatService.onEventStart(getContext(), "zero3", "屏幕光");
        if(isFirstRun()) {
            showScreenRemind();
        }
    }

    /**
     * Pulses the hint image vertically from 0.5 to 1.5 scale around its center, one second each
     * way and reversing without end, until a tap or the exit clears it. Its views come from
     * rootView rather than a stub.
     */
    private void showScreenRemind() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        remindView = rootView.findViewById(R.id.screen_remind);
        remindView.setVisibility(View.VISIBLE);
        screenImageView = rootView.findViewById(R.id.screen_image);
        screenImageView.startAnimation(animation);
        remindView.setOnClickListener(this);
    }

    private boolean morseInflated;
    /**
     * Inflates once, binding the repeat box to morseRepeat and the switch to onClick. Each open
     * sets the switch image from FlashLightFragment.morseRunning, so Morse started elsewhere shows
     * correctly.
     */
    public void showMorse(View view) {
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!morseInflated) {
            View morseView = morseStub.inflate();
            CheckBox repeatCheckBox = (CheckBox) morseView.findViewById(R.id.morse_checkbox);
            repeatCheckBox.setChecked(morseRepeat);
            morseSwitch = (ImageView) morseView.findViewById(R.id.morse_switch);
            morseSwitch.setOnClickListener(this);
            morseInflated = true;
            morseLayout = (FrameLayout) morseView.findViewById(R.id.ui_morse);
            morseText = morseView.findViewById(R.id.morse_text);
            morseEdit = (EditText) morseView.findViewById(R.id.et_morse_code);
            repeatCheckBox.setOnCheckedChangeListener(this);
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if(FlashLightFragment.morseRunning) {
            morseSwitch.setImageResource(R.mipmap.morse_screen_on);
        } else {
            morseSwitch.setImageResource(R.mipmap.morse_screen_off);
        }
        uiType = UiType.UI_TYPE_MORSE_LIGHT;
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        try {
            morseLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        morseLayout.setVisibility(View.VISIBLE);
        morseText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MoreToolsActivity.morsePanelHidden, 1600L);
        StatService.onEventStart(getContext(), "zero8", "摩斯电码");
    }

    /**
     * Lowercases the text into morseCode and accepts only a–z, 0–9 and space (32). "SOS 1" passes
     * as "sos 1", while "sos!" fails on '!'. Empty input and bad characters each show their own
     * toast.
     */
    private boolean isMorseInputValid() {
        morseCode = morseEdit.getText().toString().toLowerCase();
        if(TextUtils.isEmpty(morseCode)){
            ToastHelper.showToast(getContext(),getContext().getResources().getString(R.string.input_morse), Toast.LENGTH_SHORT);
            return false;
        }
        char ch;
        int size = morseCode.length();
        for(int index = 0; index < size; index++){
            ch = morseCode.charAt(index);
            if((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == 32){
                continue;
            }
            ToastHelper.showToast(getContext(),getContext().getResources().getString(R.string.morse_judge), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
    /**
     * 手持弹幕
     */
    public void showMarquee(View view)
    {
        // The one-time set-up inflates the marquee layout, hides the settings and history, and
        // wires the input, history, direction, speed, size and color controls. Each open then
        // reloads text, direction, size, speed and color from settings and starts scrolling.
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!marqueeInitialized) {
            marqueeInitialized = true;
            View layout = marqueeStub.inflate();
            bottomSettingLayout = layout.findViewById(R.id.bottom_setting_layout);
            historyScrollView = layout.findViewById(R.id.setting_history_layout);
            marqueeSettingLayout = layout.findViewById(R.id.marquee_setting_layout);
            marqueeSettingIcon = layout.findViewById(R.id.marquee_setting_icon);
            marqueeHistoryIcon = layout.findViewById(R.id.marquee_history_icon);
            marqueeView = layout.findViewById(R.id.marquee_text);
            marqueeContainer = layout.findViewById(R.id.marquee_view);
            directionLeftLayout = layout.findViewById(R.id.direction_left);
            directionRightLayout = layout.findViewById(R.id.direction_right);
            directionLeftIcon = layout.findViewById(R.id.direction_left_icon);
            directionRightIcon = layout.findViewById(R.id.direction_right_icon);
            marqueeHistoryLayout = layout.findViewById(R.id.marquee_history_layout);
            marqueeHistoryRecycler = layout.findViewById(R.id.marquee_history_recycler);
            marqueeDeleteIcon = layout.findViewById(R.id.marquee_delete_icon);
            marqueeEdit = layout.findViewById(R.id.marquee_edit);
            speedOneLayout = layout.findViewById(R.id.speed_1);
            speedTwoLayout = layout.findViewById(R.id.speed_2);
            speedThreeLayout = layout.findViewById(R.id.speed_3);
            speedFourLayout = layout.findViewById(R.id.speed_4);
            speedFiveLayout = layout.findViewById(R.id.speed_5);
            speedTextOne = layout.findViewById(R.id.speed_text_1);
            speedTextTwo = layout.findViewById(R.id.speed_text_2);
            speedTextThree = layout.findViewById(R.id.speed_text_3);
            speedTextFour = layout.findViewById(R.id.speed_text_4);
            speedTextFive = layout.findViewById(R.id.speed_text_5);
            sizeOneLayout = layout.findViewById(R.id.size_1);
            sizeTwoLayout = layout.findViewById(R.id.size_2);
            sizeThreeLayout = layout.findViewById(R.id.size_3);
            sizeFourLayout = layout.findViewById(R.id.size_4);
            sizeTextOne = layout.findViewById(R.id.size_text_1);
            sizeTextTwo = layout.findViewById(R.id.size_text_2);
            sizeTextThree = layout.findViewById(R.id.size_text_3);
            sizeTextFour = layout.findViewById(R.id.size_text_4);

            marqueeSettingLayout.setVisibility(View.GONE);
            marqueeHistoryLayout.setVisibility(View.GONE);
            historyScrollView.setVisibility(View.GONE);

            marqueeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Blank input detaches the text from any history entry by resetting
                    // danmakuColorIndex.
                    if (StringEmptyUtil.isBlank(marqueeEdit.getText().toString())) {
                        danmakuColorIndex = -1;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            marqueeEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touching the input closes the settings and history panes; returning false
                    // leaves the touch to the field itself.
                    if (marqueeSettingLayout.getVisibility() == View.VISIBLE) {
                        marqueeSettingLayout.setVisibility(View.GONE);
                        historyScrollView.setVisibility(View.GONE);
                        marqueeHistoryLayout.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            marqueeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Send, done, go or unspecified actions commit the text. Blank input shows a
                    // placeholder without saving; otherwise the text is saved with
                    // danmakuColorIndex, the history reloads and the keyboard is hidden. Returning
                    // true consumes every action.
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        String inputTextNew = marqueeEdit.getText().toString();
                        String inputText;
                        if (StringEmptyUtil.isBlank(inputTextNew)) {
                            inputText = "请输入弹幕文字";
                        } else {
                            inputText = inputTextNew;
                            ToolStore.saveItem(getContext(), inputTextNew, danmakuColorIndex);
                            if (danmakuHistoryAdapter != null) {
                                danmakuHistoryAdapter.reloadHistory(getContext());
                            }
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        marqueeView.setText(inputText);
                    }
                    return true;
                }
            });
            // Settings and history exclude each other: opening one closes the other, and both
            // share historyScrollView.
            marqueeSettingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (marqueeSettingLayout.getVisibility() == View.VISIBLE) {
                        marqueeSettingLayout.setVisibility(View.GONE);
                        historyScrollView.setVisibility(View.GONE);
                        marqueeHistoryLayout.setVisibility(View.GONE);
                    } else {
                        marqueeHistoryLayout.setVisibility(View.GONE);
                        marqueeSettingLayout.setVisibility(View.VISIBLE);
                        historyScrollView.setVisibility(View.VISIBLE);
                    }
                }
            });
            marqueeHistoryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (marqueeHistoryLayout.getVisibility() == View.VISIBLE) {
                        marqueeSettingLayout.setVisibility(View.GONE);
                        marqueeHistoryLayout.setVisibility(View.GONE);
                        historyScrollView.setVisibility(View.GONE);
                    } else {
                        marqueeSettingLayout.setVisibility(View.GONE);
                        marqueeHistoryLayout.setVisibility(View.VISIBLE);
                        historyScrollView.setVisibility(View.VISIBLE);
                    }

                }
            });

            // History callbacks: show or hide the clear-all icon by emptiness, delete an entry by
            // id, and on a tap load the text into the view and the input and close the panes.
            danmakuHistoryAdapter = new HistoryAdapter(getContext(), new HistoryAdapter.HistoryActionListener() {
                @Override
                public void onEmptyStateChanged(boolean showDelete) {
                    if (showDelete) {
                        marqueeDeleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        marqueeDeleteIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onItemDelete(DanmakuItem item) {
                    ToolStore.removeItem(getContext(), item.getId());
                }

                @Override
                public void onItemClick(DanmakuItem item) {
                    marqueeView.setText(item.getText());
                    marqueeEdit.setText(item.getText());
                    // The item's id becomes danmakuColorIndex, which is saved again if this text
                    // is sent again.
                    danmakuColorIndex = item.getId();
                    marqueeSettingLayout.setVisibility(View.GONE);
                    marqueeHistoryLayout.setVisibility(View.GONE);
                    historyScrollView.setVisibility(View.GONE);
                }
            });
            if (marqueePanelVisible){
                bottomSettingLayout.setVisibility(View.VISIBLE);
            }else {
                bottomSettingLayout.setVisibility(View.GONE);
            }
            // Tapping the scrolling text hides or shows the bottom panel together with the close
            // button.
            marqueeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    marqueePanelVisible = !marqueePanelVisible;
                    if (marqueePanelVisible){
                        bottomSettingLayout.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                    }else {
                        bottomSettingLayout.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                    }
                }
            });

            marqueeHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            marqueeHistoryRecycler.setHasFixedSize(true);
            marqueeHistoryRecycler.setAdapter(danmakuHistoryAdapter);
            danmakuHistoryAdapter.reloadHistory(getContext());
            marqueeDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clear-all asks for confirmation first, then empties the store and reloads
                    // the list.
                    new CustomDialog.Builder(getContext()).setTitle("")
                        .setMessage("确定要清空所有记录吗？")
                        .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToolStore.clearStore(getContext());
                                if (danmakuHistoryAdapter != null) {
                                    danmakuHistoryAdapter.reloadHistory(getContext());
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show(); //创建并显示对话框
                }
            });
            directionLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeDirection(0);
                }
            });
            directionRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeDirection(1);
                }
            });
            speedOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSpeed(1);
                }
            });
            speedTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSpeed(2);
                }
            });
            speedThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSpeed(3);
                }
            });
            speedFourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSpeed(4);
                }
            });
            speedFiveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSpeed(5);
                }
            });
            sizeOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSize(1);
                }
            });
            sizeTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSize(2);
                }
            });
            sizeThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSize(3);
                }
            });
            sizeFourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMarqueeSize(4);
                }
            });

            // Font colors sit in two rows scrolled sideways. Index 0 opens the custom picker;
            // String.format("#%06X") keeps the alpha byte for opaque colors, so 0xFF336699 is
            // saved as "#FF336699". Other swatches save their own string, and the chosen index is
            // stored with either.
            int fontColorIndex = settings.getFontColorIndex();
            // 准备颜色数据
            GridLayoutManager fontLayoutManager = new GridLayoutManager(getContext(), 2);
            fontLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            fontColorAdapter = new MarqueeTextColorAdapter(getActivity(), fontColorIndex, new MarqueeTextColorAdapter.OnMarqueeTextColorListener() {
                @Override
                public void onColorSelected(String color, int index) {
                    if (index == 0){ // 点击了自定义+事件
                        new ColorPickerPopup(getContext(), new ColorPickerPopup.OnColorConfirmListener() {
                            @Override
                            public void onColorConfirmed(int colorInt) {
                                String colourHex = String.format("#%06X", colorInt);
                                settings.setFontColor(colourHex);
                                settings.setFontColorIndex(index);
                                marqueeView.setTextColor(colorInt);
                            }
                        }).show(); // 显示颜色选择对话框
                    }else {
                        if (!StringEmptyUtil.isBlank(color)){
                            int colourInt = Color.parseColor(color);
                            marqueeView.setTextColor(colourInt);
                            settings.setFontColor(color);
                            settings.setFontColorIndex(index);
                        }
                    }
                }
            });
            fontColorRecycler = layout.findViewById(R.id.font_color_recycler);
            fontColorRecycler.setLayoutManager(fontLayoutManager);
            fontColorRecycler.setHasFixedSize(true);
            fontColorRecycler.setAdapter(fontColorAdapter);

            int bgColorIndex = settings.getBgColorIndex();
            // The background is restored from the saved string before its adapter is built.
            marqueeContainer.setBackgroundColor(Color.parseColor(settings.getBgColor()));

            GridLayoutManager bgLayoutManager = new GridLayoutManager(getContext(), 2);
            bgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            bgColorAdapter = new MarqueeBgColorAdapter(getActivity(), bgColorIndex, new MarqueeBgColorAdapter.OnMarqueeBgColorListener() {
                @Override
                public void onColorSelected(String color, int index) {
                    if (index == 0){ // 点击了自定义+事件
                        new ColorPickerPopup(getContext(), new ColorPickerPopup.OnColorConfirmListener() {
                            @Override
                            public void onColorConfirmed(int colorInt) {
                                String colourHex = String.format("#%06X", colorInt);
                                settings.setBgColor(colourHex);
                                settings.setBgColorIndex(index);
                                marqueeContainer.setBackgroundColor(colorInt);
                            }
                        }).show(); // 显示颜色选择对话框
                    }else {
                        if (!StringEmptyUtil.isBlank(color)){
                            settings.setBgColor(color);
                            settings.setBgColorIndex(index);
                            marqueeContainer.setBackgroundColor(Color.parseColor(color));
                        }
                    }
                }
            });
            bgColorRecycler = layout.findViewById(R.id.bg_color_recycler);
            bgColorRecycler.setLayoutManager(bgLayoutManager);
            bgColorRecycler.setHasFixedSize(true);
            bgColorRecycler.setAdapter(bgColorAdapter);
        }
        uiType = UiType.UI_TYPE_MARQUEE;

        // Each open shows the current input, or the placeholder when the input is blank.
        String inputText = marqueeEdit.getText().toString();
        if (StringEmptyUtil.isBlank(inputText)){
            marqueeView.setText("请输入弹幕文字");
        }else {
            marqueeView.setText(inputText);
        }

        // These setters also write their values back to settings and refresh the button
        // highlights.
        setMarqueeDirection(settings.getFontDirection());

        setMarqueeSize(settings.getTextSize());

        setMarqueeSpeed(settings.getSpeed());

        marqueeView.setTextColor(Color.parseColor(settings.getFontColor()));

        // Scrolling starts on every open, and the exit stops it.
        marqueeView.start();
        marqueeView.setVisibility(View.VISIBLE);

        saveScreenBrightness();

        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        marqueeContainer.setVisibility(View.VISIBLE);
        try {
            marqueeContainer.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StatService.onEventStart(getContext(), "手持弹幕", "手持弹幕");
    }

    RelativeLayout speedOneLayout, speedTwoLayout, speedThreeLayout, speedFourLayout, speedFiveLayout;
    RelativeLayout sizeOneLayout, sizeTwoLayout, sizeThreeLayout, sizeFourLayout;
    TextView speedTextOne, speedTextTwo, speedTextThree, speedTextFour, speedTextFive;
    TextView sizeTextOne, sizeTextTwo, sizeTextThree, sizeTextFour;
    /**
     * Saves the index, resets all four buttons, then highlights one and sets the text size. The
     * density is cast to int before multiplying, so 2.75 gives 2 × 50 = 100. An index outside 1–4
     * leaves nothing highlighted and the size unchanged.
     */
    private void setMarqueeSize(int index){
        settings.setTextSize(index);
        sizeTextOne.setTextColor(Color.WHITE);
        sizeTextTwo.setTextColor(Color.WHITE);
        sizeTextThree.setTextColor(Color.WHITE);
        sizeTextFour.setTextColor(Color.WHITE);
        sizeOneLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        sizeTwoLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        sizeThreeLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        sizeFourLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        if (index == 1){
            marqueeView.setTextSize((int) AppInfoUtils.getDensity(getContext()) * 50);
            sizeTextOne.setTextColor(getContext().getResources().getColor(R.color.main_color));
            sizeOneLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
        }else if (index == 2){
            marqueeView.setTextSize((int) AppInfoUtils.getDensity(getContext()) * 90);
            sizeTextTwo.setTextColor(getContext().getResources().getColor(R.color.main_color));
            sizeTwoLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
        }else if (index == 3){
            marqueeView.setTextSize((int) AppInfoUtils.getDensity(getContext()) * 150);
            sizeTextThree.setTextColor(getContext().getResources().getColor(R.color.main_color));
            sizeThreeLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
        }else if (index == 4){
            marqueeView.setTextSize((int) AppInfoUtils.getDensity(getContext()) * 200);
            sizeTextFour.setTextColor(getContext().getResources().getColor(R.color.main_color));
            sizeFourLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
        }
    }
    /**
     * Maps 1 to speed 3, 2 to 5, 3 to 8, 4 to 12, and any other index to 15, highlighting that
     * button; the index is saved as given.
     */
    private void setMarqueeSpeed(int index){
        settings.setSpeed(index);
        speedTextOne.setTextColor(Color.WHITE);
        speedTextTwo.setTextColor(Color.WHITE);
        speedTextThree.setTextColor(Color.WHITE);
        speedTextFour.setTextColor(Color.WHITE);
        speedTextFive.setTextColor(Color.WHITE);
        speedOneLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        speedTwoLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        speedThreeLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        speedFourLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        speedFiveLayout.setBackgroundResource(R.drawable.marquee_item_bg);
        if (index == 1){
            speedTextOne.setTextColor(getContext().getResources().getColor(R.color.main_color));
            speedOneLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            marqueeView.setSpeed(3);
        }else if (index == 2){
            speedTextTwo.setTextColor(getContext().getResources().getColor(R.color.main_color));
            speedTwoLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            marqueeView.setSpeed(5);
        }else if (index == 3){
            speedTextThree.setTextColor(getContext().getResources().getColor(R.color.main_color));
            speedThreeLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            marqueeView.setSpeed(8);
        }else if (index == 4){
            speedTextFour.setTextColor(getContext().getResources().getColor(R.color.main_color));
            speedFourLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            marqueeView.setSpeed(12);
        }else {
            speedTextFive.setTextColor(getContext().getResources().getColor(R.color.main_color));
            speedFiveLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            marqueeView.setSpeed(15);
        }
    }
    /**
     * 0 selects left, and any other value shows right in the buttons, while the raw value goes to
     * settings and MarqueeView.
     */
    private void setMarqueeDirection(int direction){
        settings.setFontDirection(direction);
        marqueeView.setFontDirection(direction);
        if (direction == 0){
            directionLeftLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            directionRightLayout.setBackgroundResource(R.drawable.marquee_item_bg);
            directionLeftIcon.setBackgroundResource(R.drawable.marquee_direction_left_selected);
            directionRightIcon.setBackgroundResource(R.drawable.marquee_direction_right);
        }else {
            directionLeftLayout.setBackgroundResource(R.drawable.marquee_item_bg);
            directionRightLayout.setBackgroundResource(R.drawable.marquee_item_select_bg);
            directionLeftIcon.setBackgroundResource(R.drawable.marquee_direction_left);
            directionRightIcon.setBackgroundResource(R.drawable.marquee_direction_right_selected);
        }
    }

    /**
     * 保存水平仪颜色
     */
    private void saveColorChoice(int colorIndex) {
        // Acts only in level mode. It persists the index under SAVE_COLOR/saveColor, which
        // showLevel reads on its first inflation.
        if(uiType != UiType.UI_TYPE_LEVEL) {
            return;
        }
        SharedPreferences.Editor editor = getContext().getSharedPreferences("SAVE_COLOR", Context.MODE_PRIVATE).edit();
        editor.putInt("saveColor", colorIndex);
        editor.apply();
        showColourTick(colorIndex);
    }
    /**
     * Hides all seven ticks, then for indices 1–7 tints the frame and shows the matching tick; any
     * other index leaves every tick hidden and the frame unchanged.
     */
    private void showColourTick(int index) {
        colourTickOne.setVisibility(View.INVISIBLE);
        colourTickTwo.setVisibility(View.INVISIBLE);
        colourTickThree.setVisibility(View.INVISIBLE);
        colourTickFour.setVisibility(View.INVISIBLE);
        colourTickFive.setVisibility(View.INVISIBLE);
        colourTickSix.setVisibility(View.INVISIBLE);
        colourTickSeven.setVisibility(View.INVISIBLE);
        switch (index){
            case 1:
                colourFrame.setBackgroundColor(0xFF3898BE);
                colourTickOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                colourFrame.setBackgroundColor(0xFF29C2BD);
                colourTickTwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                colourFrame.setBackgroundColor(0xFF71DCFB);
                colourTickThree.setVisibility(View.VISIBLE);
                break;
            case 4:
                colourFrame.setBackgroundColor(0xFF9DB9DE);
                colourTickFour.setVisibility(View.VISIBLE);
                break;
            case 5:
                colourFrame.setBackgroundColor(0xFFFF7578);
                colourTickFive.setVisibility(View.VISIBLE);
                break;
            case 6:
                colourFrame.setBackgroundColor(0xFFFF9968);
                colourTickSix.setVisibility(View.VISIBLE);
                break;
            case 7:
                colourFrame.setBackgroundColor(0xFFE6B5B8);
                colourTickSeven.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Receives EventBus strings on the main thread. "openLight" toggles the torch, "openMorse" and
     * "closeMorse" both toggle SOS Morse, and "commentActivity" opens the rating page and stops
     * further prompts. "oftenLight:<bool>" is tested before the generic colon branch, which would
     * otherwise read it as a ruler value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if(message.equals("openLight")) {
            toggleTorch();
        } else if (message.equals("openMorse")) {
            toggleMorseCode(true);
        } else if (message.equals("closeMorse")){
            toggleMorseCode(true);
        } else if (message.equals("commentActivity")) { // 跳转到好评页面
            AppRatingHelper.rateApp(getContext());
            StatService.onEvent(getContext(), "zero16","给个好评");
            SharedPreferences.Editor editor = preferences.edit();
            // openCount 3 with clickComment true keeps loadPreferencesAndCheckRating from
            // scheduling a prompt again.
            editor.putInt("openCount",3);
            editor.putBoolean("clickComment",true);
            editor.apply();
        }
        // parseBoolean turns any value other than "true" (ignoring case) into false. A missing
        // part throws and is caught, leaving the old setting, and updateWakeLock runs either way.
        if (message.startsWith("oftenLight")) {
            try {
                String[] msgArray = message.split(":");
                oftenLightSetting = Boolean.parseBoolean(msgArray[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateWakeLock();
        }else if(!StringEmptyUtil.isBlank(message) && message.contains(":")){
            try {
                String[] msgArray = message.split(":");
                if (rulerCmText != null && msgArray.length > 0){
                    if (msgArray[0].charAt(0) == '.'){ // 以小数点开头时补0
                        rulerCmText.setText("0"+ msgArray[0] +"厘米");
                    }else {
                        rulerCmText.setText(msgArray[0] +"厘米");
                    }
                }
                if (rulerInText != null && msgArray.length > 1){
                    if (msgArray[1].charAt(0) == '.'){ // 以小数点开头时补0
                        rulerInText.setText("0"+ msgArray[1] +"英寸");
                    }else {
                        rulerInText.setText(msgArray[1] +"英寸");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    View rootView;
    /**
     * Fits the camera buffer to the TextureView by display rotation. For rotations 1 and 3, the
     * buffer rect uses the swapped preview size (1080 × 2400), is centered on the view and mapped
     * with FILL. It is then scaled by the larger of viewHeight/1080 and viewWidth/2400 and rotated
     * by 90 × (rotation − 2): −90° for 1 and +90° for 3. Rotation 2 rotates 180°, and rotation 0
     * keeps the identity.
     */
    private void configureTextureTransform(TextureView textureView, int viewWidth, int viewHeight) {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, this.previewSize.getHeight(), this.previewSize.getWidth());

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // 若是横屏，则根据内容进行相应的旋转
        if (1 == rotation || 3 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / this.previewSize.getHeight(),
                (float) viewWidth / this.previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (2 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Order matters here. Views are bound before anything touches them, and settings and
     * brightness are set before the rating check, which also calls updateWakeLock and so sets
     * powerManager. The EventBus registration here is undone in onDestroyView.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.more_tools_layout, container, false);
        ButterKnife.bind(this, rootView);
        // 初始化视图
        bindViews(rootView);
        // Selects the legacy torch-off variant by comparing Build.MANUFACTURER.
        isMeizu = "Meizu".equals(Build.MANUFACTURER);
        settings = new AppSettings(getContext());
        saveScreenBrightness();
        loadPreferencesAndCheckRating();
        clickCloseButton();
        EventBus.getDefault().register(this);
        return rootView;
    }
    /**
     * Only the close button, the title and the stubs are looked up here; each panel's own views
     * are found when its stub inflates.
     */
    private void bindViews(View rootView) {
        closeButton = (ImageView) rootView.findViewById(R.id.close_bt);
        mainText = (TextView) rootView.findViewById(R.id.main_text);
        bulbStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_bulb);
        colorStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_color);
        flashStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_flash);
        morseStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_morse);
        screenStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_screen);
        warningStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_warning);
        lanternStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_lantern_dance);
        soundPoliceStub = (ViewStub) rootView.findViewById(R.id.viewstub_ui_sound_police);
        rulerStub = (ViewStub) rootView.findViewById(R.id.ui_ruler_layout);
        cycleRulerStub = (ViewStub) rootView.findViewById(R.id.ui_cycle_ruler_layout);
        marqueeStub = (ViewStub) rootView.findViewById(R.id.ui_marquee_layout);
        levelStub = (ViewStub) rootView.findViewById(R.id.ui_level_layout);
    }

    /**
     * Storing openCount 3 and clickComment true keeps future launches from scheduling the prompt,
     * even after a version change, because that reset path requires clickComment to be false.
     */
    @Override
    public void onConfirm() {// 如果确认好评则一直都不会显示
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("openCount", 3);
        editor.putBoolean("clickComment", true);
        editor.apply();
        AppRatingHelper.rateApp(getContext());
        commentDialog.dismiss();
        StatService.onEvent(getContext(), "好评弹框确定", "好评弹框确定");
    }

    /**
     * clickComment false lets a later version change reset openCount; the count itself is left
     * unchanged.
     */
    @Override
    public void onCancel() {// 如果取消好评则下次继续显示
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("clickComment",false);
        editor.apply();
        commentDialog.dismiss();
        StatService.onEvent(getContext(), "好评弹框取消", "好评弹框取消");
    }

    private boolean protractorInitialized;
    /**
     * 设置量角器
     */
    public void showProtractor(View view){
        // Inflates once and creates the preview helper. Each open restores the angle labels, sets
        // the surface listener, and applies the camera and screen toggles kept from last time.
        // Without camera permission, it shows the dialog when a denial was recorded, otherwise a
        // toast, and requests the permission.
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!protractorInitialized) {
            protractorInitialized = true;
            View cycleRulerView = cycleRulerStub.inflate();
            protractorLayout = cycleRulerView.findViewById(R.id.protractor_ruler_view);
            cameraPreviewHelper = new CameraPreviewHelper(getContext());
            cameraPreview = cycleRulerView.findViewById(R.id.camera_preview);
            this.protractorView = (ProtractorView) cycleRulerView.findViewById(R.id.protractor_view);
            angleText = cycleRulerView.findViewById(R.id.tv_angle);
            complementAngleText = cycleRulerView.findViewById(R.id.tv_angle1);
            cameraOpenButton = cycleRulerView.findViewById(R.id.camera_open_bt);
            protractorCloseButton = cycleRulerView.findViewById(R.id.screen_close_bt);
        }
        uiType = UiType.UI_TYPE_CYCLE_RULER;
        angleText.setText(String.format(angleFormat, protractorAngle));
        // The second label shows the supplement, 180 minus the angle: 90 gives 90° and 30 gives
        // 150°.
        complementAngleText.setText(String.format(angleFormat, 180 - protractorAngle));
        cameraPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                configureTextureTransform(cameraPreview, width, height);
                surface.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                if (BackgroundRunHelper.hasCameraPermission(getActivity())) {
                    cameraPreviewHelper.startPreview(surface, cameraId);
                } else {
                    if (settings != null && settings.isPermissionDenied()) {
                        permissionDialog.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getContext(), "请打手动开相机权限", Toast.LENGTH_LONG).show();
                    }
                    BackgroundRunHelper.requestCameraPermission(getActivity());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        protractorView.setDegree(protractorAngle);
        protractorView.setMoveAngleCallBack(new ProtractorView.ProtractorMoveListener() {
            @Override
            public void onAngleChanged(float currentAngle) {
                protractorAngle = currentAngle;
                angleText.setText(String.format(angleFormat, currentAngle));
                complementAngleText.setText(String.format(angleFormat, 180 - currentAngle));
            }
        });

        // getSurfaceTexture returns null until the surface is ready; the listener above also
        // starts the preview once it is available.
        if(cameraPreviewOn && BackgroundRunHelper.hasCameraPermission(getActivity())) {
            cameraOpenButton.setBackgroundResource(R.mipmap.camera_open_bt);
            cameraPreview.setVisibility(View.VISIBLE);
            protractorLayout.setBackgroundColor(Color.TRANSPARENT);
            cameraPreviewHelper.startPreview(cameraPreview.getSurfaceTexture(), cameraId);
        } else {
            if (!BackgroundRunHelper.hasCameraPermission(getActivity())) {
                if (settings != null && settings.isPermissionDenied()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), "请打手动开相机权限", Toast.LENGTH_LONG).show();
                }
                BackgroundRunHelper.requestCameraPermission(getActivity());
            }
            cameraOpenButton.setBackgroundResource(R.mipmap.camera_close_bt);
            cameraPreview.setVisibility(View.GONE);
            protractorLayout.setBackgroundColor(Color.parseColor("#090b01"));
        }

        cameraOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts or stops the preview on the current surface and switches between
                // transparent and solid backgrounds.
                cameraPreviewOn = !cameraPreviewOn;
                if (cameraPreviewOn){
                    cameraPreviewHelper.startPreview(cameraPreview.getSurfaceTexture(), cameraId);
                    cameraOpenButton.setBackgroundResource(R.mipmap.camera_open_bt);
                    cameraPreview.setVisibility(View.VISIBLE);
                    protractorLayout.setBackgroundColor(Color.TRANSPARENT);
                }else {
                    cameraPreviewHelper.stopPreview();
                    cameraOpenButton.setBackgroundResource(R.mipmap.camera_close_bt);
                    cameraPreview.setVisibility(View.GONE);
                    protractorLayout.setBackgroundColor(Color.parseColor("#090b01"));
                }
            }
        });

        if (protractorScreenOpen){
            protractorCloseButton.setBackgroundResource(R.mipmap.screen_open_bt);
        }else {
            protractorCloseButton.setBackgroundResource(R.mipmap.screen_close_bt);
        }
        protractorView.setScreenOpenState(protractorScreenOpen);
        protractorCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protractorScreenOpen = !protractorScreenOpen;
                if (protractorScreenOpen){
                    protractorCloseButton.setBackgroundResource(R.mipmap.screen_open_bt);
                }else {
                    protractorCloseButton.setBackgroundResource(R.mipmap.screen_close_bt);
                }
                protractorView.setScreenOpenState(protractorScreenOpen);
            }
        });
        saveScreenBrightness();
        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        protractorLayout.setVisibility(View.VISIBLE);
        try {
            protractorLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatService.onEventStart(getContext(), "量角器", "量角器");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 91 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getContext(), "手机缺少存储权限，请手动授予", Toast.LENGTH_SHORT).show();
            } else {
                StatService.onEvent(getContext(), "存储权限", "存储权限");
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        if (requestCode == cameraPermissionRequest) {
            permissionDialog.setVisibility(View.GONE);
            // When the system would not show a rationale, the result is recorded: true for a
            // denial and false for a grant.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.CAMERA")) {
                settings.setPermissionDenied(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED);
            }
            // The preview restarts only if the protractor was opened, since the helper and texture
            // view exist only after that.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && cameraPreviewHelper != null && cameraPreview != null) {
                if (cameraPreviewOn && BackgroundRunHelper.hasCameraPermission(getActivity())) {
                    cameraOpenButton.setBackgroundResource(R.mipmap.camera_open_bt);
                    cameraPreview.setVisibility(View.VISIBLE);
                    protractorLayout.setBackgroundColor(Color.TRANSPARENT);
                    complementAngleText.setTextColor(getContext().getResources().getColor(R.color.main_color));
                    cameraPreviewHelper.startPreview(cameraPreview.getSurfaceTexture(), cameraId);
                } else {
                    cameraOpenButton.setBackgroundResource(R.mipmap.camera_close_bt);
                    cameraPreview.setVisibility(View.GONE);
                    protractorLayout.setBackgroundColor(Color.parseColor("#3a3a56"));
                    complementAngleText.setTextColor(Color.parseColor("#77b3bf"));
                }
            }
        }
    }

    TextView rulerCmText;
    TextView rulerInText;

    private boolean rulerInflated;
    /**
     * Inflates once, and each open restores the background and the screen toggle. Ruler readings
     * arrive separately as EventBus strings, which onMessageEvent shows.
     */
    public void showRuler(final View view) {
        if (uiTransitioning) {
            return;
        }
        uiTransitioning = true;
        if (!rulerInflated) {
            rulerInflated = true;
            View rulerView = rulerStub.inflate();
            rulerCmText = (TextView) rulerView.findViewById(R.id.ruler_text_cm);
            rulerInText = (TextView) rulerView.findViewById(R.id.ruler_text_in);
            rulerLayout = (RelativeLayout) rulerView.findViewById(R.id.ruler_view);
            rulerCloseButton = (ImageView) rulerView.findViewById(R.id.screen_close_bt);
            this.rulerView = (RulerViewRightLeft) rulerView.findViewById(R.id.rule_layout);
        }
        uiType = UiType.UI_TYPE_RULER;
        rulerLayout.setBackgroundColor(Color.parseColor("#2d2d35"));
        if (rulerScreenOn){
            rulerCloseButton.setBackgroundResource(R.mipmap.screen_open_bt);
        }else {
            rulerCloseButton.setBackgroundResource(R.mipmap.screen_close_bt);
        }
        rulerView.setScreenOpenState(rulerScreenOn);
        rulerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rulerScreenOn = !rulerScreenOn;
                if (rulerScreenOn){
                    rulerCloseButton.setBackgroundResource(R.mipmap.screen_open_bt);
                }else {
                    rulerCloseButton.setBackgroundResource(R.mipmap.screen_close_bt);
                }
                rulerView.setScreenOpenState(rulerScreenOn);
            }
        });
        saveScreenBrightness();

        try {
            toolsLayout.startAnimation(exitAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolsLayout.setVisibility(View.GONE);
        rulerLayout.setVisibility(View.VISIBLE);
        try {
            rulerLayout.startAnimation(entryAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatService.onEventStart(getContext(), "尺子", "尺子");
    }

    /**
     * Reads the light settings and the rating counters; the first launch stores the version and a
     * zero count. After an update, unless the user already rated, the "version" counter
     * alternates: the first launch only bumps it to 2, and the next resets openCount and the
     * stored version. Then openCount 0 stores 1 without a prompt, while 1 or 2 with over 24 h
     * since the last prompt schedules one in 20 s. The wake-lock setting is applied last.
     */
    private void loadPreferencesAndCheckRating() {
        preferences = getContext().getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE);
        startLightSetting = preferences.getBoolean("settingStartLight", true);
        backgroundLightSetting = preferences.getBoolean("settingBackgroundLight", true);
        oftenLightSetting = preferences.getBoolean("settingOftenLight", false);
        openCount = preferences.getInt("openCount", 0);
        boolean clickComment = preferences.getBoolean("clickComment", false);
        int storedVersionCode = preferences.getInt("versionCode", 0);

        if (storedVersionCode == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("versionCode", AppInfoUtils.getVersionCode(getContext()));
            editor.putInt("openCount", 0);
            editor.apply();
            openCount = 0;
        } else {
            int currentVersionCode = AppInfoUtils.getVersionCode(getContext());
            // Traced from a stored "version" of 1: the first launch after the update stores 2, the
            // second sees 2, resets the count and stores the new versionCode.
            if (storedVersionCode != currentVersionCode && !clickComment) {
                int versionCounter = preferences.getInt("version", 1);
                if (versionCounter % 2 == 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("openCount", 0);
                    editor.putInt("version", 1);
                    editor.putInt("versionCode", AppInfoUtils.getVersionCode(getContext()));
                    editor.apply();
                    openCount = 0;
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("version", versionCounter + 1);
                    editor.apply();
                }
            }
        }

        if (openCount < 3) {
            // The in-memory count stays 0 on this launch, so no prompt appears until the next one.
            if (openCount == 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("openCount", 1);
                editor.apply();
            } else if (System.currentTimeMillis() - preferences.getLong("time", 0) > 24 * 60 * 60 * 1000) {
                handler.sendEmptyMessageDelayed(caiJinMessage, 20000);
            }
        }
        updateWakeLock();
    }

}
