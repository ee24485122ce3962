/*
 * Reports a failed share, with its platform and the cause.
 */
package com.lib.pay.um.share;

public interface ShareErrorListener {
    void onError(ShareEnue platform, Throwable throwable);
}
