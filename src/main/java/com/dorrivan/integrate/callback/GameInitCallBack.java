/*
 * Init result callback, with one method for success and one for failure.
 */
package com.dorrivan.integrate.callback;

/**
 * 初始化回调
 */
public interface GameInitCallBack {

    void initSuccess();

    void initFail();
}
