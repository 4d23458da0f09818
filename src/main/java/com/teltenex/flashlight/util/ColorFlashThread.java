/*
 * Background thread that drives a color-flash effect through a Handler: it schedules message 2 for
 * 1.6 s later and sends 3 at once, then sends blue, black, red, black as the message what values,
 * 100 ms apart, until stopRunning clears the volatile flag, and finally removes any pending
 * message 2.
 */
package com.teltenex.flashlight.util;

import android.graphics.Color;
import android.os.Handler;

public class ColorFlashThread extends Thread {
    private volatile boolean running = true;
    private Handler handler;
    public ColorFlashThread(Handler handler) {
        this.handler = handler;
    }

    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stopRunning() {
        this.running = false;
    }

    @Override
    public void run() {
        handler.sendEmptyMessageDelayed(2, 1600);
        handler.sendEmptyMessage(3);
        // The flag is checked once per four-step cycle, so stopping can take up to about 400 ms.
        while (running) {
            handler.sendEmptyMessage(Color.BLUE);
            sleepQuietly(100);
            handler.sendEmptyMessage(Color.BLACK);
            sleepQuietly(100);
            handler.sendEmptyMessage(Color.RED);
            sleepQuietly(100);
            handler.sendEmptyMessage(Color.BLACK);
            sleepQuietly(100);
        }
        handler.removeMessages(2);
    }
}
