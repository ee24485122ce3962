package com.syrifen.liblibrary.crash;

import android.util.Log;

/**
 * Reports an exception the library caught and went on from (see LibUtils.isEnabled): it is logged,
 * never rethrown.
 */
public class LibCrashHelper {

    private static final String TAG = "LibCrashHelper";

    public static void reportException(Throwable e) {
        Log.e(TAG, "caught exception", e);
    }
}
