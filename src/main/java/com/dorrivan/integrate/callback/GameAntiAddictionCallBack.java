/*
 * Anti-addiction callback with three outcomes: enforcement is required, verification succeeded, or
 * verification failed.
 */
package com.dorrivan.integrate.callback;

/**
 * 防沉迷回调
 */
public interface GameAntiAddictionCallBack {

    /**
     * 需要执行防沉迷（游戏可退出）
     */
    void doAntiAddiction();

    void onVerifiedSucc();

    void onFail();
}
