/*
 * Filled after a login, with getters only for userId, token and subChannel. The channel account id
 * and app id can be set but are read back only in the newline-separated toString.
 */
package com.dorrivan.integrate.bean;

/**
 * 登录结果：日志服务器的用户id与token，渠道账号id，子渠道与应用id。
 */
public class LoginResult {

    /**
     * A String here, unlike the long user id that DybSdkLoginListener receives.
     */
    private String userId;
    private String token;
    private String thirdAccoutId;
    private String subChannel;
    private String thirdAppId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setThirdAccoutId(String thirdAccoutId) {
        this.thirdAccoutId = thirdAccoutId;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    @Override
    public String toString() {
        return "userId:" + userId + "\n"
                + "token:" + token + "\n"
                + "thirdAccoutId:" + thirdAccoutId + "\n"
                + "subChannel:" + subChannel + "\n"
                + "thirdAppId:" + thirdAppId;
    }
}
