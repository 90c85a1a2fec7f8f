/*
 * Connects the integration layer to the DybSdkMatrix game-center SDK, ReYun tracking and the
 * TapTap forum. One shared instance keeps the config read by initSDK and the activity passed to
 * it. initSDK also registers lifecycle hooks with SDKDYB, and after that login, setData, pay,
 * sdkExit and openForum each forward to the matching third-party call. Results come back
 * asynchronously through listeners and are reported through SDKHelper or UserManager; role
 * submission only logs its result.
 */
package com.dorrivan.integrate.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.DybRoleBean;
import com.dorrivan.gamecenter.sdk.listener.DybInitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkLoginListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.listener.DybSubmitRoleListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.integrate.adapter.ActivityListenerAdapter;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.api.UserManager;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SDKConfigData;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.helper.SDKHelper;
import com.dorrivan.integrate.util.LogUtil;
import com.dorrivan.integrate.util.NetWorkUtil;
import com.reyun.sdk.ReYunGame;
import com.taptap.sdk.TapTapSdk;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DYBGWSDK {
    /**
     * Created lazily by the first getInstance call and then kept for the life of the process.
     */
    private static DYBGWSDK instance;
    public static String TAG = "DYB_SDK";
    private String trackAppkey;
    private String mIsLandscape,mTaptapAppid;
    private Activity mActivity;
    /**
     * onStop clears it when the whole app has gone to the background and onResume sets it again,
     * so the ReYun heartbeat restarts once for each return to the foreground.
     */
    boolean isActive = true;
    // 第三方退出是否区第三方销毁后才算退出
    private boolean mSdkExit=true;

    public static DYBGWSDK getInstance() {
        if (instance == null) {
            instance = new DYBGWSDK();
        }
        return instance;
    }

    //解析SDK参数
    private void parseSDKParams(SDKConfigData params) {
        // trackAppkey feeds the ReYun init, mTaptapAppid turns the forum on, and mIsLandscape
        // chooses the forum's orientation.
        trackAppkey = params.getValue("trackAppkey");
        mIsLandscape = params.getValue("isLandscape");
        mTaptapAppid = params.getValue("taptap_appid");
        String sdkExit = params.getValue("sdkExit");
        // An empty or absent sdkExit keeps the default true; otherwise Boolean.parseBoolean
        // returns true only for "true" in any letter case, so "1" or "yes" gives false.
        if (!TextUtils.isEmpty(sdkExit)) {
            mSdkExit = Boolean.parseBoolean(sdkExit);
        }

    }

    public void initSDK(final Activity context,SDKConfigData params){
        // This overload is the only one that sets mActivity and trackAppkey, and the one-argument
        // overload passes this.mActivity, not its own argument, to DybSdkMatrix.init.
        mActivity = context;
        parseSDKParams(params);
        initSDK(context);
    }
    public void initSDK(final Activity context) {
        LogUtil.e("init activity="+context.toString());
        // The adapter receives the lifecycle events that SDKDYB forwards to it; most overrides
        // only call super and log.
        SDKDYB.getInstance().setActivityCallback(new ActivityListenerAdapter() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // If the launch carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the newly created activity
                // is finished right away.
                if ((context.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    Log.i(TAG,"onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                    context.finish();
                }
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                Log.i(TAG, "onDestroy is repeat activity!");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "onStart is repeat activity!");
            }

            @Override
            public void onRestart() {
                super.onRestart();
                Log.i(TAG, "onRestart is repeat activity!");
            }

            @Override
            public void onStop() {
                super.onStop();
                Log.i(TAG, "onStop is repeat activity!");
                // The activity is marked inactive only when it stops while the app is in the
                // background; a stop while the app is still in the foreground keeps isActive true.
                if (!ReYunGame.isAppOnForeground()) {
                    isActive = false;
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                Log.i(TAG, "onStart is repeat activity!");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                Log.i(TAG, "onActivityResult is repeat activity!");
            }

            @Override
            public void onResume() {
                super.onResume();
                Log.i(TAG, "onResume is repeat activity!");
                // The heartbeat restarts only after a background stop, and the flag is reset so
                // that later resumes do not start it again.
                if (!isActive) {
                    ReYunGame.startHeartBeat(context);
                    isActive = true;
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                // The game-center SDK is told about every pause, but its onResume is called only
                // once, at the end of initSDK.
                DybSdkMatrix.onPause(context);
                Log.i(TAG, "onPause is repeat activity!");
            }
        });

        // The init result arrives asynchronously through SDKHelper.initSuccess or initFail;
        // nothing here waits for it.
        DybSdkMatrix.init(this.mActivity, new DybInitListener() {
            @Override
            public void onSuccess() {
                SDKHelper.initSuccess();
            }

            @Override
            public void onFailed(String s) {
                SDKHelper.initFail();
            }
        });

        // The channel id is fixed, and the key comes from the config only if the two-argument
        // initSDK ran first.
        ReYunGame.initWithKeyAndChannelId(context, trackAppkey, "diyibo");
        DybSdkMatrix.onResume(context);
    }


    public void login(final Activity context) {
        LogUtil.e("login activity="+context.toString());
        // A successful login is packed as JSON with the keys user_id and tokens, for example
        // {"user_id":42,"tokens":"abc"}, and handed to UserManager together with the activity.
        DybSdkMatrix.executeLogin(context, new DybSdkLoginListener() {
            @Override
            public void onSuccess(long userId, String token, boolean isRegister) {
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("user_id",userId);
                    jsonObject.put("tokens",token);
                    String tokenStr=jsonObject.toString();
                    UserManager.getInstance().login(tokenStr,context);
                } catch (JSONException e) {
                    // If building the JSON fails, the error is only printed, so neither
                    // UserManager.login nor SDKHelper.loginFail runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {
                SDKHelper.loginFail();
            }
        });
    }

    public void switchAccount(Activity context) {
        // Switching account reruns the full login flow without a logout first.
        login(context);
    }

    public void setData(Activity context, SubmitExtraDataParams data) {
        // Submit type 1 means entering the game; for a newly registered account the ReYun register
        // event is sent first, and the login event follows.
        if (data.getSubmitType() == 1) {
            Log.d(TAG, "start dyb login!!!!!");
            if (UserManager.getInstance().isRegister()) {
                Log.d(TAG, "start dyb register!!!!!");
                ReYunGame.setRegisterWithAccountID(UserManager.getInstance().getThirdUserId(), ReYunGame.AccountType.ANONYMOUS.name(), ReYunGame.Gender.UNKNOWN,"", data.getServerName(), data.getRoleName());
            }
            // Integer.parseInt throws NumberFormatException if the role level is not a plain
            // integer such as "12", and that stops setData before any submission or success
            // report.
            ReYunGame.setLoginWithAccountID(UserManager.getInstance().getThirdUserId(), Integer.parseInt(data.getRoleLevel()), data.getServerName(), data.getRoleName(), ReYunGame.Gender.UNKNOWN, null);
        }

        DybRoleBean dybRoleBean=new DybRoleBean();

        if (data.getSubmitType()==1) {
            //进入游戏
            dybRoleBean.setSubmitType("ENTER_GAME");
            submit(context,dybRoleBean,data);
        }
        // Type 2 submits role creation without any ReYun event; any other type submits nothing to
        // the game-center SDK.
        if (data.getSubmitType()==2) {
            //创建角色
            dybRoleBean.setSubmitType("CREATE_ROLE");
            submit(context,dybRoleBean,data);
        }



        // Success is reported for every submit type as soon as submit has been started, without
        // waiting for the game-center listener.
        SDKHelper.setDataSuccess(data);
    }

    private void submit(Activity activity,DybRoleBean dybRoleBean, SubmitExtraDataParams data) {
        dybRoleBean.setRoleId(data.getRoleId());
        dybRoleBean.setRoleLevel(data.getRoleLevel());
        dybRoleBean.setRoleName(data.getRoleName());
        dybRoleBean.setRoleLevel(data.getRoleLevel());
        dybRoleBean.setServerId(data.getServerId());
        dybRoleBean.setServerName(data.getServerName());

        DybSdkMatrix.submitData(activity,dybRoleBean, new DybSubmitRoleListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "submit dyb success");
            }

            @Override
            public void onFailed(String s) {
                Log.i(TAG, "submit dyb failed");
            }
        });
    }

    public void pay(Activity context, PayParams data) {
        LogUtil.e("pay activity=" + context.toString());
        // With no network the call only logs: no pay request is made, and neither paySuccess nor
        // payFail is reported.
        if (!NetWorkUtil.isNetworkConnect(context)) {
            LogUtil.d("The network now is unavailable");
        } else {
            Log.d(TAG, "start dyb pay!!!!!");
            // Money is given in yuan as a decimal string; Float.parseFloat throws
            // NumberFormatException if the value is not numeric.
            final float fee = Float.parseFloat(data.getMoney());
            System.out.println("balance ::::: " + data.getRoleBalance());
            String channelProductId = data.getChannelProductId();
            // The fallback value feeds only the log line below; the pay info takes getProductId
            // directly.
            if (TextUtils.isEmpty(channelProductId)) {
                channelProductId = data.getProductId();
            }
            Log.d(TAG, "channelProductId=" + channelProductId);
            Log.d(TAG, "start dyb start pay!!!!!");
            // The payment start is recorded with ReYun, in CNY with the yuan amount, before the
            // game-center pay call.
            ReYunGame.setPaymentStart(data.getOrderId(), ReYunGame.PaymentType.FREE.name(), "CNY", fee, 0, data.getProductName(), data.getCount());

            DybPayInfo dybPayInfo = new DybPayInfo();
            // Integer.valueOf needs a decimal integer string for the product id; the following
            // yuan-to-fen step rounds away float error, so "6.00" gives 600 and "0.1" gives
            // 0.1f*100 = 10.0000001, which rounds to 10.
            dybPayInfo.setProductId(Integer.valueOf(data.getProductId()));
            // 元转分
            dybPayInfo.setMoney(Math.round(fee * 100));
            dybPayInfo.setOrderId(data.getOrderId());
            dybPayInfo.setCallbackInfo("");
            dybPayInfo.setGameNotify("");
            dybPayInfo.setServerId(data.getServerId());
            dybPayInfo.setRoleName(data.getRoleName());
            dybPayInfo.setProductName(data.getProductName());

            // data is captured here, so it must be effectively final; on success
            // SDKHelper.paySuccess receives the caller's original PayParams, and on failure the
            // message string is dropped.
            DybSdkMatrix.executePay(context, dybPayInfo, new DybSdkPayListener() {
                @Override
                public void onSuccess() {
                    SDKHelper.paySuccess(data);
                }

                @Override
                public void onFailed(String s) {
                    SDKHelper.payFail();
                }
            });
        }

    }


    /**
     * Opens the game-center exit flow; only its exit callback acts, and what it does depends on
     * the sdkExit config value.
     */
    public void sdkExit(final Activity context) {
        // Tracking stops only when the user confirms the exit; 继续游戏 just closes the dialog.
        DybSdkMatrix.executeExit(context, new DybSdkExitListener() {
            @Override
            public void exit() {
                ReYunGame.exitSdk();
                Log.d(TAG, "exit success, sdkExit=" + mSdkExit);
                // With sdkExit true, the default, the activity finishes and the process is killed;
                // with false the exit is reported through SDKHelper.exitSuccess and the process
                // keeps running.
                if (mSdkExit) {
                    context.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    SDKHelper.exitSuccess();
                }
            }
        });
    }

    public void sdkLogout(Activity context) {
        // Logout goes straight to SDKHelper, with no game-center or ReYun call.
        SDKHelper.onLogout();
    }

    /**
     * True when the SDK config names a TapTap app id (taptap_appid).
     */
    public boolean isSupportForum() {
        return !TextUtils.isEmpty(mTaptapAppid);
    }

    public void openForum(Activity context) {
        // Nothing happens when no TapTap app id was configured.
        if (isSupportForum()) {
            int orientation;
            // The value "1" is mapped to landscape and any other value to portrait.
            if ("1".equals(mIsLandscape)) {
                orientation = TapTapSdk.ORIENTATION_LANDSCAPE;
            } else {
                orientation = TapTapSdk.ORIENTATION_PORTRAIT;
            }

            TapTapSdk.openTapTapForum(context,mTaptapAppid, orientation, null, Locale.CHINA);
        }
    }
}
