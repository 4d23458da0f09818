/*
 * Keeps one process-wide legacy Camera in a static field, which it opens lazily, reopens on demand
 * and releases. Every caller shares that instance, so a release by one caller affects all of them.
 */
package com.teltenex.flashlight.util;

import android.hardware.Camera;

public class LegacyCameraHolder {
    private static Camera camera;

    public static void releaseCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Camera getCamera() {
        return (camera != null) ? camera : null;
    }

    /**
     * Returns true without reopening when a camera is already held; on failure the field is
     * cleared and false is returned.
     */
    public static boolean openCamera() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            return false;
        }
    }

    /**
     * Unlike openCamera, this always releases and opens again. It then calls getParameters, so a
     * camera that opens but cannot be queried counts as a failure.
     */
    public static boolean reopenCamera() {
        try {
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            camera = Camera.open();
            camera.getParameters();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            return false;
        }
    }
}
