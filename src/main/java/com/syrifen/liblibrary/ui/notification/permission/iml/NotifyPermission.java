package com.syrifen.liblibrary.ui.notification.permission.iml;

import android.content.Context;

/**
 * Notification permission of this app: whether it is on, and the system page that switches it on.
 */
public interface NotifyPermission {

    void initialize(Context context);

    boolean hasPermission(Context context);
}
