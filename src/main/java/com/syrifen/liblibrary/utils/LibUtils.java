/*
 * Holds the library's global flags and the application Context that other helpers read. Only the
 * first init call takes effect: it stores the application context, initializes ToastUtils and
 * ResourceUtils, sets the enabled and debug flags and calls DataHelper.getInstance(). Later calls
 * do nothing, whatever flags they pass. The debug flag gates LogUtils logcat output and the
 * file-log flag gates LogUtils.logToFile.
 */
package com.syrifen.liblibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.internet.NetWorkUtils;

public class LibUtils {
    private static boolean debug;
    private static boolean enabled = true;

    /**
     * Shortcut that turns the enabled flag and debug logging on.
     */
    public static void init(Context context) {
        init(context, true, true);
    }

    public static void initNetwork(Context context) {
        NetWorkUtils.init(context);
    }

    public static void setDebug(boolean debug) {
        LibUtils.debug = debug;
    }

    static boolean isDebug() {
        return debug;
    }

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context context, boolean isEnabled, boolean debug) {
        // The check is repeated inside the lock, so concurrent first calls still run the setup
        // block once.
        if (LibUtils.context == null) {
            synchronized (LibUtils.class) {
                if (LibUtils.context == null) {
                    LibUtils.context = context.getApplicationContext();
                    ToastUtils.init(context);
                    ResourceUtils.init(context);

                    setEnabled(isEnabled);

                    setDebug(debug);

                    DataHelper.getInstance();
                }
            }
        }

    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean fileLogEnabled = false;

    public static boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    public static void setFileLogEnabled(boolean enabled) {
        fileLogEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        LibUtils.enabled = enabled;
    }

    /**
     * ManifestUtils, ResourceUtils' navigation-bar lookups and Utils depend on init having run
     * first, otherwise this throws.
     */
    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("mContext is null");
        }
        return context;
    }
}
