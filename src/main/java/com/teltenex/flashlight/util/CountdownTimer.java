package com.teltenex.flashlight.util;

import android.os.Handler;

/**
 * Torch timer tick: sends message 0 to the handler once a second until cancelled. The handler keeps
 * the remaining seconds and cancels the timer when they run out.
 */
public class CountdownTimer extends Thread {

    //用于停止线程
    private volatile boolean running = true;
    private Handler handler;

    public CountdownTimer(Handler handler) {
        this.handler = handler;
    }

    //防止sleep()要捕获异常而进行的封装操作
    private void sleepQuietly(long delayInMillis) {
        try {
            Thread.sleep(delayInMillis);
        } catch (InterruptedException e) {
            // cancel() wakes the thread; running is false then.
        }
    }

    public void cancel() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            sleepQuietly(1000);
            if (running) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
