/*
 * Reports that sharing to the given platform has finished.
 */
package com.lib.pay.um.share;

public interface ShareResultListener {
    void onResult(ShareEnue platform);
}
