/*
 * Keeps one requestCode, permissions and grantResults triple, as delivered to a permission result
 * callback, so it can be handed on later. The arrays are stored and returned as the same
 * references, not copied.
 */
package com.dorrivan.integrate.bean;

import java.util.Arrays;

/**
 * 一次权限请求的结果，等Activity回调设置后再转交
 */
public class PermissionBean {

    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    public PermissionBean(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the contents, for example [android.permission.CAMERA] and [0];
        // plain concatenation would print only the array's identity.
        return "requestCode:" + requestCode + "\n"
                + "permissions:" + Arrays.toString(permissions) + "\n"
                + "grantResults:" + Arrays.toString(grantResults);
    }
}
