package com.umeng.socialize;

/**
 * Stand-in for the share SDK (not the real library): the platform keys the app registers. Nothing
 * reads them here, as no platform app is reachable (see UMShareAPI).
 */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }
}
