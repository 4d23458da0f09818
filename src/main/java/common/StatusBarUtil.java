/*
 * Colours the status bar of the given activity's window from Lollipop on. From Marshmallow on it
 * also switches the light-status-bar flag on or off to get dark or light icons. Other system UI
 * flags are kept.
 */
package common;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar helper of the web screen: paints the status bar and picks dark or light icons on it.
 */
public class StatusBarUtil {

    public static void initStatusBar(Activity activity, int color, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Reads the current flags first, so only the light-status-bar bit changes and the
            // other visibility flags stay as they were.
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
