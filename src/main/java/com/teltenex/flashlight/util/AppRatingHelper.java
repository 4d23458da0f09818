package com.teltenex.flashlight.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import common.StringEmptyUtil;

public class AppRatingHelper {

    private static final String SAMSUNG_STORE_PACKAGE = "com.sec.android.app.samsungapps";

    /**
     * Lowercased once, so every comparison in this class is made against lowercase names.
     */
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    // 获取荣耀市场版本
    public static long getHonorMarketVersion(Context context) {
        // Stays 0 below Android P, where getLongVersionCode is not available, and when the store
        // package is not installed, since the lookup exception is caught.
        long version = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = context.getPackageManager().getPackageInfo("com.hihonor.appmarket", 0).getLongVersionCode();
            }
        } catch (Exception e) {
            version = 0;
        }
        return version;
    }

    // 获取应用市场包名
    public static String getMarketPackage() {
        // Uses a substring match, unlike the exact equals in rateAppOnStore; an unknown
        // manufacturer gets an empty string, which sends openMarketWithPackage to
        // openMarketDetail.
        if (manufacturer.contains("huawei")) {
            // 华为
            return "com.huawei.appmarket";
        } else if (manufacturer.contains("xiaomi")) {
            // 小米
            return "com.xiaomi.market";
        } else if (manufacturer.contains("oppo")) {
            // OPPO
            return "com.heytap.market";
        } else if (manufacturer.contains("vivo")) {
            // VIVO
            return "com.bbk.appstore";
        } else if (manufacturer.contains("meizu")) {
            // 魅族
            return "com.meizu.mstore";
        } else if (manufacturer.contains("honor")) {
            // 荣耀
            return "com.hihonor.appmarket";
        } else {
            return "";
        }
    }

    // 打开应用市场详情页
    public static void openMarketDetail(Context context, String packageName) {
        try {
            // 尝试使用market协议打开市场应用
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NEW_TASK is required when the context is not an Activity, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 应用评分主入口
    public static void rateApp(Context context) {
        // 获取当前应用包名并调用应用市场评分
        String packageName = context.getPackageName();
        rateAppOnStore(context, packageName);
    }

    // 应用市场评分路由
    public static void rateAppOnStore(Context context, String packageName) {
        // These comparisons are exact, so every other manufacturer, e.g. "xiaomi", takes the
        // generic branch.
        if (manufacturer.equals("samsung")) {
                // 三星设备
                openSamsungStore(context, packageName);
            } else if (manufacturer.equals("huawei")) {
                // 华为设备
                openIntentWithPackage(context, packageName,"com.huawei.appmarket", "com.huawei.appmarket.intent.action.AppDetail");
            } else if (manufacturer.equals("honor")) {
                // 荣耀设备
                openHonorStore(context, packageName);
            } else {
                // 通用处理
                openMarketWithPackage(context, packageName, getMarketPackage());
            }
    }

    // 荣耀设备特殊处理
    public static void openHonorStore(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("honormarket://search?id=" + packageName);
            // A store version at or above the threshold switches to the comment URI; otherwise,
            // including the 0 returned on failure, the search URI is used.
            if (getHonorMarketVersion(context) >= 160036301) {
                    uri = Uri.parse("market://comment?id=" + packageName);
                }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the store-specific URI cannot be opened, the plain market details page is tried
            // instead.
            openMarketDetail(context, packageName);
        }
    }

    // 通过指定包名打开Intent
    public static void openIntentWithPackage(Context context, String packageName, String marketPackage ,String action) {
        try {
            // The target app travels as an extra on an action intent bound to the store package,
            // not as a URI.
            Intent intent = new Intent(action);
            intent.setPackage(marketPackage);
            intent.putExtra("APP_PACKAGENAME", packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, e.g. no activity handling the action in that package, falls back to the
            // plain market intent.
            openMarketDetail(context, packageName);
        }
    }

    // 三星应用商店处理
    public static void openSamsungStore(Context context, String packageName) {
        openSamsungDetail(context, packageName);
    }

    // 打开三星应用详情页，失败时改用网页地址
    public static boolean openSamsungDetail(Context context, String appId) {
        try {
            Uri uri = Uri.parse("samsungapps://ProductDetail/" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Bound to the store package, so if the store is absent startActivity throws and the
            // web route is tried.
            intent.setPackage(SAMSUNG_STORE_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return openSamsungWeb(context, appId);
        }
    }

    // 打开三星应用商店网页版
    private static boolean openSamsungWeb(Context context, String appId) {
        try {
            // 使用三星应用商店网页版
            Uri uri = Uri.parse("https://www.samsungapps.com/appquery/appDetail.as?appId=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The web URL is also bound to the store package, so without the store this fails too
            // and false is returned.
            intent.setPackage(SAMSUNG_STORE_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 通过市场包名打开详情页
    public static boolean openMarketWithPackage(Context context, String packageName, String marketPackage) {
        Uri intentUri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // True is returned only when a market package was given and the start succeeded; both
            // fallback paths return false even if openMarketDetail opens a page.
            if (!StringEmptyUtil.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
                context.startActivity(intent);
                return true;
            }else {
                openMarketDetail(context, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openMarketDetail(context, packageName);
        }
        return false;
    }

}
