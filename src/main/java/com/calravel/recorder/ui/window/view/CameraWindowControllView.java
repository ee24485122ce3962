/*
 * Floating camera preview window that the user can drag around the screen. It creates a
 * CameraSurfaceHolder and binds it to the SurfaceView on attach, sized from the window params. It
 * reports whether it is on screen through ScWindowManager.setVisible, so the control panels can
 * show its state and toggle it. It consumes all touches, and a move drags the window only when the
 * position setting allows it.
 */
package com.calravel.recorder.ui.window.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.SpHelper;
import com.calravel.recorder.ui.emu.Anchor;
import com.calravel.recorder.ui.window.ScWindowManager;
import com.calravel.recorder.ui.window.view.zhubo.CameraSurfaceHolder;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.utils.ResourceUtils;

@BindLayout(value = R.layout.window_camera_view)
public class CameraWindowControllView extends BaseWindowView {

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    /**
     * 记录当前手指在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指在屏幕上的纵坐标值
     */
    private float yInScreen;
    /**
     * Status bar height in pixels, subtracted from every raw Y reading; the small button uses the
     * same offset.
     */
    private int statBarheight;

    private SurfaceView cameraSurface;
    private CameraSurfaceHolder mCameraSurfaceHolder;


    public CameraWindowControllView(Context context) {
        super(context);
        statBarheight = ResourceUtils.getStatusBarHeight();
        cameraSurface = (SurfaceView) mRootView.findViewById(R.id.cameraSurface);
        mCameraSurfaceHolder = new CameraSurfaceHolder();
        // 圆形: the window is clipped to the oval of its bounds
        if (SpHelper.getVideoShape() == Anchor.Shape.CIRCLE) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        }
    }

    /**
     * Derives the height from the current width and the chosen aspect. A width of 300 gives 400
     * for S34, 225 for S43 and 300 for S11; any other size leaves the height unchanged.
     */
    private void changeHeight(){
        Anchor.Size size=SpHelper.getVideoSize();
        switch (size){
            case S34:
                this.setViewHeight((int) (getViewWidth()*4f/3f));
                break;
            case S43:
                this.setViewHeight((int) (getViewWidth()*3f/4f));
                break;
            case S11:
                this.setViewHeight(getViewWidth());
                break;
            default:
                break;
        }
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // Places the window's corner at the finger position minus the point first touched inside
        // the view, so that point stays under the finger. For example, rawX 500 with xInView 40
        // gives x 460.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        updateViewLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setParams must run before the view is added, because the width and height in mParams
        // size the preview.
        mCameraSurfaceHolder.attachToView(getContext(), cameraSurface,mParams.width,mParams.height);
        ScWindowManager.getInstance().setVisible(true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCameraSurfaceHolder == null) {
            return;
        }
        // Only portrait counts as portrait; landscape and any other orientation pass false.
        int ori = getResources().getConfiguration().orientation;     //获取屏幕方向

        boolean isPortrait = false;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            ori = getResources().getConfiguration().orientation;     //获取屏幕方向
        }
        mCameraSurfaceHolder.setPortrait(isPortrait);


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes both panels show the camera as hidden, so their toggle will show
        // it again.
        ScWindowManager.getInstance().setVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps move events arriving after the down. There is no
        // up handling, so the window stays where it is dropped.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statBarheight;
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statBarheight;
                // 手指移动的时候更新小悬浮窗的位置，窗口位置可拖动关闭时不动
                if (SpHelper.isVideoPosition()) {
                    updateViewPosition();
                }
                break;
            default:
                break;
        }
        return true;
    }

}
