package com.syrifen.liblibrary.ui.loading;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A loading view of an activity or fragment, shown and hidden with a Bundle of options (see
 * DialogHelper). The other show, hide and progress names lead to showLoading, hideLoading and
 * updateProgress, with an empty Bundle in place of null.
 */
public interface LoadingDialogView {

    void init(Bundle bundle, Context context);

    void init(Bundle bundle, Fragment fragment);

    void showLoading(Bundle bundle);

    void hideLoading(Bundle bundle);

    void updateProgress(Bundle bundle, int progress);

    void setOnDialogCallback(OnDialogCallback callback);

    default void show(Bundle bundle) {
        showLoading(orEmpty(bundle));
    }

    default void showDialog(Bundle bundle) {
        showLoading(orEmpty(bundle));
    }

    default void dismiss(Bundle bundle) {
        hideLoading(orEmpty(bundle));
    }

    default void hide(Bundle bundle) {
        hideLoading(orEmpty(bundle));
    }

    default void dismissLoading(Bundle bundle) {
        hideLoading(orEmpty(bundle));
    }

    default void dismissProgress(Bundle bundle) {
        hideLoading(orEmpty(bundle));
    }

    default void setProgress(Bundle bundle, int progress) {
        updateProgress(orEmpty(bundle), progress);
    }

    default void showProgress(Bundle bundle, int progress) {
        updateProgress(orEmpty(bundle), progress);
    }

    static Bundle orEmpty(Bundle bundle) {
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * Events of the loading view, e.g. event 0 when the user cancels it.
     */
    interface OnDialogCallback {
        void callback(int event, Object data);
    }
}
