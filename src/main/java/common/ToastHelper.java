package common;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short or long toast. A null context or empty text shows nothing.
 */
public class ToastHelper {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        if (context == null || StringEmptyUtil.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }
}
