/*
 * Bridges a game-side channel API to DYBSDK: each overridden entry point maps the game's arguments
 * onto DYBSDK calls and turns DYBSDK callbacks back into IDispatcherCb.onFinished codes with
 * optional JSON. Login fills the inherited dLUserInfo, which buy later reads for its pass-through
 * field, so payment depends on an earlier successful login. Lifecycle hooks call the superclass
 * first and then the matching DYBSDK hook, and uploadUserData turns game role events into DYBSDK
 * setData submissions.
 */
package com.evdelix.dyb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.dorrivan.integrate.DYBSDK;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.callback.GameExitCallBack;
import com.dorrivan.integrate.callback.GameInitCallBack;
import com.dorrivan.integrate.callback.GameLoginCallBack;
import com.dorrivan.integrate.callback.GameLogoutCallback;
import com.dorrivan.integrate.callback.GameNewPayCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixDybChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    /**
     * Writes straight to Android's Log under the fixed tag UnionDiYiBoSdk rather than through
     * LogUtil.
     */
    private void log(String message){
        Log.d("UnionDiYiBoSdk", message);
    }

    /**
     * Reports 0 to initCb when DYBSDK init succeeds and 8 when it fails; initCb is only called
     * from these callbacks, never directly by init.
     */
    @Override
    public void init(Activity activity, boolean isDebug, final IDispatcherCb initCb) {
        LogUtil.d("UnionRebuild init");
        DYBSDK.initSDK(activity, new GameInitCallBack() {
            @Override
            public void initSuccess() {
                //初始化成功
                log("DYBSDK 初始化成功！");
                initCb.onFinished(0, null);
            }

            @Override
            public void initFail() {
                //初始化失败
                log("DYBSDK 初始化失败，请退出重试！");
                LogUtil.d("UnionRebuild init onFailure ");
                initCb.onFinished(8, null);
            }
        });
        // DYBSDK.onCreate is invoked right after initSDK is started, with a null argument, without
        // waiting for the init callback.
        DYBSDK.onCreate(null);
    }

    /**
     * Calls the superclass login first, then starts DYBSDK login with an empty second argument;
     * the outcome reaches cb only through the callback: 0 with a login JSON on success, 4 with
     * null on failure.
     */
    @Override
    public void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener listener) {
        super.login(activity,cb,listener);
        DYBSDK.login(activity, "", new GameLoginCallBack() {
            //登录成功与失败
            @Override
            public void loginSuccess(LoginResult loginResult) {
                //做登陆成功后的操作
                LogUtil.i("UnionRebuild login success");
                // The DYBSDK token becomes the session ID, and the log shows only whether it was
                // null, so the token value itself never reaches the log.
                String authorizeCode = loginResult.getToken();
                LogUtil.i("UnionRebuild authorize_code: " + (authorizeCode == null ? "null" : "<hidden>"));
                //登录成功的参数
                dLUserInfo = new DLUserInfo();
                dLUserInfo.uid = loginResult.getUserId();
                dLUserInfo.name = "";
                dLUserInfo.sessionID = authorizeCode;

                // JsonMaker builds the response from the uid, empty name, token and the inherited
                // mChannelId; cb gets this object with code 0.
                JSONObject json = JsonMaker.makeLoginResponse(dLUserInfo.uid, dLUserInfo.name, dLUserInfo.sessionID,
                        mChannelId,  false, "");

                cb.onFinished(0, json);
                LogUtil.d("userInfo = " + dLUserInfo);
            }

            @Override
            public void loginFail() {
                //登陆失败
                LogUtil.d("UnionRebuild login onFailure  ");
                cb.onFinished(4, null);
            }
        });
    }


    /**
     * Reports 22 to cb when DYBSDK confirms the logout; dLUserInfo is left unchanged, so a later
     * buy still sees the old uid.
     */
    @Override
    public void logout(Activity activity, final IDispatcherCb cb) {
        LogUtil.d("UnionRebuild logout");
        DYBSDK.logout(activity, new GameLogoutCallback() {
            //退出登录
            @Override
            public void onLogout() {
                //注销成功
                log("DYBSDK 已退出账号!");
                cb.onFinished(22, null);
            }
        });
    }

    /**
     * Builds PayParams from the order and role arguments plus fixed values (balance 0, VIP 0, no
     * party, count 1, coin type RMB) and starts DYBSDK payment; cb gets 0 on success and 11 on
     * failure, while the cancel and transaction-ID callbacks only log, so cb is never called for a
     * cancelled payment.
     */
    @Override
    public void buy(Activity activity, String gameCustomOrderID, String gameRoleID, String gameRoleName, String gameRoleLevel, String serverID, String serverName, String productName, String productID, String productDesc, int totalPrice, final int realPayPrice, String notifyUrl, String extraInfo, final IDispatcherCb cb) {
        PayParams param = new PayParams();
        param.setOrderId(gameCustomOrderID); //订单号
        param.setServerId(serverID); //游戏服务器id
        param.setServerName(serverName); //游戏服务器名
        param.setRoleId(gameRoleID); //游戏角色id
        param.setRoleLevel(gameRoleLevel); //游戏角色等级
        param.setRoleName(gameRoleName); //游戏角色昵称

        // Integer percentage of totalPrice to realPayPrice: totalPrice 600 and realPayPrice 500
        // give 60000 / 500 = 120. A realPayPrice of 0 throws ArithmeticException here, before
        // DYBSDK is called.
        param.setExchangeRate(String.valueOf((totalPrice * 100) / realPayPrice)); //兑换比例
        param.setRoleBalance("0"); //角色余额
        param.setRoleVIPLevel("0");//vip等级
        param.setRoleParty("无"); //角色帮派

        // Integer division drops any remainder: realPayPrice 650 gives "6", and any value under
        // 100 gives "0".
        param.setMoney(String.valueOf((realPayPrice / 100))); //支付金额、单位(元)

        param.setProductId(productID); //商品id
        param.setProductName(productName); //商品名称
        param.setCoinType("RMB");//虚拟货币单位
        param.setProductDesc(productDesc); //商品描述
        param.setCount(1); //购买商品数量
        // The pass-through value is the uid stored by the last successful login in loginSuccess.
        param.setrExInfo(dLUserInfo.uid); //透传参数

        DYBSDK.startPay(activity, param, new GameNewPayCallBack() {
            //支付成功、失败回调
            @Override
            public void paySuccess() {
                //支付成功
                log("DYBSDK 支付成功！");
                LogUtil.d("UnionRebuild buy onSuccess");
                cb.onFinished(0, null);
            }

            @Override
            public void payFail() {
                //支付失败
                log("DYBSDK 支付失败！");
                LogUtil.d("UnionRebuild buy onFailure ");
                cb.onFinished(11, null);
            }

            @Override
            public void payCancel() {
                //支付取消
                log("DYBSDK 支付取消！");
            }

            @Override
            public void payTransactionId(String transactionId) {
                //交易流水号
                log("DYBSDK 交易流水号：" + transactionId);
            }
        });
    }

    /**
     * Both DYBSDK outcomes report code 25; the JSON content field tells them apart, 32 for
     * quitting and 33 for continuing, with msg holding the matching Chinese text.
     */
    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        LogUtil.d("UnionRebuild exit");
        DYBSDK.exit(activity, new GameExitCallBack() {
            @Override
            public void didExit() {
                //退出游戏：

                LogUtil.d("UnionRebuild exit onExitGame 退出游戏");

                JSONObject exitJson = new JSONObject();
                try {
                    exitJson.put("msg", "退出游戏");
                    exitJson.put("content", 32);
                    exitJson.put("extra","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cb.onFinished(25, exitJson);
            }

            @Override
            public void cancelExit() {
                //继续游戏或关闭对话框
                LogUtil.d("UnionRebuild exit onContinueGame 继续游戏");

                JSONObject exitJson = new JSONObject();
                try {
                    exitJson.put("msg", "继续游戏");
                    exitJson.put("content", 33);
                    exitJson.put("extra","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(25, exitJson);
            }
        });
    }

    /**
     * Left empty: the callback is never invoked, so a caller waiting on it gets no result.
     */
    @Override
    public void openUserCenter(Activity activity, IDispatcherCb callback) {

    }

    /**
     * Logs the raw login response, then leaves the decision to the superclass.
     */
    @Override
    public boolean onLoginRsp(String s) {
        LogUtil.d("UnionRebuild loginRsp >>>>>>" + s);
        return super.onLoginRsp(s);
    }

    /**
     * Each lifecycle hook below logs, calls the superclass hook, then forwards to DYBSDK's
     * matching method, so base-class handling always runs before DYBSDK's.
     */
    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        LogUtil.d("UnionRebuild onResume");
        super.onResume(activity,cb);
        DYBSDK.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionRebuild onPause");
        super.onPause(activity);
        DYBSDK.onPause();
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionRebuild onStart");
        super.onStart(activity);
        DYBSDK.onStart();
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionRebuild onStop");
        super.onStop(activity);
        DYBSDK.onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionRebuild onDestroy");
        super.onDestroy(activity);
        DYBSDK.onDestroy();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d("UnionRebuild onNewIntent");
        super.onNewIntent(activity, intent);
        DYBSDK.onNewIntent(intent);
    }

    /**
     * Unlike the other hooks, the log line comes after the superclass call.
     */
    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        LogUtil.d("UnionRebuild onRestart");
        DYBSDK.onRestart();
    }

    /**
     * The Activity is dropped; DYBSDK receives only the request code, result code and Intent.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionRebuild onActivityResult");
        super.onActivityResult(activity, requestCode, resultCode, data);
        DYBSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApplicationEvent(int event, Object... args) {
        super.onApplicationEvent(event, args);
        if (2 == event) {
            Application application = ((Application) args[0]);
        }
    }
    //上传用户信息

    @Override
    public void uploadUserData(Activity activity, JSONObject jsonObject) {
        // Action values 1 to 3 go to setData unchanged as the submit type; 4 and any other value
        // send nothing. A missing action, or a missing role field inside setData, throws
        // JSONException, caught here, so nothing is submitted.
        super.uploadUserData(activity, jsonObject);
        int action = 0;
        try {
            /*
             * action: 1 -- 进入游戏, 2 -- 创建角色, 3 -- 角色升级, 4 -- 用户退出
             */
            action = jsonObject.getInt("action");
            switch (action) {
                case 1:
                    setData(activity, jsonObject,1);
                    break;
                case 2:
                    setData(activity, jsonObject,2);
                    break;
                case 3:
                    setData(activity, jsonObject,3);
                    break;
                case 4:
                    // 用户退出不上报
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies role fields from the game's JSON into SubmitExtraDataParams; every getString runs
     * before DYBSDK.setData, so one missing key aborts the upload with a JSONException to the
     * caller. Balance is fixed at "100", society at "无", and role_create_time travels as the
     * pass-through value.
     */
    private void setData(Activity activity, JSONObject jsonObject,int type) throws JSONException {

        SubmitExtraDataParams roleParams = new SubmitExtraDataParams();
        //把游戏角色数据传入DYBSDK
        roleParams.setRoleLevel(jsonObject.getString("roleLevel")); //玩家等级
        roleParams.setRoleId(jsonObject.getString("roleID"));/*玩家角色信息*/
        roleParams.setRoleName(jsonObject.getString("roleName"));
        roleParams.setRoleVIPLevel(jsonObject.getString("vipLevel"));
        roleParams.setRoleBalance("100"); //玩家账户金额
        roleParams.setSubmitType(type);  //提交类型
        roleParams.setServerName(jsonObject.getString("serverName"));/*玩家所在个服务器信息*/
        roleParams.setServerId(jsonObject.getString("serverID")); //所在游服id
        roleParams.setSociety("无"); //玩家帮派
        roleParams.setrExInfo(jsonObject.getString("role_create_time")); //透传参数

        // Exceptions thrown synchronously by DYBSDK.setData are logged, not rethrown; upload
        // success or failure only produces log lines, with no result returned to the game.
        try {
            DYBSDK.setData(activity, roleParams, new GameSetDataBack() {
                @Override
                public void setDataSuccess() {
                    //上传用户信息成功
                    switch (type){
                        case 1:
                            log("DYBSDK 用户信息上传成功！ ENTER_GAME");
                            break;
                        case 2:
                            log("DYBSDK 用户信息上传成功！CREATE_ROLE");
                            break;
                        case 3:
                            log("DYBSDK 用户信息上传成功！ LEVEL_UP");
                            break;
                        case 4:
                            log("DYBSDK 用户信息上传成功！ EXIT");
                            break;
                    }
                }

                @Override
                public void setDataFail() {
                    //上传用户信息失败
                    switch (type){
                        case 1:
                            log("DYBSDK 用户信息上传失败！ ENTER_GAME");
                            break;
                        case 2:
                            log("DYBSDK 用户信息上传失败！ CREATE_ROLE");
                            break;
                        case 3:
                            log("DYBSDK 用户信息上传失败！ LEVEL_UP");
                            break;
                        case 4:
                            log("DYBSDK 用户信息上传失败！ EXIT");
                            break;
                    }
                }
            });
        }
        catch (Exception e){
            log(e.toString());
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    /**
     * Forwards permission results to DYBSDK after the superclass sees them, dropping the Activity
     * argument.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        DYBSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
