package com.lib.pay.um.login;

/**
 * 登录回调监听
 */
public interface LoginListener {

    /**
     * 登录结果的回调
     */
    void onSuccess(AuthModel authModel);

    /**
     * 登录取消
     */
    void onCancel();

    /**
     * 登录失败
     */
    void onFailure();

    /**
     * 启动授权
     */
    void onStart();
}
