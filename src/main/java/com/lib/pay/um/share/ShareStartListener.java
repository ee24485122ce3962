/*
 * Reports that sharing to the given platform has begun.
 */
package com.lib.pay.um.share;

public interface ShareStartListener {
    void onStart(ShareEnue platform);
}
