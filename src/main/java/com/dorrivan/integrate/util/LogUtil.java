package com.dorrivan.integrate.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Log with the SDK's tag, and toasts that may be called from any thread.
 */
public class LogUtil {

    private static final String TAG = "DYB_SDK";

    public static void i(String msg) {
        // String.valueOf keeps a null msg away from Log, so the text "null" is logged instead.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Posted to the UI thread; a null activity shows nothing.
     */
    public static void toast(final Activity activity, final String msg) {
        // Logged even when activity is null, so the message is still recorded.
        i(msg);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
