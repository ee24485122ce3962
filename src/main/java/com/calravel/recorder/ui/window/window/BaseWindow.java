/*
 * Holds the overlay-window state shared by the three window types: the view, its layout parameters
 * and a remembered position. A subclass show creates the view, calls initLayoutParams, which reads
 * the view's size, and then calls addToWindow; remove detaches the view and clears it so that the
 * next show builds a new one.
 */
package com.calravel.recorder.ui.window.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.window.ScWindowShowManager;
import com.calravel.recorder.ui.window.view.BaseWindowView;
import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.windowpermission.PermissionManager;

public class BaseWindow {

    protected BaseWindowView view;

    protected WindowManager.LayoutParams layoutParams;//设置窗体的参数
    /**
     * Position kept across remove and show by the subclasses that record it.
     */
    protected int savedX, savedY;

    private int viewWidth, viewHeight;

    /**
     * The parameters are built only once, so view must already be set when this first runs; later
     * calls keep the existing object, including its x and y.
     */
    protected void initLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.format = PixelFormat.RGBA_8888;//让窗口背景透明

            // Touches outside the window go to the apps behind it, and the window never takes key
            // focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = savedX;//距离左边
            // Only a third of savedY is applied. For example, with savedY set to a screen height
            // of 1800 divided by 3, which is 600, y becomes 200.
            layoutParams.y = savedY / 3;//距离顶部

            viewWidth = view.getViewWidth();
            viewHeight = view.getViewHeight();

            //透明窗体大小
            if (viewWidth != 0) {
                layoutParams.width = viewWidth;
            }

            if (viewHeight != 0) {
                layoutParams.height = viewHeight;
            }
        }
    }

    public void show(Context app) {
    }

    protected WindowManager getWindowManager() {
        return ScWindowShowManager.getInstance().getWindowManager();
    }

    public void remove() {
        if (view != null) {
            WindowManager mWindowManager = getWindowManager();
            try {
                // Any exception from removeView is ignored, and the view is still cleared.
                mWindowManager.removeView(view);
            } catch (Exception e) {

            }
            view = null;
        }
    }

    protected void addToWindow() {
        // When this setting is off, the view is dropped without being added, so the next show
        // builds it again.
        if(!SpHelper.isVideoNeedXf()){
            view = null;
            return;
        }

        // Without the overlay permission nothing is added, but view stays set, so show does
        // nothing further until remove is called.
        if (PermissionManager.hasPermission(LibUtils.getContext())) {
            getWindowManager().addView(view, layoutParams);
        }
    }

}
