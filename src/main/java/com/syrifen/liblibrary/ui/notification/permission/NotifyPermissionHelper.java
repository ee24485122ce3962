/*
 * Gives static access to one shared NotifyPermission created at class load; hasPermission checks
 * with the LibUtils context, not the one passed to initialize.
 */
package com.syrifen.liblibrary.ui.notification.permission;

import android.content.Context;

import com.syrifen.liblibrary.ui.notification.permission.iml.NotifyPermission;
import com.syrifen.liblibrary.utils.LibUtils;

public class NotifyPermissionHelper {

    private static NotifyPermission permission = NotifyFactory.create();


    public static void initialize(Context context){
        permission.initialize(context);
    }

    public static boolean hasPermission(){
        return permission.hasPermission(LibUtils.getContext());
    }
}
