/*
 * Exit callback, told either that the game exited or that exit was canceled.
 */
package com.dorrivan.integrate.callback;

/**
 * 退出回调
 */
public interface GameExitCallBack {

    void didExit();

    void cancelExit();
}
