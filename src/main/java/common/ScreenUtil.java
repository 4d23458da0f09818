package common;

import android.content.Context;

/**
 * Screen measurements.
 */
public class ScreenUtil {

    /** The screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
