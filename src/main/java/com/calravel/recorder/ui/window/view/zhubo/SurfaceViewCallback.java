/*
 * Opens a camera when the SurfaceView's surface is created, picks the supported preview size whose
 * aspect ratio best matches the stored width and height, and starts the preview whenever the
 * surface changes. The mPreviewing flag is shared across the three surface callbacks so that a
 * running preview is stopped before it is rebound, and is cleared on destroy. Setters must run
 * before surfaceCreated fires, since that method reads the size, the facing choice and the
 * context. setPortrait has an effect only after a camera has been opened.
 */
package com.calravel.recorder.ui.window.view.zhubo;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.syrifen.liblibrary.utils.ResourceUtils;

import java.util.List;

public final class SurfaceViewCallback implements SurfaceHolder.Callback,
        Camera.PreviewCallback{
    private static final String TAG = "JIYW-Camera";
    private Camera mCamera;
    private static final int requestCode = 919;
    private FrontCamera mFrontCamera;
    private boolean mPreviewing;
    private Context context;
    private boolean mFrontFacing;
    /**
     * Defaults used when no size is set: an 80 by 120 dp area converted to pixels.
     */
    private  int mScreenWidth = ResourceUtils.dip2px(80);
    private  int mScreenHeight = ResourceUtils.dip2px(120);

    public SurfaceViewCallback() {
        mFrontCamera = new FrontCamera();
        mPreviewing = mFrontCamera.isPreviewing();
    }

    public void setScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    public void setScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    public void setFrontFacing(boolean mFrontFacing) {
        this.mFrontFacing = mFrontFacing;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame array is handed back to the camera's buffer queue; its contents are not
        // otherwise used.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // A surface change can arrive while a preview is already running, so the preview is
        // stopped before it is bound to the holder again.
        if (mPreviewing) {
            Log.i(TAG, "停止预览");
            mCamera.stopPreview();
            mPreviewing = false;
        }
        // If surfaceCreated could not open a camera, mCamera is null, the resulting exception is
        // caught and logged here, and mPreviewing stays false.
        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            mPreviewing = true;
            mCamera.setPreviewCallback(this);
            Log.i(TAG, "开始预览");
        } catch (Exception e) {
            Log.i(TAG, "Exception-->" + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        //获取前置摄像头
        mFrontCamera.releaseCamera(mCamera);
        // Opens the front or back camera according to mFrontFacing; a null result leaves the
        // surface with no preview.
        mCamera = mFrontCamera.openCamera(mFrontFacing);
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(this);
        Log.i(TAG, "context: " + context.toString());
        Log.i(TAG, "mFrontCamera: " + mFrontCamera.toString());
        Log.i(TAG, "mCamera: " + mCamera.toString());
        Camera.Parameters parameters = mCamera.getParameters();
        Log.i(TAG, "screenWidth=" + mScreenWidth + ", screenHeight=" + mScreenHeight);
        // Portrait is always passed, so the width and height are matched as given, with no swap.
        Camera.Size psize = findBestPreviewSize(true, mScreenWidth, mScreenHeight, parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(psize.width, psize.height);
        // 设置相机参数
        mCamera.setParameters(parameters);
        //设置图像显示矩阵
        FrontCamera.setCameraDisplayOrientation(context, mFrontCamera.getCameraId(), mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i(TAG, "surfaceDestroyed");
        //关闭预览并释放资源
        mFrontCamera.stopPreviewAndRelease(mCamera);
        // Cleared so that a later surfaceChanged does not call stopPreview on a camera that was
        // already released.
        mPreviewing = false;
    }

    /**
     * 找出最适合的预览尺寸
     */
    public static Camera.Size findBestPreviewSize(boolean isPortrait,
                                           int surfaceWidth, int surfaceHeight, List<Camera.Size> previewSizes) {
        // Returns an exact width and height match if one exists; otherwise returns the size with
        // the smallest aspect-ratio difference. For example, a request of 240x360 (ratio 0.667)
        // against 1280x720, 640x480 and 352x288 gives differences of 1.111, 0.667 and 0.556, so
        // 352x288 is chosen.
        int requestedWidth = surfaceWidth;
        int requestedHeight = surfaceHeight;

        //横屏需要交换宽高
        if (!isPortrait) {
            // In landscape the requested width and height are swapped before matching.
            int temp = requestedWidth;
            //noinspection SuspiciousNameCombination
            requestedWidth = requestedHeight;
            requestedHeight = temp;
        }

        //搜索比例与请求尺寸相同的尺寸
        Camera.Size retSize = null;
        for (Camera.Size size : previewSizes) {
            if (size.width == requestedWidth && size.height == requestedHeight) {
                return size;
            }
        }

        // 没有找到请求的大小，所以我们选择最小的比例差异
        float requestedRatio = ((float) requestedWidth) / requestedHeight;
        float minRatioDiff = Float.MAX_VALUE;
        for (Camera.Size size : previewSizes) {
            float aspectRatio = ((float) size.width) / size.height;
            float ratioDiff = Math.abs(requestedRatio - aspectRatio);
            // The strict comparison keeps the earliest size among equal differences; an empty list
            // returns null.
            if (ratioDiff < minRatioDiff) {
                minRatioDiff = ratioDiff;
                retSize = size;
            }
        }
        return retSize;
    }



    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置竖屏显示
     */
    public void setPortrait(boolean portrait) {
        // Before surfaceCreated opens a camera, the call is ignored and the setting is not kept
        // for later.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (portrait) {
            params.set("orientation", "portrait");
            // setDisplayOrientation rotates only the on-screen preview; the "rotation" parameter
            // is set only in this portrait branch.
            params.set("rotation", 90);
            mCamera.setDisplayOrientation(90);
        } else {
            params.set("orientation", "landscape");
            mCamera.setDisplayOrientation(0);
        }
        mCamera.setParameters(params);
    }
}
