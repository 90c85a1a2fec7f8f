/*
 * Sends analytics reports (init, login, entering the game, role info, payment) as signed
 * asynchronous POST requests to the log server named in the SDK config, and queries whether a role
 * has VIP status. Config values are read once into static fields when the class loads, so SDKDYB's
 * params must be available before first use. Each report method fills its own fields and hands the
 * map to mergeMap, which adds device data, signs it, posts it and applies server flags from the
 * reply. login must run before enterGame, uploadUser or py, because they read the stored
 * loginResult. isVip and vipUrl are public state written by the VIP query and reset by SDKHelper.
 */
package com.dorrivan.integrate.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SDKConfigData;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.network.HttpConnectionUtil;
import com.dorrivan.integrate.util.ChannelUtil;
import com.dorrivan.integrate.util.CryptogramUtil;
import com.dorrivan.integrate.util.DateUtil;
import com.dorrivan.integrate.util.DeviceUtil;
import com.dorrivan.integrate.util.LogUtil;
import com.dorrivan.integrate.util.NetWorkUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadServer {
    /**
     * Set true only when the VIP query returns code 200 with data.status true; vipUrl then holds
     * the url from that reply.
     */
    public static boolean isVip = false;
    public static String vipUrl;
    private static SDKConfigData config = SDKDYB.getInstance().getSDKParams();
    /**
     * getValue must return a non-null appId, or toString throws during class initialization.
     * logOpen must also be non-null, because every report method calls equals on it.
     */
    private static String appId = config.getValue("appId").toString();
    private static String logOpen = config.getValue("logOpen");
    private static String logUrl = config.getValue("logUrl");
    private static String logSecret = config.getValue("logSecret");
    private static String logKey = config.getValue("logKey");
    private static String sdkVersion = config.getValue("sdkVersion");
    private static String advChannel = config.getValue("advChannel");
    private static String subChannel = config.getValue("subChannel");
    private static String TAG = UploadServer.class.getName();
    /**
     * Set by login and read without a null check by enterGame, uploadUser and py, so those methods
     * need a prior login made while logging was on.
     */
    private static LoginResult loginResult;
    /**
     * Empty means no override; getAdvChannel then falls back to the configured advChannel.
     */
    private static String customizeChannel = "";

    /**
     * 合并公共参数，签名后上报
     */
    private static void mergeMap(Context context, String urlSb, Map<String, Object> map) {
        // 0 means a Wi-Fi connection, 1 anything else.
        map.put("network", NetWorkUtil.isWifiConnect(context) ? 0 : 1);
        map.put("model", Build.MODEL);
        map.put("operatorOs", "android" + Build.VERSION.RELEASE);
        map.put("deviceNo", DeviceUtil.getDeviceId(context));
        map.put("version", DeviceUtil.getVersion(context));
        map.put("sdkVersion", sdkVersion);
        // The MAC address and the Android ID, joined with a '#'.
        map.put("device", DeviceUtil.getLocalMacAddress(context) + "#"
                + DeviceUtil.getAndroidId(context));
        map.put("clientTime",
                DateUtil.getTimeStringFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // The signature is the MD5 of appId, source, advChannel, exInfo if present and logKey,
        // concatenated with no separators. For example, appId A, source 1, advChannel C, no exInfo
        // and logKey K sign "A1CK". A missing source or advChannel appends the text null. py puts
        // appId rather than appKey into the map, but its signature is built the same way.
        StringBuffer md5Str = new StringBuffer();
        md5Str.append(appId);
        md5Str.append(map.get("source"));
        md5Str.append(map.get("advChannel"));
        if (map.containsKey("exInfo")) {
            md5Str.append(map.get("exInfo"));
        }
        md5Str.append(logKey);
        LogUtil.i("before sigin=" + md5Str.toString());
        map.put("sign", CryptogramUtil.encryptMD5(md5Str.toString()));
        LogUtil.i("upload url: " +  urlSb);
        LogUtil.i("upload params: " + map.toString());
        // The caller does not wait for the request, and a fault is only logged.
        HttpConnectionUtil.asyncConnect(urlSb.toString(), map, HttpConnectionUtil.HttpMethod.POST, null, new HttpConnectionUtil.HttpConnectionCallback() {
            @Override
            public void onFault() {
                LogUtil.i("upload fault");
            }

            @Override
            public void onComplete(String response, Object custom) {
                LogUtil.i("upload complete: " + response);
                // The reply to every upload, not just uploadUser, drives the set-data listener:
                // code 200 calls setDataSuccess, and any other code calls setDataFail.
                GameSetDataBack cBack = SDKDYB.getInstance()
                        .getSetDataCallBack();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A reply that is not JSON or has no integer code throws here and is caught
                    // below, so no listener runs and no flags are applied.
                    int code = jsonObj.getInt("code");
                    if (cBack != null) {
                        if (code == 200) {
                            SDKDYB.getInstance()
                                    .getSetDataCallBack()
                                    .setDataSuccess();
                        } else {
                            SDKDYB.getInstance()
                                    .getSetDataCallBack()
                                    .setDataFail();
                        }
                    }
                    // Each flag under data is applied only if its key is present, so an absent key
                    // leaves the SDK's previous setting unchanged.
                    if (jsonObj.has("data")) {
                        JSONObject json = jsonObj.getJSONObject("data");
                        if (json.has("confine")) {
                            boolean confine = json.getBoolean("confine");
                            LogUtil.i("get confine=" + String.valueOf(confine));
                            SDKDYB.getInstance().setConfined(confine);
                        }
                        if (json.has("isReport")) {
                            boolean reportLog = json.getBoolean("isReport");
                            LogUtil.i("get isReport=" + String.valueOf(reportLog));
                            SDKDYB.getInstance().setReportLog(reportLog);
                        }
                        if (json.has("isChange")) {
                            // The default 1 applies only when isChange is present but not numeric,
                            // because has() was checked first.
                            int isChange = json.optInt("isChange", 1);
                            LogUtil.i("get isChange=" + isChange);
                            SDKDYB.getInstance().setChangeLogin(isChange);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void init(Context context) {
        LogUtil.i("----------upload init start----------");
        // Any logOpen value other than "0" enables uploads.
        if (!logOpen.equals("0")) {
            try {
                StringBuffer urlSb = new StringBuffer(logUrl);
                urlSb.append("api/submitInit");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("appKey", logKey);
                params.put("source", 1);
                // init sends the configured advChannel directly and ignores any customizeChannel,
                // while the other reports use getAdvChannel.
                params.put("advChannel", advChannel);
                params.put("advSubChannel", getSubChannel(context));

                JSONObject json = new JSONObject();
                json.put("packageName", context.getPackageName());
                // exInfo is a JSON string holding the package name and, for one specific channel
                // value, changeLogin true. Because exInfo is present, it becomes part of the
                // signature.
                if (TextUtils.equals(advChannel, "900125")) {
                    json.put("changeLogin", true);
                }
                params.put("exInfo", json.toString());

                mergeMap(context, urlSb.toString(), params);
            } catch (Exception e) {
                LogUtil.i("-----submitInit error----------" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    public static void login(Context context, LoginResult result) {
        LogUtil.i("----------upload login start----------");
        if (!logOpen.equals("0")) {
            // Stored before the request is built, so later reports can read the user id even if
            // this upload fails.
            loginResult = result;
            String userId = result.getUserId();
            StringBuffer urlSb = new StringBuffer(logUrl);
            urlSb.append("api/submitLogin");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appKey", logKey);
            params.put("source", 1);
            params.put("userId", userId);
            params.put("advChannel", getAdvChannel());
            params.put("advSubChannel", getSubChannel(context));
            mergeMap(context, urlSb.toString(), params);
        }
    }

    public static void enterGame(Context context, SubmitExtraDataParams data) {
        LogUtil.i("----------upload enterGame start----------");
        if (!logOpen.equals("0")) {
            // Null data is logged and skipped, and no VIP query is made.
            if (data == null) {
                LogUtil.i("----------upload enterGame return: data is null----------");
                return;
            }
            String gameZoneId = data.getServerId();
            String roleId = data.getRoleId();
            String level = data.getRoleLevel();
            String userId = loginResult.getUserId();
            String roleName = data.getRoleName();
            String roleVIPLevel = data.getRoleVIPLevel();
            String guildName = data.getSociety();
            String gameZoneName = data.getServerName();
            StringBuffer urlSb = new StringBuffer(logUrl);
            urlSb.append("api/submitEntergame");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appKey", logKey);
            params.put("source", 1);
            params.put("advChannel", getAdvChannel());
            params.put("advSubChannel", getSubChannel(context));
            params.put("userId", userId);
            params.put("gameZoneId", gameZoneId);
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            params.put("vipLevel", roleVIPLevel);
            params.put("guildName", guildName);
            params.put("thirdGameZoneName", gameZoneName);
            params.put("level", level);
            // submitType is sent as a string here but as the raw value in uploadUser.
            params.put("submitType", String.valueOf(data.getSubmitType()));
            mergeMap(context, urlSb.toString(), params);
            // The VIP query is started right after the report is queued, without waiting for its
            // reply. Its sign uses logSecret rather than logKey.
            queryVipInfo(roleId);
        }
    }

    public static void uploadUser(Context context, SubmitExtraDataParams data) {
        LogUtil.i("----------upload  user start----------");
        if (!logOpen.equals("0")) {
            if (data == null) {
                LogUtil.i("----------upload enterGame return: data is null----------");
                return;
            }
            String gameZoneId = data.getServerId();
            String roleId = data.getRoleId();
            String level = data.getRoleLevel();
            String userId = loginResult.getUserId();
            String roleName = data.getRoleName();
            String roleBalance = data.getRoleBalance();
            String roleVIPLevel = data.getRoleVIPLevel();
            String guildName = data.getSociety();
            String gameZoneName = data.getServerName();
            StringBuffer urlSb = new StringBuffer(logUrl);
            urlSb.append("api/submitGameUserInfo");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appKey", logKey);
            params.put("source", 1);
            params.put("advChannel", getAdvChannel());
            params.put("advSubChannel", getSubChannel(context));
            params.put("userId", userId);
            params.put("roleId", roleId);
            params.put("roleName", roleName);
            params.put("roleBalance", roleBalance);
            params.put("level", level);
            params.put("vipLevel", roleVIPLevel);
            params.put("guildName", guildName);
            params.put("thirdGameZoneId", gameZoneId);
            params.put("thirdGameZoneName", gameZoneName);
            params.put("submitType", data.getSubmitType());
            mergeMap(context, urlSb.toString(), params);
        }
    }

    public static void py(Context context, PayParams data) {
        LogUtil.i("----------upload  pay start----------");
        if (!logOpen.equals("0")) {
            if (data == null) {
                LogUtil.i("----------upload enterGame return: data is null----------");
                return;
            }
            String gameZoneId = data.getServerId();
            String roleId = data.getRoleId();
            // Concatenating with "" turns the level into a string whatever type getRoleLevel
            // returns.
            String level = "" + data.getRoleLevel();
            String productId = data.getProductId();
            String gameOrderId = data.getOrderId();
            String userId = loginResult.getUserId();
            StringBuffer urlSb = new StringBuffer(logUrl);
            // The payment path depends on the effective channel, so setCustomizeChannel changes
            // both the URL and the advChannel that are sent.
            if (getAdvChannel().equals("900018")) {
                urlSb.append("api/payment");
            } else {
                urlSb.append("client/log/payment");
            }
            Map<String, Object> params = new HashMap<String, Object>();
            // This report sends appId where the other reports send appKey.
            params.put("appId", appId);
            params.put("source", 1);
            params.put("advChannel", getAdvChannel());
            params.put("advSubChannel", getSubChannel(context));
            params.put("userId", userId);
            params.put("gameOrderId", gameOrderId);
            params.put("gameZoneId", gameZoneId);
            params.put("roleId", roleId);
            params.put("level", level);
            params.put("productId", productId);
            mergeMap(context, urlSb.toString(), params);
        }
    }

    public static String getAdvChannel() {
        // A null or empty override falls back to the configured advChannel.
        return TextUtils.isEmpty(customizeChannel) ? advChannel : customizeChannel;
    }

    public static void setCustomizeChannel(String customizeChannel) {
        UploadServer.customizeChannel = customizeChannel;
    }

    public static String getSubChannel(Context context) {
        String thirdSubChannelID;
        // For one specific channel value, the sub-channel is read from a manifest meta-data key.
        // Otherwise it comes from ChannelUtil, or from the configured subChannel when ChannelUtil
        // returns null.
        if (getAdvChannel().equals("900018")) {
            thirdSubChannelID = DeviceUtil.getMetaData(context, "com.snowfish.channelid");
        } else {
            String subChannel = ChannelUtil.getChannel(context);
            if (subChannel != null) {
                thirdSubChannelID = subChannel;
            } else {
                thirdSubChannelID = UploadServer.subChannel;
            }
        }
        return thirdSubChannelID;
    }


    /**
     * Public and not gated by logOpen, unlike the report methods; enterGame calls it only when
     * logging is on.
     */
    public static void queryVipInfo(String roleId) {
        LogUtil.i("-----selectRoleVipStatus start----------");
        try {
            StringBuffer urlSb = new StringBuffer(logUrl);
            urlSb.append("api/selectRoleVipStatus");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appKey", logKey);
            params.put("advChannel", advChannel);
            params.put("roleId", roleId);
            // Signed as the MD5 of advChannel, appKey, roleId and logSecret in that order, so C,
            // K, R and S sign "CKRS". It uses the configured advChannel, not getAdvChannel.
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(params.get("advChannel"));
            md5Str.append(params.get("appKey"));
            md5Str.append(params.get("roleId"));
            md5Str.append(logSecret);
            params.put("sign", CryptogramUtil.encryptMD5(md5Str.toString()));
            LogUtil.i("requert url: " + urlSb);
            LogUtil.i("requert params: " + params.toString());
            HttpConnectionUtil.asyncConnect(urlSb.toString(), params, HttpConnectionUtil.HttpMethod.POST, null, new HttpConnectionUtil.HttpConnectionCallback() {
                @Override
                public void onComplete(String response, Object custom) {
                    LogUtil.i("-----selectRoleVipStatus response----------");
                    LogUtil.i(response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("code") == 200) {
                            JSONObject dataObj = object.optJSONObject("data");
                            boolean status = dataObj != null && dataObj.optBoolean("status");
                            // A failed query, a non-200 code, no data or a parse error sets isVip false but
                            // leaves the last vipUrl in place.
                            UploadServer.isVip = status;
                            if (status) {
                                UploadServer.vipUrl = dataObj.optString("url");
                            }
                        } else {
                            UploadServer.isVip = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UploadServer.isVip = false;
                    }
                }

                @Override
                public void onFault() {
                    // A network fault is treated the same as a reply saying the role is not VIP.
                    UploadServer.isVip = false;
                }
            });
        } catch (Exception e) {
            LogUtil.i("-----selectRoleVipStatus error----------" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
