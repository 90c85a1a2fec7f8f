/*
 * Result callback with parise success, failure and cancel methods; none of them carries data.
 */
package com.dorrivan.integrate.callback;

/**
 * 点赞回调
 */
public interface GamePariseCallBack {

    void pariseSuccess();

    void pariseFail();

    void pariseCancel();
}
