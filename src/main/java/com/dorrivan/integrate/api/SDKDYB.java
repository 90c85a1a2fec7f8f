/*
 * Serves as the single process-wide entry point through which a game drives init, login, account
 * switching, payment, sharing, anti-addiction and activity lifecycle forwarding. initSDK stores
 * the activity, a fresh SDKListenerManager and the channel config, optionally waits on a
 * permission fragment, then initializes plugins and the user, pay, share, ad and cs components,
 * and finally initializes the user component either directly or after a server version check. Most
 * feature calls first record the game's callback in the listener manager, often on the UI thread,
 * and then delegate to a component, which later reads the callback back through the getters.
 * Payment runs in two stages: startPay posts an order and feeds the server's transaction data into
 * py, which parks the params in pendingPayParams and lets PyManager answer through mHandler on the
 * main looper. Lifecycle calls go to an optional activityCallback, and permission results that
 * arrive before one is set are queued in PermissionUtils.
 */
package com.dorrivan.integrate.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.achive.WapPayDialog;
import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.adapter.ActivityListenerAdapter;
import com.dorrivan.integrate.bean.InviteParams;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.PariseParams;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.PermissionBean;
import com.dorrivan.integrate.bean.SDKConfigData;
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
import com.dorrivan.integrate.callback.GamePayCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.callback.GameShareCallBack;
import com.dorrivan.integrate.callback.GameSubmitDataCallBack;
import com.dorrivan.integrate.callback.IActivityListener;
import com.dorrivan.integrate.callback.SDKSwitchCallBack;
import com.dorrivan.integrate.helper.PyManager;
import com.dorrivan.integrate.helper.SDKHelper;
import com.dorrivan.integrate.helper.UploadServer;
import com.dorrivan.integrate.manager.DYBAdComponent;
import com.dorrivan.integrate.manager.DYBCsComponent;
import com.dorrivan.integrate.manager.DYBPyComponent;
import com.dorrivan.integrate.manager.DYBShareComponent;
import com.dorrivan.integrate.manager.DYBUserComponent;
import com.dorrivan.integrate.manager.SDKListenerManager;
import com.dorrivan.integrate.network.DownloadUtil;
import com.dorrivan.integrate.network.HttpConnectionUtil;
import com.dorrivan.integrate.permission.OnPermission;
import com.dorrivan.integrate.permission.PermissionFragment;
import com.dorrivan.integrate.plugin.PluginManager;
import com.dorrivan.integrate.util.CryptogramUtil;
import com.dorrivan.integrate.util.DateUtil;
import com.dorrivan.integrate.util.DeviceUtil;
import com.dorrivan.integrate.util.EmulatorChecker;
import com.dorrivan.integrate.util.LogUtil;
import com.dorrivan.integrate.util.NetWorkUtil;
import com.dorrivan.integrate.util.PermissionUtils;
import com.dorrivan.integrate.util.SubmitUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外总入口
 *
 */
public class SDKDYB {
    /**
     * Channel config loaded in initSDK and null until then; initWithPermission, login and startPay
     * read keys from it, and getCurrChannel falls back to "0" while it is null.
     */
    private SDKConfigData channelInfo;

    /**
     * Created anew in initSDK; every callback setter and getter below dereferences it, so initSDK
     * has to run before them (removeLogoutCallBack is the one method that checks for null).
     */
    private SDKListenerManager listenerManager;

    /**
     * Activity given to initSDK or setContext; showToast, mHandler, startPay's device fields,
     * setFloatVisible and openForum use this field even when the caller passes a different
     * activity.
     */
    private Activity context;

    /**
     * Game version from initSDK; when it is null or empty, componentInit skips the server version
     * check.
     */
    private String gameVersion;

    /**
     * Lazily created by the first getInstance call, with no locking around the null check.
     */
    private static SDKDYB instance;
    /**
     * Set only through setInited, never by initSDK itself; while true, initSDK only logs (and
     * toasts in simulate mode).
     */
    private boolean isInited;
    /**
     * When true, login shows a toast and does not reach the user component.
     */
    private boolean confined = false;
    /**
     * Only stored and returned by this class.
     */
    private boolean reportLog = false;

    public boolean isConfined() {
        return confined;
    }

    public void setConfined(boolean confined) {
        this.confined = confined;
    }

    public boolean isReportLog() {
        return reportLog;
    }

    public void setReportLog(boolean reportLog) {
        this.reportLog = reportLog;
    }

    /**
     * Returns an int despite the is-prefix; the value starts at 1 and this class only reads and
     * writes it through these accessors.
     */
    public int isChangeLogin() {
        return changeLogin;
    }

    public void setChangeLogin(int changeLogin) {
        this.changeLogin = changeLogin;
    }

    private int changeLogin =1;

    /**
     * startPay reads the user id from this both as an order field and as the first piece of the
     * sign, so it has to be set before startPay.
     */
    private LoginResult loginResult;

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    /**
     * Built by pluginInit during componentInit; null before that, which is why pluginOnResume
     * checks it.
     */
    private PluginManager pluginManager;

    public static SDKDYB getInstance() {
        if (instance == null)
            instance = new SDKDYB();
        return instance;
    }

    private SDKDYB() {
    }

    /**
     * Stores the application in mApplication; nothing else in this class reads it.
     */
    public void setApplication(Application application) {
        mApplication = application;
    }

    private Application mApplication;

    public void setInited(boolean inited) {
        isInited = inited;
    }

    /**
     * 初始化
     *
     * @param context activity
     */
    public void initSDK(final Activity context, String gameVersion, GameInitCallBack callback) {
        // Repeat calls are refused only after setInited(true) has been called elsewhere; in
        // simulate mode a toast warns the developer as well.
        if (isInited) {
            if (DYBPyComponent.getInstance().isSimulate()) {
                showToast("检测到多次调用初始化，初始化成功后请勿再次调用，请检查代码~");
            }
            LogUtil.i("dybsdk已初始化，重复调用无效");
        } else {
            // context, gameVersion and listenerManager are stored before any async work because
            // componentInit and checkVersion read them later, possibly from the permission
            // callback.
            this.context = context;
            this.gameVersion = gameVersion;
            listenerManager = new SDKListenerManager();
            listenerManager.setInitCallBack(callback);
            // channelInfo must be loaded here because initWithPermission reads "sdkPermissions"
            // from it right after.
            channelInfo = ComponentFactory.getInstance().getSDKConfigData(context);
            LogUtil.i("init DYB_SDK_VERSION = V1.0.8");
            LogUtil.i("init sdk config data：\n" + channelInfo.toString());
            //获取外网ip
            requestIp();
            initWithPermission();
        }
    }

    /**
     * 有权限管理要求的渠道，在初始化前进行权限校验和获取
     */
    private void initWithPermission() {
        // Boolean.parseBoolean gives true only for "true" ignoring case, so a missing key, null or
        // any other text skips the permission step.
        String needPermission = channelInfo.getValue("sdkPermissions");
        boolean bPermission = Boolean.parseBoolean(needPermission);
        if (bPermission) {
            // componentInit runs from the fragment's result callback, so the rest of init is
            // deferred until the permission result arrives.
            PermissionFragment permissionFragment = PermissionFragment.newInstance(context, new OnPermission() {
                @Override
                public void onPermissionResult() {
                    componentInit();
                }
            });
            permissionFragment.prepare();
        } else {
            componentInit();
        }
    }

    /**
     * Init order: plugins, component factory, then the no-arg init of each of the five components,
     * then user init with the activity, directly or after the version check.
     */
    private void componentInit() {
        pluginInit(context);
        ComponentFactory.getInstance().init(context);
        DYBUserComponent.getInstance().init();
        DYBPyComponent.getInstance().init();
        DYBShareComponent.getInstance().init();
        DYBAdComponent.getInstance().init();
        DYBCsComponent.getInstance().init();
        // Null or empty version goes straight to user init; checkVersion would return early on
        // such a value without initializing anything, so this branch keeps init moving.
        if (TextUtils.isEmpty(gameVersion)) {
            DYBUserComponent.getInstance().init(context);
        } else {
            checkVersion(context, gameVersion, listenerManager.getInitCallBack());
        }
        // In simulate mode init success is reported at once through SDKHelper, independent of the
        // version check result.
        if (DYBPyComponent.getInstance().isSimulate()) {
            SDKHelper.initSuccess();
        }
    }

    /**
     * 返回当前channelId（用户来源）
     *
     * @return String
     */
    public String getCurrChannel() {
        // "0" is returned only when config has not been loaded yet; after that the raw
        // "SDK_Channel" value is returned, which may itself be null.
        String channelId = "0";
        if (channelInfo == null)
            return channelId;
        else
            return channelInfo.getValue("SDK_Channel");
    }

    /**
     * 检查游戏版本是否需要更新
     *
     * @param context  activity
     * @param callback 检查回调
     */
    public void checkVersion(final Activity context, final String unityVersion, final GameInitCallBack callback) {
        // Null or empty version returns without calling the callback or initializing the user
        // component.
        if (unityVersion == null || "".equals(unityVersion)) {
            return;
        }
        SDKConfigData config = ComponentFactory.getInstance().getSDKConfigData(context);
        String logUrl = config.getValue("logUrl");
        // logUrl is used as a plain prefix, so the configured value needs a trailing slash for
        // "api/versionVerify" to join onto it.
        StringBuffer versionUrl = new StringBuffer(logUrl).append("api/versionVerify");
        String advChannel = config.getValue("advChannel");
        String appKey = config.getValue("logKey");
        String sdkVersion = config.getValue("sdkVersion");
        Map<String, Object> params = new HashMap<>();
        // network is 0 on WiFi and 1 for any other connection.
        params.put("network", NetWorkUtil.isWifiConnect(context) ? 0 : 1);
        params.put("model", Build.MODEL);
        params.put("source", 1);
        params.put("operatorOs", "android" + Build.VERSION.RELEASE);
        params.put("deviceNo", DeviceUtil.getDeviceId(context));
        params.put("apkVersion", DeviceUtil.getVersion(context));
        params.put("sdkVersion", sdkVersion);
        params.put("gameVersion", unityVersion);
        // device is the MAC address and Android id joined by '#'.
        params.put("device", DeviceUtil.getLocalMacAddress(context) + "#" + DeviceUtil.getAndroidId(context));
        params.put("clientTime", DateUtil.getTimeStringFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
        params.put("appKey", appKey);
        params.put("advChannel", advChannel);
        params.put("advSubChannel", UploadServer.getSubChannel(context));

        // The sign is the MD5 of version, advChannel and appKey concatenated without separators;
        // for version "1.2", channel "ch" and key "k" the hashed text is "1.2chk".
        StringBuffer md5Str = new StringBuffer();
        md5Str.append(unityVersion);
        md5Str.append(advChannel);
        md5Str.append(appKey);
        String sign = CryptogramUtil.encryptMD5(md5Str.toString());
        params.put("sign", sign);
        LogUtil.i(versionUrl.toString());
        LogUtil.i(params.toString());


        // The only paths to initFail are a network fault here and the user tapping "停止更新"; every
        // other outcome continues to goToInit.
        HttpConnectionUtil.asyncConnect(versionUrl.toString(), params,
                HttpConnectionUtil.HttpMethod.POST, null, new HttpConnectionUtil.HttpConnectionCallback() {


                    @Override
                    public void onFault() {
                        checkVersionNoUpdate(context, callback);
                    }


                    @Override
                    public void onComplete(String response, Object custom) {
                        LogUtil.i(response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Non-200 codes go to goToInit, and so does any JSONException,
                            // including a missing "data" object or field.
                            int code = jsonObj.getInt("code");
                            if (code == 200) {
                                boolean needUpdate = jsonObj.getJSONObject("data").getBoolean("needUpdate");
                                if (needUpdate) {
                                    final String gameVersion = jsonObj.getJSONObject("data").getString("gameVersion");
                                    final String downloadUrl = jsonObj.getJSONObject("data").getString("downloadUrl");
                                    // Off WiFi the dialog warns about mobile data; both dialogs
                                    // are non-cancelable, so the user has to pick a button.
                                    if (!NetWorkUtil.isWifiConnect(context)) {
                                        context.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The dialog is built inside runOnUiThread because
                                                // an AlertDialog must be shown from the UI thread.
                                                new AlertDialog.Builder(context).
                                                        setMessage("游戏版本有更新，你使用的不是WiFi环境，要继续下载吗？").
                                                        setCancelable(false).
                                                        setPositiveButton("继续下载", new AlertDialog.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The file is named after the server's version, e.g.
                                                                // "1.3.0" becomes "1.3.0.apk"; init does not
                                                                // continue on this branch.
                                                                DownloadUtil downloadUtil = new DownloadUtil();
                                                                downloadUtil.download(context, downloadUrl, gameVersion + ".apk");
                                                            }
                                                        }).
                                                        setNegativeButton("停止更新", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Declining the update reports initFail through
                                                                // checkVersionNoUpdate rather than continuing init.
                                                                checkVersionNoUpdate(context, callback);
                                                            }
                                                        }).show();
                                            }
                                        });
                                    } else {
                                        context.runOnUiThread(new Runnable() {
                                            public void run() {
                                                new AlertDialog.Builder(context).
                                                        setMessage("游戏版本有更新，您需要要下载吗？").
                                                        setCancelable(false).
                                                        setPositiveButton("更新游戏", new AlertDialog.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                DownloadUtil downloadUtil = new DownloadUtil();
                                                                downloadUtil.download(context, downloadUrl, gameVersion + ".apk");
                                                            }
                                                        }).
                                                        setNegativeButton("停止更新", new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                checkVersionNoUpdate(context, callback);
                                                            }
                                                        }).show();
                                            }
                                        });
                                    }

                                } else {
                                    // No update needed, so init continues normally.
                                    goToInit(context, callback);
                                }
                            } else {
                                goToInit(context, callback);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            goToInit(context, callback);
                        }
                    }
                });

    }

    /**
     * Calls initFail on the UI thread; the callback must be non-null here.
     */
    private void checkVersionNoUpdate(final Activity context, final GameInitCallBack callback) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                callback.initFail();
            }
        });
    }

    /**
     * Normal continuation after the version check: user component init with the activity, posted
     * to the UI thread.
     */
    private void goToInit(final Activity context, final GameInitCallBack callback) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.i("go to init");
                DYBUserComponent.getInstance().init(context);
            }
        });
    }


    /**
     * 登录
     *
     * @param context  activity
     * @param exinfo   登录时的扩展参数信息
     * @param callback 登录回调
     */
    public void login(final Activity context, final String exinfo, final GameLoginCallBack callback) {
        // The callback is stored first, so it is registered even when the emulator or confined
        // checks below stop the login.
        context.runOnUiThread(new Runnable() {
            public void run() {
                listenerManager.setLoginCallBack(callback);
                // The emulator block applies only when "jinzhimoniqi" is present and parses to
                // true and EmulatorChecker reports an emulator.
                String emulatorSetting = channelInfo.getValue("jinzhimoniqi");
                if (!TextUtils.isEmpty(emulatorSetting)) {
                    boolean disable = Boolean.parseBoolean(emulatorSetting);
                    if (disable && (EmulatorChecker.isEmulator(context))) {
                        LogUtil.toast(context, "检测到您当前为模拟器环境，暂时无法登陆");
                        return;
                    }
                }
                // A confined state only shows a toast; the login callback is not called.
                if (isConfined()) {
                    LogUtil.toast(context, "您暂时无法登陆");
                } else {
                    DYBUserComponent.getInstance().login(context, exinfo);
                }

            }
        });
    }

    /**
     * 切换账号
     *
     * @param context  activity
     * @param callback 切换账号回调
     */
    public void switchAccount(final Activity context, final GameLoginCallBack callback) {
        // Switching shares the login callback slot, so its result reaches the given
        // GameLoginCallBack and replaces any callback set by login.
        context.runOnUiThread(new Runnable() {
            public void run() {
                listenerManager.setLoginCallBack(callback);
                DYBUserComponent.getInstance().switchAccount(context);
            }
        });
    }

    /**
     * 切换账号监听
     *
     * @param callBack 账号切换监听
     */
    public void switchListener(final Activity activity, final SDKSwitchCallBack callBack) {
        // Stored synchronously on the calling thread, unlike the login setters.
        listenerManager.setSwitchCallBack(callBack);
    }

    /**
     * 提交游戏数据
     *
     * @param context activity
     * @param params  游戏数据
     */
    public void submitExtraData(final Activity context, final SubmitExtraDataParams params) {
        // Passed straight to UploadServer; no callback is registered for it.
        UploadServer.enterGame(context, params);
    }

    /**
     * 上传用户数据
     *
     * @param context activity
     * @param params  游戏数据
     */
    public void uploadUser(final Activity context, final SubmitExtraDataParams params) {
        // Passed straight to UploadServer with no callback.
        UploadServer.uploadUser(context, params);
    }

    /**
     * 登录界面用户个人中心
     *
     * @param params
     */
    public void setData(final Activity context, final SubmitExtraDataParams params, final GameSetDataBack callback) {
        // The set-data callback is stored before the component is called, so a reply from it finds
        // the new callback.
        context.runOnUiThread(new Runnable() {
            public void run() {
                listenerManager.setSetDataBack(callback);
                DYBUserComponent.getInstance().setData(context, params);
            }
        });
    }

    /**
     * 退出游戏
     *
     * @param context  activity
     * @param callback 退出回调
     */
    public void exit(final Activity context, final GameExitCallBack callback) {
        // Callback registration and the component call both run on the UI thread.
        LogUtil.i("onExit");
        context.runOnUiThread(new Runnable() {
            public void run() {
                listenerManager.setExitCallBack(callback);
                DYBUserComponent.getInstance().exit(context);
            }
        });
    }

    /**
     * 支付
     *
     * @param context  activity
     * @param param    支付参数
     * @param callback 支付回调
     */
    public void py(final Activity context, final PayParams param, final GamePayCallBack callback) {
        // Second payment stage, also called by startPay once the order exists; the actual pay
        // component call happens later in mHandler.
        LogUtil.i("dybSdk pay");
        context.runOnUiThread(new Runnable() {
            public void run() {
                // Only one pending payment is held; another py call before mHandler handles its
                // message replaces these params.
                pendingPayParams = param;
                listenerManager.setPayCallBack(callback);
                // PyManager reports back by sending messages to mHandler, which reads
                // pendingPayParams.
                PyManager.getInstance().getPayWays(mHandler, param);
            }
        });
    }

    /**
     * 下单并调用支付
     *
     * @param activity 接入activity
     * @param param    支付参数
     */
    public synchronized void startPay(final Activity activity, final PayParams param, final GameNewPayCallBack callback) {
        // synchronized covers only building and sending the request; the response is handled later
        // on the HTTP callback.
        try {

            SDKConfigData config = SDKDYB.getInstance().getSDKParams();
            String logUrl = config.getValue("logUrl");
            StringBuffer orderUrl = new StringBuffer(logUrl).append("api/order");
            String appkey = config.getValue("logKey");
            String appSecret = config.getValue("logSecret");
            // Channel here comes from UploadServer.getAdvChannel, not from the config "advChannel"
            // key that checkVersion uses.
            String advChannel = UploadServer.getAdvChannel();
            String currency = config.getValue("currency");

            Map<String, Object> pyParams = new HashMap<>();
            pyParams.put("userId", loginResult.getUserId());
            pyParams.put("productId", param.getProductId());
            pyParams.put("gameZoneId", param.getServerId());
            pyParams.put("roleId", param.getRoleId());
            pyParams.put("roleName", param.getRoleName());
            pyParams.put("roleLevel", param.getRoleLevel());
            pyParams.put("money", param.getMoney());
            pyParams.put("appKey", appkey);
            pyParams.put("channel", advChannel);
            // Uses the context field for device data, not the activity argument.
            pyParams.put("device", DeviceUtil.getLocalMacAddress(context) + "#" + DeviceUtil.getAndroidId(context));
            pyParams.put("deviceNo", DeviceUtil.getDeviceId(context));
            pyParams.put("gameOrderId", param.getOrderId());
            pyParams.put("cpPrivateInfo", param.getrExInfo());

            // currency is optional; when present it is added both as a param and to the sign, so
            // both sides stay consistent.
            if (!TextUtils.isEmpty(currency)) {
                pyParams.put("currency", currency);
            }

            // Role and product details are sent again as a JSON string under "exInfo".
            JSONObject jObj = new JSONObject();
            jObj.put("goods_name", param.getProductName());
            jObj.put("role_name", param.getRoleName());
            jObj.put("roleId", param.getRoleId());
            jObj.put("roleLevel", param.getRoleLevel());
            jObj.put("serverId", param.getServerId());
            pyParams.put("exInfo", jObj.toString());

            // Sign order is userId, productId, channel, serverId, roleId, orderId, money, appKey,
            // optional currency, appSecret; e.g. "u1","p1","c","s","r","o",6,"k", no currency,
            // secret "x" hashes "u1p1csro6kx".
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(loginResult.getUserId());
            md5Str.append(param.getProductId());
            md5Str.append(advChannel);
            md5Str.append(param.getServerId());
            md5Str.append(param.getRoleId());
            md5Str.append(param.getOrderId());
            md5Str.append(param.getMoney());
            md5Str.append(appkey);

            if (!TextUtils.isEmpty(currency)) {
                md5Str.append(currency);
            }
            // appSecret only enters the sign; it is never sent as a param.
            md5Str.append(appSecret);
            String sign = CryptogramUtil.encryptMD5(md5Str.toString());
            pyParams.put("sign", sign);
            LogUtil.i("pay getOrder sign:" + sign);
            LogUtil.i("pay getOrder url:" + orderUrl.toString());
            LogUtil.i("pay getOrder params:" + pyParams.toString());

            HttpConnectionUtil.asyncConnect(orderUrl.toString(), pyParams,
                    HttpConnectionUtil.HttpMethod.POST, null, new HttpConnectionUtil.HttpConnectionCallback() {
                @Override
                public void onFault() {
                    // A network fault reports payFail and shows a toast; no order data reaches the
                    // params.
                    callback.payFail();
                    showToast("支付失败:[  网络异常！ ]");
                    LogUtil.i("pay getOrder fault");
                }

                @Override
                public void onComplete(String response, Object custom) {
                    LogUtil.i("pay getOrder complete:" + response);
                    // Defaults show up in the toast when parsing fails before they are read, e.g.
                    // a non-JSON body gives "0_".
                    int code = 0;
                    String error_msg = "";

                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        code = jsonObj.getInt("code");
                        // error_msg and every data field are read before code is checked, so a
                        // reply like {"code":500,"error_msg":"x"} with no data throws and ends in
                        // the catch with toast "500_x" and payFail.
                        error_msg = jsonObj.getString("error_msg");
                        String transactionId = jsonObj.getJSONObject("data").getString("transactionId");
                        String oExInfo = jsonObj.getJSONObject("data").getString("oExInfo");
                        String channelProductId = jsonObj.getJSONObject("data").getString("channelProduct");
                        String channelProductPrice = "";
                        // currency_money is optional and detected by a substring search on the raw
                        // response text.
                        if (response.indexOf("currency_money") != -1) {
                            channelProductPrice = jsonObj.getJSONObject("data").getString("currency_money");
                        }

                        if (code == 200) {
                            // The caller's PayParams object is modified: its order id becomes the
                            // server transaction id before py runs.
                            param.setOrderId(transactionId);
                            param.setoExInfo(oExInfo);
                            param.setChannelProductId(channelProductId);
                            if (!TextUtils.isEmpty(channelProductPrice)) {
                                param.setChannelProductPrice(channelProductPrice);
                            }
                            // The transaction id reaches the game first, then py continues with
                            // the context field and the same callback.
                            callback.payTransactionId(transactionId);
                            SDKDYB.this.py(context, param, callback);
                        } else {
                            showToast("支付失败:[ " + code + "_" + error_msg + " ]");
                            callback.payFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("支付失败:[ " + code + "_" + error_msg + " ]");
                        callback.payFail();
                    }
                }
            });

        } catch (JSONException e1) {
            // A failure while building the request JSON is only logged; the callback is not called
            // and no request is sent.
            e1.printStackTrace();
        }
    }

    /**
     * 调用q点支付
     *
     * @param context
     */
    public void qzonePay(final Activity context, final String serviceId, final String roleId) {
        // Passed straight to the pay component with no callback registered here.
        DYBPyComponent.getInstance().qzonePay(context, serviceId, roleId);
    }

    /**
     * 扩展的支付接口
     *
     * @param context
     * @param params  新支付方式参数
     */
    public void expandablePay(final Activity context, HashMap<String, String> params) {
        // Passed straight to the pay component; results are not routed through this class.
        DYBPyComponent.getInstance().expandablePay(context, params);
    }


    /**
     * 防沉迷
     *
     * @param context  activity参数
     * @param callback 防迷回调
     */
    public void antiAddiction(final Activity context, final GameAntiAddictionCallBack callback) {
        // Callback stored and component called on the UI thread.
        context.runOnUiThread(new Runnable() {
            public void run() {
                listenerManager.setAntiAddictionCallBack(callback);
                DYBUserComponent.getInstance().doAntiAddiction(context);
            }
        });
    }


    /**
     * 设置悬浮窗可见性
     *
     * @param isVisible true显示悬浮窗，false则关闭悬浮窗
     */
    public void setFloatVisible(final boolean isVisible) {
        // Posts through the context field, so initSDK or setContext must have set it first.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DYBUserComponent.getInstance().setFloatVisible(isVisible);
            }
        });
    }

    /**
     * 分享
     *
     * @param context activity
     * @param params  分享参数
     */
    public void share(final Activity context, final ShareParams params, final GameShareCallBack callback) {
        // Runs on the calling thread; the callback is stored before the share starts.
        listenerManager.setShareCallBack(callback);
        DYBShareComponent.getInstance().share(context, params);
    }

    /**
     * 打开应用商店或类似应用
     *
     * @param activity
     */
    public void launchMarket(Activity activity) {
        DYBShareComponent.getInstance().launchMarket(activity);
    }

    /**
     * 点赞
     *
     * @param context  activity
     * @param params   点赞参数
     * @param callback 点赞回调
     */
    public void parise(final Activity context, final PariseParams params, final GamePariseCallBack callback) {
        // Runs on the calling thread; the callback is stored first.
        listenerManager.setPariseCallBack(callback);
        DYBShareComponent.getInstance().parise(context, params);
    }

    /**
     * 邀请
     *
     * @param context  activity
     * @param params   邀请参数
     * @param callback 邀请回调
     */
    public void invite(final Activity context, final InviteParams params, final GameInviteCallBack callback) {
        // Runs on the calling thread; the callback is stored first.
        listenerManager.setInviteCallBack(callback);
        DYBShareComponent.getInstance().invite(context, params);
    }

    /**
     * These getters let components fetch the callbacks stored by the feature calls; each
     * dereferences listenerManager, which exists only after initSDK.
     */
    public GameInitCallBack getInitCallBack() {
        return listenerManager.getInitCallBack();
    }

    public GameLoginCallBack getLoginCallBack() {
        return listenerManager.getLoginCallBack();
    }

    public GameLogoutCallback getLogoutCallBack() {
        return listenerManager.getLogoutCallback();
    }

    public GameExitCallBack getExitCallBack() {
        return listenerManager.getExitCallBack();
    }

    public GameInviteCallBack getInviteCallBack() {
        return listenerManager.getInviteCallBack();
    }

    public GameShareCallBack getShareCallBack() {
        return listenerManager.getShareCallBack();
    }

    public GameSubmitDataCallBack getSubmitDataCallBack() {
        return listenerManager.getSubmitDataCallBack();
    }

    public GameSetDataBack getSetDataCallBack() {
        return listenerManager.getSetDataBack();
    }

    public GameAntiAddictionCallBack getAntiAddictionCallBack() {
        return listenerManager.getAntiAddictionCallBack();
    }

    public GamePariseCallBack getPariseCallBack() {
        return listenerManager.getPariseCallBack();
    }

    public GamePayCallBack getPayCallBack() {
        return listenerManager.getPayCallBack();
    }

    public SDKSwitchCallBack getSDKSwitchCallBack() {
        return listenerManager.getSwitchCallBack();
    }

    /**
     * Result code 1000 triggers nothing here; 1001 sends payCancel to the stored pay callback; the
     * result is then forwarded in every case.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1000) { // 支付成功
        } else if (resultCode == 1001) {
            // Requires that a pay callback was stored by py before this result arrives.
            listenerManager.getPayCallBack().payCancel();
        }
        // Every lifecycle forwarder below does nothing when no activity callback has been set.
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallback != null) {
            activityCallback.onCreate(savedInstanceState);
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) {
            activityCallback.onSaveInstanceState(outState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Plugins get onResume before the activity callback, and a missing callback is logged.
     */
    public void onResume() {
        pluginOnResume();
        if (activityCallback != null) {
            activityCallback.onResume();
        } else
            Log.i("DYB_SDK", "activityCallback is null");
    }

    public void onStart() {
        if (activityCallback != null)
            activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null)
            activityCallback.onRestart();
    }

    public void onNewIntent(Intent newIntent) {
        if (activityCallback != null)
            activityCallback.onNewIntent(newIntent);
    }

    public void onStop() {
        if (activityCallback != null)
            activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null)
            activityCallback.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches request code 0x58 whose first permission is READ_PHONE_STATE; when granted, the
        // device id is read again with the context field and the result is discarded here.
        if (requestCode == 0x58 && permissions.length > 0) {
            if (permissions[0].equals("android.permission.READ_PHONE_STATE")) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DeviceUtil.getDeviceId(context);
                }
            }
        }
        // With no activity callback the result is queued as a PermissionBean; setActivityCallback
        // later delivers the queue through noticedPermission.
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Log.i("DYB_SDK", "onRequestPermissionsResult but callback is null_"
                    + requestCode + "_" + grantResults.length + "_" + permissions.length);
            PermissionUtils.addUnnoticedPermission(new PermissionBean(requestCode, permissions, grantResults));
        }
    }

    public final Activity getContext() {
        return context;
    }

    public final void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Bound to the main looper, so every branch, including dialogs and toasts, runs on the UI
     * thread. what 0 carries a JSON answer when arg1 is 1; what 1 and any unknown code go straight
     * to the pay component; what 2 shows a network toast.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://传进来的json串
                    // Any other arg1 with what 0 does nothing, and no pay callback is called.
                    if (msg.arg1 == 1) {
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        try {
                            boolean confineChannelPay = jsonObj.getJSONObject("data").getBoolean("confineChannelPay");
                            boolean isWapPay = jsonObj.getJSONObject("data").getBoolean("isWapPay");
                            // When confineChannelPay is true nothing happens, and the game
                            // callback is not called either.
                            if (!confineChannelPay) {
                                // The wap branch shows the server's "exInfo" in a WapPayDialog and
                                // submits the pending params through SubmitUtil.
                                if (isWapPay) {
                                    String htmlExInfo = jsonObj.getJSONObject("data").getString("exInfo");
                                    WapPayDialog payDialog = new WapPayDialog(context, htmlExInfo);
                                    payDialog.show();
                                    SubmitUtil.submitAd(context, pendingPayParams);
                                } else {
                                    DYBPyComponent.getInstance().py(context, pendingPayParams);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed or incomplete JSON answer is reported as a pay failure
                            // through SDKHelper.
                            SDKHelper.payFail();
                        }
                    }
                    break;
                case 1:
                    DYBPyComponent.getInstance().py(context, pendingPayParams);
                    break;
                case 2:
                    showToast("请检查您的网络连接状态后重试");
                    break;
                default:
                    DYBPyComponent.getInstance().py(context, pendingPayParams);
                    break;
            }

        }
    };

    /**
     * Written by py on the UI thread and read by mHandler on the same thread.
     */
    private PayParams pendingPayParams;

    /**
     * Target of every lifecycle forwarder; when it is null, those calls are dropped, except
     * permission results, which are queued.
     */
    private IActivityListener activityCallback;

    public final SDKConfigData getSDKParams() {
        return channelInfo;
    }

    /**
     * Setting a non-null callback flushes permission results queued while none was set; setting
     * null makes the forwarders no-ops.
     */
    public final void setActivityCallback(ActivityListenerAdapter activityCallback) {
        this.activityCallback = activityCallback;
        if (activityCallback != null) {
            PermissionUtils.noticedPermission();
        }
    }

    /**
     * Posts to the UI thread so network callbacks can call it; with no context it silently does
     * nothing.
     */
    private void showToast(final String msg) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public boolean isLoginByQQ() {
        return DYBUserComponent.getInstance().isLoginByQQ();
    }

    /**
     * The logout callback is stored on the UI thread before the component call.
     */
    public void logout(final Activity context, final GameLogoutCallback callback) {
        LogUtil.i("dybSdk logout");
        context.runOnUiThread(new Runnable() {
            public void run() {
                listenerManager.setLogoutCallback(callback);
                DYBUserComponent.getInstance().logout(context);
            }
        });
    }

    /**
     * Safe to call before init because it checks listenerManager for null.
     */
    public void removeLogoutCallBack() {
        if (listenerManager != null) {
            listenerManager.setLogoutCallback(null);
        }
    }

    /**
     * 插件初始化
     */
    private void pluginInit(Activity activity) {
        // Each componentInit call builds a new PluginManager and replaces the previous one.
        pluginManager = new PluginManager(activity);
        Log.i("DYB_SDK", "init plugin");
        pluginManager.init(activity);
    }

    /**
     * 插件onResume
     */

    private void pluginOnResume() {
        if (pluginManager != null)
            pluginManager.onResume();

    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public boolean isSupportForum() {
        return DYBUserComponent.getInstance().isSupportForum();
    }

    /**
     * 打开论坛
     *
     * @param activity
     */
    public void openForum(final Activity activity) {
        // A null activity does nothing; the work runs on that activity's UI thread but passes the
        // context field to the component.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    DYBUserComponent.getInstance().openForum(context);
                }
            });
        }
    }

    /**
     * GET with empty params; a failure is only logged, so init is not affected by this request.
     */
    public void requestIp() {
        String ipUrl = "http://sdk1.gamesdk.example/sdk.ip.php";
        HttpConnectionUtil.asyncConnect(ipUrl, new HashMap<String, Object>(),
                HttpConnectionUtil.HttpMethod.GET, null, new HttpConnectionUtil.HttpConnectionCallback() {
                    @Override
                    public void onFault() {
                        LogUtil.e("请求IP地址失败");
                    }

                    @Override
                    public void onComplete(String response, Object custom) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            // Only status 1 stores the ip; any other status, a parse error or a
                            // missing field leaves DeviceUtil unchanged.
                            if (resp.getInt("status") == 1) {
                                DeviceUtil.setIp(resp.getString("ip"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
