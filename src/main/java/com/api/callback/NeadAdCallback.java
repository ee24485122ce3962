/*
 * Callback that answers with a single flag: whether ads are needed.
 */
package com.api.callback;

public interface NeadAdCallback {
    void neadAd(boolean needAd);
}
