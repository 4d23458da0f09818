/*
 * Schedules message 6 for 1600 ms ahead, then sends message 4 every 500 ms until halt; the first 4
 * arrives after 500 ms. On exit it cancels a pending 6, if halt came first, and sends 5 and then
 * 7.
 */
package com.teltenex.flashlight.util;

import android.os.Handler;

public class TickerThread extends Thread{

    //用于停止线程
    private volatile boolean running = true;
    private Handler handler;

    public TickerThread(Handler handler){
        this.handler = handler;
    }

    //防止sleep()要捕获异常而进行的封装操作
    private void sleepQuietly(long delayInMillis){
        try {
            Thread.sleep(delayInMillis);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    public void halt(){
        running = false;
    }

    @Override
    public void run() {
        handler.sendEmptyMessageDelayed(6,1600);
        while (running) {
            sleepQuietly(500);
            handler.sendEmptyMessage(4);
        }
        handler.removeMessages(6);
        handler.sendEmptyMessage(5);
        handler.sendEmptyMessage(7);
    }

}
