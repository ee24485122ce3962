/*
 * Prepares and shows a rewarded video ad and reports each stage to an AdRewardedVideoCallback.
 * prepareAd resolves the IDs, makes sure the SDK is initialized, sends onRewardedVideoStartPrepare
 * and requests the ad. The material-load callback stores the ad and attaches the play and download
 * listeners, while the cache callback sets adLoaded and sends onRewardedVideoADLoad. load then
 * shows the stored ad once and drops the reference to it. Callers must run prepareAd and wait for
 * the loaded callback before calling load, because load does nothing while adLoaded is false or no
 * ad is held.
 */
package com.ads.csjad;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalridex.base.AdBaseCallback;
import com.jalridex.base.AdRewardedVideoCallback;
import com.jalridex.base.AdRewardedVideoIml;
import com.jalridex.base.AdType;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class csjAdRewardedVideo extends AdRewardedVideoIml {
    /**
     * Set in onRewardVideoAdLoad and cleared after it is shown, so load shows one loaded ad at
     * most once.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * True from the first onDownloadActive until onIdle, so the download-in-progress message is
     * logged once per active download.
     */
    private boolean downloadInProgress = false;
    /**
     * Set only by onRewardVideoCached and reset at the start of each prepareAd; loading the ad
     * material alone does not make isLoaded true.
     */
    private boolean adLoaded = false;
    private TTAdNative adNative;

    @Override
    public boolean isLoaded() {
        return adLoaded;
    }

    @Override
    public void load() {
        // Both checks are needed. adLoaded stays true after the ad is shown while rewardVideoAd is
        // cleared, so a second load without a new prepareAd shows nothing.
        if (isLoaded() && rewardVideoAd != null) {
            //step4:在获取到广告后展示
            rewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            rewardVideoAd = null;
        }
    }

    @Override
    public void prepareAd() {
        setAdType(AdType.CSJ);
        // Uses the configured app ID and the ad ID stored under key "1".
        prepareAd(getAppId(), getAdId("1"));
    }

    @Override
    public void prepareAd(String appId, String spId) {
        // Without a ready SDK, the caller gets a load failure at once and no request is made.
        if (TTAdManagerHolder.getAdManager() == null) {
            AdBaseCallback callback = this.callback;
            if (callback != null) {
                ((AdRewardedVideoCallback) callback).onRewardedVideoAdFailedToLoad(adType);
            }
            return;
        }
        // If either ID is empty, both fall back to the configured pair. For example, appId "x"
        // with an empty spId still uses getAppId() and getAdId("1").
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(spId)) {
            this.appId = getAppId();
            this.spId = getAdId("1");
        } else {
            this.appId = appId;
            this.spId = spId;
        }
        //step1:初始化sdk
        TTAdManagerHolder.initAds(activity, this.appId);
        //step2:申请部分权限

        TTAdManagerHolder.getAdManager().requestPermissionIfNecessary(activity);


        //step3:创建RewardVideoAd对象，用于请求广告。
        adNative = TTAdManagerHolder.getAdManager().createAdNative(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.spId)
                .setSupportDeepLink(true)
                .setUserID("aaaaa")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();
        // Cleared before the request so that isLoaded reports false while this load is pending.
        adLoaded = false;
        AdBaseCallback callback = this.callback;
        if (callback != null) {
            ((AdRewardedVideoCallback) callback).onRewardedVideoStartPrepare(adType);
        }
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("csjAdRewardedVideo", ("onError>>>    " + code + "   " + message));
                // For code 40029 a fresh prepareAd runs with the configured IDs unless they were
                // already used; the failure callback below still fires for this attempt.
                if (code == 40029 && !(TextUtils.equals(csjAdRewardedVideo.this.appId, getAppId())
                        && TextUtils.equals(csjAdRewardedVideo.this.spId, getAdId("1")))) {
                    // The retry uses the configured IDs, so if it also returns 40029 the condition
                    // is false and no further retry starts.
                    prepareAd();
                }
                if (csjAdRewardedVideo.this.callback != null) {
                    ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoAdFailedToLoad(adType);
                }
            }

            //广告物料加载成功的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                Log.i("csjAdRewardedVideo", ("onRewardVideoAdLoad>>>    加载视频"));

                // The ad is held but not yet playable; isLoaded turns true only when the video is
                // cached.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                        Log.i("csjAdRewardedVideo", ("onAdShow>>>    展示视频"));
                    }

                    @Override
                    public void onAdVideoBarClick() {

                        Log.i("csjAdRewardedVideo", ("onAdVideoBarClick>>>     视频按钮点击"));
                    }

                    @Override
                    public void onAdClose() {
                        Log.i("csjAdRewardedVideo", ("onAdClose>>>     关闭视频"));

                        if (csjAdRewardedVideo.this.callback != null) {
                            ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoAdClosed(adType);
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {

                        // This callback and a verified onRewardVerify both send
                        // onRewardedVideoCompleted.
                        if (csjAdRewardedVideo.this.callback != null) {
                            ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoCompleted(adType);
                        }
                        Log.i("csjAdRewardedVideo", ("onVideoComplete>>>    视频播放完的回调"));
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error is reported through the same failure callback as a load
                        // error.
                        if (csjAdRewardedVideo.this.callback != null) {
                            ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoAdFailedToLoad(adType);
                        }
                        Log.i("csjAdRewardedVideo", ("onVideoError>>>      视频错误"));
                    }


                    //视频奖励校验回调
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                               String rewardName, int errorCode, String errorMsg) {

                        Log.i("csjAdRewardedVideo", ("onRewardVerify>>>    verify:" + rewardVerify));

                        // Only a verified reward is reported; rewardAmount, rewardName and the
                        // error fields are not used.
                        if (rewardVerify && csjAdRewardedVideo.this.callback != null) {
                            ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoCompleted(adType);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                        Log.i("csjAdRewardedVideo", ("onSkippedVideo>>>    rewardVideoAd has onSkippedVideo"));
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {


                    }
                });

                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        downloadInProgress = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("csjAdRewardedVideo", "DML   onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        if (!downloadInProgress) {
                            downloadInProgress = true;
                            Log.i("csjAdRewardedVideo", ("onDownloadActive>>>    下载中，点击下载区域暂停"));
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("csjAdRewardedVideo", "DML>>>    onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        Log.i("csjAdRewardedVideo", ("onDownloadPaused>>>   下载暂停，点击下载区域继续"));

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("csjAdRewardedVideo", "DML>>>    onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        Log.i("csjAdRewardedVideo", ("onDownloadFailed>>>   下载失败，点击下载区域重新下载"));

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.i("csjAdRewardedVideo", "DML>>>   onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                        Log.i("csjAdRewardedVideo", ("onDownloadFinished>>>    下载完成，点击下载区域重新下载"));

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("csjAdRewardedVideo", "DML>>>   onInstalled==,fileName=" + fileName + ",appName=" + appName);

                        Log.i("csjAdRewardedVideo", ("onInstalled>>>    安装完成，点击下载区域打开"));
                        // Installation of the advertised app is the only download event passed to
                        // the callback; the other download events are only logged.
                        if (csjAdRewardedVideo.this.callback != null) {
                            ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoInstall(adType);
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.i("csjAdRewardedVideo", ("onRewardVideoCached>>>   视频资源缓存"));
                // This no-argument cache callback, not the overload below, marks the ad as ready
                // and tells the caller.
                adLoaded = true;
                if (csjAdRewardedVideo.this.callback != null) {
                    ((AdRewardedVideoCallback) csjAdRewardedVideo.this.callback).onRewardedVideoADLoad(adType);
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            }
        });
    }
}
