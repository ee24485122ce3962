/*
 * Starts the ad SDK and hands out its manager only after the SDK reports success. initAds builds a
 * config through createConfig, which reads the app label through getAppName, and passes it to
 * TTAdSdk.init. Only the asynchronous init callback sets the shared sdkInitialized flag. Callers
 * must treat a null from getAdManager as not ready yet, because it stays null between the init
 * call and the success callback.
 */
package com.ads.csjad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

public class TTAdManagerHolder {
    /**
     * Written only by the SDK init callback and read by getAdManager and initSdkIfNeeded; it stays
     * false after a failure, so a later initAds tries again.
     */
    private static boolean sdkInitialized;

    /**
     * 初始化广告SDK
     *
     * @param context 上下文对象
     * @param appId   广告应用ID
     */
    static void initAds(Context context, String appId) {
        initSdkIfNeeded(context, appId);
    }

    /**
     * 创建TTAdConfig配置对象
     *
     * @param context 上下文对象
     * @param appId   广告应用ID
     * @return 配置好的TTAdConfig对象
     */
    private static TTAdConfig createConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWriteExternal() {
                        // Returning false tells the SDK it may not write to external storage.
                        return false;
                    }
                })
                .useTextureView(true)
                .appName(getAppName(context))
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true)
                .debug(true)
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_3G)
                .supportMultiProcess(false)
                .build();
    }

    /**
     * 初始化广告SDK，如果需要的话
     *
     * @param context 上下文对象
     * @param appId   广告应用ID
     */
    private static void initSdkIfNeeded(Context context, String appId) {
        // The flag only turns true in the success callback, so a call made while an earlier init
        // is still pending starts another init.
        if (!sdkInitialized) {
            TTAdSdk.init(context, createConfig(context, appId), new TTAdSdk.InitCallback() {
                @Override
                public void fail(int i, String s) {
                    sdkInitialized = false;
                }

                @Override
                public void success() {
                    sdkInitialized = true;
                }
            });
        }
    }


    /**
     * 获取TTAdManager实例，若SDK未初始化则返回null
     *
     * @return TTAdManager实例或null
     */
    public static TTAdManager getAdManager() {
        if (!sdkInitialized) {
            return null;
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * @return 应用名
     */
    private static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is a resource id; when the label is stored as literal text it is 0,
            // getString throws, and the fixed fallback name below is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "剪辑";
    }
}
