/*
 * Shows a notice with one start button. Tapping it calls NotifyPermissionHelper.initialize with
 * the dialog's context, closes the dialog and then runs the optional start callback, in that
 * order.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.ui.notification.permission.NotifyPermissionHelper;

/**
 * @Description: 禁止通知栏
 */
@BindLayout(R.layout.dialog_notify_no_permission)
public class NoNotifyPermissionDialog extends BaseDialog {

    private NotifyPermissionCallback notifyPermissionCallback;

    public NoNotifyPermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setOnClickListener(R.id.tvStart);
        setCenter(0.75f);
    }

    @Override
    public void onClick(View v) {
        // tvStart is the only registered view, so this branch is the dialog's single exit through
        // onClick.
        if (v.getId() == R.id.tvStart) {
            NotifyPermissionHelper.initialize(mContext);
            dismiss();
            // The callback is optional; without it, the tap still initializes and closes.
            if (notifyPermissionCallback != null) {
                notifyPermissionCallback.start();
            }
        }
    }

    public interface NotifyPermissionCallback{
        void start();
    }

    /**
     * Returns this so the callback can be set in the same chain that creates the dialog.
     */
    public NoNotifyPermissionDialog setNotifyPermissionCallback(NotifyPermissionCallback notifyPermissionCallback) {
        this.notifyPermissionCallback = notifyPermissionCallback;
        return this;
    }
}
