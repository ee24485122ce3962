package com.api.bean;

/**
 * Envelope of every answer of the app's server: code 0 is success, msg says why otherwise.
 */
public class BaseBean<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
