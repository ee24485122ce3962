/*
 * Checks and requests the permission to draw over other apps. From Android 6 it uses
 * Settings.canDrawOverlays and the overlay settings page; on earlier versions it calls the hidden
 * AppOpsManager.checkOp through reflection and opens the app's details page. checkPermission and
 * hasWindowPermission return hasPermission's answer, and applyPermission calls requestPermission.
 */
package com.syrifen.windowpermission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * The permission to show floating windows over other apps.
 */
public class PermissionManager {

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW (hidden), checked before Android 6.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp is not public API on these versions, so it is looked up by name; access is
            // granted only when its Integer result equals MODE_ALLOWED for this uid and package.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any failure to find or call checkOp makes the permission count as granted.
            return true;
        }
    }

    public static boolean checkPermission(Context context) {
        return hasPermission(context);
    }

    public static boolean hasWindowPermission(Context context) {
        return hasPermission(context);
    }

    /**
     * Opens the system page where the user grants it (before Android 6, the app's details page).
     */
    public static void requestPermission(Context context) {
        // Both settings actions take this package: URI, so the page opens on this app.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // A context that is not an Activity, such as a service or the application, has no task, so
        // the intent needs FLAG_ACTIVITY_NEW_TASK to start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void applyPermission(Context context) {
        requestPermission(context);
    }
}
