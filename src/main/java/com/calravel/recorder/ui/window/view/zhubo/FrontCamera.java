package com.calravel.recorder.ui.window.view.zhubo;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Opens the front or the rear camera for the anchor-mode preview and releases it again.
 */
public class FrontCamera {

    private int cameraId = -1;
    private boolean previewing;

    public boolean isPreviewing() {
        return previewing;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * @return the opened camera, or null when no camera faces that way or it cannot be opened
     */
    public Camera openCamera(boolean frontFacing) {
        int facing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    Camera camera = Camera.open(i);
                    cameraId = i;
                    previewing = true;
                    return camera;
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public void releaseCamera(Camera camera) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
        }
        previewing = false;
    }

    public void stopPreviewAndRelease(Camera camera) {
        if (camera != null) {
            camera.stopPreview();
        }
        releaseCamera(camera);
    }

    /**
     * Turns the preview to match the screen rotation; the front camera is mirrored, so its angle
     * is counted the other way.
     */
    public static void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override
    public String toString() {
        return "FrontCamera{cameraId=" + cameraId + ", previewing=" + previewing + "}";
    }
}
