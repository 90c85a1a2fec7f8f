/*
 * Runs once per process at application start to prepare the SDK before any screen opens. It starts
 * the X5 web engine, copies the manifest meta-data settings into the shared UserSession singleton,
 * and then initializes ResourceHelper and JLibrary. The meta-data has to be read here, before
 * other SDK classes run, because ApiUrls fixes its endpoint strings from UserSession the first
 * time that class is loaded.
 */
package com.dorrivan.gamecenter.sdk.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.tencent.smtt.sdk.QbSdk;

public class DybApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // X5 setup does not hand back a result here; onViewInitFinished reports later whether the
        // X5 core loaded.
        initX5();
        loadMetaData();
        ResourceHelper.init(getBaseContext());
        JLibrary.InitEntry(this);
    }


    private void initX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.i("DybSdk","onViewInitFinished is " + x5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @SuppressLint("MissingPermission")
    private void loadMetaData() {
        try {
            // GET_META_DATA is needed, or appInfo.metaData is null. A missing package or an absent
            // meta-data block throws an exception, which the catch below only prints. Every setter
            // after the failing line is then skipped, so those UserSession fields stay unset.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            UserSession.getInstance().setAppId(appInfo.metaData.getString("DYB_SDK_APPID"));
            UserSession.getInstance().setAppKey(appInfo.metaData.getString("DYB_SDK_APPKEY"));
            UserSession.getInstance().setChannel(appInfo.metaData.getString("DYB_SDK_CHANNEL"));
            UserSession.getInstance().setSubChannel(appInfo.metaData.getString("DYB_SDK_SUBCHANNEL"));
            UserSession.getInstance().setToutiaoAppName(appInfo.metaData.getString("DYB_TOU_TIAO_APP_NAME"));
            UserSession.getInstance().setToutiaoChannel(appInfo.metaData.getString("DYB_TOU_TIAO_CHANNEL"));
            // Bundle.getInt returns 0 when the key is absent, and the string getters without a
            // default return null, so missing entries reach UserSession as 0 or null.
            UserSession.getInstance().setToutiaoAid(appInfo.metaData.getInt("DYB_TOU_TIAO_AID"));
            UserSession.getInstance().setToutiaoLimitMoney(appInfo.metaData.getInt("DYB_TOU_TIAO_LIMIT_MONEY",0));
            UserSession.getInstance().setBuglyEnabled(appInfo.metaData.getBoolean("DYB_BUGLY",true));
            UserSession.getInstance().setLogEnabled(appInfo.metaData.getBoolean("DYB_LOG",false));
            UserSession.getInstance().setAdGameId(appInfo.metaData.getString("AD_GAME_ID",""));
            UserSession.getInstance().setAdAppKey(appInfo.metaData.getString("AD_APP_KEY",""));
            UserSession.getInstance().setFloatWindowEnabled(appInfo.metaData.getBoolean("DYB_FLOAT_WINDOW",true));
            UserSession.getInstance().setDebugFloatWindow(appInfo.metaData.getBoolean("DEBUG_DYB_FLOAT_WINDOW",false));
            UserSession.getInstance().setServer(appInfo.metaData.getString("DYB_SDK_SERVER"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
