// Stand-in for the ReYun game tracking SDK (com.reyun.sdk): logs each event and keeps them for tests.
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Events are kept only between initWithKeyAndChannelId and exitSdk; outside that they are logged
 * and dropped. Test hooks: {@link #isStarted()} and {@link #events()}.
 */
public class ReYunGame {
    private static final String TAG = "ReYunGame";

    public enum AccountType {ANONYMOUS}

    public enum Gender {UNKNOWN}

    public enum PaymentType {FREE}

    private static Context appContext;
    private static boolean started;
    private static final List<String> events = new ArrayList<>();

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        appContext = context.getApplicationContext();
        synchronized (events) {
            started = true;
        }
        record("init", appKey + ", channel=" + channelId);
    }

    /** Whether this app's process is in the foreground; true when that can't be told. */
    public static boolean isAppOnForeground() {
        if (appContext == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    public static void startHeartBeat(Context context) {
        record("heartbeat", null);
    }

    public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, String age,
                                                String serverId, String accountName) {
        record("register", accountId + ", type=" + accountType + ", server=" + serverId + ", name=" + accountName);
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverId, String accountName,
                                             Gender gender, String age) {
        record("login", accountId + ", level=" + level + ", server=" + serverId + ", name=" + accountName);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType,
                                       float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        record("payment", transactionId + ", " + currencyAmount + " " + currencyType + ", item=" + iapName
                + " x" + iapAmount);
    }

    /** Stops tracking; later events are dropped until the next init. */
    public static void exitSdk() {
        record("exit", null);
        synchronized (events) {
            started = false;
        }
    }

    /** Test hook: whether init ran and exitSdk has not stopped it since. */
    public static boolean isStarted() {
        synchronized (events) {
            return started;
        }
    }

    /** Test hook: the recorded events, each "name" or "name:main argument", oldest first. */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String name, String detail) {
        String event = detail == null ? name : name + ":" + detail;
        synchronized (events) {
            if (!started) {
                Log.i(TAG, "not started, dropped " + event);
                return;
            }
            events.add(event);
        }
        Log.i(TAG, event);
    }
}
