/*
 * Implements the SDK callbacks that DybSdkMatrix forwards to. Init runs a fixed sequence of setup
 * calls on the managers and helpers. Login, pay and exit share one static timestamp, so any of
 * them that comes less than 3000 ms after the last accepted one is refused with a toast. Pay fills
 * the caller's order with session and account data before handing it to PayFlow. Resume and pause
 * record lifecycle events in LifeCycleGuard and then ask it to check them.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.DybRoleBean;
import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.dialog.ExitDialogHelper;
import com.dorrivan.gamecenter.sdk.listener.DybInitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkCallbacks;
import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkLoginListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.listener.DybSubmitRoleListener;
import com.dorrivan.gamecenter.sdk.manager.ListenerManager;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.LifeCycleGuard;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResponseHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.util.ToutiaoReporter;

/**
 * 回调中心
 */
public class DybSdkCenter implements DybSdkCallbacks {

    /**
     * Epoch milliseconds of the last login, pay or exit call that passed the throttle. Because it
     * is static and shared, a pay right after a login is throttled just like a second login. Zero
     * lets the first call through.
     */
    private static long lastOperationTime = 0L;

    /**
     * Only requestInit receives the init listener; the later setup steps run in order without
     * reporting back here. Init records event code 0 in LifeCycleGuard, before resume (1) and
     * pause (2) add theirs.
     */
    @Override
    public void onInit(Activity activity, DybInitListener initListener) {
        Log.i("DybSdk", "--------\u521d\u59cb\u5316---------");
        // With a null activity the listener is failed and no setup step runs.
        if (activity == null) {
            initListener.onFailed("activity is null");
        } else {
            //0. 显示调试状态提示
            SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_debug_mode"));
            //1.获取平台和渠道等参数
            SdkManager.requestInit(activity, initListener);
            //2.获取所有权限
            SdkManager.requestPermission(activity);
            //3.获取错误码对应消息
            ResponseHelper.initErrorMessages();
            //4.创建应用文件夹
            SdkUtils.ensureAppDir();
            //5.获取退出LOGO图标
            ExitDialogHelper.loadExitLogo();
            //6.初始化账号
            AccountStore.init(activity);
            //7.获取服务器时间
            SdkManager.requestServerTime(activity);
            //8.获取IP和ISP
            SdkManager.requestIp(activity);
            //9.初始化头条回调
            ToutiaoReporter.initToutiao(activity);
            //10.生命周期检测准备
            LifeCycleGuard.recordEvent(0);
            //11.检查targetSdkVersion
            SdkUtils.checkTargetSdk(activity);
            //填测试地址时提醒
            if (UserSession.getInstance().isDebugFloatWindow())
                SdkUtils.showToast(activity, ResourceHelper.getStringId("dyb_using_test_url"));
        }
    }

    @Override
    public void onLogin(Activity activity, final DybSdkLoginListener loginListener) {
        Logger.logInfo("--------\u767b\u9646---------");
        long thisTime = System.currentTimeMillis();
        // Worked case: a login accepted at t=0 makes a call at t=2500 show only the toast, while a
        // call at t=3000 goes through because 3000 - 0 is not below 3000.
        if (thisTime - lastOperationTime < 3000) {
            SdkUtils.showToast(activity, ResourceHelper.getStringId("operation_too_often"));
        } else {
            // The timestamp is taken as soon as the throttle passes, so a call that then fails on
            // a null activity still starts a new 3000 ms window.
            lastOperationTime = thisTime;
            if (activity == null) {
                loginListener.onFailed("activity is null");
            } else {
                // Registered before login starts, so the ListenerManager entry is already set
                // while SdkManager.login runs.
                ListenerManager.getInstance().setLoginListener(loginListener);
                SdkManager.login(activity, loginListener);
            }
        }
    }

    @Override
    public void onPay(Activity activity, DybPayInfo payInfo, DybSdkPayListener payListener) {
        Logger.logInfo("--------\u652f\u4ed8---------");
        long thisTime = System.currentTimeMillis();
        if (thisTime - lastOperationTime < 3000) {
            SdkUtils.showToast(activity, ResourceHelper.getStringId("operation_too_often"));
        } else {
            lastOperationTime = thisTime;
            // Paying needs at least one stored account; with none the listener fails and PayFlow
            // is never reached.
            if (AccountStore.getAccountCount() == 0) {
                payListener.onFailed("SDK\u652f\u4ed8\u9519\u8bef\uff1a\u5c1a\u672a\u767b\u5f55SDK");
            } else {
                // The order time is in whole seconds since the epoch, cast to int.
                payInfo.setOrderCreateTime((int) (System.currentTimeMillis() / 1000));
                payInfo.setDeviceId(UserSession.getInstance().getDeviceId());
                payInfo.setChannel(UserSession.getInstance().getChannel());
                payInfo.setSubChannel(UserSession.getInstance().getSubChannel());
                payInfo.setName(AccountStore.getLoginAccount().getUserName());
                PayFlow.pay(activity, payInfo, payListener);
            }
        }
    }

    @Override
    public void onExit(Activity activity, DybSdkExitListener exitListener) {
        Logger.logInfo("--------\u9000\u51fa---------");
        long thisTime = System.currentTimeMillis();
        if (thisTime - lastOperationTime < 3000) {
            // Unlike login and pay, the throttle toast here is skipped when the activity is null.
            if (activity != null)
                SdkUtils.showToast(activity, ResourceHelper.getStringId("operation_too_often"));
        } else {
            lastOperationTime = thisTime;
            //判断生命周期是否异常
            LifeCycleGuard.checkLifeCycle();
            // The exit dialog gets only the listener, not the activity.
            ExitDialogHelper.showExitDialog(exitListener);
        }
    }

    @Override
    public void onResume(Activity activity) {
        Logger.logInfo("--------onResume--------");
        //头条回调
        ToutiaoReporter.reportResume(activity);
        // Code 1 is recorded before the check, so the check already sees this resume.
        LifeCycleGuard.recordEvent(1);
        LifeCycleGuard.checkLifeCycle();
    }

    @Override
    public void onPause(Activity activity) {
        Logger.logInfo("--------onPause--------");
        //头条回调
        ToutiaoReporter.reportPause(activity);
        // Pause reports to Toutiao first, then records code 2 and runs the same check as resume.
        LifeCycleGuard.recordEvent(2);
        //判断生命周期是否异常
        LifeCycleGuard.checkLifeCycle();
    }

    /**
     * Role submission is not throttled and leaves lastOperationTime alone, so it never blocks a
     * following login or pay.
     */
    @Override
    public void onSubmitRoleData(Activity activity, DybRoleBean roleData, DybSubmitRoleListener roleListener) {
        Logger.logInfo("--------\u4e0a\u62a5\u89d2\u8272---------");
        SdkManager.submitRole(activity, roleData, roleListener);
    }
}
