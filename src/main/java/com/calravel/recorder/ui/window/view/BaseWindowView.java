/*
 * Shared base for the floating overlay views. Each view inflates its own layout into itself and
 * keeps the window layout params used to move it through the shared WindowManager. It also listens
 * for Integer events on the RxBus, but only while it is attached. Subclasses choose their layout
 * by overriding getLayoutId and react to event codes by overriding rxBusNext. To move, they edit
 * mParams and then call updateViewLayout.
 */
package com.calravel.recorder.ui.window.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calravel.recorder.ui.window.ScWindowShowManager;
import com.calravel.recorder.ui.window.model.SmallToBigModel;
import com.syrifen.liblibrary.anotate.AnotateHelper;
import com.syrifen.liblibrary.http.rx.RxBusCallback;
import com.syrifen.liblibrary.http.rx.RxBusInit;

/**
 * 全局窗口基类
 */
public class BaseWindowView extends LinearLayout implements RxBusCallback<Integer> {

    protected WindowManager mWindowManager;
    /**
     * View的内容宽度
     */
    protected int mViewWidth;

    /**
     * View的内容高度
     */
    protected int mViewHeight;

    /**
     * 设置参数时窗口的横坐标值
     */
    protected int x;
    /**
     * 设置参数时窗口的纵坐标值
     */
    protected int y;

    /**
     * 窗口布局参数
     */
    protected WindowManager.LayoutParams mParams;
    /**
     * This is the same object as this view: inflating with this as the root attaches the layout to
     * it and returns the root.
     */
    protected View mRootView;

    private RxBusInit<Integer> rxBusInit;


    protected Context mContext;

    protected SmallToBigModel mSmallToBigModel;


    public BaseWindowView(Context context) {
        super(context);
        mContext = context;
        mWindowManager = ScWindowShowManager.getInstance().getWindowManager();
        mRootView = LayoutInflater.from(context).inflate(getLayoutId(), this);
    }

    /**
     * The model is stored before inflating because subclass getLayoutId overrides read it to pick
     * a left or right layout.
     */
    public BaseWindowView(Context context, SmallToBigModel model) {
        super(context);
        mSmallToBigModel = model;
        mContext = context;
        mWindowManager = ScWindowShowManager.getInstance().getWindowManager();
        mRootView = LayoutInflater.from(context).inflate(getLayoutId(), this);
    }


    /**
     * 通过类上的注解获取布局 ID
     *
     * @return
     */
    protected int getLayoutId() {
        return AnotateHelper.getLayoutId(getClass());
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new subscription is made on every attach and ended on detach, so rxBusNext only runs
        // while the view is on screen.
        rxBusInit = new RxBusInit<Integer>(Integer.class, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rxBusInit.onDestroy();
    }

    @Override
    public void rxBusNext(Integer o) {

    }

    /**
     * Call this before updateViewLayout or any subclass code that reads mParams; x and y keep the
     * position as it was at this call.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
        x = params.x;
        y = params.y;
    }

    public void setViewHeight(int height) {
        mViewHeight = height;
    }

    public void setViewWidth(int width) {
        mViewWidth = width;
    }


    /**
     * Pushes the current mParams to the window manager, so the view must already have been added
     * there and setParams must have been called.
     */
    protected void updateViewLayout() {
        mWindowManager.updateViewLayout(this, mParams);
    }
}
