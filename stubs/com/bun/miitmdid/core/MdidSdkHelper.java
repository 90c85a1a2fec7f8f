// Stand-in for the MSA device-id SDK (com.bun.miitmdid): entry point of the identifier lookup.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Behaves like a device that offers no OAID: the listener is told once, right away, that no
 * identifier is supported.
 */
public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";

    /**
     * @return 0, which is none of the {@link ErrorCode} values
     */
    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        Log.i(TAG, "InitSdk: no OAID on this device");
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return 0;
    }
}
