/*
 * Events a rewarded-video provider (AdRewardedVideoIml) reports to its listener, each tagged with
 * the AdType of the provider that raised it.
 */
package com.jalridex.base;

public interface AdRewardedVideoCallback extends AdBaseCallback {
    void onRewardedVideoCompleted(AdType type);

    void onRewardedVideoStartPrepare(AdType type);

    void onRewardedVideoInstall(AdType type);

    void onRewardedVideoAdClosed(AdType type);

    void onRewardedVideoADLoad(AdType type);

    void onRewardedVideoAdFailedToLoad(AdType type);

    void onRewardedVideoOk(AdType type);
}
