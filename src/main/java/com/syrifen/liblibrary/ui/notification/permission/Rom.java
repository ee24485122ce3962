/*
 * Static checks that compare Build.MANUFACTURER, ignoring case, with one brand name.
 */
package com.syrifen.liblibrary.ui.notification.permission;

import android.os.Build;

/**
 * The phone maker's system, told by the manufacturer name.
 */
public class Rom {

    public static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String manufacturer) {
        // The literal comes first, so a null manufacturer gives false instead of throwing.
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
