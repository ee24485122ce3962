/*
 * Shows a single-button dialog. Tapping tvToPinglin records the UmHelper.dialogHaoping event,
 * calls AppHelper.openAppMarket and then closes the dialog.
 */
package com.calravel.recorder.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.calravel.recorder.R;
import com.calravel.recorder.helper.UmHelper;
import com.syrifen.liblibrary.anotate.BindLayout;
import com.syrifen.liblibrary.helper.AppHelper;
import com.syrifen.liblibrary.ui.dialog.BaseDialog;
import com.lib.pay.um.MobclickHelper;

@BindLayout(R.layout.dialog_hao_ping)
public class HaoPingDialog extends BaseDialog {

    public HaoPingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setCenter(0.75f);
        setOnClickListener(R.id.tvToPinglin);
    }

    @Override
    public void onClick(View v) {
        // tvToPinglin is the only view registered in init, so no other tap closes the dialog
        // through this method.
        if (v.getId() == R.id.tvToPinglin) {
            MobclickHelper.onEvent(mContext, UmHelper.dialogHaoping);
            AppHelper.openAppMarket(mContext);
            dismiss();
        }
    }
}
