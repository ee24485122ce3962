package com.syrifen.windowpermission;

import android.os.Build;

/**
 * The phone maker's ROM, by Build.MANUFACTURER.
 */
public class RomUtils {

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * vivo ROMs keep the camera's files in a "相机" folder at the storage root, not in DCIM/Camera.
     */
    public static boolean isRootCameraDirRom() {
        return is("vivo");
    }

    public static boolean useRootCameraDir() {
        return isRootCameraDirRom();
    }

    /**
     * The makers' own ROMs other than vivo's (Huawei/Honor, Xiaomi, OPPO, Meizu).
     */
    public static boolean isNonStandardRom() {
        return is("huawei") || is("honor") || is("xiaomi") || is("oppo") || is("meizu");
    }
}
