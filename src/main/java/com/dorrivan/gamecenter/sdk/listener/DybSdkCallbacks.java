/*
 * Declares the lifecycle and account calls an SDK channel implements. Pause and resume take only
 * the activity, while init, login, pay, role submission and exit each report back through their
 * own listener.
 */
package com.dorrivan.gamecenter.sdk.listener;

import android.app.Activity;

import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.DybRoleBean;

public interface DybSdkCallbacks {
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onInit(Activity activity, DybInitListener listener);
    void onLogin(Activity activity, DybSdkLoginListener listener);
    void onPay(Activity activity,DybPayInfo payInfo, DybSdkPayListener listener);
    void onSubmitRoleData(Activity activity, DybRoleBean role, DybSubmitRoleListener listener);
    void onExit(Activity activity, DybSdkExitListener listener);
}
