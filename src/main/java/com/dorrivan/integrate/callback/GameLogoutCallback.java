/*
 * Single-method callback that is notified when a logout has happened.
 */
package com.dorrivan.integrate.callback;

/**
 * 注销回调
 */
public interface GameLogoutCallback {

    void onLogout();
}
