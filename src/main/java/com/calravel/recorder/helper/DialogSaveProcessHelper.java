/*
 * Drives a SaveProgressDialog through the loading-view steps of LibLoadingDialogView. One of the
 * two init overloads must run first to build the dialog from a context or a fragment. showLoading
 * then opens it at zero progress with a message and cancel label taken from a Bundle,
 * updateProgress moves the bar, and hideLoading dismisses it. Pressing cancel in the dialog sends
 * code 0 to loadingCallback when one is set.
 */
package com.calravel.recorder.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.calravel.recorder.ui.dialog.SaveProgressDialog;
import com.syrifen.liblibrary.ui.loading.LibLoadingDialogView;
import com.syrifen.liblibrary.utils.LogUtils;

/**
 * description：保存进度条
 */

public class DialogSaveProcessHelper extends LibLoadingDialogView {
    /**
     * Bundle key for the cancel button's label; when the key is absent, showLoading uses 取消.
     */
    public static final String cancelTxtKey = "nead_cancle_txt";
    private SaveProgressDialog progressDialog;

    @Override
    public void hideLoading(Bundle bundle) {
        this.progressDialog.dismiss();
    }

    /**
     * Builds the Bundle that showLoading reads its message from; a missing or empty message is
     * shown as 加载中.
     */
    public static Bundle buildArguments(String msg){
        Bundle bundle = new Bundle();
        bundle.putString("progress_msg",msg);
        return bundle;
    }

    // 上下文view
    @Override
    public void init(Bundle bundle, Context context) {
        super.init(bundle, context);
        progressDialog = new SaveProgressDialog(context);
        progressDialog.cancelable(false);
        progressDialog.setCallback(new SaveProgressDialog.ProgressDialogCallback() {
            @Override
            public void cancel() {
                if (loadingCallback!=null) {
                    loadingCallback.callback(0,null);
                }
            }
        });
    }

    //fragment
    @Override
    public void init(Bundle bundle, Fragment fragment) {
        super.init(bundle, fragment);
        progressDialog = new SaveProgressDialog(fragment.getContext());
        progressDialog.cancelable(false);
        progressDialog.setCallback(new SaveProgressDialog.ProgressDialogCallback() {
            @Override
            public void cancel() {
                if (loadingCallback!=null) {
                    loadingCallback.callback(0,null);
                }
            }
        });
    }

    @Override
    public void showLoading(Bundle bundle) {
        String msg = bundle.getString("progress_msg","");
        if (TextUtils.isEmpty(msg)) {
            msg = "加载中";
        }

        String cancleTxt = bundle.getString(cancelTxtKey,"取消");
        progressDialog.setCancleTxt(cancleTxt);
        progressDialog.setProgress(0);
        progressDialog.show(msg);
    }

    @Override
    public void updateProgress(Bundle bundle, int data) {
        LogUtils.debug("setProcessToDialog ==> "+data);
        // Capped at 99, so an input of 100 or 150 both show 99; values below 0 pass through
        // unchanged.
        int progress = (data>99 ? 99 : data);
        progressDialog.setProgress(progress);
    }
}
