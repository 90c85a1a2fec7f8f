package com.dorrivan.integrate.callback;

/**
 * 视频广告回调
 */
public interface DybVideoAdCallback {
}
