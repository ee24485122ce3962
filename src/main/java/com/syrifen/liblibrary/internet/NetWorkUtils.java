/*
 * Reports whether the device has a connected active network through the ConnectivityManager of a
 * context. That context is the stored application context, or LibUtils' context before init.
 * checkNetwork also warns the user with a toast.
 */
package com.syrifen.liblibrary.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrifen.liblibrary.utils.LibUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

/**
 * Connectivity checks. They work before {@link #init} too, through LibUtils' context.
 */
public class NetWorkUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context context) {
        // The application context, not the caller's, is kept in the static field, so no activity
        // is held by it.
        NetWorkUtils.context = context.getApplicationContext();
    }

    public static boolean isConnected() {
        Context ctx = context != null ? context : LibUtils.getContext();
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as disconnected, so the check
        // returns false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    /**
     * Tells the user when there is no network.
     */
    public static boolean checkNetwork() {
        boolean connected = isConnected();
        if (!connected) {
            ToastUtils.showShort("网络不可用，请检查网络设置");
        }
        return connected;
    }
}
