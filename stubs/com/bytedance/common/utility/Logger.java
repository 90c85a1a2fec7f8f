// Stand-in for the bytedance common utility library (com.bytedance.common.utility): its log helper,
// over android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    /** Debug output is on when the "Logger" tag is loggable at DEBUG (adb shell setprop log.tag.Logger DEBUG). */
    public static boolean isDebug() {
        return Log.isLoggable("Logger", Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
