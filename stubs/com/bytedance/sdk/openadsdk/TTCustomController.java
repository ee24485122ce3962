package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad SDK (not the real library): the app's answers to the SDK's privacy questions. */
public abstract class TTCustomController {
    public abstract boolean isCanUseWriteExternal();
}
