/*
 * Opens one camera2 device and sends a repeating preview request into a Surface made from the
 * given SurfaceTexture. startPreview first tears down any earlier preview, then asks the system to
 * open the camera. The open callback stores the device and calls createSession, and that session's
 * callback stores the session and starts the repeats. cameraDevice, captureSession and surface are
 * the shared state, and stopPreview closes and nulls whichever are set, so it can be called at any
 * time. Each callback gets a null handler, so it runs on the calling thread's Looper.
 */
package com.teltenex.flashlight.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.Collections;

/**
 * Shows the camera2 preview of one camera in a SurfaceTexture (the protractor's background).
 * startPreview opens the camera and repeats a preview request into the texture; stopPreview closes it.
 */
public class CameraPreviewHelper {

    private final CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private Surface surface;

    public CameraPreviewHelper(Context context) {
        // This may be null; startPreview then returns without opening anything.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Needs the camera permission; a null texture or a camera that fails to open leaves no preview.
     */
    @SuppressLint("MissingPermission")
    public void startPreview(final SurfaceTexture texture, String cameraId) {
        // Closes any earlier preview first, so a second call does not keep the old device open.
        stopPreview();
        if (texture == null || cameraManager == null) {
            return;
        }
        try {
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Stored before createSession because createSession reads this field.
                    cameraDevice = camera;
                    createSession(texture);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Nulling the field also makes a session that configures later close itself in
                    // onConfigured.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                }
            }, null);
        } catch (CameraAccessException | RuntimeException e) {
            // Covers an unknown camera id and a missing camera permission; no preview starts and
            // nothing is retried.
            e.printStackTrace();
        }
    }

    private void createSession(SurfaceTexture texture) {
        try {
            // Kept in a field so stopPreview can release it.
            surface = new Surface(texture);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed by stopPreview or onError while the session
                    // was being configured; the stale session is closed instead of kept.
                    if (cameraDevice == null) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    try {
                        // Runs with no capture callback until the session is closed.
                        session.setRepeatingRequest(builder.build(), null, null);
                    } catch (CameraAccessException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    session.close();
                }
            }, null);
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        // The session is closed before the device and the surface it draws into.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
