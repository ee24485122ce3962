package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK (not the real library): there is no ad network behind it, so
 * {@link #init} always reports failure and no ad manager is ever handed out; every ad path of the
 * app then ends in "no ad".
 */
public class TTAdSdk {

    /** Error code reported by {@link #init}: no ad network. */
    public static final int NO_AD_NETWORK = 4000;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config.debug) Log.d("TTAdSdk", "init app " + config.appId + " (" + config.appName + "): no ad network");
        callback.fail(NO_AD_NETWORK, "ad SDK stand-in: no ad network for app id " + config.appId);
    }

    /** Null: the SDK is never initialised. */
    public static TTAdManager getAdManager() {
        return null;
    }
}
