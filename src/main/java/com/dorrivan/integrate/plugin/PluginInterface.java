/*
 * Contract that each configured plugin class implements to receive init, resume and
 * payment-success events.
 */
package com.dorrivan.integrate.plugin;

import android.app.Activity;

import java.util.Map;

public interface PluginInterface {
    void onInit(Activity activity,Map<String,String> config);
    void onResume();
    void onPaySucess(PluginPayParams pluginPayParams);
}
