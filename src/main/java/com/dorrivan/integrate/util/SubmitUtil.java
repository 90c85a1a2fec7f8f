/*
 * Builds a SubmitAdBean for a pay order from the UserSession's ad ids, OAID and timestamp, device
 * identifiers and Build values, then turns the bean's track-data JSON into a parameter map and
 * sends it asynchronously as a GET, logging only the reply or the failure. Nothing is sent when
 * the ad game id or app key is empty, or when the track data does not parse. The amount is rounded
 * when converted, so money "6.99" becomes "699" instead of truncating to 698.
 */
package com.dorrivan.integrate.util;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.util.SecurityUtil;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SubmitAdBean;
import com.dorrivan.integrate.network.HttpConnectionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a web-pay order to the ad backend, the one ReportManager.reportAd reports to.
 */
public class SubmitUtil {

    private static final String AD_URL = "https://api.ad.feedback.example/game_feedback_v3.php";

    /**
     * Sends the order's track data (the fields of SubmitAdBean.getTrackData, signed with
     * AD_APP_KEY) as a GET; skipped when the AD_GAME_ID or AD_APP_KEY meta-data is unset.
     */
    public static void submitAd(Activity activity, PayParams params) {
        String gameId = UserSession.getInstance().getAdGameId();
        String appKey = UserSession.getInstance().getAdAppKey();
        // Either id missing ends the call here, before any device data is read.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(appKey)) {
            LogUtil.i("submitAd skipped: AD_GAME_ID / AD_APP_KEY not set");
            return;
        }

        SubmitAdBean bean = new SubmitAdBean();
        bean.setGameId(gameId);
        bean.setAppKey(appKey);
        bean.setPackageName(activity.getPackageName());
        bean.setDevice1(DeviceUtil.getAndroidId(activity));
        bean.setDevice2(DeviceUtil.getDeviceId(activity));
        bean.setDevice3(DeviceUtil.getLocalMacAddress(activity));
        bean.setOaid(UserSession.getInstance().getOaid());
        bean.setOsVersion(Build.VERSION.RELEASE);
        bean.setResolution(SecurityUtil.getResolution(activity));
        bean.setManufacturer(Build.BRAND);
        bean.setDeviceType(Build.MODEL);
        bean.setCarrier(SecurityUtil.getCarrier(activity));
        // Any state other than connected Wi-Fi is reported as mobile, including having no network
        // at all.
        bean.setNetworkType(NetWorkUtil.isWifiConnect(activity) ? "wifi" : "mobile");
        bean.setIp(DeviceUtil.getIp());
        bean.setTime(UserSession.getInstance().getTimestamp());
        // 元转分，与游戏中心上报的金额单位一致
        bean.setRmb(String.valueOf(Math.round(Double.parseDouble(params.getMoney()) * 100)));
        bean.setOrderNumber(params.getOrderId());

        Map<String, Object> map = new HashMap<>();
        try {
            // getTrackData has to return a JSON object string; each top-level key becomes one
            // request parameter with its parsed value, and a parse error abandons the report after
            // printing the stack trace.
            JSONObject track = new JSONObject(bean.getTrackData());
            Iterator<String> keys = track.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, track.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i("submitAd params: " + map);
        // Fire and forget: the custom object is null and both callbacks only log, so the caller
        // never waits for or learns the outcome.
        HttpConnectionUtil.asyncConnect(AD_URL, map, HttpConnectionUtil.HttpMethod.GET, null,
                new HttpConnectionUtil.HttpConnectionCallback() {
                    @Override
                    public void onFault() {
                        LogUtil.i("submitAd fault");
                    }

                    @Override
                    public void onComplete(String response, Object custom) {
                        LogUtil.i("submitAd complete: " + response);
                    }
                });
    }
}
