package com.dorrivan.gamecenter.sdk.util;

import android.util.Log;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

/**
 * Messages are dropped, not buffered, while no Activity is set, so anything logged before then is
 * lost.
 */
public class Logger {
    /**
     * 输出正常日志
     *
     * @param msg
     */
    public static void logInfo(String msg) {
        // Logs only when DYB_LOG is on or debug mode is set. Nothing is logged
        // while no Activity is available.
        boolean logEnabled = UserSession.getInstance().isLogEnabled();
        if(DybSdkMatrix.getActivity() != null){
            boolean debugMode = AppPreferences.isDebugMode(DybSdkMatrix.getActivity());
            if (logEnabled || debugMode) {
                Log.i("DybSdk", msg);
            }
        }

    }

    /**
     * 输出错误日志
     *
     * @param msg
     */
    public static void logError(String msg) {
        // UserSession is read before the Activity check, so it must work even when nothing is
        // logged.
        boolean logEnabled = UserSession.getInstance().isLogEnabled();
        // Uses the same gating as logInfo: no Activity means no output.
        if(DybSdkMatrix.getActivity() != null){
            boolean debugMode = AppPreferences.isDebugMode(DybSdkMatrix.getActivity());
            if (logEnabled || debugMode) {
                Log.e("DybSdk", msg);
            }
        }
    }
}
