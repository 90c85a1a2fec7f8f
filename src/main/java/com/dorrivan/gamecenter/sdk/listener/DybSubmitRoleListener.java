package com.dorrivan.gamecenter.sdk.listener;

/**
 * Result of a role data report.
 */
public interface DybSubmitRoleListener {
    void onSuccess();
    void onFailed(String message);
}
