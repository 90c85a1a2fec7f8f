package com.dorrivan.gamecenter.sdk.bean;

/**
 * 初始化配置
 * <p>Flags of the sdk.init.php answer: open_verify_code, and w / d / a for the float window, debug
 * and auth flags. The init answer carries no server time, so serverTime stays null and the date
 * from server_time.php is kept.</p>
 */
public class InitConfig {

    private boolean showVerifyCode;
    private boolean openFloatWindow;
    private boolean debugMode;
    private boolean auth;
    private String serverTime;

    /**
     * There are no setters, so the flags are fixed once constructed.
     */
    public InitConfig(boolean showVerifyCode, boolean openFloatWindow, boolean debugMode, boolean auth) {
        this.showVerifyCode = showVerifyCode;
        this.openFloatWindow = openFloatWindow;
        this.debugMode = debugMode;
        this.auth = auth;
    }

    public boolean isShowVerifyCode() {
        return showVerifyCode;
    }

    public boolean isOpenFloatWindow() {
        return openFloatWindow;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isAuth() {
        return auth;
    }

    /**
     * Callers must treat null as having no server time.
     */
    public String getServerTime() {
        return serverTime;
    }
}
