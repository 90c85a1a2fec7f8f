/*
 * Keeps the logged-in user's session on one shared instance and runs the login exchange with the
 * log server. login gathers device, app and channel data, signs it with an MD5 and posts it
 * asynchronously. The response callback parses the JSON, stores the user fields on the shared
 * instance and reports success or failure to SDKHelper. Server settings are read into static
 * fields once, when the class loads, so SDKDYB must already hold its params by then.
 */
package com.dorrivan.integrate.api;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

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

public class UserManager {

    private static UserManager instance;
    /**
     * Static initialisers run in declaration order, so config must be assigned before the getValue
     * calls below; later changes to the SDK params are not seen here.
     */
    private static SDKConfigData config = SDKDYB.getInstance().getSDKParams();

    private static String appKey = config.getValue("logKey");

    private static String logUrl = config.getValue("logUrl");
    private static String appId = config.getValue("appId");

    private static String advChannel = config.getValue("advChannel");

    private static String sdkVersion = config.getValue("sdkVersion");
    private static String subChannel = config.getValue("subChannel");

    private String userId;
    private String token;
    private String accountId;
    private String thirdUserId;
    private String extension;

    private boolean isRegister;
    private boolean isLogined;


    /**
     * Created on the first call and reused afterwards, so the login callback and callers share the
     * same session fields.
     */
    public static UserManager getInstance(){
        if ( null == instance ){
            instance = new UserManager();
        }
        return instance;
    }

    public void login(String token, final Activity context) {
        StringBuffer urlSb = new StringBuffer(logUrl);
        urlSb.append("api/login");

        Map<String, Object> params = new HashMap<String, Object>();
        // 0 means Wi-Fi, 1 means any other connection.
        params.put("network", NetWorkUtil.isWifiConnect(context) ? 0 : 1);
        params.put("model", Build.MODEL);
        params.put("operatorOs", "android" + Build.VERSION.RELEASE);
        params.put("deviceNo", DeviceUtil.getDeviceId(context));

        String version = DeviceUtil.getVersion(context);
        params.put("version", version);
        params.put("sdkVersion", sdkVersion);
        // Sends the MAC address and the Android id joined by "#".
        params.put("device", DeviceUtil.getLocalMacAddress(context) + "#" + DeviceUtil.getAndroidId(context));

        String date = DateUtil.getTimeStringFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("clientTime", date);

        params.put("appKey", appKey);
        params.put("token", token);
        params.put("advChannel", advChannel);
        params.put("advSubChannel", subChannel);

        // The sign is an MD5 of token, advChannel and appKey concatenated with no separator, for
        // example "t1", "c" and "k" give MD5("t1ck"); the server must build the same string.
        StringBuffer md5Str = new StringBuffer();
        md5Str.append(token);
        md5Str.append(advChannel);
        md5Str.append(appKey);
        String sign = CryptogramUtil.encryptMD5(md5Str.toString());

        params.put("sign", sign);


        LogUtil.i("login url: " + urlSb);
        // Only the keys are logged, so token and sign values stay out of the log.
        LogUtil.i("login params: " + params.keySet());

        HttpConnectionUtil.asyncConnect(urlSb.toString(), params, HttpConnectionUtil.HttpMethod.POST, null, new HttpConnectionUtil.HttpConnectionCallback() {
            @Override
            public void onFault() {
                LogUtil.i("login fault");
                SDKHelper.loginFail();
            }

            @Override
            public void onComplete(String response, Object o) {
                // The body holds the session token and user ids, so only its arrival is logged.
                LogUtil.i("login response received");
                // getInt and getString throw JSONException when a key is missing, so even a
                // success body must carry error_msg, or login is reported as failed.
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    String msg = jsonObj.getString("error_msg");
                    
                    // On success the fields are written to the shared instance before loginSuccess
                    // is called, so a listener reading UserManager already sees the new session.
                    if (code == 200) {
                        String userId = jsonObj.getJSONObject("data").getString("userId");
                        String token = jsonObj.getJSONObject("data").getString("token");
                        String thirdAcc = jsonObj.getJSONObject("data").getString("thirdId");
                        boolean isRegister = jsonObj.getJSONObject("data").getBoolean("isRegister");
                        String extension = jsonObj.getJSONObject("data").getString("extension");

                        UserManager.getInstance().setToken(token);
                        UserManager.getInstance().setUserId(userId);
                        UserManager.getInstance().setThirdUserId(thirdAcc);
                        UserManager.getInstance().setRegister(isRegister);
                        UserManager.getInstance().setLogined(true);
                        UserManager.getInstance().setExtension(extension);

                        LoginResult result = encodeLoginResult(token, userId, thirdAcc);
                        SDKHelper.loginSuccess(result);
                    } else if (code == 1032) {
                        showToast(context, msg);
                        SDKHelper.loginFail();
                    }else {
                        showToast(context, "登录失败：" + response);
                        SDKHelper.loginFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(context, "登录失败：" + e.getMessage());
                    SDKHelper.loginFail();
                } catch (NullPointerException nullException){
                    nullException.printStackTrace();
                    SDKHelper.loginFail();
                } catch (Exception e){}
            }
        });
    }

    /**
     * Combines the server's token, user id and third-party id with subChannel and appId from
     * config.
     */
    private LoginResult encodeLoginResult(String token, String userId,String thirdAcc) {
        LoginResult result = new LoginResult();
        result.setToken(token);
        result.setUserId(userId);
        result.setSubChannel(subChannel);
        result.setThirdAppId(appId);
        result.setThirdAccoutId(thirdAcc);
        return result;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }


    /**
     * A null Activity means no toast; the toast is posted with runOnUiThread because the HTTP
     * callback may run off the main thread.
     */
    private void showToast(final Activity context, final String msg){
        if ( null != context ){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
