/*
 * Reads the current display width from the context's resources.
 */
package com.nv.sdk.utils;

import android.content.Context;

public class ScreenUtils {

    /** In pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
