package com.dorrivan.gamecenter.sdk.listener;

/**
 * Result of SDK init.
 */
public interface DybInitListener {
    void onSuccess();
    void onFailed(String message);
}
