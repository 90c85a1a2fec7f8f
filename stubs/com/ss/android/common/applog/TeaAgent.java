// Stand-in for the Toutiao applog SDK (com.ss.android.common.applog): the analytics agent.
// It accepts the calls and only logs them.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    private static final String TAG = "TeaAgent";

    /** Turns the SDK's own log output on or off. */
    public static void a(boolean enableLog) {
        Log.i(TAG, "setLog: " + enableLog);
    }

    /** Starts the agent with the given config. */
    public static void a(TeaConfig config) {
        Log.i(TAG, "init: " + config);
    }

    /** Page resumed. */
    public static void a(Context context) {
        Log.i(TAG, "onResume: " + context);
    }

    /** Page paused. */
    public static void b(Context context) {
        Log.i(TAG, "onPause: " + context);
    }
}
