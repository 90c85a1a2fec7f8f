package com.dorrivan.gamecenter.sdk.permission;

import java.util.List;

/**
 * Result of a PermissionRequest. Both may be called for one request when only some permissions
 * were granted.
 */
public interface PermissionCallback {
    /**
     * @param permissions the permissions granted
     * @param isAll       whether every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean isAll);

    /**
     * @param permissions the permissions denied
     * @param never       whether one of them was denied with "don't ask again"
     */
    void onDenied(List<String> permissions, boolean never);
}
