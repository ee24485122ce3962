/*
 * Shows a permission notice whose title embeds the app name and offers cancel, confirm and two
 * links. init fills the title, registers four views and turns cancelable off. For diss and ok,
 * onClick closes the dialog and reports onCancel or onConfirm. tvXy and tvYs open H5Activity with
 * a URL and title taken from DataHelper and leave the dialog open.
 */
package com.calravel.recorder.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.calravel.recorder.R;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.helper.ui.UiHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.syrifen.liblibrary.utils.ResourceUtils;
import com.login.acticity.H5Activity;

/**
 * @Description: 权限显示
 */
@BindLayout(R.layout.dialog_permission_show)
public class PermissionDialog extends BaseDialog {
    private PermissionCallback permissionCallback;

    public PermissionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // %1$s is replaced by the app_name string resource, so the title names this app.
        String tit = String.format("欢迎使用%1$s！为了保障客户端的正常运行及能够向您提供更全面的功能服务，我们将可能向系统申请以下权限：", ResourceUtils.getString2(R.string.app_name));
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(tit);
        setOnClickListener(R.id.diss);
        setOnClickListener(R.id.ok);
        setOnClickListener(R.id.tvXy);
        setOnClickListener(R.id.tvYs);
        setCenter(0.75f);
        // With cancelable set to false, the intended ways out are the diss and ok buttons.
        cancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diss:
                // dismiss runs before the callback, so the callback runs with the dialog already
                // closing. With no callback, the tap only closes the dialog.
                dismiss();
                if (permissionCallback != null) {
                    permissionCallback.onCancel();
                }
                break;
            case R.id.ok:
                dismiss();
                if (permissionCallback != null) {
                    permissionCallback.onConfirm();
                }
                break;
            case R.id.tvXy:
                // Casting mContext to Activity needs an Activity context. The dialog is not
                // dismissed here, so it is still showing when the user comes back from the page.
                UiHelper.from((Activity) mContext)
                        .putExtra("key_url", DataHelper.getInstance().getData().XIEYI)
                        .putExtra("key_title", "用户协议")
                        .start(H5Activity.class);
                break;
            case R.id.tvYs:
                UiHelper.from((Activity) mContext)
                        .putExtra("key_url", DataHelper.getInstance().getData().ZHEENGCE)
                        .putExtra("key_title", "隐私政策")
                        .start(H5Activity.class);
                break;
        }
    }

    public interface PermissionCallback{
        void onCancel();
        void onConfirm();
    }

    /**
     * Returns this for chaining. If left unset, diss and ok only close the dialog.
     */
    public PermissionDialog setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
        return this;
    }
}
