/*
 * Sends the user to manufacturer-specific system screens so the app may keep running in the
 * background or get its permissions, chosen by the manufacturer string in Build.MANUFACTURER.
 * showBackgroundGuide tries one or two explicit component intents per manufacturer through
 * tryStartActivity, which reports a failed launch as false so the caller can try a second screen
 * and finally show a short toast asking for manual setup. hasSettingsPage asks the package manager
 * whether those same components resolve, without starting them. showWhitelistGuideDialog shows a
 * non-cancelable dialog whose positive button opens a per-manufacturer permission screen, and each
 * of those openers falls back to showPermissionDialog when its launch throws. The class also wraps
 * the camera runtime permission request and check.
 */
package com.teltenex.flashlight.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.doudoubird.whiteflashlight.R;

import common.ToastHelper;

/**
 * Holds only static members; each String[][] table below stores package and activity class name
 * pairs, where row 0 is tried first and a second row, when present, is the fallback.
 */
public class BackgroundRunHelper {

    /**
     * 小米
     */
    private static final String[][] miuiSettings = {
            {"com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"},};
    /**
     * 华为
     */
    private static final String[][] huaweiSettings = {
            {"com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"},};
    /**
     * 魅族
     */
    private static final String[][] meizuSettings = {
            {"com.meizu.safe",
                    "com.meizu.safe.permission.SmartBGActivity"},
            {"com.meizu.safe",
                    "com.meizu.safe.powerui.AppPowerManagerActivity"},};
    /**
     * OPPO
     */
    private static final String[][] oppoSettings = {
            {"com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity"},};
    /**
     * VIVO
     */
    private static final String[][] vivoSettings = {
            {"com.vivo.abe",
                    "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"},};
    /**
     * 乐视
     */
    private static final String[][] letvSettings = {
            {"com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.BackgroundAppManageActivity"},};
    /**
     * 联想
     */
    private static final String[][] lenovoSettings = {
            {"com.lenovo.powersetting",
                    "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity"},};
    /**
     * 中兴
     */
    private static final String[][] zteSettings = {
            {"com.zte.heartyservice",
                    "com.zte.heartyservice.setting.ClearAppSettingsActivity"},};
    /**
     * 锤子
     */
    private static final String[][] smartisanSettings = {
            {"com.android.settings",
                    "com.android.settings.fuelgauge.appBatteryUseOptimization.AppBatteryUseOptimizationActivity"},};
    /**
     * 奇虎
     */
    private static final String[][] qihooSettings = {
            {"com.qiku.powerengine",
                    "com.qiku.powerengine.savepower.activity.MemoryDozeSettingActivity"},};


    /**
     * Request code 101 is what the activity's onRequestPermissionsResult receives for this camera
     * request; the result arrives asynchronously, so the permission is not yet granted when this
     * returns.
     */
    public static void requestCameraPermission(Activity context) {
        ActivityCompat.requestPermissions(context,
                new String[]{Manifest.permission.CAMERA}, 101);
    }

    public static void showBackgroundGuide(Context context) {
        // Lowercasing lets each case match whatever capitalization the device reports; a
        // manufacturer with no case falls through the switch and nothing is shown at all.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "xiaomi":
                // tryStartActivity returns false only when startActivity throws, for example when
                // the component is absent on this device; the long tip toast names the app so the
                // user knows which entry to change.
                if (!tryStartActivity(context,
                        createComponentIntent(miuiSettings[0][0],
                                miuiSettings[0][1]),
                        "请点击『" + context.getString(R.string.app_name) + "』，选择『省电策略 - 无限制』")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "huawei":
                if (!tryStartActivity(context,
                        createComponentIntent(huaweiSettings[0][0],
                                huaweiSettings[0][1]),
                        "请选择『" + context.getString(R.string.app_name) + "』，设置允许后台运行")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "meizu":
                // Two screens are tried in table order: row 1 is launched only when row 0 fails,
                // and the manual-setup toast appears only when both fail.
                if (!tryStartActivity(context,
                        createComponentIntent(meizuSettings[0][0],
                                meizuSettings[0][1]),
                        "请点击『" + context.getString(R.string.app_name) + "』，选择『允许后台运行』")) {
                    if (!tryStartActivity(context,
                            createComponentIntent(meizuSettings[1][0],
                                    meizuSettings[1][1]),
                            "请点击『" + context.getString(R.string.app_name) + "』，选择『允许后台运行』")) {
                        Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "oppo":
                if (!tryStartActivity(context,
                        createComponentIntent(oppoSettings[0][0],
                                oppoSettings[0][1]),
                        "请选择『耗电保护』-『" + context.getString(R.string.app_name) + "』，关闭两个开关")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "vivo":
                if (!tryStartActivity(context,
                        createComponentIntent(vivoSettings[0][0],
                                vivoSettings[0][1]),
                        "请打开『" + context.getString(R.string.app_name) + "』对应的开关")) {
                    // This fallback component is written inline rather than kept in vivoSettings;
                    // hasSettingsPage looks at it inline as well.
                    if (!tryStartActivity(context,
                            createComponentIntent("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"),
                            "请选择『后台高耗电』，打开『" + context.getString(R.string.app_name) + "』对应的开关")) {
                        // Reached only when neither the table entry nor the inline component could
                        // be started.
                        Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "letv":
                // An empty tip makes tryStartActivity skip its toast, so for this case and the
                // next two the screen opens with no guidance text.
                if (!tryStartActivity(context,
                        createComponentIntent(letvSettings[0][0],
                                letvSettings[0][1]),
                        "")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "lenovo":
                if (!tryStartActivity(context,
                        createComponentIntent(lenovoSettings[0][0],
                                lenovoSettings[0][1]),
                        "")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "zte":
                if (!tryStartActivity(context,
                        createComponentIntent(zteSettings[0][0],
                                zteSettings[0][1]),
                        "")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "smartisan":
                if (!tryStartActivity(context,
                        createComponentIntent(smartisanSettings[0][0],
                                smartisanSettings[0][1]),
                        "请关闭『" + context.getString(R.string.app_name) + "』的耗电优化开关")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
            case "360":
                if (!tryStartActivity(context,
                        createComponentIntent(qihooSettings[0][0],
                                qihooSettings[0][1]),
                        "请勾选『" + context.getString(R.string.app_name) + "』的『锁屏运行』")) {
                    Toast.makeText(context, "请手动设置允许后台运行", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Builds an explicit intent naming the exact package and activity class, so it matches only
     * that activity. FLAG_ACTIVITY_NEW_TASK is needed because callers pass a plain Context that
     * may not be an Activity, and starting an activity from a non-activity context without it
     * throws.
     */
    private static Intent createComponentIntent(String packageName, String className) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName componentName =
                new ComponentName(packageName, className);
        intent.setComponent(componentName);
        return intent;
    }

    /**
     * Success means startActivity did not throw; any Exception, such as ActivityNotFoundException
     * for a missing component or SecurityException for a non-exported one, becomes false so the
     * caller can try its next fallback. The tip toast is shown only after a successful launch.
     */
    private static boolean tryStartActivity(Context context, Intent intent, String tipText) {
        try {
            context.startActivity(intent);
            if (!TextUtils.isEmpty(tipText)) {
                Toast.makeText(context, tipText, Toast.LENGTH_LONG).show();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showWhitelistGuideDialog(final Context context) {
        // A null context returns before any builder or resource access.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Converts 26 dp to pixels: with a density of 3.0 this is round(78.0) = 78 px.
        int dpSize = Math.round(26 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        // The logo is only shrunk, never enlarged: for a 192 px wide logo and dpSize 78 the scale
        // is 78 / 192 ≈ 0.406, applied to both axes so the aspect ratio is kept, and the true flag
        // filters the scaled pixels.
        if (dpSize < bitmap.getWidth()) {
            Matrix matrix = new Matrix();
            float scale = dpSize / (float) bitmap.getWidth();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        builder.setIcon(new BitmapDrawable(context.getResources(), bitmap));
        builder.setTitle(context.getResources().getString(R.string.permission_one_title));
        builder.setMessage(context.getResources().getString(R.string.permission_one_message));
        builder.setPositiveButton(context.getResources().getString(R.string.permission_one_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Unlike showBackgroundGuide, the raw manufacturer string is compared
                // case-sensitively, so each case must match the exact capitalization a device
                // reports; any other value takes the default and shows showPermissionDialog.
                String manufacturer = Build.MANUFACTURER;
                switch (manufacturer) {
                    // This case and the default do the same thing: show the generic
                    // manual-permission dialog.
                    case "samsung":
                        showPermissionDialog(context);
                        break;
                    case "HUAWEI":
                        openHuaweiPermission(context);
                        break;
                    case "Meizu":
                        openMeizuPermission(context);
                        break;
                    case "Xiaomi":
                        openMiuiPermissionEditor(context);
                        break;
                    case "vivo":
                        openIqooSettings(context);
                        break;
                    case "OPPO":
                        openOppoSettings(context);
                        break;
                    default:
                        showPermissionDialog(context);
                        break;
                }
                // Dismissal follows the launch, so the guide closes whether the manufacturer
                // screen opened or its fallback dialog was shown instead.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.permission_one_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Non-cancelable, so back or an outside tap cannot close it; only the two buttons can.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Final fallback for every opener below and the default path of the guide dialog; it only
     * informs, and its single button, which reuses the first dialog's positive label, just
     * dismisses it.
     */
    public static void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Uses the logo resource at its drawable size, without the 26 dp scaling applied in
        // showWhitelistGuideDialog.
        builder.setIcon(R.mipmap.logo);
        builder.setTitle(context.getResources().getString(R.string.permission_two_title));
        builder.setMessage(context.getResources().getString(R.string.permission_two_message));
        builder.setPositiveButton(context.getResources().getString(R.string.permission_one_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Compares against PERMISSION_GRANTED, so a denied or never-requested camera permission
     * returns false; requestCameraPermission is the matching call to ask for it.
     */
    public static boolean hasCameraPermission(Activity context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openHuaweiPermission(Context context) {
        // The toast is shown before the launch, so the hint appears even when the launch fails and
        // the fallback dialog follows.
        ToastHelper.show(context, context.getResources().getString(R.string.open_permission), Toast.LENGTH_LONG);
        Intent intent = new Intent();
        //跳转到华为的权限管理页面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        intent.setComponent(comp);
        // Any launch failure, such as this component being missing on the device, is logged and
        // replaced by showPermissionDialog.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    public static void openMeizuPermission(Context context) {
        ToastHelper.show(context, context.getResources().getString(R.string.open_permission), Toast.LENGTH_LONG);
        // Targets the screen by a custom action plus the default category rather than an explicit
        // component; the packageName extra tells that screen which app to show.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "com.doudoubird.whiteflashlight");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    public static void openOppoSettings(Context context) {
        ToastHelper.show(context, context.getResources().getString(R.string.open_setting_permission), Toast.LENGTH_LONG);
        // getLaunchIntentForPackage returns that package's launcher intent, or null when it is not
        // installed or has no launcher activity; this opens the app's start screen, not a specific
        // permission page.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    public static void openIqooSettings(Context context) {
        ToastHelper.show(context, context.getResources().getString(R.string.open_setting_permission), Toast.LENGTH_LONG);
        // Same launch-and-fallback pattern as openOppoSettings, applied to a different package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    public static void openMiuiPermissionEditor(Context context) {
        ToastHelper.show(context, context.getResources().getString(R.string.open_permission), Toast.LENGTH_LONG);
        // Combines a custom action with an explicit component, and passes this app's own package
        // name in extra_pkgname so the editor opens on this app's permissions.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showPermissionDialog(context);
        }
    }

    /**
     * resolveActivity with flags 0 returns null when no installed activity matches the intent, so
     * this checks existence without launching anything or catching exceptions.
     */
    private static boolean isActivityResolvable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean hasSettingsPage(Context context) {
        // Mirrors showBackgroundGuide case by case, so true means at least one component that
        // method would try is installed; resolving does not prove the launch is permitted.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "xiaomi":
                return isActivityResolvable(context,
                        createComponentIntent(miuiSettings[0][0],
                                miuiSettings[0][1]));
            case "huawei":
                return isActivityResolvable(context,
                        createComponentIntent(huaweiSettings[0][0],
                                huaweiSettings[0][1]));
            case "meizu":
                // Cases with two screens return true if either component resolves, in the same
                // order the launch tries them.
                return isActivityResolvable(context,
                        createComponentIntent(meizuSettings[0][0],
                                meizuSettings[0][1]))
                        || isActivityResolvable(context,
                        createComponentIntent(meizuSettings[1][0],
                                meizuSettings[1][1]));
            case "oppo":
                return isActivityResolvable(context,
                        createComponentIntent(oppoSettings[0][0],
                                oppoSettings[0][1]));
            case "vivo":
                return isActivityResolvable(context,
                        createComponentIntent(vivoSettings[0][0],
                                vivoSettings[0][1]))
                        || isActivityResolvable(context,
                        createComponentIntent("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"));
            case "letv":
                return isActivityResolvable(context,
                        createComponentIntent(letvSettings[0][0],
                                letvSettings[0][1]));
            case "lenovo":
                return isActivityResolvable(context,
                        createComponentIntent(lenovoSettings[0][0],
                                lenovoSettings[0][1]));
            case "zte":
                return isActivityResolvable(context,
                        createComponentIntent(zteSettings[0][0],
                                zteSettings[0][1]));
            case "smartisan":
                return isActivityResolvable(context,
                        createComponentIntent(smartisanSettings[0][0],
                                smartisanSettings[0][1]));
            case "360":
                return isActivityResolvable(context,
                        createComponentIntent(qihooSettings[0][0],
                                qihooSettings[0][1]));
            // Unlisted manufacturers report no page, matching showBackgroundGuide doing nothing
            // for them.
            default:
                return false;
        }
    }
}
