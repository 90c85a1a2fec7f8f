package com.dorrivan.integrate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dorrivan.integrate.bean.SDKConfigData;
import com.dorrivan.integrate.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the SDK config and builds the channel adapters that it names.
 */
public class ComponentFactory {

    /**
     * Read from the app's assets folder, not from resources.
     */
    private static final String CONFIG_FILE = "dyb_sdk_config.properties";
    /**
     * Config keys of the adapter class names, by component type: 0 user, 1 pay, 2 ad,
     * 3 customer service.
     */
    private static final String[] ADAPTER_KEYS = {"userAdapter", "payAdapter", "adAdapter", "csAdapter"};

    private static ComponentFactory instance;

    private SDKConfigData configData;
    private Activity context;

    private ComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        if (instance == null) {
            synchronized (ComponentFactory.class) {
                if (instance == null) {
                    instance = new ComponentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Reads assets/dyb_sdk_config.properties on the first call; a missing file gives an empty
     * config, never null.
     */
    public synchronized SDKConfigData getSDKConfigData(Context context) {
        if (configData == null) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(CONFIG_FILE);
                properties.load(in);
            } catch (IOException e) {
                LogUtil.e("load " + CONFIG_FILE + " failed: " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Built even when the read failed, so later calls reuse this empty config and never
            // try the file again.
            configData = new SDKConfigData(properties);
        }
        return configData;
    }

    /**
     * Keeps the activity that the adapters are built with.
     */
    public void init(Activity activity) {
        // Call this before initComponent: adapters are built with this activity, and
        // getSDKConfigData needs a context on its first call.
        this.context = activity;
    }

    /**
     * Builds the adapter of the type through its (Activity) constructor; null when the config
     * names no class for the type or the class cannot be built (simulate mode).
     */
    public Object initComponent(int type) {
        // A type outside 0 to 3 gets null, the same as an unconfigured type.
        if (type < 0 || type >= ADAPTER_KEYS.length) {
            return null;
        }
        String className = getSDKConfigData(context).getValue(ADAPTER_KEYS[type]);
        if (TextUtils.isEmpty(className)) {
            LogUtil.i(ADAPTER_KEYS[type] + " not configured");
            return null;
        }
        try {
            // The class needs a public constructor taking exactly one Activity; trim drops stray
            // spaces from the properties value. The caller casts the result.
            return Class.forName(className.trim()).getConstructor(Activity.class).newInstance(context);
        } catch (Exception e) {
            // A missing class, a wrong constructor or a throwing constructor all end here and give
            // null.
            LogUtil.e("create " + className + " failed: " + e);
            return null;
        }
    }
}
