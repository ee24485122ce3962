/*
 * Reports that sharing to the given platform was cancelled.
 */
package com.lib.pay.um.share;

public interface ShareCancelListener {
    void onCancel(ShareEnue platform);
}
