/*
 * Sends event reports (login, registration, role creation, entering the game, payment) to the
 * SDK's data server and to an ad-feedback endpoint, and builds a signed payment record as JSON.
 * uploadApi and reportAd each fill a TreeMap from UserSession and a DeviceInfo, add a sign, and
 * send the result on an AsyncTask. uploadApi posts to ApiUrls.submitDataUrl, while reportAd issues
 * a GET to the ad URL. The ad paths need an ad game id and an app key in UserSession, and stop
 * with a toast when either is empty. buildPayReport makes no request and returns its JSON string
 * to the caller.
 */
package com.dorrivan.gamecenter.sdk.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.DeviceInfo;
import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.net.ApiUrls;
import com.dorrivan.gamecenter.sdk.net.HttpClient;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.ResponseHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and share no fields; their data comes from UserSession, AccountStore and
 * the objects passed in.
 */
public class ReportManager {
    /**
     * <p>上报登录、注册、创角、进游戏、支付</p>
     */
    public static void uploadApi(DeviceInfo deviceInfo, ApiCallback callback) {
        Logger.logInfo("---上报API---");
        // A TreeMap keeps its keys in ascending order, so maps with the same keys always iterate
        // in the same order when handed to sign and buildUrl.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("app_id", UserSession.getInstance().getAppId());
        params.put("time", UserSession.getInstance().getTimestamp());
        params.put("channel", UserSession.getInstance().getChannel());
        params.put("sub_channel", UserSession.getInstance().getSubChannel());
        params.put("version", deviceInfo.getSdkVersion());
        params.put("submit_type", deviceInfo.getSubmitType());
        params.put("app_type", deviceInfo.getPlatform());
        params.put("device1", deviceInfo.getUuid());
        params.put("device2", deviceInfo.getDeviceId());
        params.put("device3", deviceInfo.getDeviceTag());
        params.put("ip", deviceInfo.getIp());
        params.put("network_type", deviceInfo.getCarrier());
        params.put("os_version", deviceInfo.getOsVersion());
        params.put("resolution", deviceInfo.getResolution());
        params.put("device_type", deviceInfo.getModel());
        params.put("app_package", deviceInfo.getPackageName());
        params.put("app_version", deviceInfo.getAppVersion());

        // Common fields go into every report, and the submit type adds more. LOGIN and REG add the
        // user id; PAY adds the order fields, user id and oaid; ENTER_GAME and CREATE_ROLE add the
        // user, server and role fields. Any other type, such as ACTIVATE, sends only the common
        // fields.
        if (TextUtils.equals(deviceInfo.getSubmitType(), "LOGIN") || TextUtils.equals(deviceInfo.getSubmitType(), "REG")) {
            params.put("user_id", deviceInfo.getUserId());
        } else if (TextUtils.equals(deviceInfo.getSubmitType(), "PAY")) {
            params.put("order_id", deviceInfo.getOrderId());
            params.put("game_order_id", deviceInfo.getGameOrderId());
            params.put("order_money", deviceInfo.getOrderMoney());
            params.put("currency", deviceInfo.getCurrency());
            params.put("payment_type", deviceInfo.getPaymentType());
            params.put("product_name", deviceInfo.getProductName());
            params.put("user_id", deviceInfo.getUserId());
            params.put("oaid", deviceInfo.getOaid());
        } else if (TextUtils.equals(deviceInfo.getSubmitType(), "ENTER_GAME") || TextUtils.equals(deviceInfo.getSubmitType(), "CREATE_ROLE")) {
            params.put("user_id", deviceInfo.getUserId());
            params.put("server_id", deviceInfo.getServerId());
            params.put("server_name", deviceInfo.getServerName());
            params.put("role_id", deviceInfo.getRoleId());
            params.put("role_name", deviceInfo.getRoleName());
            params.put("role_level", deviceInfo.getRoleLevel());
            params.put("role_vip", deviceInfo.getRoleVip());
            params.put("role_money", deviceInfo.getRoleMoney());
            params.put("role_party", deviceInfo.getRoleParty());
        }

        //签名
        params.put("sign", HttpClient.sign(params));

        // The sign was put after all other fields, so it covers each of them but not itself.
        // buildUrl with an empty base turns the params into the string passed as HttpClient.post's
        // second argument, with ApiUrls.submitDataUrl as the first.
        String submitUrl = HttpClient.buildUrl("", params);
        //上报
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the UI thread. params are the two strings given to execute, with the
                // URL first.
                return HttpClient.post(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(String response) {
                // onPostExecute runs on the UI thread, so the callback does too. Status 1 is
                // success with an empty payload. Any other status passes the server's "info"
                // through ResponseHelper.getErrorMessage. Unparsable JSON or a missing key reports
                // the exception message.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        callback.onSuccess("");
                    } else {
                        callback.onFailure(ResponseHelper.getErrorMessage(jsonObject.getString("info")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        }.execute(ApiUrls.submitDataUrl, submitUrl);
    }

    /**
     * <p>上报广告后台</p>
     */
    public static void reportAd(DeviceInfo deviceInfo) {
        Logger.logInfo("---上报广告后台---");

        // If either value is empty, no request is sent and a toast asks for the ad parameters.
        String gameId = UserSession.getInstance().getAdGameId();
        String signKey = UserSession.getInstance().getAdAppKey();
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(signKey)) {
            SdkUtils.showToast(DybSdkMatrix.getActivity(), ResourceHelper.getStringId("confirm_ad_params"));
            return;
        }


        TreeMap<String, Object> param = new TreeMap<>();
        param.put("game_id", gameId);
        param.put("app_name", deviceInfo.getPackageName());
        // A submit type that toConvType does not know yields an empty conv_type, which is still
        // sent.
        String convType = toConvType(deviceInfo.getSubmitType());
        param.put("conv_type", convType);
        param.put("app_type", deviceInfo.getPlatform());
        param.put("device1", deviceInfo.getUuid());
        param.put("device2", deviceInfo.getDeviceId());
        param.put("device3", deviceInfo.getDeviceTag());
        param.put("oaid", deviceInfo.getOaid());
        param.put("os_version", deviceInfo.getOsVersion());
        param.put("resolution", deviceInfo.getResolution());
        param.put("manufacturer", deviceInfo.getBrand());
        param.put("device_type", deviceInfo.getModel());
        param.put("carrier", deviceInfo.getAndroidId());
        param.put("network_type", deviceInfo.getCarrier());
        param.put("ip", deviceInfo.getIp());
        param.put("time", UserSession.getInstance().getTimestamp());
        param.put("ver", "3");

        // Only login and registration carry user_id. A payment (MOBILEAPP_COST) returns here with
        // no request; ad payment records come from buildPayReport.
        if (TextUtils.equals(convType, "MOBILEAPP_LOGIN") || TextUtils.equals(convType, "MOBILEAPP_REG")) {
            param.put("user_id", deviceInfo.getUserId());
        } else {
            //充值不传
            if (TextUtils.equals(convType, "MOBILEAPP_COST")) {
                Logger.logInfo("submit type = " + convType + ": not submit");
                return;
            }
        }

        // The signature covers only game_id, app_name, conv_type, app_type, the three device ids
        // and time, plus user_id for login and registration. The remaining fields in param are
        // sent without being signed.
        TreeMap<String, Object> signParam = new TreeMap<>();
        signParam.put("game_id", param.get("game_id"));
        signParam.put("app_name", param.get("app_name"));
        signParam.put("conv_type", param.get("conv_type"));
        signParam.put("app_type", param.get("app_type"));
        signParam.put("device1", param.get("device1"));
        signParam.put("device2", param.get("device2"));
        signParam.put("device3", param.get("device3"));
        signParam.put("time", param.get("time"));

        if (TextUtils.equals(convType, "MOBILEAPP_LOGIN") || TextUtils.equals(convType, "MOBILEAPP_REG")) {
            signParam.put("user_id", deviceInfo.getUserId());
        } else {
            //充值不传
            if (TextUtils.equals(convType, "MOBILEAPP_COST")) {
                Logger.logInfo("submit type = " + convType + ": not submit");
                return;
            }
        }

        //签名
        param.put("sign", HttpClient.sign(signParam, signKey));
        // The sign, keyed with the ad app key, has just been added to the full map, which is
        // encoded here as the query of a GET request.
        String url = HttpClient.buildUrl("https://api.ad.feedback.example/game_feedback_v3.php", param);

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return HttpClient.get(params[0]);
            }

            @Override
            protected void onPostExecute(String response) {
                // ret 0 means success and shows a debug toast; any other code shows the server's
                // msg. Parse errors are only printed, and no callback exists to be told of them.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("ret");
                    if (status == 0) {
                        Logger.logInfo("submit ad success:" + jsonObject.getString("msg"));
                        SdkUtils.showDebugToast(DybSdkMatrix.getActivity(), ResourceHelper.getStringId("dyb_submit_ad_success"));
                    } else {
                        SdkUtils.showToast(DybSdkMatrix.getActivity(), "submit ad failed:" + jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }.execute(url);
    }

    /**
     * "PAY" becomes "MOBILEAPP_COST", for example. Unknown types map to the empty string, and a
     * null submitType throws NullPointerException from the string switch.
     */
    private static String toConvType(String submitType) {
        String convType = "";
        switch (submitType) {
            case "ACTIVATE":
                convType = "MOBILEAPP_ACTIVITE";
                break;
            case "LOGIN":
                convType = "MOBILEAPP_LOGIN";
                break;
            case "REG":
                convType = "MOBILEAPP_REG";
                break;
            case "PAY":
                convType = "MOBILEAPP_COST";
                break;
            case "EXIT":
                convType = "MOBILEAPP_EXIT";
                break;
        }
        return convType;
    }

    /**
     * Unlike reportAd, this sends nothing. It returns the signed payment record as a JSON string,
     * or "" when the ad game id or key is missing.
     */
    public static String buildPayReport(DybPayInfo payInfo) {
        Logger.logInfo("---上报广告支付---");
        // A fresh DeviceInfo supplies the device fields. Its payment type is set to
        // "MOBILEAPP_COST" and reused as conv_type.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPaymentType("MOBILEAPP_COST");

        String gameId = UserSession.getInstance().getAdGameId();
        String signKey = UserSession.getInstance().getAdAppKey();
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(signKey)) {
            SdkUtils.showToast(DybSdkMatrix.getActivity(), ResourceHelper.getStringId("confirm_ad_params"));
            return "";
        }

        TreeMap<String, Object> param = new TreeMap<>();
        param.put("game_id", gameId);
        param.put("app_name", deviceInfo.getPackageName());
        param.put("conv_type", deviceInfo.getPaymentType());
        param.put("app_type", deviceInfo.getPlatform());
        param.put("device1", deviceInfo.getUuid());
        param.put("device2", deviceInfo.getDeviceId());
        param.put("device3", deviceInfo.getDeviceTag());
        param.put("os_version", deviceInfo.getOsVersion());
        param.put("resolution", deviceInfo.getResolution());
        param.put("manufacturer", deviceInfo.getBrand());
        param.put("device_type", deviceInfo.getModel());
        param.put("carrier", deviceInfo.getAndroidId());
        param.put("network_type", deviceInfo.getCarrier());
        param.put("ip", deviceInfo.getIp());
        param.put("time", UserSession.getInstance().getTimestamp());
        // user_id comes from the logged-in account in AccountStore, not from DeviceInfo.
        param.put("user_id", String.valueOf(AccountStore.getLoginAccount().getUserId()));
        param.put("rmb", payInfo.getMoney());
        param.put("currency_type", "RMB");
        param.put("order_number", payInfo.getOrderId());
        param.put("ver", "3");

        // The payment signature covers the base identity fields plus user id, amount, currency and
        // order number, and is keyed with the ad app key.
        TreeMap<String, Object> signParam = new TreeMap<>();
        signParam.put("game_id", gameId);
        signParam.put("app_name", deviceInfo.getPackageName());
        signParam.put("conv_type", deviceInfo.getPaymentType());
        signParam.put("app_type", deviceInfo.getPlatform());
        signParam.put("device1", deviceInfo.getUuid());
        signParam.put("device2", deviceInfo.getDeviceId());
        signParam.put("device3", deviceInfo.getDeviceTag());
        signParam.put("time", param.get("time"));
        signParam.put("user_id", String.valueOf(AccountStore.getLoginAccount().getUserId()));
        signParam.put("rmb", payInfo.getMoney());
        signParam.put("currency_type", "RMB");
        signParam.put("order_number", payInfo.getOrderId());
        //签名
        String sign = HttpClient.sign(signParam, signKey);

        // The JSON repeats the reported fields with sign added; oaid appears only here, not in the
        // signed fields. A JSONException is printed, and whatever was already put is still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_id", gameId);
            jsonObject.put("app_name", deviceInfo.getPackageName());
            jsonObject.put("conv_type", deviceInfo.getPaymentType());
            jsonObject.put("app_type", deviceInfo.getPlatform());
            jsonObject.put("device1", deviceInfo.getUuid());
            jsonObject.put("device2", deviceInfo.getDeviceId());
            jsonObject.put("device3", deviceInfo.getDeviceTag());
            jsonObject.put("os_version", deviceInfo.getOsVersion());
            jsonObject.put("resolution", deviceInfo.getResolution());
            jsonObject.put("manufacturer", deviceInfo.getBrand());
            jsonObject.put("device_type", deviceInfo.getModel());
            jsonObject.put("carrier", deviceInfo.getAndroidId());
            jsonObject.put("network_type", deviceInfo.getCarrier());
            jsonObject.put("ip", deviceInfo.getIp());
            jsonObject.put("time", param.get("time"));
            jsonObject.put("user_id", String.valueOf(AccountStore.getLoginAccount().getUserId()));
            jsonObject.put("rmb", payInfo.getMoney());
            jsonObject.put("currency_type", "RMB");
            jsonObject.put("order_number", payInfo.getOrderId());
            jsonObject.put("ver", "3");
            jsonObject.put("oaid", deviceInfo.getOaid());
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
