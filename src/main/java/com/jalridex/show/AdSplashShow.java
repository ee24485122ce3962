/*
 * Splash front end that builds a main implementation and, in the MIX_START modes, a fallback, each
 * by class name with its own wrapper callback. load starts only the main one, and the fallback is
 * loaded only when the main reports no ad. Apart from that, every event from either goes straight
 * to the caller's callback.
 */
package com.jalridex.show;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalridex.base.AdBaseShow;
import com.jalridex.base.AdSplashCallback;
import com.jalridex.base.AdSplashInitIml;
import com.jalridex.base.AdStart;
import com.jalridex.base.AdType;

public class AdSplashShow extends AdBaseShow<AdSplashCallback, AdSplashInitIml> {

    /**
     * Null if its class failed to load, which makes load a no-op.
     */
    private AdSplashInitIml mainSplash;
    /**
     * Set only in the MIX_START modes.
     */
    private AdSplashInitIml otherSpash;
    public AdSplashShow(Activity activity, AdSplashCallback callback) {
        super(activity, callback);
    }

    public AdSplashShow(Activity activity, AdStart startType, AdSplashCallback callback) {
        super(activity, startType, callback);
    }

    @Override
    protected void init(Activity activity) {

        // Fallback wrapper: it forwards every event unchanged, including onNoAD, so a fallback
        // with no ad ends the chain.
        AdSplashCallback otherCallback = new AdSplashCallback() {
            @Override
            public boolean neadAd() {
                return callback.neadAd();
            }

            @Override
            public void next() {
                callback.next();
            }

            @Override
            public View showSkip() {
                return callback.showSkip();
            }

            @Override
            public ViewGroup showView() {
                return callback.showView();
            }

            @Override
            public void onADPresent(AdType type) {
                callback.onADPresent(type);
            }

            @Override
            public void onADDismissed() {
                callback.onADDismissed();
            }

            @Override
            public void onNoAD() {
                callback.onNoAD();
            }

            @Override
            public void onADClicked(AdType type) {
                callback.onADClicked(type);
            }

            @Override
            public void onADTick(long l) {
                callback.onADTick(l);
            }
        };

        // Main wrapper: it forwards the same way except for onNoAD, which hands over to the
        // fallback when one exists.
        AdSplashCallback mainCallback = new AdSplashCallback() {
            @Override
            public boolean neadAd() {
                return callback.neadAd();
            }

            @Override
            public void next() {
                callback.next();
            }

            @Override
            public View showSkip() {
                return callback.showSkip();
            }

            @Override
            public ViewGroup showView() {
                return callback.showView();
            }

            @Override
            public void onADPresent(AdType type) {
                callback.onADPresent(type);
            }

            @Override
            public void onADDismissed() {
                callback.onADDismissed();
            }

            @Override
            public void onNoAD() {
                // fall back to the other provider when the main one has no ad
                if(otherSpash == null){
                    callback.onNoAD();
                }else{
                    // loadDefult calls the no-argument load(), not load(appId, spId).
                    otherSpash.loadDefult();
                }
            }

            @Override
            public void onADClicked(AdType type) {
                callback.onADClicked(type);
            }

            @Override
            public void onADTick(long l) {
                callback.onADTick(l);
            }
        };


        // A null startType throws here. ONEY_GDT sets only mainSplash, with no fallback.
        // MIX_START_GDT swaps the two classes.
        switch (startType) {
            case ONEY_CSJ:
                mainSplash = initSplash(activity, mainCallback, "com.ads.csjad.csjAdSplashInit");
                break;
            case ONEY_GDT:
                mainSplash = initSplash(activity, mainCallback, "com.jy.ad.AdSplashInit");
                break;
            case MIX_START_CSJ:
                mainSplash = initSplash(activity, mainCallback, "com.ads.csjad.csjAdSplashInit");
                otherSpash = initSplash(activity, otherCallback, "com.jy.ad.AdSplashInit");
                break;
            case MIX_START_GDT:
                mainSplash = initSplash(activity, mainCallback, "com.jy.ad.AdSplashInit");
                otherSpash = initSplash(activity, otherCallback, "com.ads.csjad.csjAdSplashInit");
                break;
        }

    }

    /**
     * Starts only the main implementation. Example in MIX_START_GDT: AdSplashInit loads first; if
     * it reports no ad, csjAdSplashInit is loaded; if that also has none, the caller's onNoAD
     * runs.
     */
    public void load(){
        if(mainSplash != null){
            mainSplash.load();
        }
    }
}
