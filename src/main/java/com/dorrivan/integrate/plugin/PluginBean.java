package com.dorrivan.integrate.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * One plugin of dyb_plugin_config.xml: its class name and its params.
 */
public class PluginBean {

    private String className;
    /**
     * final and created empty, so getParams never returns null. Callers fill it in place, and a
     * repeated name keeps the last value.
     */
    private final Map<String, String> params = new HashMap<>();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The plugin's params, name to value.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
