/*
 * Contract for account integrations: init, login with an extra string, anti-addiction, exit,
 * account switch and logout. It also covers pushing extra data through submitExtraData and
 * setData, forum and QQ-login queries, and showing or hiding a float view.
 */
package com.dorrivan.integrate.api;

import android.app.Activity;

import com.dorrivan.integrate.bean.SubmitExtraDataParams;

public interface IUser {

    void init(Activity mContext);

    void login(final Activity mContext,final String ex);

    void antiAddiction(Activity mContext);

    void exit(final Activity mContext);

    void submitExtraData(final Activity mContext,SubmitExtraDataParams submitExtraDataParams);

    void setData(final Activity mContext, SubmitExtraDataParams submitExtraDataParams);

    void switchAccount(Activity mContext);

    void logout(Activity mContext);

    boolean isLoginByQQ();

    boolean isSupportForum();

    void openForum(Activity mContext);

    void setFloatVisible(final boolean visible);

}
