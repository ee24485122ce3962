/*
 * Gives one Handler bound to the main looper, so any thread can run work on the main thread at
 * once or after a delay. It also tells whether the caller already is the main thread, and
 * ensureHandler recreates the handler if the field is ever null.
 */
package com.syrifen.liblibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler工具类
 */

public class HanderUtils {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        ensureHandler();
        return handler;
    }

    /**
     * Removes only pending posts of this exact Runnable instance, and does nothing if no handler
     * exists.
     */
    public static void removeCallbacks(Runnable runnable) {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(runnable);
    }

    private static void ensureHandler() {
        if (handler == null) {
            synchronized (HanderUtils.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * 在主线程执行该Runnable
     */
    public static void post(Runnable runnable) {
        ensureHandler();
        handler.post(runnable);
    }

    /**
     * 是否在主线程
     */
    public static boolean isMainThread() {
        // Compares the calling thread with the main looper's thread, so it needs no prior setup.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 延迟执行
     *
     * @param runnable    执行的操作
     * @param delayMillis 时间
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        ensureHandler();
        handler.postDelayed(runnable, delayMillis);
    }
}
