/*
 * Static holder for an Activity class and permission names, plus a flag persisted through SpUtil
 * that reads false until markPermissionCanceled sets it.
 */
package com.syrifen.liblibrary.helper;

import android.app.Activity;

import com.syrifen.liblibrary.db.sp.SpUtil;

public class NoPermissionHelper {

    public static Class<? extends Activity> activityClass;

    public static String[] permissions;

    public static void markPermissionCanceled() {
        SpUtil.putBoolean("libNoPermission", "canclePermission", true);
    }

    public static boolean isPermissionCanceled() {
        return SpUtil.getBoolean("libNoPermission", "canclePermission", false);
    }
}
