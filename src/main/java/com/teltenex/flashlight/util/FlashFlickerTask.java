/*
 * Thread that switches the camera flash on and off until stopFlicker is called, keeping the light
 * on for half of the given period and off for the other half. On Android M and above it switches
 * the torch through TorchController; below M it drives the legacy Camera by setting the flash mode
 * and starting or stopping a preview onto an off-screen SurfaceTexture. The static
 * MoreToolsActivity.torchActive flag records whether the light is on and is checked before each
 * switch. release turns the light off, and below M also releases the camera, but it does not end
 * the loop; only stopFlicker does.
 */
package com.teltenex.flashlight.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.teltenex.flashlight.fragments.MoreToolsActivity;

/**
 * 闪光灯按固定周期闪烁的线程
 */
public class FlashFlickerTask extends Thread {
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Example: a period of 1000 gives 500 ms on and 500 ms off; an odd period loses its remainder,
     * and a period of 1 gives 0, so there is no pause at all.
     */
    private int halfPeriod;
    /**
     * Volatile so that a stopFlicker call from another thread is seen by the loop, which exits
     * once its current on/off cycle has finished.
     */
    private volatile boolean running = true;
    /**
     * Off-screen preview target, so torch mode can run on the legacy camera without a visible
     * surface.
     */
    private SurfaceTexture texture = new SurfaceTexture(0);

    public FlashFlickerTask(Camera camera, Camera.Parameters parameters, int period) {
        this.camera = camera;
        this.parameters = parameters;
        this.halfPeriod = period / 2;
    }

    private void turnOffFlash() {
                // Does nothing when the shared flag already says the light is off.
                if (camera == null || !MoreToolsActivity.torchActive) {
                return;
            }
                try {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                   camera.setParameters(parameters);
                    // On Meizu the light is switched off by starting the preview instead of
                    // stopping it.
                    if (MoreToolsActivity.isMeizu) {
                            camera.startPreview();
                        } else {
                            camera.stopPreview();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure ends the flicker loop; the flag below is still set to off.
                    stopFlicker();
                }
                MoreToolsActivity.torchActive = false;
            }

    private void turnOnFlash() {
                if (camera == null || MoreToolsActivity.torchActive) {
                return;
            }
                try {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                   camera.setParameters(parameters);
                    if (!MoreToolsActivity.isMeizu) {
                            // Meizu devices skip the preview texture and only start the preview.
                            camera.setPreviewTexture(texture);
                        }
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopFlicker();
                }
                MoreToolsActivity.torchActive = true;
            }

    private void sleepQuietly(long ms) {
                try {
                    // An interrupt cuts the current sleep short and is swallowed, so interrupting
                    // does not end the loop.
                    sleep(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

    public void release() {
                    // The loop keeps running after release until stopFlicker is called, and below
                    // M the camera passed in can no longer be used afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        TorchController.turnOffTorch();
                        MoreToolsActivity.torchActive = false;
                    } else {
                        try {
                           if (camera != null) {
                                Camera.Parameters par = camera.getParameters();
                                par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(par);
                                camera.stopPreview();
                                camera.release();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
    }

    public void setInterval(int period) {
        // run reads halfPeriod at each sleep, so a new interval takes effect from the next
        // half-cycle.
        this.halfPeriod = period / 2;
    }

    public void stopFlicker() {
        running = false;
    }

    @Override
        public void run() {
                // The API path is chosen once per run and does not change while the thread runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                while (running) {
                        // The flag is checked so that a light already on is not switched on again.
                        if (!MoreToolsActivity.torchActive) {
                            TorchController.turnOnTorch();
                            MoreToolsActivity.torchActive = true;
                        }
                        sleepQuietly(halfPeriod);
                        if (MoreToolsActivity.torchActive) {
                            TorchController.turnOffTorch();
                            MoreToolsActivity.torchActive = false;
                        }
                        sleepQuietly(halfPeriod);
                    }
            } else {
                while (running) {
                    turnOnFlash();
                    sleepQuietly(halfPeriod);
                    turnOffFlash();
                    sleepQuietly(halfPeriod);
                }
            }
    }
}
