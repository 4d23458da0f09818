/*
 * Stand-in for the ad platform's event report (an ad service that can't be had here): it only logs the event
 * that the download service reports for an automatically downloaded recommended app.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.util.Log;

public class AdEventReporter {

    public static void reportAsync(Context context, String event, String appId, long timeMillis, int retry) {
        Log.i("AdEventReporter", event + " " + appId + " " + timeMillis + " " + retry);
    }
}
