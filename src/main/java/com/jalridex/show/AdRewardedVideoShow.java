/*
 * Rewarded-video front end that creates a main implementation and, in the MIX_START modes, a
 * fallback, each by class name with its own wrapper callback. prepare asks the main one to
 * prepare. If that fails to load, the fallback is prepared instead, and load() is called on the
 * fallback as soon as it reports loaded. show acts only on the main implementation.
 */
package com.jalridex.show;

import android.app.Activity;

import com.jalridex.base.AdBaseShow;
import com.jalridex.base.AdRewardedVideoCallback;
import com.jalridex.base.AdRewardedVideoIml;
import com.jalridex.base.AdStart;
import com.jalridex.base.AdType;

public class AdRewardedVideoShow extends AdBaseShow<AdRewardedVideoCallback, AdRewardedVideoIml> {

    /**
     * Null if its class failed to load; prepare then does nothing and show returns false.
     */
    private AdRewardedVideoIml mainRewarded;
    /**
     * Set only in the MIX_START modes; whether it is present decides if a main load failure falls
     * back or reaches the caller.
     */
    private AdRewardedVideoIml otherRewarded;
    public AdRewardedVideoShow(Activity activity, AdRewardedVideoCallback callback) {
        super(activity, callback);
    }

    public AdRewardedVideoShow(Activity activity, AdStart startType, AdRewardedVideoCallback callback) {
        super(activity, startType, callback);
    }

    @Override
    protected void init(Activity activity) {
        // Wrapper for the main implementation: it forwards every event except a load failure, and
        // only when callback is non-null.
        AdRewardedVideoCallback mainCallback = new AdRewardedVideoCallback() {
            @Override
            public void onRewardedVideoCompleted(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoCompleted(ad);
                }
            }

            @Override
            public void onRewardedVideoStartPrepare(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoStartPrepare(ad);
                }
            }

            @Override
            public void onRewardedVideoInstall(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoInstall(ad);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoAdClosed(ad);
                }
            }

            @Override
            public void onRewardedVideoADLoad(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoADLoad(ad);
                }
            }

            // With a fallback present, the caller is not told that the main ad failed; only a
            // later fallback failure reaches it, so at most one fallback attempt is made.
            @Override
            public void onRewardedVideoAdFailedToLoad(AdType ad) {
                if(otherRewarded != null){
                    otherRewarded.prepareAd();
                }else{
                    if(callback != null){
                        callback.onRewardedVideoAdFailedToLoad(ad);
                    }
                }
            }

            @Override
            public void onRewardedVideoOk(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoOk(ad);
                }
            }
        };

        // Wrapper for the fallback: it forwards the same way, except that a load success triggers
        // otherRewarded.load() instead of being reported.
        AdRewardedVideoCallback otherCallback = new AdRewardedVideoCallback() {
            @Override
            public void onRewardedVideoCompleted(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoCompleted(ad);
                }
            }

            @Override
            public void onRewardedVideoStartPrepare(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoStartPrepare(ad);
                }
            }

            @Override
            public void onRewardedVideoInstall(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoInstall(ad);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoAdClosed(ad);
                }
            }

            @Override
            public void onRewardedVideoADLoad(AdType ad) {
                // This callback is given only to otherRewarded, so the caller's
                // onRewardedVideoADLoad is reached only while otherRewarded is still null.
                if(otherRewarded != null){
                    otherRewarded.load();
                }else{
                    if(callback != null){
                        callback.onRewardedVideoADLoad(ad);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoAdFailedToLoad(ad);
                }
            }

            @Override
            public void onRewardedVideoOk(AdType ad) {
                if(callback != null){
                    callback.onRewardedVideoOk(ad);
                }
            }
        };

        // A null startType throws here. ONEY_GDT uses the GDT class as the main provider with no
        // fallback. MIX_START_GDT swaps which class is main and which is
        // fallback.
        switch (startType) {
            case ONEY_CSJ:
                mainRewarded = initSplash(activity, mainCallback, "com.ads.csjad.csjAdRewardedVideo");
                break;
            case ONEY_GDT:
                mainRewarded = initSplash(activity, mainCallback, "com.jy.ad.AdRewardVideo");
                break;
            case MIX_START_CSJ:
                mainRewarded = initSplash(activity, mainCallback, "com.ads.csjad.csjAdRewardedVideo");
                otherRewarded = initSplash(activity, otherCallback, "com.jy.ad.AdRewardVideo");
                break;
            case MIX_START_GDT:
                mainRewarded = initSplash(activity, mainCallback, "com.jy.ad.AdRewardVideo");
                otherRewarded = initSplash(activity, otherCallback, "com.ads.csjad.csjAdRewardedVideo");
                break;
        }


    }

    /**
     * Example in MIX_START_CSJ: prepare() reaches csjAdRewardedVideo's prepareAd. If that fails,
     * AdRewardVideo's prepareAd runs, and once it loads, otherCallback calls its load() at once.
     */
    public void prepare() {
        if(mainRewarded != null){
            mainRewarded.prepareAd();
        }
    }

    /**
     * Returns true only when the main implementation exists and reports isLoaded, after calling
     * its load(). A loaded fallback is never checked, so show returns false in that case.
     */
    public boolean show() {
        if(mainRewarded == null){
            return false;
        }
        if(mainRewarded.isLoaded()){
            mainRewarded.load();
            return true;
        }
        return false;
    }

}
