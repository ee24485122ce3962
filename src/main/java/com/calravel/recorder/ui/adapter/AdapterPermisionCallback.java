/*
 * Callback an adapter fires when a row action finds storage permission missing.
 */
package com.calravel.recorder.ui.adapter;

public interface AdapterPermisionCallback {
    void onPermissionDenied();
}
