package com.dorrivan.gamecenter.sdk.listener;

/**
 * Result of a login: the user id, the login token and whether the account was just registered.
 */
public interface DybSdkLoginListener {
    void onSuccess(long userId, String token, boolean isRegister);
    void onFailed(String message);
}
