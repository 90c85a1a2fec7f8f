/*
 * Looks up resource ids by name and type with Resources.getIdentifier in the app's own package,
 * using an application Context kept in a static field. init must run before any one-argument
 * getter, and only its first call sets the Context. A name with no matching resource gives 0.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.content.Context;

public class ResourceHelper {
    private static Context appContext;

    public static void init(Context context) {
        // Later calls are ignored, and the application Context is stored rather than the Context
        // that was passed in.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static int getLayoutId(String name) {
        return appContext.getResources().getIdentifier(name, "layout", appContext.getPackageName());
    }

    public static int getLayoutId(String name,Context context) {
        // Uses the given Context instead of the stored one and returns 0 when that Context is
        // null, so it works before init.
        return context!=null?context.getResources().getIdentifier(name, "layout",context.getPackageName()):0;
    }

    public static int getStringId(String name) {
        return appContext.getResources().getIdentifier(name, "string", appContext.getPackageName());
    }
    
    public static int getIntegerId(String name) {
        return appContext.getResources().getIdentifier(name, "integer", appContext.getPackageName());
    }

    public static int getMipmapId(String name) {
        return appContext.getResources().getIdentifier(name, "mipmap", appContext.getPackageName());
    }

    public static int getStyleId(String name) {
        return appContext.getResources().getIdentifier(name, "style", appContext.getPackageName());
    }

    public static int getViewId(String name) {
        return appContext.getResources().getIdentifier(name, "id", appContext.getPackageName());
    }

    public static int getColorId(String name) {
        return appContext.getResources().getIdentifier(name, "color", appContext.getPackageName());
    }

    public static int getAnimId(String name) {
        return appContext.getResources().getIdentifier(name, "anim", appContext.getPackageName());
    }

}
