/*
 * Sample PluginInterface that only logs each event under the DYB_SDK tag, so the log shows whether
 * PluginManager loaded and called it.
 */
package com.dorrivan.integrate.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class TestPlugin implements PluginInterface{
    // Tag
    private static final String tag = "DYB_SDK";
    @Override
    public void onInit(Activity activity,Map<String,String> config) {
        Log.i(tag,"TestPlugin init");
    }

    @Override
    public void onResume() {
        Log.i(tag,"TestPlugin onResume");
    }

    @Override
    public void onPaySucess(PluginPayParams data) {
        Log.i(tag,"TestPlugin onPaySuccess");
    }
}
