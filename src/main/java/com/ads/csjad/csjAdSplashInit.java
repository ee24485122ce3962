/*
 * Shows a splash ad in the container from AdSplashCallback.showView and moves on through next()
 * when the ad ends. load resolves the IDs. If the SDK is not ready yet, sdkReadyChecker polls
 * every 100 ms through the weak handler and gives up with onNoAD after its sixteenth failed check.
 * startSplash creates the ad client, calls fetchSplashAD with a 2000 ms request timeout, and
 * queues message 1 as a 3 s watchdog. Retries from errors, timeouts and the watchdog all share
 * retryCount, and a loaded ad clears the handler queue so that any pending poll and the watchdog
 * stop.
 */
package com.ads.csjad;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalridex.base.AdSplashCallback;
import com.jalridex.base.AdSplashInitIml;
import com.jalridex.base.AdType;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class csjAdSplashInit extends AdSplashInitIml implements WeakHandler.IHandler {
    /**
     * A weak handler, so queued polls and the watchdog message do not keep this object alive.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Set by every SDK result, success or failure; the watchdog in handleMsg acts only while it is
     * still false.
     */
    private boolean loadFinished;
    /**
     * Starts at 1 in startSplash and goes up on each error, timeout or watchdog firing; a retry
     * happens only while it is at most 2.
     */
    private int retryCount;
    private int waitCount;
    private TTAdNative adNative;
    private boolean adClicked;

    private Runnable sdkReadyChecker = new Runnable() {
        @Override
        public void run() {
            if (TTAdManagerHolder.getAdManager() == null) {
                // 广告SDK未初始化，每隔定时执行等待
                waitCount++;
                // waitCount reaches 16 on the sixteenth check, about 1.6 s after load, and then no
                // further check is posted.
                if (waitCount > 15) {
                    // 等待超过15次则放弃
                    if (callback != null) {
                        ((AdSplashCallback) callback).onNoAD();
                    }

                } else {
                    handler.postDelayed(this, 100);
                }
                return;
            }
            startSplash();
        }
    };


    /**
     * 获取闪屏广告。
     * 这个方法用于向广告服务请求闪屏广告，并在广告加载成功或失败时进行相应的处理。
     */
    @Override
    protected void fetchSplashAD() {
        Log.d("csjAdSplashInit", "fetchSplashAD ==> " + retryCount);

        // 创建广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(spId)
                // 设置支持DeepLink
                .setSupportDeepLink(true)
                // 设置广告图片的宽高
                .setImageAcceptedSize(1080, 1920)
                .build();

        // 请求开屏广告
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("csjAdSplashInit", "onError ==> " + i + "    " + s);

                loadFinished = true;
                // Starting from the 1 set in startSplash, the first error makes it 2 and retries;
                // a second error makes it 3 and reports onNoAD.
                retryCount++;
                if (retryCount <= 2) {
                    fetchSplashAD();
                } else {
                    if (callback != null) {
                        ((AdSplashCallback) callback).onNoAD();
                    }
                }
            }

            @Override
            public void onTimeout() {
                Log.d("csjAdSplashInit", "onTimeout ==> ");
                loadFinished = true;
                // 开屏广告加载超时，重试
                retryCount++;
                if (retryCount <= 2) {
                    fetchSplashAD();
                } else {
                    if (callback != null) {
                        ((AdSplashCallback) callback).onNoAD();
                    }

                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("csjAdSplashInit", "onSplashAdLoad ==> ");
                loadFinished = true;
                // Cancels the 3 s watchdog and any pending SDK poll now that a result has arrived.
                handler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    if (callback != null) {
                        ((AdSplashCallback) callback).onNoAD();
                    }
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                //把SplashView 添加到ViewGroup中
                ((AdSplashCallback) callback).showView().addView(splashView);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.d("csjAdSplashInit", "onAdClicked ==> ");
                        // Remembered so that onResume moves on when the user comes back from the
                        // clicked ad.
                        adClicked = true;
                        if (callback != null) {
                            ((AdSplashCallback) callback).onADClicked(adType);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.d("csjAdSplashInit", "onAdShow ==> ");
                        if (callback != null) {
                            ((AdSplashCallback) callback).onADPresent(adType);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("csjAdSplashInit", "onAdSkip ==> ");
                        // Skipping the ad and running out its countdown both leave the splash
                        // through next().
                        next();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("csjAdSplashInit", "onAdTimeOver ==> ");
                        next();
                    }
                });
            }
        }, 2000);
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 1 is the watchdog sent by startSplash; it is ignored once any SDK result has set
        // loadFinished.
        if (msg.what == 1 && loadFinished == false) {
            // 3秒后，开屏广告仍旧没有展示到界面
            retryCount++;
            if (retryCount <= 2) {
                // 进行开屏广告重试
                fetchSplashAD();
            } else {
                // With the retries used up, the splash is left without waiting any longer for an
                // ad.
                next();
            }
        }
    }

    @Override
    public void load() {
        setAdType(AdType.CSJ);
        // The splash ad ID is read with an empty key, unlike the key "1" used by the banner and
        // the rewarded video.
        load(getAppId(), getAdId(""));
    }

    @Override
    public void onDestroy() {
        Handler handler = this.handler;
        if (handler != null) {
            // 清空Handler，防止消息通知
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        // The first resume only sets canJump; a later resume after a click cancels pending work
        // and calls next().
        if (canJump) {
            // 如果开屏广告被点击过，返回页面的时候就要进入下一页，不允许停留
            if (adClicked) {
                handler.removeCallbacksAndMessages(null);
                next();
            }
        } else {
            canJump = true;
        }
    }

    @Override
    public void onPause() {

    }

    private void startSplash() {
        // 开屏请求重试次数
        retryCount = 1;
        Log.d("csjAdSplashInit", " appId : " + appId + "  spId :  " + spId + "    " + TextUtils.isEmpty(appId));
        TTAdManagerHolder.initAds(activity, appId);
        // getAdManager is non-null here, because both callers reach this point only after checking
        // it.
        adNative = TTAdManagerHolder.getAdManager().createAdNative(activity);
        fetchSplashAD();
        // 3秒后检查是否加载完成
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void load(String appId, String spId) {
        // If either ID is empty, both fall back to the configured pair.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(spId)) {
            this.appId = getAppId();
            this.spId = getAdId("");
        } else {
            this.appId = appId;
            this.spId = spId;
        }
        if (TTAdManagerHolder.getAdManager() == null) {
            // 广告SDK未初始化，每隔定时执行等待
            waitCount = 0;
            handler.postDelayed(sdkReadyChecker, 100);
            return;
        }
        startSplash();
    }

}
