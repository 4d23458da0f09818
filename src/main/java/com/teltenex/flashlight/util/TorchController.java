/*
 * Keeps a process-wide torch handle in static fields: a CameraManager on API 23 and up, or a
 * legacy Camera below that. initCamera or initCameraAndCheck must run first, because the torch and
 * strength methods do nothing while no manager is held. The chosen camera id is written to and
 * read from the shared MainActivity1.cameraId. setTorchLevel announces a torch it switched on by
 * posting "openLight" on the default EventBus.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.fragments.FlashLightFragment;

import org.greenrobot.eventbus.EventBus;

import common.StringEmptyUtil;

public class TorchController {

    /**
     * Set only on API 23 and up by the init methods, and cleared by releaseCamera.
     */
    private static CameraManager cameraManager;
    /**
     * Used only below API 23; the torch on, off and level methods never touch it.
     */
    private static Camera legacyCamera;

    /**
     * Does nothing without a manager, so below API 23 or before an init call it has no effect.
     */
    public static void turnOffTorch() {

        if (cameraManager != null){
            try {
                // Always drives the first camera id and stores it in MainActivity1.cameraId. An empty id
                // list throws, and that is caught here.
                MainActivity1.cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(MainActivity1.cameraId, false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 23 and up this only drops the manager, after which every torch method is a no-op
     * until an init method runs again.
     */
    public static void releaseCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = null;
        } else {
            try {
                if (legacyCamera != null) {
                    legacyCamera.release();
                    legacyCamera = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns whichever handle matches the API level as an Object, so a caller must cast it using
     * the same version check.
     */
    public static Object getCameraHandle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (cameraManager != null) ? cameraManager : null;
        } else {
            return (legacyCamera != null) ? legacyCamera : null;
        }
    }

    public static int getTorchStrength() {
        // Stays 1 below API 33, without a manager, or when cameraId is blank.
        int torchStrength = 1;
        if (cameraManager != null && !StringEmptyUtil.isBlank(MainActivity1.cameraId)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The platform's current level for that camera; an exception leaves the
                    // default of 1.
                    torchStrength = cameraManager.getTorchStrengthLevel(MainActivity1.cameraId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return torchStrength;
    }

    /**
     * Keeps an existing handle and returns true. Below API 23 a failed open clears the field and
     * returns false.
     */
    public static boolean initCamera(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                return (cameraManager != null);
            }
            return true;
        } else {
            try {
                if (legacyCamera == null) {
                    legacyCamera = Camera.open();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                legacyCamera = null;
                return false;
            }
        }
    }

    /**
     * Like turnOffTorch, this targets the first camera id and overwrites MainActivity1.cameraId;
     * errors are logged.
     */
    public static void turnOnTorch() {
        if (cameraManager != null) {
            try {
                MainActivity1.cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(MainActivity1.cameraId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Unlike initCamera, this always replaces the handle. It fetches the manager again, or below
     * API 23 releases the old camera, opens a new one and calls getParameters, so an unusable
     * camera returns false.
     */
    public static boolean initCameraAndCheck(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return (cameraManager != null);
        } else {
            try {
                if (legacyCamera != null) {
                    legacyCamera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                legacyCamera = Camera.open();
                legacyCamera.getParameters();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                legacyCamera = null;
                return false;
            }
        }
    }

    public static void setTorchLevel(int level) {
        // Fills cameraId from the first camera when it is blank. CameraAccessException here is rethrown
        // and not caught below.
        if (cameraManager!=null&&StringEmptyUtil.isBlank(MainActivity1.cameraId)){
            try {
                MainActivity1.cameraId = cameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                throw new RuntimeException(e);
            }
        }
        if (cameraManager != null && !StringEmptyUtil.isBlank(MainActivity1.cameraId)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // When the manufacturer string contains "xiaomi" the level is multiplied by
                    // 25, so level 4 becomes 100; otherwise it is passed unchanged. Below API 33
                    // no level is set and only the switch-on below can run.
                    if (AppInfoUtils.manufacturer.contains("xiaomi")){
                        cameraManager.turnOnTorchWithStrengthLevel(MainActivity1.cameraId, level*25);
                    }else {
                        cameraManager.turnOnTorchWithStrengthLevel(MainActivity1.cameraId, level);
                    }
                }
                // The torch is only forced on while FlashLightFragment.torchOn is false.
                if (!FlashLightFragment.torchOn) {
                    cameraManager.setTorchMode(MainActivity1.cameraId, true);
                    // Posted only after setTorchMode returns; an exception there skips the event.
                    EventBus.getDefault().post("openLight");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
