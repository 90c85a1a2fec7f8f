/*
 * Loads plugin entries from XMLParser.getPluginConfig and, in the constructor, creates each named
 * class by reflection. init, onResume and onPaySuccess then relay the matching event to every
 * created instance. Each instance is paired with its PluginBean, so onInit receives that entry's
 * params.
 */
package com.dorrivan.integrate.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private List<PluginBean> mPlugins;
    private List<PluginInterface> mListeners;
    /**
     * Holds only plugins whose class loaded, was instantiated and was cast to PluginInterface; as
     * a HashMap, its iteration order, and therefore the call order, need not follow the config
     * order.
     */
    private Map<PluginBean,PluginInterface> map;
    public PluginManager(Activity activity) {
        this.mPlugins = XMLParser.getPluginConfig(activity);
        initInterface();
    }

    public void init(Activity activity) {
        if (mPlugins==null) {
            Log.i("DYB_SDK","mPlugin is null");
            return;
        }
        for (PluginBean bean : map.keySet()) {
            PluginInterface plugin=map.get(bean);
            plugin.onInit(activity,bean.getParams());
        }
    }

    public void onResume() {
        if (mPlugins==null) {
            Log.i("DYB_SDK","mPlugin is null");
            return;
        }
        for (PluginBean bean : map.keySet()) {
            PluginInterface plugin=map.get(bean);
            plugin.onResume();
        }
    }

    public void onPaySuccess(PluginPayParams data) {
        if (mPlugins==null) {
            Log.i("DYB_SDK","mPlugin is null");
            return;
        }
        for (PluginBean bean : map.keySet()) {
            PluginInterface plugin=map.get(bean);
            plugin.onPaySucess(data);
        }
    }

    private void initInterface() {
        mListeners = new ArrayList<>();
        map=new HashMap<>();
        for (int i = 0; i < mPlugins.size(); i++) {
            PluginBean pluginBean = mPlugins.get(i);
            PluginInterface pluginInterface = null;
            try {
                // The class needs a public no-argument constructor; any failure, including a class
                // that does not implement PluginInterface, is printed and that entry is skipped.
                pluginInterface = (PluginInterface) Class.forName(pluginBean.getClassName()).newInstance();
                mListeners.add(pluginInterface);
                map.put(pluginBean,pluginInterface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
