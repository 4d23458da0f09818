/*
 * Background thread for a strobe effect: it schedules message 2 six times, 150 ms apart from 50 to
 * 800 ms, then sends message 1 about every 90 ms until stopRunning clears the volatile flag; the
 * handler decides what each message does.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class StrobeThread extends Thread {
    private volatile boolean running = true;
    private Handler handler;
    public StrobeThread(Handler handler) {
        this.handler = handler;
    }
    public void stopRunning(){
        this.running = false;
    }
    @Override
    public void run() {
        handler.sendEmptyMessageDelayed(2, 50);
        handler.sendEmptyMessageDelayed(2, 200);
        handler.sendEmptyMessageDelayed(2, 350);
        handler.sendEmptyMessageDelayed(2, 500);
        handler.sendEmptyMessageDelayed(2, 650);
        handler.sendEmptyMessageDelayed(2, 800);
        while (running) {
            try {
                Thread.sleep(90);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(1);
        }
    }
}
