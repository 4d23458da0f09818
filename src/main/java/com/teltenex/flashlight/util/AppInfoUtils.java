package com.teltenex.flashlight.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Facts about this app and the device: manifest meta-data (the channel), version code, screen
 * density, installed packages and running services; installApk hands over to ApkUtils.
 */
public class AppInfoUtils {

    /** The same lower-cased maker name as AppRatingHelper.manufacturer. */
    public static final String manufacturer = AppRatingHelper.manufacturer;

    /** The app's channel, the manifest meta-data "BaiduMobAd_CHANNEL"; "" when it has none. */
    public static String getChannel(Context context) {
        return getChannel(context, "BaiduMobAd_CHANNEL");
    }

    /** The string meta-data under key; "" when it has none. */
    public static String getChannel(Context context, String key) {
        String value = getMetaData(context, key);
        return value == null ? "" : value;
    }

    /** The string meta-data under key, or null (App.readMetaData). */
    public static String getMetaData(Context context, String key) {
        return App.readMetaData(context, key);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void installApk(Context context, String apkPath) {
        ApkUtils.installApk(context, apkPath);
    }
}
