/*
 * Static entry point for the game: each call logs, optionally checks and records itself in
 * InterfaceRecordManager, then forwards to the SDKDYB singleton. The shared static state is the
 * INIT_SDK record plus two timestamps that allow at most one login and one pay per 3000 ms.
 * initSDK must run first, because login, switchAccount, switchListener, setData, exit, logout and
 * startPay toast and return when INIT_SDK is absent. Forum, share, like, invite, anti-addiction,
 * extra pay calls and lifecycle hooks skip that check. Some lifecycle hooks also record their
 * event before forwarding.
 */
package com.dorrivan.integrate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.achive.SimulateDialog;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.InviteParams;
import com.dorrivan.integrate.bean.PariseParams;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.ShareParams;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.callback.GameAntiAddictionCallBack;
import com.dorrivan.integrate.callback.GameExitCallBack;
import com.dorrivan.integrate.callback.GameInitCallBack;
import com.dorrivan.integrate.callback.GameInviteCallBack;
import com.dorrivan.integrate.callback.GameLoginCallBack;
import com.dorrivan.integrate.callback.GameLogoutCallback;
import com.dorrivan.integrate.callback.GameNewPayCallBack;
import com.dorrivan.integrate.callback.GamePariseCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.callback.GameShareCallBack;
import com.dorrivan.integrate.callback.SDKSwitchCallBack;
import com.dorrivan.integrate.manager.DYBPyComponent;
import com.dorrivan.integrate.manager.InterfaceRecordManager;
import com.dorrivan.integrate.util.LogUtil;
import com.dorrivan.integrate.util.ParamsCheckoutUtils;

import java.util.HashMap;

/**
 * Static facade over SDKDYB; most calls are refused with a toast until initSDK has put INIT_SDK
 * into InterfaceRecordManager.
 */
public class DYBSDK {
    /**
     * Private so no instance exists; every member is static.
     */
    private DYBSDK(){}
    /**
     * Time in ms of the last accepted startPay; the starting 0 lets the first call through, since
     * now minus 0 is far above 3000.
     */
    private static long mLastPayTime = 0;
    /**
     * Time in ms of the last accepted login, with the same starting value of 0.
     */
    private static long mLastLoginTime = 0;
    /**
     * 初始化SDK
     */
    public static void initSDK(Activity context, GameInitCallBack callBack) {
        Log.i("DYB_SDK", "init");
        // INIT_SDK is what every later hasRecord(INIT_SDK) check looks for, so it is added before the
        // inner init runs, whether or not that init succeeds.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.INIT_SDK);
        SDKDYB.getInstance().initSDK(context, "", callBack);
    }

    /**
     * 初始化SDK
     */
    public static void initSDK(Activity context, String gameVersion, GameInitCallBack callBack) {
        Log.i("DYB_SDK", "init");
        // Records INIT_SDK before init in the same way as the overload above, but forwards the
        // caller's gameVersion.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.INIT_SDK);
        SDKDYB.getInstance().initSDK(context, gameVersion, callBack);
    }

    /**
     * 登录接口
     */
    public static void login(Activity context, String extraData, GameLoginCallBack callBack) {
        // A call within 3000 ms of the last accepted one returns silently, with no toast and no
        // callback. For example, last accepted at t=10000: a call at 12500 gives 2500 and is
        // dropped, while a call at 13000 gives 3000 and passes.
        if (System.currentTimeMillis() - mLastLoginTime >= 3000) {
            // The stamp is set before the init check, so a login refused for missing init still
            // blocks further logins for 3000 ms.
            mLastLoginTime = System.currentTimeMillis();
        } else {
            return;
        }
        Log.i("DYB_SDK", "login");
        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        // LOGIN is recorded only after both the throttle and the init check pass.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.LOGIN);
        SDKDYB.getInstance().login(context, extraData, callBack);
    }

    /**
     * 切换账号接口
     */
    public static void switchAccount(final Activity context, final GameLoginCallBack callBack) {
        Log.i("DYB_SDK", "switch");
        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        // switchAccount records nothing, while switchListener below adds SWITCH.
        SDKDYB.getInstance().switchAccount(context, callBack);
    }

    /**
     * 切换账号监听
     */
    public static void switchListener(Activity context, SDKSwitchCallBack callBack) {
        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        InterfaceRecordManager.addRecord(InterfaceRecordManager.SWITCH);
        SDKDYB.getInstance().switchListener(context, callBack);
    }

    /**
     * 账户信息的提交
     */
    public static void setData(Activity context, SubmitExtraDataParams params, GameSetDataBack back) {
        // Outside simulate mode this stays true, so real mode skips parameter validation and only
        // a null params blocks the forward.
        boolean isSuccess = true;
        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        if (DYBPyComponent.getInstance().isSimulate()) {
            // In simulate mode checkoutSetData decides whether anything is forwarded.
            isSuccess = ParamsCheckoutUtils.checkoutSetData(context, params);
        }
        if (isSuccess && params != null) {
            LogUtil.i("setData: " + params.toString());
            SDKDYB.getInstance().setData(context, params, back);
            // The submit type value itself is passed to addRecord as the record key.
            InterfaceRecordManager.addRecord(params.getSubmitType());
            // Type 1 goes to submitExtraData; every other value goes to uploadUser. Both paths run
            // after setData has already been called with the same params.
            if (params.getSubmitType() == 1) {
                SDKDYB.getInstance().submitExtraData(context, params);
            } else {
                SDKDYB.getInstance().uploadUser(context, params);
            }
        }
    }

    /**
     * 游戏退出时候调用
     */
    public static void exit(Activity context, GameExitCallBack callBack) {
        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        // EXIT is recorded before the inner exit runs, whatever that exit then does.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.EXIT);
        SDKDYB.getInstance().exit(context, callBack);
    }

    /**
     * 注销
     */
    public static void logout(Activity context, GameLogoutCallback callBack) {
        Log.i("DYB_SDK", "logout");
        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        // logout records nothing, unlike exit.
        SDKDYB.getInstance().logout(context, callBack);
    }

    /**
     * 支付接口
     */
    public static void startPay(final Activity context, final PayParams param, final GameNewPayCallBack callBack) {
        // Unlike login, a throttled pay shows a toast. The stamp is updated before the init and
        // parameter checks, so a pay rejected by either check still opens a 3000 ms window.
        if ((System.currentTimeMillis() - mLastPayTime) >= 3000) {
            mLastPayTime = System.currentTimeMillis();
        } else {
            Toast.makeText(context, "请求频繁，请稍后重试~", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!InterfaceRecordManager.hasRecord(InterfaceRecordManager.INIT_SDK)) {
            LogUtil.toast(context, "SDK尚未初始化！");
            return;
        }
        // On a false result the call ends without invoking callBack here.
        if (!ParamsCheckoutUtils.checkoutPay(context, param)) {
            return;
        }

        // PAY is recorded once params pass, even when the confined branch below then refuses
        // payment.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.PAY);
        // Simulate mode shows a dialog listing the params instead of calling the real pay. The
        // dialog is handed param and callBack, so any result in that mode arrives through it.
        if (DYBPyComponent.getInstance().isSimulate()) {
            SimulateDialog dialog = new SimulateDialog(context, SimulateDialog.TYPE_PAY, "支付接口测试", "以下是传入的支付参数：\n\n" + param.toString(),
                    "支付", "取消");
            dialog.setPayParams(param, callBack);
            dialog.show();
        } else {
            // When confined, the player only sees a toast and callBack is not invoked here.
            if (SDKDYB.getInstance().isConfined()) {
                LogUtil.toast(context, "您暂时无法支付");
            } else {
                SDKDYB.getInstance().startPay(context, param, callBack);
            }
        }
    }


    @Deprecated
    public static void qzonePay(final Activity context, final String serviceId, final String roleId) {
        // Forwards without an init check or a record.
        SDKDYB.getInstance().qzonePay(context, serviceId, roleId);
    }

    public static void expandablePay(final Activity context, HashMap<String, String> params) {
        // The map is handed to SDKDYB as is, with no init check, throttle or record.
        SDKDYB.getInstance().expandablePay(context, params);
    }

    /**
     * 是否是QQ登录
     */
    public static boolean isLoginByQQ() {
        return SDKDYB.getInstance().isLoginByQQ();
    }

    /**
     * open the forum of the game;
     */
    public static void openForum(Activity activity) {
        // When the forum is unsupported this does nothing and gives no feedback.
        if (isSupportForum()) {
            SDKDYB.getInstance().openForum(activity);
        }
    }

    /**
     * 是否支持论坛
     *
     * @return 支持论坛True,否则false
     */
    public static boolean isSupportForum() {
        return SDKDYB.getInstance().isSupportForum();
    }

    /**
     * 检查防沉迷设置
     */
    public static void antiAddiction(Activity context, GameAntiAddictionCallBack callBack) {
        // No init check here, unlike login or pay.
        SDKDYB.getInstance().antiAddiction(context, callBack);
    }

    public static void setFloatVisible(boolean visible) {
        // Visibility is forwarded directly; no activity is needed.
        SDKDYB.getInstance().setFloatVisible(visible);
    }


    /**
     * 分享
     */
    public static void share(Activity context, ShareParams params, GameShareCallBack callBack) {
        // share, parise and invite below forward their params and callbacks without an init check
        // or a record.
        SDKDYB.getInstance().share(context, params, callBack);
    }

    /**
     * 点赞
     */
    public static void parise(Activity context, PariseParams pariseParams, GamePariseCallBack callBack) {
        SDKDYB.getInstance().parise(context, pariseParams, callBack);
    }

    /**
     * 邀请
     */
    public static void invite(Activity context, InviteParams inviteParams, GameInviteCallBack callBack) {
        SDKDYB.getInstance().invite(context, inviteParams, callBack);
    }

    /**
     * 与onCreate配套使用
     */
    public static void onCreate(Bundle savedInstanceState) {
        Log.i("DYB_SDK", "dyb_onCreate");
        // ON_CREATE is recorded before SDKDYB handles the bundle.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.ON_CREATE);
        SDKDYB.getInstance().onCreate(savedInstanceState);
    }

    public static void launchMarket(Activity activity) {
        // Forwards the activity with no init check or record.
        SDKDYB.getInstance().launchMarket(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("DYB_SDK", "dyb_onActivityResult");
        // Only logs and forwards; no record is added.
        SDKDYB.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed() {
        Log.i("DYB_SDK", "dyb_onBackPressed");
        SDKDYB.getInstance().onBackPressed();
    }

    public static void onPause() {
        Log.i("DYB_SDK", "dyb_onPause");
        // onPause, onResume, onStart, onRestart and onStop each add their record before
        // forwarding.
        InterfaceRecordManager.addRecord(InterfaceRecordManager.ON_PAUSE);
        SDKDYB.getInstance().onPause();
    }

    public static void onResume() {
        Log.i("DYB_SDK", "dyb_onResume");
        InterfaceRecordManager.addRecord(InterfaceRecordManager.ON_RESUME);
        SDKDYB.getInstance().onResume();
    }

    public static void onStart() {
        Log.i("DYB_SDK", "dyb_onStart");
        InterfaceRecordManager.addRecord(InterfaceRecordManager.ON_START);
        SDKDYB.getInstance().onStart();
    }

    public static void onRestart() {
        Log.i("DYB_SDK", "dyb_onRestart");
        InterfaceRecordManager.addRecord(InterfaceRecordManager.ON_RESTART);
        SDKDYB.getInstance().onRestart();
    }

    public static void onNewIntent(Intent intent) {
        Log.i("DYB_SDK", "dyb_onNewIntent");
        // onNewIntent only logs and forwards; no record is added.
        SDKDYB.getInstance().onNewIntent(intent);
    }

    public static void onStop() {
        Log.i("DYB_SDK", "dyb_onStop");
        InterfaceRecordManager.addRecord(InterfaceRecordManager.ON_STOP);
        SDKDYB.getInstance().onStop();
    }

    public static void onDestroy() {
        Log.i("DYB_SDK", "dyb_onDestroy");
        // onDestroy adds no record, unlike the other lifecycle hooks such as onStop.
        SDKDYB.getInstance().onDestroy();
    }

    public static void onSaveInstanceState(Bundle outState) {
        Log.i("DYB_SDK", "dyb_onSaveInstanceState");
        // Forwards outState so SDKDYB can write into it; no record is added.
        SDKDYB.getInstance().onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Log.i("DYB_SDK", "dyb_onConfigurationChanged");
        // Logs and forwards the new configuration without a record.
        SDKDYB.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is appended to the log tag, so a code of 100 logs
        // "dyb_onRequestPermissionsResult_100".
        Log.i("DYB_SDK", "dyb_onRequestPermissionsResult_" + requestCode);
        SDKDYB.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
