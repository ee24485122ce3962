/*
 * Binds a SurfaceView to a SurfaceViewCallback that runs the camera preview: attachToView copies
 * the target size and the stored camera choice into the callback, then registers it on the view's
 * holder, and setPortrait forwards orientation changes to that same callback.
 */
package com.calravel.recorder.ui.window.view.zhubo;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.emu.Anchor;

public class CameraSurfaceHolder {

    private SurfaceViewCallback callback;

    public CameraSurfaceHolder() {
        callback = new SurfaceViewCallback();
    }

    /**
     * The width and height must be set here, before the surface is created, because the callback
     * reads them in surfaceCreated to pick a preview size.
     */
    public void attachToView(Context context, SurfaceView view, int width, int height) {
        callback.setScreenWidth(width);
        callback.setScreenHeight(height);
        // Front-facing is set only when the stored camera choice is PREPOSE (front).
        callback.setFrontFacing(SpHelper.getVideoCamera() == Anchor.Camera.PREPOSE);
        SurfaceHolder holder = view.getHolder();
        holder.addCallback(callback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        callback.setContext(context);
    }

    public void setPortrait(boolean portrait){
        callback.setPortrait(portrait);
    }
}
