/*
 * Filters permission names down to those the app lacks, checked against the LibUtils context.
 */
package com.syrifen.liblibrary.ui.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.syrifen.liblibrary.utils.LibUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {

    // 判断权限集合
    public static List<String> getDeniedPermissions(String... permission) {
        // Keeps input order and duplicates; empty input gives an empty list, which callers read as
        // all granted.
        List<String> deniedPermissions = new ArrayList<>();
        for (String p : permission) {
            if (isDenied(p)) {
                deniedPermissions.add(p);
            }
        }
        return deniedPermissions;
    }


    // 判断权限集合
    public static List<String> getDeniedPermissions(List<String> permission) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String p : permission) {
            if (isDenied(p)) {
                deniedPermissions.add(p);
            }
        }
        return deniedPermissions;
    }


    /**
     * Only PERMISSION_DENIED counts; any other result is treated as granted.
     */
    private static boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(LibUtils.getContext(), permission) == PackageManager.PERMISSION_DENIED;
    }
}
