/*
 * Contract for ad integrations: one init call plus video, banner and interstitial display calls,
 * each taking the current Activity and a typed callback. The second video overload adds an int
 * index whose meaning is left to the implementation.
 */
package com.dorrivan.integrate.api;

import android.app.Activity;

import com.dorrivan.integrate.callback.DybAdInitCallback;
import com.dorrivan.integrate.callback.DybBannerAdCallback;
import com.dorrivan.integrate.callback.DybInsertAdCallback;
import com.dorrivan.integrate.callback.DybVideoAdCallback;

public interface IAd {

    void init(Activity mContext, DybAdInitCallback adcallback);

    void showVideoAd(final Activity mContext, final DybVideoAdCallback callback);

    void showVideoAd(final Activity mContext, int index, final DybVideoAdCallback adcallback);

    void showBannerAd(final Activity mContext,final DybBannerAdCallback adcallback);

    void showInsertAd(final Activity mContext,final DybInsertAdCallback adcallback);


}
