package common;

import android.content.Context;

import java.net.URLEncoder;

import app.remote.AppConfig;

import com.teltenex.flashlight.util.AppInfoUtils;

/**
 * The device and app fields every server request carries. The result starts with its own "&",
 * because callers append it straight after their last field.
 */
public class CommonParams {

    public static String build(Context context) {
        StringBuilder builder = new StringBuilder();
        append(builder, "packageName", context.getPackageName());
        append(builder, "versionCode", String.valueOf(AppInfoUtils.getVersionCode(context)));
        append(builder, "version", AppConfig.currentVersion);
        append(builder, "imei", AppConfig.imei);
        append(builder, "deviceId", AppConfig.deviceId);
        append(builder, "oaid", AppConfig.oaidValue);
        append(builder, "sessionId", AppConfig.sessionId);
        return builder.toString();
    }

    private static void append(StringBuilder builder, String name, String value) {
        try {
            builder.append('&').append(name).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            builder.append(value);
        }
    }
}
