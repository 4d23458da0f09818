/*
 * Sends message 21 to the Handler at once, then again every interval ms, until halt is called.
 * setInterval applies from the next sleep. After halt, the loop ends once the current sleep
 * finishes and sends no further message.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class HeartbeatThread extends Thread {

    //用于停止线程
    private volatile boolean running = true;
    private Handler handler;
    private int interval;

    public HeartbeatThread(Handler handler, int interval) {
        this.handler = handler;
        this.interval = interval;
    }

    //防止sleep()要捕获异常而进行的封装操作
    private void sleepQuietly(long delayInMillis) {
        try {
            Thread.sleep(delayInMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void halt() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            handler.sendEmptyMessage(21);
            sleepQuietly(interval);
        }
    }
}
