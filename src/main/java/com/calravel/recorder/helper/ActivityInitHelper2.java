/*
 * Reports page statistics for an Activity without touching its bars. init keeps a weak reference
 * to the activity and registers with a LifecycleHelper, and onResume and onPause then report the
 * page through MobclickHelper. init must run first, because these callbacks read activityRef,
 * which init sets.
 */
package com.calravel.recorder.helper;

import android.app.Activity;

import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.ui.act.ActivityCommentInit;
import com.lib.pay.um.MobclickHelper;

import java.lang.ref.WeakReference;

public class ActivityInitHelper2 implements ActivityCommentInit, LifecycleCallback {

    private WeakReference<Activity> activityRef;

    @Override
    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);

        LifecycleHelper lifecycleHelper = new LifecycleHelper(activity);
        lifecycleHelper.register(this);
    }

    @Override
    public void onPause() {
        // The reference is cleared once the activity has been collected, hence the null check; a
        // finishing activity is not reported either, so a page closed by finish() sends no pause
        // event.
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

    }
}
