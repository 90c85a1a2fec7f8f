/*
 * Share outcome callback for success, failure or cancel; none of them carries data.
 */
package com.dorrivan.integrate.callback;

/**
 * 分享回调
 */
public interface GameShareCallBack {

    void shareSuccess();

    void shareFail();

    void shareCancel();
}
