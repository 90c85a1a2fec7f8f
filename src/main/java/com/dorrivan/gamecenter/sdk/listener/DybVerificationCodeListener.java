/*
 * A callback with no arguments that reports whether a verification-code step succeeded or failed.
 */
package com.dorrivan.gamecenter.sdk.listener;

public interface DybVerificationCodeListener {
    void onSuccess();
    void onFailed();
}
