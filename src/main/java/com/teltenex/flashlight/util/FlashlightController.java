/*
 * Switches the device flashlight on and off through one of two paths chosen from static state: on
 * Android 6.0 and later with useCamera2 set, camera2 torch mode on the first listed camera ID;
 * otherwise the legacy Camera API with the torch flash mode and a preview on an unattached
 * SurfaceTexture. torchOn records the last known state and gates both turnOn and turnOff, so a
 * repeated call does nothing and returns false. One specific camera2 error clears useCamera2 for
 * the rest of the process and retries on the legacy path. The legacy Camera is opened lazily,
 * checked with getParameters before reuse, and freed by releaseCamera or stopAndRelease.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.lang.reflect.Method;

public class FlashlightController {

    /**
     * Unattached texture used as the preview target, so the legacy path can start a preview
     * without any view.
     */
    private static SurfaceTexture previewTexture = new SurfaceTexture(0);
    private static Camera camera;//关联相机
    /**
     * Cached by getCameraManager and cleared by releaseCamera and stopAndRelease;
     * torchCameraManager keeps its own reference, which those methods do not clear.
     */
    private static CameraManager cameraManager;//摄像头管理器

    public static boolean torchOn;//手电筒是否打开中
    static CameraManager  torchCameraManager;//手电筒用的摄像头管理器
    public static boolean available = true;//能否使用
    /**
     * Set on each camera2 turnOn and turnOff; setTorchStrength reads it, so it holds the ID only
     * after one of those has run.
     */
    static String cameraId = "";//手电筒使用的相机ID
    /**
     * Cleared by the error handling in turnOn; nothing in this class sets it back to true.
     */
    private static boolean useCamera2 = true;

    /**
     * Returns true only when the torch was on and was switched off; if both paths fail, torchOn is
     * put back to true so the state still reports on.
     */
    public static boolean turnOff(Context context) {
        if (torchOn) {
            if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (torchCameraManager == null){
                    torchCameraManager = getCameraManager(context);//获取摄像机管理器
                }
                if (torchCameraManager != null) {
                    try {
                        // Re-reads the first ID each time, so the torch turned off is the one
                        // turnOn lit as long as the ID list order is unchanged.
                        cameraId = torchCameraManager.getCameraIdList()[0];//获取第一个相机ID
                        torchCameraManager.setTorchMode(cameraId, false);
                        torchOn = false;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        // Stopping the preview ends the legacy torch but keeps the Camera open;
                        // releaseCamera or stopAndRelease frees it.
                        camera.stopPreview();
                        torchOn = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            torchOn = true;
        }
        return false;
    }

    /**
     * Same as turnOff, except it fetches the manager through getCameraManager each time and uses a
     * local ID, leaving torchCameraManager and cameraId untouched.
     */
    public static boolean turnOffFresh(Context context) {
        if (torchOn) {
            if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = getCameraManager(context);//获取摄像机管理器
                if (cameraManager != null) {
                    try {
                        final String cameraId = cameraManager.getCameraIdList()[0];//获取第一个相机ID
                        cameraManager.setTorchMode(cameraId, false);//关闭手电筒
                        torchOn = false;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Camera camera = getCamera();//获取相机
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();//相机参数
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//关闭手电筒
                        camera.setParameters(params);//相机参数设置
                        camera.stopPreview();//停止预览（关闭相机）
                        torchOn = false;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            torchOn = true;
        }
        return false;
    }
/**
 * 获取相机
 * */
    public static Camera getCamera() {
        //没有相机
        if (camera == null) {
            return openDefaultCamera();
        }

        // getParameters throws once the held camera has been released or lost, so a failure here
        // drops the stale instance and opens a new one.
        try {//获取相机参数
            camera.getParameters();
        } catch (Exception e) {//没有获取到相机参数
            e.printStackTrace();
            releaseCamera();
            return openDefaultCamera();
        }
        return camera;
    }
/**
 * 获取相机
 * */
    public static Camera getCameraById(int id) {
        if (camera == null) {
            return openCameraById(id);
        }

        try {
            camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            return openCameraById(id);
        }
        return camera;
    }
//相机打开
    private static Camera openDefaultCamera() {
        try {//同步打开相机
            // Locking on the class keeps two callers from both opening; the second sees the
            // non-null field and gets the same instance.
            synchronized (FlashlightController.class) {
                if (camera == null) {
                    // Camera.open() opens the first back-facing camera and returns null when there
                    // is none, so callers must check for null.
                    camera = Camera.open();
                }
                return camera;
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            return null;
        }
    }
//相机打开
    private static Camera openCameraById(int id) {
        synchronized (FlashlightController.class) {
            try {
                if (camera == null) {
                    // When a camera is already held, this returns it even if it was opened with a
                    // different id.
                    camera = Camera.open(id);
                }
                return camera;
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
                return null;
            }
        }
    }

    public static CameraManager getCameraManager(Context context) {
        // Returns null below Android 6.0 or after useCamera2 is cleared, which sends callers to
        // the legacy path.
        if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);//获取相机服务
            }
            return cameraManager;
        }
        return null;
    }

    /**
     * 打开
     *
     * @return 是否成功
     */
    public static synchronized boolean turnOn(Context context) {//打开手电筒
        // Synchronized on the class, like the open helpers, so only one turnOn runs at a time; the
        // retry below re-enters the same lock on the same thread.
        if (!torchOn) {
            if (useCamera2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (torchCameraManager == null){
                    torchCameraManager = getCameraManager(context);//获取摄像机管理器（管理器管理手电筒）
                }
                if (torchCameraManager != null) {
                    try {//获取第一个相机ID
                        cameraId = torchCameraManager.getCameraIdList()[0];
                        //打开手电筒
                        torchCameraManager.setTorchMode(cameraId, true);
                        torchOn = true;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only this exact message disables camera2; useCamera2 is then false, so
                        // the recursive call takes the legacy branch and cannot recurse again.
                        if ("Bad argument passed to camera service".equals(e.getMessage())) {
                            useCamera2 = false;
                            return turnOn(context);
                        }
                    }
                }
            } else {//安卓6.0之前或不使用camera2时
                try {
                    Camera camera = getCamera();//获取相机
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();//获取相机参数
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//相机参数设置打开手电筒
                        // Raises exposure compensation by 2 steps; the allowed range depends on
                        // the device.
                        params.setExposureCompensation(2);
                        camera.setParameters(params);//相机参数设置
                        camera.setPreviewTexture(previewTexture);//设置预览纹理
                        camera.startPreview();//开始预览
                        torchOn = true;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when the chosen path failed or got no camera; torchOn stays false so
            // the next call tries again.
            torchOn = false;
        }
        return false;
    }

    /**
     * Also clears the cached manager, so the next getCameraManager fetches it again from the
     * system service; camera is nulled after the try, so getCamera can reopen even if release
     * threw.
     */
    public static void releaseCamera() {
        cameraManager = null;
        try {
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera = null;
    }

    /**
     * Same as releaseCamera but stops the preview first; torchOn is not changed here.
     */
    public static void stopAndRelease() {
        cameraManager = null;
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera = null;
    }


    /**
     * Does nothing until turnOn has set torchCameraManager. On API 33 and later,
     * turnOnTorchWithStrengthLevel also turns the torch on and rejects levels outside 1 to the
     * camera's maximum; on API 29 to 32 the method is looked up by reflection. Any failure,
     * including a missing method, is logged and ignored, and below API 29 nothing happens.
     */
    public static void setTorchStrength(int level) {
        if (torchCameraManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    torchCameraManager.turnOnTorchWithStrengthLevel(cameraId, level);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Method method = CameraManager.class.getMethod("setTorchStrengthLevel", String.class, int.class);
                    method.invoke(torchCameraManager, cameraId, level);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
