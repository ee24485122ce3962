package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share / sign-in SDK (not the real library): this device has no WeChat (or other
 * platform app) to authorise with, so every authorisation starts and then reports an error.
 */
public class UMShareAPI {

    /** Action code of a user-info authorisation in the listener callbacks. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE,
                new IllegalStateException(platform.getName() + " is not installed on this device (share SDK stand-in)"));
    }

    /** No authorisation is ever kept, so there is nothing to delete. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }
}
