/*
 * Single-method callback asking the game to carry out an account switch.
 */
package com.dorrivan.integrate.callback;

/**
 * 切换账号监听
 */
public interface SDKSwitchCallBack {

    void doSwitch();
}
