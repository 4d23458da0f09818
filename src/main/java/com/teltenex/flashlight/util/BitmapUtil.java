package com.teltenex.flashlight.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap scaling and the permissions that the member activities ask for.
 */
public class BitmapUtil {

    /** Request code of the activity permissions; the member page answers it. */
    public static final int PERMISSION_REQUEST_CODE = 97;

    /** The permissions an activity needs, with the name shown to the user for each. */
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.READ_PHONE_STATE, "电话（读取设备信息）"},
    };

    /** Scales the bitmap to the given width and height. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The permissions not granted yet. */
    public static List<String> getDeniedPermissions(Activity activity) {
        List<String> denied = new ArrayList<>();
        for (String[] permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission[0]) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission[0]);
            }
        }
        return denied;
    }

    public static void requestPermissions(Activity activity, List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /** One line per permission not granted yet, with its name. */
    public static String getPermissionText(Activity activity) {
        StringBuilder text = new StringBuilder();
        List<String> denied = getDeniedPermissions(activity);
        for (String[] permission : PERMISSIONS) {
            if (denied.contains(permission[0])) {
                text.append(permission[1]).append('\n');
            }
        }
        return text.toString();
    }
}
