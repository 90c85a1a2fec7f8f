/*
 * Static entry point for the game. Init stores the activity and creates the DybSdkCenter that
 * every other call forwards to, so init must run before any of them. Other SDK views read the
 * stored activity through getActivity.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;

import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.DybRoleBean;
import com.dorrivan.gamecenter.sdk.listener.DybInitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkCallbacks;
import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkLoginListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.listener.DybSubmitRoleListener;

/**
 * SDK入口
 */
public class DybSdkMatrix {

    private static DybSdkCallbacks callbacks;
    /**
     * Set by init and replaced by executeLogin; pay, exit, lifecycle and role calls leave it
     * unchanged.
     */
    private static Activity activity;

    //初始化
    public static void init(Activity activity, DybInitListener initListener) {
        DybSdkMatrix.activity = activity;
        // Each init creates a new DybSdkCenter, but its throttle timestamp is static and survives
        // the replacement.
        callbacks = new DybSdkCenter();
        callbacks.onInit(activity, initListener);
    }

    //登陆
    public static void executeLogin(Activity activity, DybSdkLoginListener loginListener) {
        callbacks.onLogin(activity, loginListener);
        // The activity is updated only after onLogin returns, so during that call getActivity
        // still returns the previous activity.
        DybSdkMatrix.activity = activity;
    }

    //支付
    public static void executePay(Activity activity, DybPayInfo payInfo, DybSdkPayListener payListener) {
        callbacks.onPay(activity, payInfo, payListener);
    }

    //退出
    public static void executeExit(Activity activity, DybSdkExitListener exitListener) {
        callbacks.onExit(activity, exitListener);
    }

    //生命周期：onResume
    public static void onResume(Activity activity) {
        callbacks.onResume(activity);
    }

    //生命周期：onPause
    public static void onPause(Activity activity) {
        callbacks.onPause(activity);
    }

    //开发者提交用户数据（角色登陆、创建、升级）
    public static void submitData(Activity activity, DybRoleBean roleBean, DybSubmitRoleListener roleListener) {
        callbacks.onSubmitRoleData(activity, roleBean, roleListener);
    }

    /**
     * Null until init has stored an activity.
     */
    public static Activity getActivity() {
        return activity;
    }
}
