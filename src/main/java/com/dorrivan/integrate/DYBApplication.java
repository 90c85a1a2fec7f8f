/*
 * Starts the SDK from the Application lifecycle. attachBaseContext registers the app with SDKDYB,
 * records it, and creates each configured plugin class that implements PluginAplInterface.
 * onCreate registers the activity lifecycle callbacks and then runs the create step of those same
 * plugins.
 */
package com.dorrivan.integrate;

import android.content.Context;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.application.DybApplication;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.manager.InterfaceRecordManager;
import com.dorrivan.integrate.plugin.PluginAplInterface;
import com.dorrivan.integrate.plugin.PluginBean;
import com.dorrivan.integrate.plugin.XMLParser;
import com.dorrivan.integrate.util.LifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application a game names in its manifest (or extends): it runs the game-center
 * DybApplication, hands itself to SDKDYB, tracks the live activities and drives the plugins of
 * dyb_plugin_config.xml that are Applications.
 */
public class DYBApplication extends DybApplication {

    /**
     * Filled in attachBaseContext and read in onCreate, so plugins get their create call in
     * configuration order and only if they attached without error.
     */
    private final List<PluginAplInterface> applicationPlugins = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SDKDYB.getInstance().setApplication(this);
        InterfaceRecordManager.addRecord(InterfaceRecordManager.APPLICATION);
        for (PluginBean bean : XMLParser.getPluginConfig(base)) {
            try {
                Class<?> clazz = Class.forName(bean.getClassName());
                // Plugin classes that do not implement PluginAplInterface are passed over here.
                if (PluginAplInterface.class.isAssignableFrom(clazz)) {
                    PluginAplInterface plugin = (PluginAplInterface) clazz.newInstance();
                    plugin.onProxyAttachBaseContext(base, bean.getParams());
                    applicationPlugins.add(plugin);
                }
            } catch (Exception e) {
                // A broken plugin entry, such as a missing class or no public no-argument
                // constructor, is logged and skipped so the other entries still load.
                Log.i("DYB_SDK", "application plugin " + bean.getClassName() + ": " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The callbacks are registered before plugin onCreate runs, so activities that a plugin
        // starts are tracked too.
        registerActivityLifecycleCallbacks(LifecycleCallbacks.getInstance());
        for (PluginAplInterface plugin : applicationPlugins) {
            plugin.onProxyCreate();
        }
    }
}
