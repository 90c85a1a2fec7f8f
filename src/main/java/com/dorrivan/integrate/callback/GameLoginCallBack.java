/*
 * Login result callback; success carries a LoginResult and failure carries nothing.
 */
package com.dorrivan.integrate.callback;

import com.dorrivan.integrate.bean.LoginResult;

/**
 * 登录回调（登录、切换账号共用）
 */
public interface GameLoginCallBack {

    void loginSuccess(LoginResult result);

    void loginFail();
}
