/*
 * Receives a payment's outcome: success, or failure with a reason.
 */
package com.login.pay;

public interface IPayCallBack {
    void onSuccess();

    void onFailure(String error);
}
