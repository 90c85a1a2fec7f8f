/*
 * Single-method callback reporting that ad initialization succeeded; it declares no failure
 * method.
 */
package com.dorrivan.integrate.callback;

/**
 * 广告初始化回调
 */
public interface DybAdInitCallback {

    void onSuccess();
}
