package com.dorrivan.integrate.util;

import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps permission results that came before a channel set its activity callback, and hands them
 * on once it has.
 */
public class PermissionUtils {

    private static final List<PermissionBean> unnoticed = new ArrayList<>();

    public static synchronized void addUnnoticedPermission(PermissionBean bean) {
        unnoticed.add(bean);
    }

    /**
     * Replays every kept result through SDKDYB.onRequestPermissionsResult, oldest first.
     */
    public static void noticedPermission() {
        List<PermissionBean> beans;
        // The list is copied and cleared under the lock, then replayed outside it, so a result
        // added during the replay waits for the next call.
        synchronized (PermissionUtils.class) {
            beans = new ArrayList<>(unnoticed);
            unnoticed.clear();
        }
        for (PermissionBean bean : beans) {
            SDKDYB.getInstance().onRequestPermissionsResult(bean.getRequestCode(), bean.getPermissions(), bean.getGrantResults());
        }
    }
}
