package com.dorrivan.integrate.adapter;

import android.app.Activity;

import com.dorrivan.integrate.bean.PayParams;

import java.util.HashMap;

/**
 * Abstract base giving every pay call an empty body, so a subclass overrides only what its
 * channel supports.
 */
public abstract class DYBPyAdapter {

    /**
     * Set only by the constructor with the activity from ComponentFactory.init, which may differ
     * from the activity passed to each pay call.
     */
    public Activity context;

    public DYBPyAdapter(Activity context) {
        this.context = context;
    }

    public void py(final Activity activity, final PayParams params) {

    }

    public void qzonePay(final Activity activity, final String serviceId, final String roleId) {

    }

    public void expandablePay(final Activity activity, HashMap<String, String> params) {

    }
}
