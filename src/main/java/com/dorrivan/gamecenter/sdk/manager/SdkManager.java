/*
 * Runs the SDK's startup and account flows as static steps. Init fetches the remote config and
 * saves its flags in AppPreferences. The permission request picks a device id and then reports an
 * activation: the IMEI or device id below Android Q when phone-state permission is granted,
 * otherwise an MSA identifier or the Android id. Login shows either a multi-method login dialog or
 * a dialog for the saved account. When a login or registration completes, onUserLoginSuccess
 * resets the float window, reports the event, calls the listener held by ListenerManager, shows
 * the announcement and may run a real-name check. State is shared through UserSession,
 * AppPreferences and AccountStore.
 */
package com.dorrivan.gamecenter.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.ErrorCode;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.ReportManager;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.DybRoleBean;
import com.dorrivan.gamecenter.sdk.bean.InitConfig;
import com.dorrivan.gamecenter.sdk.bean.DeviceInfo;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.dialog.AnnouncementDialog;
import com.dorrivan.gamecenter.sdk.dialog.AuthenticationDialog;
import com.dorrivan.gamecenter.sdk.dialog.LoginSwitchDialog;
import com.dorrivan.gamecenter.sdk.dialog.SwitchAccountDialog;
import com.dorrivan.gamecenter.sdk.permission.PermissionCallback;
import com.dorrivan.gamecenter.sdk.permission.PermissionRequest;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.FloatWindowManager;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.util.ToutiaoReporter;
import com.dorrivan.gamecenter.sdk.util.UserBindStore;
import com.dorrivan.gamecenter.sdk.listener.DybInitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkLoginListener;
import com.dorrivan.gamecenter.sdk.listener.DybSubmitRoleListener;

import java.util.List;

public class SdkManager {
    /**
     * Fetches the remote config and caches the verify-code, float window, debug and auth flags
     * (and a server time when init gives one) before notifying the listener. Any exception in
     * that path, including a result that is not an InitConfig, is reported as a failure.
     */
    public static void requestInit(final Activity activity, final DybInitListener listener){
        UserApi.fetchSdkConfig(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_init_success"));
                    InitConfig config = (InitConfig)result;

                    // Only a non-empty server time overwrites the stored one, so an init without
                    // it keeps the value saved by requestServerTime or by an earlier init.
                    if (!TextUtils.isEmpty(config.getServerTime()))
                        AppPreferences.setServerTime(activity, config.getServerTime());
                    AppPreferences.setShowVerifyCode(activity, config.isShowVerifyCode());
                    AppPreferences.setOpenFloatWindow(activity, config.isOpenFloatWindow());
                    AppPreferences.setDebugMode(activity, config.isDebugMode());
                    AppPreferences.setAuth(activity, config.isAuth());

                    if (config.isDebugMode()){
                        Log.i("DybSdk","远程日志开启");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onFailed("未知错误");
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the listener
                // itself is not turned into onFailed.
                listener.onSuccess();
            }

            @Override
            public void onFailed(Object result) {
                // The failure result is cast to String, then logged, shown as a debug toast and
                // passed to the listener unchanged.
                SdkUtils.log((String) result);
                SdkUtils.showDebugToast(activity, (String) result);
                listener.onFailed((String) result);
            }
        });
    }

    public static void requestPermission(final Activity activity){
        // Below Android Q it asks for phone-state and storage permissions and reads the device id
        // if phone state is granted, falling back to the MSA identifier when that permission is
        // denied. On Q and later it goes straight to the identifier path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestPermissions(activity, new PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean isAll) {
                    // onGranted can report only part of the requested set, so phone state is
                    // checked directly. If only storage was granted, nothing runs from this
                    // callback.
                    if (PermissionRequest.isGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
                        Logger.logError("申请权限成功");
                        initDeviceId(activity);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // The identifier path starts once for each denied entry equal to
                    // READ_PHONE_STATE. A list that holds it once starts it once, and a denial of
                    // only storage starts nothing.
                    for (String permission : permissions) {
                        if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, permission)) {
                            initOaid(activity);
                        }
                    }
                }
            }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else {
            initOaid(activity);
        }
    }

    private static void requestPermissions(final Activity activity,
                                           PermissionCallback permissionCallback,
                                           String ...permissions){
        PermissionRequest.with(activity)
                .permission(permissions)
                .request(permissionCallback);
    }

    /**
     * Reached from requestPermission once phone state is granted. Android O and later read getImei
     * and older versions getDeviceId. An empty or null result falls back to initOaid; otherwise
     * the value becomes the session device id and activation is reported.
     */
    public static void initDeviceId(final Activity activity){
        TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? tManager.getImei() : tManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)){
            initOaid(activity);
        }else {
            UserSession.getInstance().setDeviceId(deviceId);
            submitActivation(activity);
        }
    }

    public static void initOaid(final Activity activity) {
        int initResult;
        // The listener sets the session device id from the supplier when identifiers are
        // supported, or from the Android id when they are not.
        initResult = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                Logger.logInfo("isSupport="+isSupport);
                if (isSupport) {
                    // resolveOaid may also store the session OAID. The supplier is shut down only
                    // in this supported branch, after its values are read.
                    UserSession.getInstance().setDeviceId(resolveOaid(supplier));

                    //记得回收
                    supplier.shutDown();
                }else {
                    UserSession.getInstance().setDeviceId(SdkUtils.getAndroidId());
                }

                // Activation is reported in both branches, after the device id has been set.
                submitActivation(activity);
            }
        });

        // The return code is only logged, except INIT_HELPER_CALL_ERROR, which also sets the
        // Android id as the device id and reports activation here.
        if (initResult == ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT) {
            Logger.logError("不支持的设备");
        }else if (initResult == ErrorCode.INIT_ERROR_LOAD_CONFIGFILE) {
            Logger.logError("加载配置文件出错");
        }else if (initResult == ErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT) {
            Logger.logError("不支持的设备厂商");
        }else if (initResult == ErrorCode.INIT_ERROR_RESULT_DELAY) {
            Logger.logError("获取接口是异步");
        }else if (initResult == ErrorCode.INIT_HELPER_CALL_ERROR) {
            Logger.logError("反射调用出错");

            UserSession.getInstance().setDeviceId(SdkUtils.getAndroidId());
            submitActivation(activity);
        }
    }

    /**
     * Takes the first non-empty value of OAID, then AAID, then VAID, and falls back to the Android
     * id when all are empty. Only an id that came from the supplier is also stored as the
     * session OAID.
     */
    private static String resolveOaid(IdSupplier supplier) {
        String oaid = supplier.getOAID();
        if (TextUtils.isEmpty(oaid)) oaid = supplier.getAAID();
        if (TextUtils.isEmpty(oaid)) oaid = supplier.getVAID();
        // For example, an empty OAID with a non-empty AAID returns the AAID and stores it as the
        // session OAID, while all three empty returns the Android id and leaves the session OAID
        // untouched.
        if (TextUtils.isEmpty(oaid)) oaid = SdkUtils.getAndroidId();
        else UserSession.getInstance().setOaid(oaid);

        Logger.logInfo("mid=" + oaid);
        return oaid;
    }

    public static void requestServerTime(final Activity activity){
        // On success the fetched date string replaces the stored server time. On failure only a
        // debug toast is shown and the stored value stays.
        UserApi.fetchServerDate(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                AppPreferences.setServerTime(activity, (String) result);
            }

            @Override
            public void onFailed(Object result) {
                SdkUtils.showDebugToast(activity, (String) result);
            }
        });
    }

    public static void requestIp(final Activity activity){
        // The fetched IP is saved through UserBindStore. A failure leaves the saved IP unchanged
        // and only shows a debug toast.
        UserApi.fetchServerIp(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                UserBindStore.saveIp(activity, (String) result);
            }

            @Override
            public void onFailed(Object result) {
                SdkUtils.showDebugToast(activity, (String) result);
            }
        });
    }

    private static void submitActivation(final Activity activity) {
        // Sends a DeviceInfo whose only field set here is the ACTIVATE type. Each device-id path
        // reaches this once an id is in the session. The outcome is only toasted and logged and is
        // not passed back to any caller.
        DeviceInfo info = new DeviceInfo();
        info.setSubmitType("ACTIVATE");
        UserApi.dispatchRequest(info, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_submit_api_success"));
                Logger.logInfo("submit init success");
            }

            @Override
            public void onFailed(Object result) {
                SdkUtils.showDebugToast(activity, (String) result);
                Logger.logInfo("submit init failed:" + result);
            }
        });
    }

    public static void login(Activity activity, DybSdkLoginListener listener){
        UserInfo info = AccountStore.getLoginAccount();
        // The saved account decides the dialog. An empty user name shows the login-method dialog;
        // otherwise the account dialog is prefilled with the saved name. showOnce gets a separate
        // tag for each dialog.
        if (TextUtils.isEmpty(info.getUserName())){
            //首次请求能够展示多登录方式的登录画面
            DialogFragmentHelper.showOnce(activity.getFragmentManager(), new LoginSwitchDialog(),
                    "userSwitchLoginDlg");
        }else{
            //曾经登录成功，更改为曾经登录过的账号
            SwitchAccountDialog dlg = new SwitchAccountDialog();
            Bundle args = new Bundle();
            args.putString("name", info.getUserName());
            // SwitchAccountDialog receives the saved password under the "pwd" key.
            args.putString("pwd", info.getPassword());
            dlg.setArguments(args);
            DialogFragmentHelper.showOnce(activity.getFragmentManager(), dlg, "signInDlg");
        }
    }

    /**
     * Role data goes in DeviceInfo's server and role fields, and the account's user id in userId.
     */
    public static void submitRole(final Activity activity, DybRoleBean role, final DybSubmitRoleListener listener){
        DeviceInfo info;
        try {
            info = new DeviceInfo();
            info.setServerId(role.getServerId());
            info.setServerName(role.getServerName());
            info.setRoleId(role.getRoleId());
            info.setRoleName(role.getRoleName());
            info.setRoleLevel(role.getRoleLevel());
            info.setRoleVip(role.getRoleVip());
            info.setSubmitType(role.getSubmitType());
            UserInfo account = AccountStore.getLoginAccount();
            // The check comes after the role fields are copied, and the exception it throws is
            // still inside the try, so a missing account ends in the catch like any other error.
            if (TextUtils.isEmpty(account.getUserName())) throw new IllegalStateException("请先登陆");
            // The account's user id is turned into a string with String.valueOf before it is sent.
            info.setUserId(String.valueOf(account.getUserId()));
        }catch (Exception e){
            // The toast treats any exception while building the request, a missing login account
            // among them, as not being logged in. The listener gets the exception message, which
            // may be null.
            e.printStackTrace();
            SdkUtils.showToast(activity, "请先登陆");
            listener.onFailed(e.getMessage());
            return;
        }
        // Reached only when the request was built. The listener gets onSuccess, or the failure
        // result cast to String.
        ReportManager.uploadApi(info, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.logInfo("上报角色成功!");
                SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_submit_role_success"));
                listener.onSuccess();
            }

            @Override
            public void onFailed(Object result) {
                Logger.logInfo("上报角色失败");
                SdkUtils.showDebugToast(activity, (String) result);
                listener.onFailed((String) result);
            }
        });
    }

    public static void onUserLoginSuccess(final Activity activity, final UserInfo info){
        // This overload fixes isRegister to true, so its callers are reported as registrations,
        // with the REG type and the Toutiao register event.
        onUserLoginSuccess(activity, info, true);
    }

    /**
     * 用户登陆成功，或者注册成功
     * @param activity 上下文
     * @param info 用户信息
     * @param isRegister 是否注册
     */
    public static void onUserLoginSuccess(final Activity activity, final UserInfo info,
                                    boolean isRegister){
        //释放浮窗
        FloatWindowManager.releaseFloatView(activity);
        // The old float view is released first and then shown again for the account that just
        // signed in.
        FloatWindowManager.showFloatWindow(activity);

        // The user id goes in userId, the same field submitRole uses.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUserId(String.valueOf(info.getUserId()));
        // isRegister picks the report type. True sends REG and a Toutiao register event; false
        // sends LOGIN.
        if (isRegister){
            SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_register_success"));
            ToutiaoReporter.submitRegister(isRegister);
            deviceInfo.setSubmitType("REG");
        }else{
            SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_login_success"));
            deviceInfo.setSubmitType("LOGIN");
        }

        //上传登录详细信息到服务器
        UserApi.dispatchRequest(deviceInfo, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.logInfo("submit api success");
                SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_submit_api_success"));
            }

            @Override
            public void onFailed(Object result) {
                SdkUtils.showToast(activity, (String) result);
            }
        });

        //游戏登录回调
        if (ListenerManager.getInstance().getLoginListener() != null){
            ListenerManager.getInstance().getLoginListener().onSuccess(info.getUserId(),
                    info.getToken(), isRegister);
        }else{
            SdkUtils.showToast(activity, ResourceHelper.getStringId("dyb_login_err"));
        }

        //显示公告栏
        showAnnouncement(activity);

        //检查实名制
        checkRealName(activity, info.getUserName(), info.getPassword());
    }

    /**
     * Skipped unless the auth flag saved during init is set. The caller passes the account's password
     * as idCard.
     */
    private static void checkRealName(final Activity activity, final String name,
                                      final String idCard){
        if (!AppPreferences.isAuth(activity)){
            Logger.logInfo("不需要实名验证");
            return;
        }

        UserApi.checkAuthentication(name, idCard, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is unboxed as an int. State 1 shows nothing; any other value, such as
                // 0, opens the authentication dialog prefilled with the name and the value passed
                // as idCard.
                int state = (int)result;
                if (state == 1){
                    //状态为1时不提示
                }else{
                    AuthenticationDialog dlg = new AuthenticationDialog();
                    dlg.setRealName(name);
                    dlg.setIdCard(idCard);
                    DialogFragmentHelper.showOnce(activity.getFragmentManager(), dlg,
                            "authenticationDlg");
                }
            }

            @Override
            public void onFailed(Object result) {
                SdkUtils.showToast(activity, (String) result);
            }
        });
    }

    private static void showAnnouncement(final Activity activity){
        // A fetched URL opens the announcement dialog under the announcement tag. A failure is
        // only logged, so no dialog appears.
        UserApi.fetchAnnouncementUrl(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                AnnouncementDialog dlg = new AnnouncementDialog();
                dlg.setUrl((String) result);
                DialogFragmentHelper.showOnce(activity.getFragmentManager(), dlg, "announcement");
            }

            @Override
            public void onFailed(Object result) {
                Logger.logInfo((String) result);
            }
        });
    }
}
