package com.dorrivan.gamecenter.sdk.listener;

/**
 * Result of a payment. onSuccess only follows a pay query the server answered as paid.
 */
public interface DybSdkPayListener {
    void onSuccess();
    void onFailed(String message);
}
