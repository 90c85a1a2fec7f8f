/*
 * Role-data submission result callback with two methods, one for success and one for failure.
 */
package com.dorrivan.integrate.callback;

/**
 * 提交角色数据回调
 */
public interface GameSetDataBack {

    void setDataSuccess();

    void setDataFail();
}
