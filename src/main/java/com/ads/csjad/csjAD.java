/*
 * Holds the three app ID constants and a shared main-looper Handler that lets code on any thread
 * queue work onto the UI thread.
 */
package com.ads.csjad;

import android.os.Handler;
import android.os.Looper;

public class csjAD {
    static final String PRIMARY_APP_ID = "YOUR_PRIMARY_APP_ID";
    static final String SECONDARY_APP_ID = "YOUR_SECONDARY_APP_ID";
    static final String TERTIARY_APP_ID = "YOUR_TERTIARY_APP_ID";

    /**
     * 主线程Handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程中执行指定的Runnable任务。
     *
     * @param runnable 要执行的Runnable任务
     */
    static void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 在主线程中延迟执行指定的Runnable任务。
     *
     * @param runnable     要执行的Runnable任务
     * @param delayMillis  延迟的毫秒数
     */
    public static void postDelayedOnMainThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

}
