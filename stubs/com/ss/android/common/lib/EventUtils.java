// Stand-in for the Toutiao applog SDK (com.ss.android.common.lib): the event reporting calls.
// It accepts the calls and only logs them.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
    private static final String TAG = "EventUtils";

    /** Registration event. */
    public static void a(String method, boolean isSuccess) {
        Log.i(TAG, "register: method=" + method + ", success=" + isSuccess);
    }

    /** Purchase event. */
    public static void a(String contentType, String contentName, String contentId, int contentNumber,
                         String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase: type=" + contentType + ", name=" + contentName + ", id=" + contentId
                + ", number=" + contentNumber + ", channel=" + paymentChannel + ", currency=" + currency
                + ", success=" + isSuccess + ", amount=" + currencyAmount);
    }
}
