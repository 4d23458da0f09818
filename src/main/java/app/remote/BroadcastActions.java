/*
 * Action strings for broadcasts about the timer, the compass, lat/lon state, the brightness popup
 * and a calculator download URL; senders and receivers must use the same string.
 */
package app.remote;

public class BroadcastActions {

    public static final String ACTION_TIMER_END = "com.teltenex.flashlight.timer.end";
    public static final String ACTION_COMPASS_RUN = "com.teltenex.flashlight.compass.run";
    public static final String ACTION_LATLON_STATE = "com.teltenex.flashlight.compass.latlon.state";

    public static final String ACTION_SHOW_BRIGHTNESS_POPUP = "com.teltenex.flashlight.show.brightness.popup";

    public static final String ACTION_CALCULATOR_DOWNLOAD_URL = "DouDouDownloadUrl.calculator.download.url";

}
