package com.api.bean;

/**
 * Envelope of every answer of the app's server: code 0 is success.
 */
public class BaseBean<T> {
    private int code;
    private T data;

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public T getData() {
        return data;
    }
}
