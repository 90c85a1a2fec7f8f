package com.dorrivan.gamecenter.sdk.bean;

/**
 * The init config under the name UserApi.fetchSdkConfig builds it with; SdkManager.requestInit
 * reads the same object as InitConfig.
 */
public class SdkConfig extends InitConfig {

    /**
     * Adds no fields. The four flags go to InitConfig in the same order.
     */
    public SdkConfig(boolean showVerifyCode, boolean openFloatWindow, boolean debugMode, boolean auth) {
        super(showVerifyCode, openFloatWindow, debugMode, auth);
    }
}
