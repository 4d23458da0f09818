/*
 * Application subclass that stores the application context and its own instance in static fields
 * at start-up, and keeps process-wide state in static fields read elsewhere. onCreate
 * pre-initialises analytics with the channel, then reads upgradeVersionCode from a private
 * preferences file and stops there while it is 0. Only a non-zero value leads on to loading the
 * native library, setting the location and ad SDK privacy switches, and calling initAds. The ad
 * setup and its permission switches depend on the process name from getCurrentProcessName and on
 * the privacy setting from app.settings.AppSettings.
 */
package com.teltenex.flashlight.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.baidu.location.LocationClient;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.doudoubird.whiteflashlight.R;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class App extends MultiDexApplication {

    public static model.RecomApp recomApp;

    /**
     * Both statics are set in onCreate, and until then getAppContext and getInstance return null.
     */
    private static Context appContext;
    private static App instance;

    //线程池
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            1, 1, 100, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(20),
            new ThreadPoolExecutor.DiscardPolicy());

    public static boolean debugMode;
    public static boolean ready = false;
    /**
     * getMetaData returns this map as is; nothing in this class fills it.
     */
    public static Map<String, String> metaData = new HashMap<String, String>();

    app.settings.AppSettings appSettings;

    public static boolean started = false;
    // Download state shared by the download screens and services: the download service is running / a task download runs.
    public static boolean downloadServiceStarted = false;
    public static boolean downloading = false;
    public static int versionCode = 0;
    public static List<PackageInfo> installedPackages = null;
    /**
     * Filled lazily by getCurrentProcessName and reused, so later calls look up the pid in the
     * list from the first non-empty query.
     */
    public static List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;

    public static ArrayList<ActivityManager.RunningServiceInfo> runningServices;
    public static String processName = "";

    public static String channel = "";

    public static String sdkState = "";
    public static int sdkStateCode = 0;

    long startTime = 0;
    long endTime = 0;

    //初始化广告
    private void initAds() {


            // On Android P and above, each process that uses WebView needs its own data directory
            // suffix, so every process other than the main one uses its process name as the
            // suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    String processName = getCurrentProcessName(this);
                    if (!"com.doudoubird.whiteflashlight".equals(processName)) {
                            WebView.setDataDirectorySuffix(processName);
                        }
                }

            app.settings.AppSettings settings = new app.settings.AppSettings(this);
            // The ad SDK is configured only in processes whose name starts with the main package
            // name, which also covers processes named with that prefix plus a suffix.
            if (getCurrentProcessName(this).startsWith("com.doudoubird.whiteflashlight")) {

                    String appId = settings.getBaiduAppId();

                    // The config takes the app name from resources through the static context set
                    // in onCreate, the app id from settings, and two extra parameters set to
                    // "false".
                    BDAdConfig baiduConfig = new BDAdConfig.Builder()
                            .setAppName(App.getAppContext().getResources().getString(R.string.app_name))
                            .setAppsid(appId).putExtraParam("pk_change_rc",
                                    "false")
                            .putExtraParam("mi_market_rc", "false")
                            .build(this);

                    baiduConfig.init();

                    // On the samsung channel with privacy restricted, device ID and
                    // installed-app-list access are switched off, and otherwise both are on;
                    // location and storage stay off in both branches.
                    if (AppInfoUtils.getChannel(this).equals("samsung") && settings.isPrivacyRestricted()) {
                            // 读取设备ID
                            MobadsPermissionSettings.setPermissionReadDeviceID(false);
                            // 权限：应用安装列表
                            MobadsPermissionSettings.setPermissionAppList(false);
                            // 定位权限
                            MobadsPermissionSettings.setPermissionLocation(false);
                            // 存储权限
                            MobadsPermissionSettings.setPermissionStorage(false);
                        } else {
                            // 读取设备ID
                            MobadsPermissionSettings.setPermissionReadDeviceID(true);
                            // 权限：应用安装列表
                            MobadsPermissionSettings.setPermissionAppList(true);
                            // 定位权限
                            MobadsPermissionSettings.setPermissionLocation(false);
                            // 存储权限
                            MobadsPermissionSettings.setPermissionStorage(false);
                        }
                }

        }

    /**
     * 读取meta-data
     */
    public static String readMetaData(Context context, String key) {
        String value = null;

        // Null is returned for a null context, an empty key, missing meta-data, or a failed
        // package lookup.
        if ((context == null) || TextUtils.isEmpty(key)) {
            return value;
        }

        try {
            PackageManager pm = context.getPackageManager();

            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (appInfo != null) {
                    if (appInfo.metaData != null) {
                        // Bundle.getString yields null when the value under the key is not a
                        // String, e.g. a purely numeric meta-data value.
                        value = appInfo.metaData.getString(key);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Map<String, String> getMetaData() {
        return metaData;
    }

    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }

        // ActivityManager is queried only when the cache is null or empty.
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
            runningAppProcesses = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            // The current process is found by comparing each entry's pid with this process's pid.
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }

        // Null is returned when no cached entry has this process's pid.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so that the rest of start-up, including initAds, can use
        // getAppContext.
        appContext = getApplicationContext();
        instance = this;

        appSettings = new app.settings.AppSettings(this);
        //友盟初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppInfoUtils.getChannel(this));

        SharedPreferences sharedPreferences = getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE);
        // The value defaults to 0 when the key has never been written, so a fresh install returns
        // early and initialises no further SDKs.
        int upgradeVersionCode = sharedPreferences.getInt("upgradeVersionCode", 0);

        // upgradeVersionCode 为 0 时不初始化各 SDK
        if (upgradeVersionCode == 0) {
            return;
        }
        // The native library is loaded only after the upgradeVersionCode check has passed.
        System.loadLibrary("msaoaidsec");
        //百度地图 定位
        LocationClient.setAgreePrivacy(true);
        // Only the samsung channel sets the ad SDK's Android ID and device ID flags, following
        // isPrivacyRestricted; other channels leave them at the SDK defaults.
        if (AppInfoUtils.getChannel(this).equals("samsung")) {
                if (!appSettings.isPrivacyRestricted()) {
                        GlobalSetting.setAgreeReadAndroidId(true);
                        GlobalSetting.setAgreeReadDeviceId(true);
                    } else {
                        GlobalSetting.setAgreeReadAndroidId(false);
                        GlobalSetting.setAgreeReadDeviceId(false);
                    }
            }
        //初始化
        initAds();
    }

}
