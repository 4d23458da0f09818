/*
 * Blinks the camera flash in a loop: on for onDuration ms, off for offDuration ms, until halt is
 * called. On API 23+ it uses TorchController; older versions drive the given Camera and Parameters
 * with a SurfaceTexture preview. The shared static MoreToolsActivity.torchActive tracks the torch,
 * so switching to the state it is already in is skipped. pauseStrobe, resumeStrobe and halt use
 * this object's monitor to signal waitWhilePaused. releaseCamera switches the light off
 * afterwards.
 */
package com.teltenex.flashlight.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.teltenex.flashlight.fragments.MoreToolsActivity;

public class FlashStrobeThread extends Thread{

    //用于停止线程
    private volatile boolean running = true;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Gives startPreview a surface to render into, so the preview can run.
     */
    private SurfaceTexture mSurfaceTexture= new SurfaceTexture(0);

    /**
     * Both durations are in milliseconds and are read again on each cycle, so setter changes apply
     * at the next on or off phase.
     */
    private int offDuration, onDuration;
    private volatile boolean paused = false;

    public FlashStrobeThread(Camera camera, Camera.Parameters parameters, int offDuration, int onDuration)
    {
        this.camera = camera;
        this.parameters = parameters;
        this.offDuration = offDuration;
        this.onDuration = onDuration;

    }
    //pause后线程暂停在此
    private void waitWhilePaused(){
        try {
            synchronized (this){
                while (paused && running) {
                    this.wait();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //防止sleep()要捕获异常而进行的封装操作
    private void sleepQuietly(long delayInMillis){
        try {
            Thread.sleep(delayInMillis);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * torchActive is set to true even when a camera call throws, so a failed switch-on is still
     * recorded as on.
     */
    public void turnOn(){
        if (camera != null && parameters != null) {
            if(!MoreToolsActivity.torchActive) {
                try{
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    if(!MoreToolsActivity.isMeizu){
                        camera.setPreviewTexture(mSurfaceTexture);
                    }
                    camera.startPreview();
                }catch (Exception e){
                    e.printStackTrace();
                }
                MoreToolsActivity.torchActive = true;
            }
        }
    }
    public void turnOff(){
        if (camera != null && parameters != null) {
            if (MoreToolsActivity.torchActive) {
                try{
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    // When MoreToolsActivity.isMeizu is set, the preview is restarted instead of
                    // stopped after the flash is turned off.
                    if(MoreToolsActivity.isMeizu){
                        camera.startPreview();
                    }else{
                        camera.stopPreview();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                MoreToolsActivity.torchActive = false;
            }
        }
    }

    /**
     * On API 23+ this only turns the torch off; the Camera is released only on the older path.
     */
    public void releaseCamera()   {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TorchController.turnOffTorch();
            MoreToolsActivity.torchActive = false;
        } else {
            try {
                if (camera != null) {
                    Camera.Parameters parameters;
                    parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    camera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setOffDuration(int d){
        offDuration = d;
    }
    public void setOnDuration(int d){
        onDuration = d;
    }

    /**
     * Takes effect at the top of the next loop pass, after the off phase, so the light is off
     * while paused.
     */
    public synchronized void pauseStrobe(){
        paused = true;
    }
    public synchronized void resumeStrobe(){
        paused = false;
        notify();
    }

    /**
     * notify wakes a paused thread so it sees running == false. A running cycle first finishes,
     * taking up to onDuration + offDuration.
     */
    public synchronized void halt(){
        running = false;
        notify();
    }


    @Override
    public void run() {
        // For example, onDuration 100 and offDuration 400 give one flash every 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            while (running) {
                if (!paused) {
                    if (!MoreToolsActivity.torchActive) {
                        TorchController.turnOnTorch();
                        MoreToolsActivity.torchActive = true;
                    }
                    sleepQuietly(onDuration);
                    if (MoreToolsActivity.torchActive) {
                        TorchController.turnOffTorch();
                        MoreToolsActivity.torchActive = false;
                    }
                    sleepQuietly(offDuration);
                } else {
                    waitWhilePaused();
                }
            }
        } else {

            while (running) {
                if(!paused){
                    turnOn();
                    sleepQuietly(onDuration);
                    turnOff();
                    sleepQuietly(offDuration);
                }else{
                    waitWhilePaused();
                }
            }

        }
    }


}
