/*
 * Passes SDK events to an analytics library through TeaAgent and EventUtils, configured from the
 * app name, channel and aid held by UserSession. initToutiao configures the library only when the
 * app name is non-empty. The register, resume and pause reports check the same condition, so they
 * do nothing when setup was skipped. reportPayment is gated only by a price threshold.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class ToutiaoReporter {
    public static void initToutiao(Activity activity) {
        String toutiaoAppName = UserSession.getInstance().getToutiaoAppName();
        String toutiaoChannel = UserSession.getInstance().getToutiaoChannel();
        int toutiaoAid = UserSession.getInstance().getToutiaoAid();
        SdkUtils.log("toutiaoAppName=" + toutiaoAppName + ",toutiaoChannel=" + toutiaoChannel + ",toutiaoAid=" + toutiaoAid);
        // A null or empty app name skips setup and shows a debug toast instead.
        if (!TextUtils.isEmpty(toutiaoAppName)) {
            TeaAgent.a(false);
            TeaAgent.a(TeaConfigBuilder.a(activity).a(toutiaoAppName).b(toutiaoChannel).a(toutiaoAid).a());
            SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_submit_toutiao_success"));
        } else {
            SdkUtils.showDebugToast(activity, ResourceHelper.getStringId("dyb_toutiao_param_empty"));
            Logger.logInfo("toutiao param is empty");
        }
    }

    public static void submitRegister(boolean registerResult) {
        // Forwards the registration result only when an app name was configured.
        if (!TextUtils.isEmpty(UserSession.getInstance().getToutiaoAppName())) {
            Logger.logInfo("submit toutiao register");
            EventUtils.a("mobile", registerResult);
        }
    }

    public static void reportResume(Activity activity) {
        if (!TextUtils.isEmpty(UserSession.getInstance().getToutiaoAppName())) {
            Logger.logInfo("submit toutiao onResume");
            TeaAgent.a(activity);
        }
    }

    public static void reportPause(Activity activity) {
        if (!TextUtils.isEmpty(UserSession.getInstance().getToutiaoAppName())) {
            Logger.logInfo("submit toutiao onPause");
            TeaAgent.b(activity);
        }
    }

    public static void reportPayment(int price) {
        Logger.logInfo("submit toutiao pay, money=" + price);
        // The comparison is strict: with a limit of 100, a price of 100 is not reported and a
        // price of 101 is.
        if (price > UserSession.getInstance().getToutiaoLimitMoney()) {
            EventUtils.a(null, null, null, 1, null, null, true, price);
        }
    }
}
