/*
 * Part of the plain stand-in for the QQ SDK (com.tencent.connect), written from the app's calls: the app
 * id and the sign-in's token and open id, as Tencent keeps them.
 */
package com.tencent.connect.auth;

/**
 * Has no getters, unlike the SDK's QQToken, which returns these values.
 */
public class QQToken {

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
