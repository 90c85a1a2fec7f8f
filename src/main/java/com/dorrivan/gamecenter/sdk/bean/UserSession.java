package com.dorrivan.gamecenter.sdk.bean;

import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class UserSession {

    /**
     * Single process-wide session, created on first call to getInstance and never cleared here, so
     * values from one login stay until a setter overwrites them.
     */
    private static UserSession instance = null;

    /**
     * Lazy creation with no locking: two threads calling this at the same moment can each build an
     * instance, and the fields set on one of them are lost.
     */
    public static UserSession getInstance(){
        if(instance == null){
            instance = new UserSession();
        }
        return instance;
    }

    private int loginType;
    private String platform;
    private String phone;
    private String token;
    private String userId;
    private String userName;
    private String deviceId;
    private String gameId;
    private String nickname;
    private String avatar;
    private String orderId;
    private boolean firstLogin;
    private boolean guest;  // 是否游客
    private boolean realNameVerified; // 是否通过实名认证
    private boolean autoLogin;
    private int age;
    private String server;  // 游戏中心接口地址 (meta-data DYB_SDK_SERVER)

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceId() {
        // An empty or null id falls back to SdkUtils.getAndroidId and caches it, so after the
        // first call later calls return that value until setDeviceId replaces it.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = SdkUtils.getAndroidId();
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Unix time in whole seconds, built per call rather than stored; for example 1700000000123 ms
     * becomes "1700000000".
     */
    public String getTimestamp() {
        return String.valueOf(System.currentTimeMillis()/1000L);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isRealNameVerified() {
        return realNameVerified;
    }

    public void setRealNameVerified(boolean realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private UserSession() {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
