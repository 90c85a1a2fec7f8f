/*
 * Asks the log server for the payment way of one order and reports the answer through an Android
 * Handler. getPayWays reads the log server address, key and secret from SDKDYB's config, builds a
 * form with the order fields and an MD5 sign, and posts it with HttpConnectionUtil. The reply
 * arrives on HttpConnectionUtil's worker thread and is passed on as a Handler message, so the
 * Handler's own thread decides what happens next. Apart from its lazily created instance, the
 * class keeps no state.
 */
package com.dorrivan.integrate.helper;

import android.os.Handler;

import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SDKConfigData;
import com.dorrivan.integrate.network.HttpConnectionUtil;
import com.dorrivan.integrate.util.CryptogramUtil;
import com.dorrivan.integrate.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the log server which way an order is paid (channel pay or web pay).
 */
public class PyManager {

    private static PyManager instance;

    private PyManager() {
    }

    /**
     * Created on the first call; the lock is taken only while the field is still null.
     */
    public static PyManager getInstance() {
        if (instance == null) {
            synchronized (PyManager.class) {
                if (instance == null) {
                    instance = new PyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts to the handler: what 0 with arg1 1 and the reply JSONObject as obj on code 200,
     * what 1 on another code or a reply that is not JSON, what 2 on a network fault.
     */
    public void getPayWays(final Handler handler, PayParams param) {
        SDKConfigData config = SDKDYB.getInstance().getSDKParams();
        String logUrl = config.getValue("logUrl");
        // This is plain concatenation, so logUrl must end with a slash: logUrl "x/" gives
        // "x/api/paySwitch".
        StringBuffer switchUrl = new StringBuffer(logUrl).append("api/paySwitch");
        String appKey = config.getValue("logKey");
        String appSecret = config.getValue("logSecret");
        String advChannel = UploadServer.getAdvChannel();
        // Needs an existing login result, so call this only after login.
        String userId = SDKDYB.getInstance().getLoginResult().getUserId();

        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("advChannel", advChannel);
        params.put("userId", userId);
        params.put("gameOrderId", param.getOrderId());
        params.put("productId", param.getProductId());
        params.put("money", param.getMoney());

        // The sign input is userId, advChannel, orderId, money, appKey and appSecret joined with
        // no separator. The server must join them in the same order, so reordering these appends
        // breaks the sign. The secret goes into the sign but is never put into params.
        StringBuffer md5Str = new StringBuffer();
        md5Str.append(userId);
        md5Str.append(advChannel);
        md5Str.append(param.getOrderId());
        md5Str.append(param.getMoney());
        md5Str.append(appKey);
        md5Str.append(appSecret);
        params.put("sign", CryptogramUtil.encryptMD5(md5Str.toString()));
        LogUtil.i("pay switch url:" + switchUrl);
        LogUtil.i("pay switch params:" + params.toString());

        HttpConnectionUtil.asyncConnect(switchUrl.toString(), params, HttpConnectionUtil.HttpMethod.POST, null,
                new HttpConnectionUtil.HttpConnectionCallback() {
                    @Override
                    public void onFault() {
                        LogUtil.i("pay switch fault");
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onComplete(String response, Object custom) {
                        LogUtil.i("pay switch complete:" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.getInt("code") == 200) {
                                handler.obtainMessage(0, 1, 0, jsonObj).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            // A reply without an integer code also ends up here, because getInt
                            // throws JSONException when the key is missing or not a number.
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }
}
