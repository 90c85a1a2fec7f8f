/*
 * Builds a login request for a typed test account from the SDK config and the device's data, posts
 * it without waiting, and turns the JSON answer into a LoginResult. A single lazily created
 * instance serves every caller. Every failure path, whether it is an empty account, a token build
 * error, a network fault, a non-200 code or a malformed answer, calls onFail and returns.
 */
package com.dorrivan.achive;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.SDKConfigData;
import com.dorrivan.integrate.helper.SDKHelper;
import com.dorrivan.integrate.network.HttpConnectionUtil;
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

/**
 * Simulate-mode login: signs a typed test account in through the log server's api/login, with
 * the token {"account":"<account>"}.
 */
public class SimulateUtils {

    /**
     * The host harness clears this field through reflection between runs, so the next getInstance
     * builds a new one.
     */
    private static SimulateUtils instance;

    /**
     * Called off the UI thread.
     */
    public interface SimulateUtilsCallBack {
        void onSuccess(String info);

        void onFail(String info);
    }

    private SimulateUtils() {
    }

    public static SimulateUtils getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (SimulateUtils.class) {
                if (instance == null) {
                    instance = new SimulateUtils();
                }
            }
        }
        return instance;
    }

    /**
     * On code 200 the login result goes to SDKHelper.loginSuccess and its text to onSuccess; any
     * other answer goes to onFail only (the dialogs report loginFail themselves).
     */
    public void login(Activity context, String account, final SimulateUtilsCallBack callBack) {
        // TextUtils.isEmpty treats null as empty too, so a missing account fails before any config
        // read or request.
        if (TextUtils.isEmpty(account)) {
            callBack.onFail("账号不能为空");
            return;
        }
        SDKConfigData config = ComponentFactory.getInstance().getSDKConfigData(context);
        String logUrl = config.getValue("logUrl");
        String appKey = config.getValue("logKey");
        String advChannel = config.getValue("advChannel");
        // appId and subChannel are final because the callback below reads them later to fill the
        // LoginResult.
        final String appId = config.getValue("appId");
        final String subChannel = config.getValue("subChannel");

        String token;
        try {
            // JSONObject escapes the account, so a"b becomes {"account":"a\"b"} and the token
            // stays valid JSON.
            token = new JSONObject().put("account", account).toString();
        } catch (JSONException e) {
            callBack.onFail(e.getMessage());
            return;
        }

        // Same fields and sign as UserManager.login.
        Map<String, Object> params = new HashMap<String, Object>();
        // network is 0 on Wi-Fi and 1 on anything else.
        params.put("network", NetWorkUtil.isWifiConnect(context) ? 0 : 1);
        params.put("model", Build.MODEL);
        params.put("operatorOs", "android" + Build.VERSION.RELEASE);
        params.put("deviceNo", DeviceUtil.getDeviceId(context));
        params.put("version", DeviceUtil.getVersion(context));
        params.put("sdkVersion", config.getValue("sdkVersion"));
        params.put("device", DeviceUtil.getLocalMacAddress(context) + "#" + DeviceUtil.getAndroidId(context));
        params.put("clientTime", DateUtil.getTimeStringFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
        params.put("appKey", appKey);
        params.put("token", token);
        params.put("advChannel", advChannel);
        params.put("advSubChannel", subChannel);
        // The sign is the MD5 of token, advChannel and appKey joined in that order, so changing
        // any of the three or their order changes it.
        params.put("sign", CryptogramUtil.encryptMD5(token + advChannel + appKey));

        // The path is appended with no separator, so logUrl must end in '/'; for example
        // ".../log/" gives ".../log/api/login".
        String loginUrl = logUrl + "api/login";
        LogUtil.i("simulate login url: " + loginUrl);
        // Only the parameter names reach the log, not their values.
        LogUtil.i("simulate login params: " + params.keySet());

        HttpConnectionUtil.asyncConnect(loginUrl, params, HttpConnectionUtil.HttpMethod.POST, null, new HttpConnectionUtil.HttpConnectionCallback() {
            @Override
            public void onFault() {
                LogUtil.i("simulate login fault");
                callBack.onFail("网络异常，请检查网络后重试");
            }

            @Override
            public void onComplete(String response, Object custom) {
                LogUtil.i("simulate login response received");
                LoginResult result;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing or non-numeric code throws here and ends in the catch, which
                    // reports the raw response.
                    int code = jsonObj.getInt("code");
                    if (code != 200) {
                        // optString does not throw when error_msg is absent, so a bare
                        // {"code":401} still fails with the code in its text.
                        callBack.onFail("code:" + code + "\nerror_msg:" + jsonObj.optString("error_msg"));
                        return;
                    }
                    // data, token, userId and thirdId are all required here, and any missing one
                    // throws into the catch.
                    JSONObject data = jsonObj.getJSONObject("data");
                    result = new LoginResult();
                    result.setToken(data.getString("token"));
                    result.setUserId(data.getString("userId"));
                    result.setSubChannel(subChannel);
                    result.setThirdAppId(appId);
                    result.setThirdAccoutId(data.getString("thirdId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFail("登录返回数据错误：" + e.getMessage() + "\n" + response);
                    return;
                }
                // This runs outside the try, so an exception from loginSuccess is not turned into
                // onFail.
                SDKHelper.loginSuccess(result);
                callBack.onSuccess(result.toString());
            }
        });
    }
}
