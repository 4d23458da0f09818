/*
 * Posts message 24 to the given handler about every 150 ms on its own thread until requestStop
 * clears the running flag; the handler decides what each tick does.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class SoundPoliceThread extends Thread {
    private Handler handler;
    /**
     * Volatile so a stop requested from another thread is seen by the loop, which then exits
     * within one 150 ms pause.
     */
    private volatile boolean running;

    public SoundPoliceThread(Handler handler) {
        this.running = true;
        this.handler = handler;
    }

    private void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void requestStop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (running) {
            handler.sendEmptyMessage(24);
            pause(150);
        }
    }
}
