package com.syrifen.liblibrary.ui.permission;

/**
 * One pending request of LibPermissionView.
 */
public class PermissionInfo {

    public PermissionCallback callback;
}
