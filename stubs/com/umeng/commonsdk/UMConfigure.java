package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for the analytics SDK (not the real library): analytics record nothing. */
public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
    }
}
