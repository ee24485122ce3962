package com.bytedance.sdk.openadsdk;

/** Stand-in for the ad SDK (not the real library): the "not interested" menu of an ad. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
