/*
 * Outcome of a WeChat payment, reported as bare success or failure.
 */
package com.lib.pay;

public interface WxPayCallback {
    void onSuccess();

    void onFailure();
}
