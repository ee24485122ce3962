/*
 * Splash-ad callback: neadAd, showSkip and showView return what the caller supplies, while the
 * void methods report the ad's events.
 */
package com.jalridex.base;

import android.view.View;
import android.view.ViewGroup;

public interface AdSplashCallback extends AdBaseCallback {
    boolean neadAd();

    void next();

    View showSkip();

    ViewGroup showView();

    void onADPresent(AdType type);

    void onADDismissed();

    void onNoAD();

    void onADClicked(AdType type);

    void onADTick(long millisUntilFinished);
}
