/*
 * Turns server replies into app data: error codes become localized messages, and JSON bodies
 * become PayInfo and UserInfo objects. initErrorMessages must run after ResourceHelper.init,
 * because it resolves string ids by name. It must also run before getErrorMessage, because the map
 * starts as null. Both parsers catch JSONException and return the object filled as far as parsing
 * got, so the return value alone does not show whether the parse was complete.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.PayInfo;
import com.dorrivan.gamecenter.sdk.bean.PayWayInfo;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHelper {
    private static LinkedHashMap<String, Integer> errorMessages = null;

    public static void initErrorMessages() {
        // Each call builds a new map that replaces any earlier one; a string name missing from the
        // resources maps to the id 0.
        errorMessages = new LinkedHashMap<String, Integer>();
        errorMessages.put("ARGS_ERROR", ResourceHelper.getStringId("dyb_web_args_error"));
        errorMessages.put("TIME_EXPIRE_ERROR", ResourceHelper.getStringId("dyb_web_time_expire_error"));
        errorMessages.put("APP_ID_ARGS_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_app_id_args_format_error"));
        errorMessages.put("MOBILE_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_mobleformat_error"));
        errorMessages.put("MOBILE_EXITS", ResourceHelper.getStringId("dyb_web_mobile_exits"));
        errorMessages.put("SIGN_ERROR", ResourceHelper.getStringId("dyb_web_sign_error"));
        errorMessages.put("SAVE_REDIS_LOGIN_TOKEN_ERROR", ResourceHelper.getStringId("dyb_web_save_redis_login_token_error"));
        errorMessages.put("TOKEN_ERROR", ResourceHelper.getStringId("dyb_web_token_error"));
        errorMessages.put("VERIFY_CODE_ERROR", ResourceHelper.getStringId("dyb_web_verify_code_error"));
        errorMessages.put("USER_NOT_EXISTS", ResourceHelper.getStringId("dyb_web_user_not_exists"));
        errorMessages.put("USER_PASS_ERROR", ResourceHelper.getStringId("dyb_web_user_pass_error"));
        errorMessages.put("USER_FENGJIN_ERROR", ResourceHelper.getStringId("dyb_web_user_fengjin_error"));
        errorMessages.put("EXCEPTION_ERROR", ResourceHelper.getStringId("dyb_web_exception_error"));
        errorMessages.put("UNAME_ARGS_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_userform_error"));
        errorMessages.put("APP_ID_ERROR", ResourceHelper.getStringId("dyb_web_app_id_error"));
        errorMessages.put("APP_ID_NOT_ENABLE", ResourceHelper.getStringId("dyb_web_app_id_not_enable"));
        errorMessages.put("CHANNEL_ARGS_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_channel_args_format_error"));
        errorMessages.put("SUB_CHANNEL_ARGS_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_sub_channel_args_format_error"));
        errorMessages.put("CODE_ARGS_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_code_args_format_error"));
        errorMessages.put("PWD_ARGS_FORMAT_ERROR", ResourceHelper.getStringId("dyb_web_pwd_args_format_error"));
        errorMessages.put("UNAME_NOT_BIND_MOBILE", ResourceHelper.getStringId("dyb_web_user_not_bind_mobile"));
        errorMessages.put("BIND_MOBILE", ResourceHelper.getStringId("dyb_web_user_has_bind_mobile"));
        errorMessages.put("USER_EXISTS", ResourceHelper.getStringId("dyb_web_user_already_exist"));
        errorMessages.put("SMS_SERVICE_ERROR", ResourceHelper.getStringId("dyb_web_sms_service_error"));
    }

    /**
     * Falls back to the raw code when the code has no entry or its string is empty, so an unknown
     * "SOME_CODE" returns "SOME_CODE". Loading a mapped string needs the Activity from
     * DybSdkMatrix.getActivity().
     */
    public static String getErrorMessage(String errorCode) {
        String msg;
        Integer mapedValue = errorMessages.get(errorCode);
        if (mapedValue != null) {
            msg = DybSdkMatrix.getActivity().getString(mapedValue.intValue());
            if (TextUtils.isEmpty(msg)) {
                msg = errorCode;
            }
        } else {
            msg = errorCode;
        }
        return msg;
    }

    public static PayInfo parsePayInfo(String response) {
        // Created before parsing, so every path, a failed one included, returns a non-null object.
        PayInfo payInfo = new PayInfo();
        ArrayList<PayWayInfo> payWayInfoList = new ArrayList<PayWayInfo>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.getString("info");
            int pay_status = jsonObject.getInt("pay_status");
            payInfo.setInfo(info);
            payInfo.setPayStatus(pay_status);

            // payway_info is read as text and parsed again as a JSON array, and each element needs
            // pay_way_class, pay_way_id, name and icon.
            String payway_info = jsonObject.getString("payway_info");
            JSONArray array = new JSONArray(payway_info);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                PayWayInfo payWayInfo = new PayWayInfo();
                payWayInfo.setPayWayClass(object.getString("pay_way_class"));
                payWayInfo.setPayWayId(object.getInt("pay_way_id"));
                payWayInfo.setName(object.getString("name"));
                payWayInfo.setIcon(object.getString("icon"));
                payWayInfoList.add(payWayInfo);
            }
            // The list is attached only after every element has parsed. One bad element, such as a
            // second element without icon, leaves info and pay_status set but no pay way list.
            payInfo.setPayWayList(payWayInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
            return payInfo;
        }
        return payInfo;
    }

    public static UserInfo parseUserInfo(String response) {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // id and tokens are both required, and both are read before either setter runs, so if
            // either is missing the catch returns a UserInfo with no fields set.
            long id = jsonObject.getLong("id");
            String token = jsonObject.getString("tokens");
            userInfo.setUserId(id);
            userInfo.setToken(token);
            // The remaining fields are optional and checked with has(). A present value that can't
            // be read as the needed type still throws and stops parsing there, keeping the fields
            // already set.
            if (jsonObject.has("name")) {
                String userName = jsonObject.getString("name");
                userInfo.setUserName(userName);
            }
            if (jsonObject.has("pwd")) {
                String pwd = jsonObject.getString("pwd");
                userInfo.setPassword(pwd);
            }
            if (jsonObject.has("user_type")) {
                int userType = jsonObject.getInt("user_type");
                userInfo.setUserType(userType);
            }
            if(jsonObject.has("user_is_binding")){
                int binding = jsonObject.getInt("user_is_binding");
                userInfo.setBinding(binding);
            }
            // uname is applied after name, so when a response has both, uname is the user name
            // kept.
            if(jsonObject.has("uname")){
                String uname = jsonObject.getString("uname");
                userInfo.setUserName(uname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return userInfo;
        }
        return userInfo;
    }
}
