/*
 * Tracks whether the app is in the foreground by listening to activity lifecycle events once
 * registered through init. Two pieces of state work together: any resume sets the resumed flag,
 * and the flag clears only when the started-activity count falls back to zero.
 */
package com.calravel.recorder.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用状态管理器
 */

public class ForegroundCallbacks implements
        Application.ActivityLifecycleCallbacks {
    private boolean resumed = false;
    /**
     * Number of activities between onStart and onStop.
     */
    private int startedCount;

    private static ForegroundCallbacks instance;

    /**
     * 初始化管理器
     */
    public static ForegroundCallbacks init(Application app) {
        // Registers only on the first call; later calls return the same instance and ignore the
        // Application passed in.
        if (instance == null) {
            instance = new ForegroundCallbacks();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * 是否在后台
     */
    public boolean isInBackground() {
        return !resumed;
    }

    /**
     * 是否在前台
     */
    public boolean isForeground() {
        return resumed;
    }

    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Pausing alone never clears the flag, and switching between two activities keeps the
        // count above zero.
        if (startedCount == 0) {
            resumed = false;
        }
    }

    /**
     * 获取实例
     */
    public static ForegroundCallbacks getInstance() {
        // Throws until init has been called at least once.
        if (instance == null)
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke at least once with parameterised init/get");
        return instance;
    }
}
