/*
 * Banner front end that loads a single implementation class by name and relays its events to the
 * caller's callback through a wrapper that checks for null. init never reads the inherited start
 * type, so there is no fallback provider.
 */
package com.jalridex.show;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalridex.base.AdBannerCallback;
import com.jalridex.base.AdBannerInitIml;
import com.jalridex.base.AdBaseShow;

public class AdBannerShow extends AdBaseShow<AdBannerCallback, AdBannerInitIml> {

    private AdBannerInitIml mainBannerIml;

    public AdBannerShow(Activity activity, AdBannerCallback callback) {
        super(activity, callback);
    }

    @Override
    protected void init(Activity activity) {


        // Each method forwards only when callback is non-null; with no callback, showView returns
        // null.
        AdBannerCallback mainCallback = new AdBannerCallback() {

            @Override
            public void onADReceiv() {
                if (callback != null) {
                    callback.onADReceiv();
                }
            }

            @Override
            public ViewGroup showView(View adView) {
                if (callback != null) {
                    return callback.showView(adView);
                }
                return null;
            }

            @Override
            public void onNoAD() {
                if (callback != null) {
                    callback.onNoAD();
                }
            }

            @Override
            public void onADShow() {
                if (callback != null) {
                    callback.onADShow();
                }
            }

            @Override
            public void onADClick() {
                if (callback != null) {
                    callback.onADClick();
                }
            }

            @Override
            public void onADClosed() {
                if (callback != null) {
                    callback.onADClosed();
                }
            }
        };


        // mainBannerIml stays null if the class cannot be loaded, which turns load and setSize
        // into silent no-ops.
        mainBannerIml = initSplash(activity, mainCallback, "com.ads.csjad.csjAdBannerInit");
    }

    /**
     * The caller gets no signal when the implementation is missing.
     */
    public void load(){
        if(mainBannerIml != null){
            mainBannerIml.load();
        }
    }

    public void setSize(int width, int height) {
        if(mainBannerIml != null){
            mainBannerIml.setSize(width, height);
        }
    }
}
