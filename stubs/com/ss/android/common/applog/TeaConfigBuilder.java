// Stand-in for the Toutiao applog SDK (com.ss.android.common.applog): the builder of the agent config.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    private final Context context;
    private String appName;
    private String channel;
    private int aid;

    private TeaConfigBuilder(Context context) {
        this.context = context;
    }

    /** Starts a builder. */
    public static TeaConfigBuilder a(Context context) {
        return new TeaConfigBuilder(context);
    }

    /** App name. */
    public TeaConfigBuilder a(String appName) {
        this.appName = appName;
        return this;
    }

    /** Channel. */
    public TeaConfigBuilder b(String channel) {
        this.channel = channel;
        return this;
    }

    /** App id (aid). */
    public TeaConfigBuilder a(int aid) {
        this.aid = aid;
        return this;
    }

    /** Builds the config. */
    public TeaConfig a() {
        return new TeaConfig(context, appName, channel, aid);
    }
}
