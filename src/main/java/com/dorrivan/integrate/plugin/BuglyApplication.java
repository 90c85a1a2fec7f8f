/*
 * Starts Bugly crash reporting when run as a proxied Application. The host first calls
 * onProxyAttachBaseContext, which attaches the context and keeps the plugin config, and then calls
 * onProxyCreate, which runs onCreate.
 */
package com.dorrivan.integrate.plugin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyApplication extends Application implements PluginAplInterface {
    private final static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private static final String TAG = "DYB_SDK";
    private Map<String,String> config;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "BuglyApplication onCreate");
        Log.i(TAG, "getApplication="+getApplicationContext());
        // Only onProxyAttachBaseContext sets config, so without that call crash reporting is never
        // initialised; an empty or missing appId entry falls back to BUGLY_APP_ID.
        if (config!=null) {
            String buglyAppId=config.get("appId");
            if (TextUtils.isEmpty(buglyAppId)) {
                buglyAppId=BUGLY_APP_ID;
            }
            Log.i(TAG,"buglyAppId="+buglyAppId);
            CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onProxyCreate() {
        onCreate();
    }

    @Override
    public void onProxyAttachBaseContext(Context base,Map<String,String> config) {
        this.attachBaseContext(base);
        this.config=config;
    }
}
