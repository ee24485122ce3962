/*
 * Adds page statistics and status-bar styling to an Activity. init keeps a weak reference to the
 * activity, creates an ImmersionBar for it and registers with a LifecycleHelper that delivers
 * lifecycle events. onResume and onPause report the page through MobclickHelper, skipping
 * activities that are gone or finishing. onResume also makes the status and navigation bars
 * transparent, and onDestroy releases the ImmersionBar. init must run before any callback.
 */
package com.calravel.recorder.helper;

import android.app.Activity;

import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.ui.act.ActivityCommentInit;
import com.gyf.barlibrary.ImmersionBar;
import com.lib.pay.um.MobclickHelper;

import java.lang.ref.WeakReference;

/**
 * description ：Activity的初始化操作，包括统一的页面统计和状态栏的颜色操作
 */
public class ActivityInitHelper implements ActivityCommentInit, LifecycleCallback {

    /**
     * Weak so the helper does not keep the activity alive; every read of it must check for null.
     */
    private WeakReference<Activity> activityRef;
    private ImmersionBar immersionBar;

    @Override
    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        immersionBar = ImmersionBar.with(activity);

        LifecycleHelper lifecycleHelper = new LifecycleHelper(activity);
        lifecycleHelper.register(this);
    }

    @Override
    public void onPause() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            //页面统计
            MobclickHelper.onPause(activity);
        }
    }

    @Override
    public void onResume() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            //页面统计
            MobclickHelper.onResume(activity);
        }
        //状态栏设置
        immersionBar
                .transparentStatusBar()
                .transparentNavigationBar()
                .keyboardEnable(false, 34);
        // init applies the options chained just above, and runs again on every resume.
        immersionBar.init();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void release(Activity activity) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
