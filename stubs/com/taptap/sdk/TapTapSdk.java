// Stand-in for the TapTap SDK (com.taptap.sdk): the forum entry. It logs and records the last call
// for tests; it opens nothing.
package com.taptap.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Locale;

public class TapTapSdk {
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    private static String lastAppId;
    private static int lastOrientation = -1;

    public static synchronized void openTapTapForum(Activity activity, String appId, int orientation,
                                                    Object extra, Locale locale) {
        lastAppId = appId;
        lastOrientation = orientation;
        Log.i("TapTapSdk", "openTapTapForum appId=" + appId + ", orientation="
                + (orientation == ORIENTATION_PORTRAIT ? "portrait" : "landscape") + ", locale=" + locale);
    }

    /** Test hook: app id of the last openTapTapForum call, null before any. */
    public static synchronized String lastForumAppId() {
        return lastAppId;
    }

    /** Test hook: orientation of the last openTapTapForum call, -1 before any. */
    public static synchronized int lastForumOrientation() {
        return lastOrientation;
    }
}
