package com.lib.pay.um.login;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat authorisation data handed to the sign-in request: the SDK's user map (openid, unionid,
 * name, iconurl, ...) or, from Login.onLogin, the authorisation code.
 */
public class AuthModel {
    private final Map<String, String> data = new HashMap<>();

    public AuthModel(Map<String, String> data) {
        if (data != null) this.data.putAll(data);
    }

    public AuthModel(String code) {
        data.put("code", code);
    }

    public Map<String, String> getData() {
        return data;
    }
}
