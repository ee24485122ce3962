/*
 * Contract for a permission requester bound to an activity; request and requestPermission are
 * aliases that just call subscribe.
 */
package com.syrifen.liblibrary.ui.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

public interface PermissonView {

    /**
     * Must be forwarded from the activity's own result callback for subscribe requests to
     * complete.
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void attach(Activity activity);

    void subscribe(String[] permissions, PermissionCallback callback);

    boolean hasPermissions(String... permissions);

    default void request(String[] permissions, PermissionCallback callback) {
        subscribe(permissions, callback);
    }

    default void requestPermission(String[] permissions, PermissionCallback callback) {
        subscribe(permissions, callback);
    }

}
