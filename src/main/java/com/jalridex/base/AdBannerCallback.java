/*
 * Receives the events of one banner ad: received or none, shown, clicked and closed.
 */
package com.jalridex.base;

import android.view.View;
import android.view.ViewGroup;

public interface AdBannerCallback extends AdBaseCallback {
    void onADReceiv();

    ViewGroup showView(View adView);

    void onNoAD();

    void onADShow();

    void onADClick();

    void onADClosed();
}
