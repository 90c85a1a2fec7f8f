/*
 * Callback that PermissionFragment invokes once its permission check or request has finished.
 */
package com.dorrivan.integrate.permission;

/**
 * 权限请求回调接口
 */
public interface OnPermission {

    void onPermissionResult();
}
