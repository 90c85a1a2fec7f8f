/*
 * Abstract base for user-account integrations that gives every IUser method an empty default, so a
 * subclass overrides only the calls its platform supports. The constructor keeps the Activity in a
 * public field for those subclasses. The two query methods answer false, and the rest return
 * without doing anything or calling back.
 */
package com.dorrivan.integrate.adapter;

import android.app.Activity;

import com.dorrivan.integrate.api.IUser;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;

public abstract class DYBUserAdapter implements IUser {

    public Activity context;

    public DYBUserAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public void init(final Activity activity) {

    }

    @Override
    public void login(final Activity activity, final String ex) {

    }

    @Override
    public void antiAddiction(Activity activity) {

    }

    @Override
    public void exit(final Activity activity) {

    }

    @Override
    public void submitExtraData(final Activity activity, SubmitExtraDataParams subData) {

    }

    @Override
    public void setData(final Activity activity, SubmitExtraDataParams subData) {

    }

    @Override
    public void switchAccount(Activity activity) {

    }

    @Override
    public void logout(final Activity activity) {

    }

    @Override
    public void setFloatVisible(final boolean visible) {

    }

    /**
     * Both flags default to false, so a subclass that does not override them reports no QQ login
     * and no forum support.
     */
    @Override
    public boolean isLoginByQQ() {
        return false;
    }

    @Override
    public boolean isSupportForum() {
        return false;
    }

    @Override
    public void openForum(Activity activity) {
    }

}
