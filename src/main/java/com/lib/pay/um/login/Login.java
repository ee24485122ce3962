/*
 * Process-wide holder for the single LoginCallback that receives login data. The setter replaces
 * any earlier callback, and the getter lets an owner check whether it still holds the slot before
 * clearing it.
 */
package com.lib.pay.um.login;

/**
 * 登录中心
 */
public class Login {

    private LoginCallback callback;

    private static volatile Login instance;

    public static Login getInstance() {
        if (instance == null) {
            synchronized (Login.class) {
                if (instance == null) instance = new Login();
            }
        }
        return instance;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void setCallback(LoginCallback loginCallback) {
        this.callback = loginCallback;
    }

    public interface LoginCallback {

        /**
         * 登录回调，具体操作 查看data
         */
        void onLogin(String data);
    }

}
