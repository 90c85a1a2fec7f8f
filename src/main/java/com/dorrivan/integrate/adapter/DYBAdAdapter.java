/*
 * No-op implementation of the ad interface. It keeps the Activity given to its constructor in a
 * public field, and each ad method returns at once without touching its callback, so a caller
 * waiting for an init or ad result from this class gets none.
 */
package com.dorrivan.integrate.adapter;

import android.app.Activity;

import com.dorrivan.integrate.api.IAd;
import com.dorrivan.integrate.callback.DybAdInitCallback;
import com.dorrivan.integrate.callback.DybBannerAdCallback;
import com.dorrivan.integrate.callback.DybInsertAdCallback;
import com.dorrivan.integrate.callback.DybVideoAdCallback;

public class DYBAdAdapter implements IAd {

    public Activity context;


    public DYBAdAdapter(Activity mContext) {
        this.context = mContext;
    }

    /**
     * Empty body: the callback is never invoked, neither for success nor for failure.
     */
    @Override
    public void init(final Activity mContext, final DybAdInitCallback callback) {

    }

    @Override
    public void showVideoAd(final Activity mContext, final DybVideoAdCallback callback) {

    }

    @Override
    public void showVideoAd(Activity mContext, int index, DybVideoAdCallback adcallback) {

    }

    @Override
    public void showBannerAd(Activity mContext, DybBannerAdCallback callback) {

    }

    @Override
    public void showInsertAd(Activity mContext, DybInsertAdCallback callback) {

    }


}
