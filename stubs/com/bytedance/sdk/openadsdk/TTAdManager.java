package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the ad SDK (not the real library): never handed out, see {@link TTAdSdk#getAdManager()}. */
public interface TTAdManager {
    TTAdNative createAdNative(Context context);

    void requestPermissionIfNecessary(Context context);
}
