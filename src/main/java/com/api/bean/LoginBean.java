/*
 * Login answer data: the access token, plus nickName, userCode and userHeader. Only nickName and
 * userCode have setters.
 */
package com.api.bean;

import java.io.Serializable;

/**
 * The signed-in user, kept in SharedPreferences by UserManager.
 */
public class LoginBean implements Serializable {
    private String accessToken;
    private String nickName;
    private String userCode;
    private String userHeader;

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserHeader() {
        return userHeader;
    }
}
