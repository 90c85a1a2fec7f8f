/*
 * Holds the callbacks the game registers, one field for each kind of event. The class keeps no
 * other state and checks nothing: each setter overwrites its slot, and each getter returns
 * whatever is there, which is null before the first set or after null is set. Code that fires a
 * callback must therefore check the getter's result for null. The class does not make itself a
 * singleton, so every part that registers or fires callbacks must share the same instance to see
 * the same set.
 */
package com.dorrivan.integrate.manager;

import com.dorrivan.integrate.callback.GameAntiAddictionCallBack;
import com.dorrivan.integrate.callback.GameExitCallBack;
import com.dorrivan.integrate.callback.GameInitCallBack;
import com.dorrivan.integrate.callback.GameInviteCallBack;
import com.dorrivan.integrate.callback.GameLoginCallBack;
import com.dorrivan.integrate.callback.GameLogoutCallback;
import com.dorrivan.integrate.callback.GamePariseCallBack;
import com.dorrivan.integrate.callback.GamePayCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.callback.GameShareCallBack;
import com.dorrivan.integrate.callback.GameSubmitDataCallBack;
import com.dorrivan.integrate.callback.SDKSwitchCallBack;

/**
 * 游戏回调的持有者
 */
public class SDKListenerManager {

    private GameInitCallBack initCallBack;
    /**
     * Serves both login and account-switch results; the request to perform a switch goes to
     * switchCallBack instead.
     */
    private GameLoginCallBack loginCallBack;
    private GameLogoutCallback logoutCallback;
    private GameExitCallBack exitCallBack;
    /**
     * Typed as the base pay callback, so a GameNewPayCallBack stored here is seen through this
     * type. Reaching payTransactionId needs an instanceof check and a cast.
     */
    private GamePayCallBack payCallBack;
    private GameSetDataBack setDataBack;
    private GameSubmitDataCallBack submitDataCallBack;
    private GameShareCallBack shareCallBack;
    private GamePariseCallBack pariseCallBack;
    private GameInviteCallBack inviteCallBack;
    private GameAntiAddictionCallBack antiAddictionCallBack;
    private SDKSwitchCallBack switchCallBack;

    public GameInitCallBack getInitCallBack() {
        return initCallBack;
    }

    /**
     * Replaces any earlier init callback. Since there is one slot per kind, registering twice
     * keeps only the last one, and the same holds for every setter below.
     */
    public void setInitCallBack(GameInitCallBack initCallBack) {
        this.initCallBack = initCallBack;
    }

    public GameLoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void setLoginCallBack(GameLoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public GameLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(GameLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public GameExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    public void setExitCallBack(GameExitCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
    }

    public GamePayCallBack getPayCallBack() {
        return payCallBack;
    }

    public void setPayCallBack(GamePayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public GameSetDataBack getSetDataBack() {
        return setDataBack;
    }

    public void setSetDataBack(GameSetDataBack setDataBack) {
        this.setDataBack = setDataBack;
    }

    /**
     * Nothing registers a submit-data callback, so this stays null.
     */
    public GameSubmitDataCallBack getSubmitDataCallBack() {
        return submitDataCallBack;
    }

    public GameShareCallBack getShareCallBack() {
        return shareCallBack;
    }

    public void setShareCallBack(GameShareCallBack shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    public GamePariseCallBack getPariseCallBack() {
        return pariseCallBack;
    }

    public void setPariseCallBack(GamePariseCallBack pariseCallBack) {
        this.pariseCallBack = pariseCallBack;
    }

    public GameInviteCallBack getInviteCallBack() {
        return inviteCallBack;
    }

    public void setInviteCallBack(GameInviteCallBack inviteCallBack) {
        this.inviteCallBack = inviteCallBack;
    }

    public GameAntiAddictionCallBack getAntiAddictionCallBack() {
        return antiAddictionCallBack;
    }

    public void setAntiAddictionCallBack(GameAntiAddictionCallBack antiAddictionCallBack) {
        this.antiAddictionCallBack = antiAddictionCallBack;
    }

    public SDKSwitchCallBack getSwitchCallBack() {
        return switchCallBack;
    }

    public void setSwitchCallBack(SDKSwitchCallBack switchCallBack) {
        this.switchCallBack = switchCallBack;
    }
}
