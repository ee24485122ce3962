package com.syrifen.liblibrary.ui.permission;

/**
 * The answer to a permission request: true when every permission asked for is granted. Permission
 * views call onResult; an implementation overrides either name.
 */
public interface PermissionCallback {

    default void onResult(boolean granted) {
        onPermissionResult(granted);
    }

    default void onPermissionResult(boolean granted) {
    }
}
