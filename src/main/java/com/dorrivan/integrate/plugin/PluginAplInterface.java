package com.dorrivan.integrate.plugin;

import android.content.Context;

import java.util.Map;

/**
 * A plugin that is an Application: DYBApplication hands it the base context with its config
 * params, then its create call. Built by reflection, so it needs a public no-argument constructor.
 */
public interface PluginAplInterface {

    void onProxyCreate();

    /**
     * Called first, so config is already in place by the time onProxyCreate runs.
     */
    void onProxyAttachBaseContext(Context base, Map<String, String> config);
}
