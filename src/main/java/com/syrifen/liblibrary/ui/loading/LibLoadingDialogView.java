/*
 * Shows and hides one LoadingDialog for an activity or fragment. init stores either a Context or a
 * Fragment, and one of them must be called before the first showLoading, which builds the dialog
 * from it; every later show reuses that dialog. The Bundle arguments are not read.
 */
package com.syrifen.liblibrary.ui.loading;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syrifen.liblibrary.ui.dialog.LoadingDialog;

/**
 * The library's loading view: a LoadingDialog spinner, made at its first show. Cancelling it with
 * back reports event 0 to the OnDialogCallback. Subclasses show their own dialog instead.
 */
public class LibLoadingDialogView implements LoadingDialogView {

    /**
     * Read only when the dialog is cancelled, so a callback set after the first show still gets
     * the event.
     */
    protected LoadingDialogView.OnDialogCallback loadingCallback;
    private Context context;
    private Fragment fragment;
    private LoadingDialog dialog;

    @Override
    public void init(Bundle bundle, Context context) {
        this.context = context;
    }

    @Override
    public void init(Bundle bundle, Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showLoading(Bundle bundle) {
        if (dialog == null) {
            // When both init methods ran, the fragment's context wins; it is looked up once, at
            // the first show.
            dialog = new LoadingDialog.Builder(fragment != null ? fragment.getContext() : context)
                    .setShowMessage(false)
                    .setCancelable(true)
                    .setCancelOutside(false)
                    .create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (loadingCallback != null) {
                        loadingCallback.callback(0, null);
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public void hideLoading(Bundle bundle) {
        // Hiding before any show does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A spinner shows no progress.
     */
    @Override
    public void updateProgress(Bundle bundle, int progress) {
    }

    @Override
    public void setOnDialogCallback(LoadingDialogView.OnDialogCallback callback) {
        loadingCallback = callback;
    }
}
