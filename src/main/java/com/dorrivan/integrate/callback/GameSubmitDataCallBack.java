/*
 * Game-data submission callback for success, failure or cancel; none of them carries data.
 */
package com.dorrivan.integrate.callback;

/**
 * 提交游戏数据回调
 */
public interface GameSubmitDataCallBack {

    void submitDataSuccess();

    void submitDataFail();

    void submitDataCancel();
}
