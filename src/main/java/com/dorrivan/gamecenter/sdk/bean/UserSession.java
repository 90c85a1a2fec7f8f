/*
 * A process-wide singleton holding the app's SDK configuration and identifiers. It stores the app
 * id and key, channels, ad ids, oaid, feature flags and the game center server address, read by
 * other SDK classes through getInstance. Every field starts at its Java default until a setter
 * fills it. Only getDeviceId derives a value: when nothing usable is stored it computes and keeps
 * one.
 */
package com.dorrivan.gamecenter.sdk.bean;

import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class UserSession {

    /**
     * Created on the first getInstance call; every later call returns that same object.
     */
    private static UserSession instance = null;

    public static UserSession getInstance(){
        if(instance == null){
            instance = new UserSession();
        }
        return instance;
    }

    private int toutiaoAid;
    private String channel;
    private String toutiaoAppName;
    private String toutiaoChannel;
    private String appId;
    private String appKey;
    private String deviceId;
    private String subChannel;
    private String adGameId;
    private String adAppKey;
    /**
     * May stay null; DeviceInfo.getOaid turns null into an empty string.
     */
    private String oaid;
    private boolean floatWindowEnabled;
    private boolean debugFloatWindow;  // meta-data DEBUG_DYB_FLOAT_WINDOW
    private boolean logEnabled; // meta-data DYB_LOG
    private boolean buglyEnabled;
    private int toutiaoLimitMoney;
    private String server;  // 游戏中心接口地址 (meta-data DYB_SDK_SERVER)

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        // A null or empty device id is replaced by the Android id and cached, so later calls
        // return that value until setDeviceId changes it.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = SdkUtils.getAndroidId();
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public String getToutiaoAppName() {
        return toutiaoAppName;
    }

    public void setToutiaoAppName(String toutiaoAppName) {
        this.toutiaoAppName = toutiaoAppName;
    }

    public String getToutiaoChannel() {
        return toutiaoChannel;
    }

    public void setToutiaoChannel(String toutiaoChannel) {
        this.toutiaoChannel = toutiaoChannel;
    }

    public String getTimestamp() {
        // Seconds, not milliseconds: a clock of 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis()/1000L);
    }

    public int getToutiaoAid() {
        return toutiaoAid;
    }

    public void setToutiaoAid(int toutiaoAid) {
        this.toutiaoAid = toutiaoAid;
    }

    public void setBuglyEnabled(boolean buglyEnabled) {
        this.buglyEnabled = buglyEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * Private so getInstance is the only way to obtain the session.
     */
    private UserSession() {
    }

    public String getAdGameId() {
        return adGameId;
    }

    public void setAdGameId(String adGameId) {
        this.adGameId = adGameId;
    }

    public String getAdAppKey() {
        return adAppKey;
    }

    public void setAdAppKey(String adAppKey) {
        this.adAppKey = adAppKey;
    }

    public boolean isFloatWindowEnabled() {
        return floatWindowEnabled;
    }

    public void setFloatWindowEnabled(boolean floatWindowEnabled) {
        this.floatWindowEnabled = floatWindowEnabled;
    }

    public boolean isDebugFloatWindow() {
        return debugFloatWindow;
    }

    public void setDebugFloatWindow(boolean debugFloatWindow) {
        this.debugFloatWindow = debugFloatWindow;
    }

    public int getToutiaoLimitMoney() {
        return toutiaoLimitMoney;
    }

    public void setToutiaoLimitMoney(int toutiaoLimitMoney) {
        this.toutiaoLimitMoney = toutiaoLimitMoney;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
