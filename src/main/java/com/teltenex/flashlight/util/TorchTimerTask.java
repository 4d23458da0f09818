package com.teltenex.flashlight.util;

import android.os.Handler;

/**
 * The tools page's name for the torch timer tick: the same CountdownTimer (message 0 to the handler once a second
 * until cancel()).
 */
public class TorchTimerTask extends CountdownTimer {

    public TorchTimerTask(Handler handler) {
        super(handler);
    }
}
