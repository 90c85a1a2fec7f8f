/*
 * Adds one FloatWindowView to the given Activity's content when both the session and the
 * openFloatWindow preference allow it. The view is held in a static field, so later calls do not
 * add a second one.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.view.FloatWindowView;

public class FloatWindowManager {
    private static FloatWindowView floatView;

    public static void showFloatWindow(Activity context) {
        UserSession session = UserSession.getInstance();
        // The float window is shown only when DYB_FLOAT_WINDOW is on and the preference allows it.
        if (session.isFloatWindowEnabled()) {
            if (AppPreferences.isOpenFloatWindow(context)) {
                ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // While floatView is set, further calls add nothing, even for a different
                // Activity; releaseFloatView clears it so the next call builds a new view.
                if (floatView == null) {
                    floatView = new FloatWindowView(context);
                    context.addContentView(floatView, mp);
                    if (UserSession.getInstance().isDebugFloatWindow()) {
                        SdkUtils.showToast(context, ResourceHelper.getStringId("dyb_using_debug_float_window"));
                    }
                }
            }

        }
    }

    /**
     * Only drops the reference: the view stays in the layout it was added to, and context is not
     * used.
     */
    public static void releaseFloatView(Context context) {
        floatView = null;
    }

}
