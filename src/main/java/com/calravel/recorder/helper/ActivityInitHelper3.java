/*
 * Registers for lifecycle events of the given activity through a LifecycleHelper and keeps only a
 * weak reference to that activity. Every lifecycle callback and release is empty, so apart from
 * that registration the helper has no effect on the activity, its bars or any page statistics.
 */
package com.calravel.recorder.helper;

import android.app.Activity;

import com.syrifen.liblibrary.helper.lifecycle.LifecycleCallback;
import com.syrifen.liblibrary.helper.lifecycle.LifecycleHelper;
import com.syrifen.liblibrary.ui.act.ActivityCommentInit;

import java.lang.ref.WeakReference;

public class ActivityInitHelper3 implements ActivityCommentInit, LifecycleCallback {

    private WeakReference<Activity> activityRef;

    @Override
    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);

        LifecycleHelper lifecycleHelper = new LifecycleHelper(activity);
        lifecycleHelper.register(this);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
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
