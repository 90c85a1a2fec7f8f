/*
 * Holds one game login listener in a shared instance that is created on first use.
 * setLoginListener replaces any earlier listener, and SdkManager.onUserLoginSuccess reads it to
 * notify the game, showing an error toast instead when it is null.
 */
package com.dorrivan.gamecenter.sdk.manager;

import com.dorrivan.gamecenter.sdk.listener.DybSdkLoginListener;

public class ListenerManager {
    private static ListenerManager instance = null;
    private DybSdkLoginListener loginListener;
    private ListenerManager(){}
    public static ListenerManager getInstance(){
        if (instance == null){
            instance = new ListenerManager();
        }
        return instance;
    }

    public DybSdkLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(DybSdkLoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
