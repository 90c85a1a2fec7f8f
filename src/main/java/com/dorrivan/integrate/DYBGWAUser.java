/*
 * Adapts the DYBUserAdapter user operations onto the DYBGWSDK singleton. Each override takes the
 * activity and forwards it, plus any data, to one DYBGWSDK call, so the class keeps no state of
 * its own. init also passes in the parameters held by the SDKDYB singleton.
 */
package com.dorrivan.integrate;

import android.app.Activity;

import com.dorrivan.integrate.adapter.DYBUserAdapter;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.sdk.DYBGWSDK;

public class DYBGWAUser extends DYBUserAdapter {
    public DYBGWAUser(Activity context) {
        super(context);
    }
    @Override
    public void init(Activity context) {
        DYBGWSDK.getInstance().initSDK(context, SDKDYB.getInstance().getSDKParams());
    }
    @Override
    public void login(Activity context, String exinfo) {
        DYBGWSDK.getInstance().login(context);
    }
    @Override
    public void switchAccount(Activity context) {
        DYBGWSDK.getInstance().switchAccount(context);
    }
    @Override
    public void exit(Activity context) {
        DYBGWSDK.getInstance().sdkExit(context);
    }
    @Override
    public void submitExtraData(Activity context, SubmitExtraDataParams dataParams) {
        // submitExtraData and setData both reach DYBGWSDK.setData with the same arguments, so the
        // two behave the same here.
        DYBGWSDK.getInstance().setData(context, dataParams);
    }
    @Override
    public void setData(Activity context, SubmitExtraDataParams dataParams) {
        DYBGWSDK.getInstance().setData(context, dataParams);
    }
    @Override
    public void logout(Activity context) {
        // logout maps to DYBGWSDK.sdkLogout, while exit maps to sdkExit.
        DYBGWSDK.getInstance().sdkLogout(context);
    }
    @Override
    public boolean isSupportForum() {
        // The forum flag comes straight from DYBGWSDK; openForum below calls it without checking
        // that flag.
        return DYBGWSDK.getInstance().isSupportForum();
    }
    @Override
    public void openForum(Activity context) {
        DYBGWSDK.getInstance().openForum(context);
    }
}
