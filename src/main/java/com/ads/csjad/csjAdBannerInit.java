/*
 * Loads one express banner ad and shows it in the container supplied by the callback. load takes
 * the container from callback.showView(null), and loadBannerAd then asks the SDK for a single ad
 * sized to the inherited width and height. bindExpressAd attaches the listeners before render()
 * runs, and only onRenderSuccess puts the ad view into the container. The container and the
 * current expressAd are shared by all these callbacks, and each new ad destroys the previous one.
 * If the SDK is not ready, the callback gets onADClosed and no request is made.
 */
package com.ads.csjad;

import android.view.View;
import android.view.ViewGroup;

import com.jalridex.base.AdBannerCallback;
import com.jalridex.base.AdBannerInitIml;
import com.jalridex.base.AdBaseCallback;
import com.jalridex.base.AdType;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class csjAdBannerInit extends AdBannerInitIml {
    private ViewGroup bannerContainer;
    /**
     * The ad currently shown, kept so that the next successful load can destroy it first.
     */
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;

    @Override
    public void load() {
        setAdType(AdType.CSJ);
        // Uses the configured app ID and the ad ID stored under key "1".
        load(getAppId(), getAdId("1"));
    }

    /**
     * 加载横幅广告。
     *
     * @param mCodeId 广告代码ID。
     * @param width    广告宽度。
     * @param height   广告高度。
     */
    private void loadBannerAd(String mCodeId, int width, int height) {
        // getAdManager is null until SDK init has succeeded, so no request is made and the caller
        // is told the banner is closed.
        if (TTAdManagerHolder.getAdManager() == null) {
            AdBaseCallback callback = this.callback;
            if (callback != null) {
                ((AdBannerCallback) callback).onADClosed();
            }
            return;
        }
        adNative = TTAdManagerHolder.getAdManager().createAdNative(activity.getApplicationContext());
        // Clears any earlier banner, so the container stays empty until the new ad renders.
        bannerContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load leaves the container empty rather than showing an old banner.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = ads.get(0);
                // Carousel interval in milliseconds: 30 * 1000 = 30000, that is 30 s.
                expressAd.setSlideIntervalTime(30 * 1000);
                // Listeners are bound before render() so that onRenderSuccess is in place when
                // rendering finishes.
                bindExpressAd(expressAd);
                expressAd.render();
            }
        });
    }

    private void setDislikeListener(TTNativeExpressAd ad) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason removes the banner view; the ad object itself is kept.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });
    }

    @Override
    public void load(String appId, String spId) {
        // Must run before loadBannerAd. showView must return a non-null container, because every
        // later step calls methods on it.
        bannerContainer = callback.showView(null);
        loadBannerAd(spId, width, height);
    }

    /**
     * 绑定横幅广告的交互监听器。
     *
     * @param ad            要绑定监听器的广告对象。
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Removing before adding keeps exactly one banner view in the container each time
                // an ad renders.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setDislikeListener(ad);
        // The download listener is attached only for ads whose click starts an app download.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

}
