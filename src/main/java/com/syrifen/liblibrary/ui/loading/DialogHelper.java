package com.syrifen.liblibrary.ui.loading;

import android.os.Bundle;

/**
 * Option Bundles for the show methods of a LoadingDialogView. Each is empty, so the loading view
 * shows its own default text.
 */
public class DialogHelper {

    public static Bundle create() {
        return new Bundle();
    }

    public static Bundle defaultOption() {
        return new Bundle();
    }

    public static Bundle progressStyle() {
        return new Bundle();
    }

    public static Bundle defaultLoading() {
        return new Bundle();
    }
}
