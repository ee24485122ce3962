/*
 * Shows toasts from any thread through one shared Toast, using the application context that
 * LibUtils.init stores here. Each public method drops empty text or resource id 0. It then shows
 * the toast directly when already on the main thread, or posts the same steps through HanderUtils.
 * Any existing toast is cancelled first, so a new message replaces the one on screen instead of
 * queueing behind it. Before init, every call is silently ignored.
 */
package com.syrifen.liblibrary.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast提示
 */

public class ToastUtils {

    private static Context context;
    /**
     * The toast shown last. It is read and replaced only on the main thread, since both show paths
     * run there.
     */
    private static Toast toast;

    private ToastUtils() {
    }

    static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void showShort(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (HanderUtils.isMainThread()) {
                showToast(message, Toast.LENGTH_SHORT);
            } else {
                // From a background thread the toast is posted, so it appears after the caller has
                // returned.
                showToastOnMain(message, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void show(String message) {
        showShort(message);
    }

    public static void showLong(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (HanderUtils.isMainThread()) {
                showToast(message, Toast.LENGTH_LONG);
            } else {
                showToastOnMain(message, Toast.LENGTH_LONG);
            }
        }
    }

    public static void showShort(@StringRes int resId) {
        if (resId != 0) {
            if (HanderUtils.isMainThread()) {
                showToast(resId, Toast.LENGTH_SHORT);
            } else {
                showToastOnMain(resId, Toast.LENGTH_SHORT);
            }
        }
    }

    public static void showLong(@StringRes int resId) {
        if (resId != 0) {
            if (HanderUtils.isMainThread()) {
                showToast(resId, Toast.LENGTH_LONG);
            } else {
                showToastOnMain(resId, Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * The context check runs on the caller's thread before posting. The toast is created inside
     * the posted runnable because a Toast must be built on a looper thread.
     */
    private static void showToastOnMain(final String message, final int duration) {
        if (ToastUtils.context == null) {
            return;
        }
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(context, message, duration);
                toast.show();
            }
        });
    }

    private static void showToast(final String message, final int duration) {
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    private static void showToastOnMain(final int resId, final int duration) {
        if (ToastUtils.context == null) {
            return;
        }
        HanderUtils.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(context, resId, duration);
                toast.show();
            }
        });
    }

    /**
     * Same cancel-then-show steps as the String overload, with Toast resolving resId itself.
     */
    private static void showToast(int resId, int duration) {
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, resId, duration);
        toast.show();
    }
}
