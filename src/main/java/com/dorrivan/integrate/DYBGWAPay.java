/*
 * A pay adapter that hands each py call, with the activity and PayParams unchanged, to the
 * DYBGWSDK singleton.
 */
package com.dorrivan.integrate;

import android.app.Activity;

import com.dorrivan.integrate.adapter.DYBPyAdapter;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.sdk.DYBGWSDK;

public class DYBGWAPay extends DYBPyAdapter {
    public DYBGWAPay(Activity context) {
        super(context);
    }
    @Override
    public void py(Activity context, PayParams params) {
        DYBGWSDK.getInstance().pay(context, params);
    }
}
