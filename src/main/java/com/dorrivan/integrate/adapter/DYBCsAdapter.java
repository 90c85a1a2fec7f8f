package com.dorrivan.integrate.adapter;

import android.app.Activity;

import com.dorrivan.integrate.bean.CustomerServiceParams;

/**
 * No-op customer-service adapter: a channel subclass overrides what it supports; here nothing is
 * supported and no page opens.
 */
public class DYBCsAdapter {

    public Activity context;

    public DYBCsAdapter(Activity mContext) {
        this.context = mContext;
    }

    public void openServicePage(Activity activity, CustomerServiceParams params) {

    }

    /**
     * False means openServicePage does nothing here; a subclass that opens a page overrides both
     * methods.
     */
    public boolean isSupport() {
        return false;
    }

    public boolean isSvip() {
        return false;
    }

    /**
     * The price arrives as a String and is not stored.
     */
    public void setHistoricalTotalRecharg(String price) {

    }
}
