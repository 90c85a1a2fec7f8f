/*
 * Invite result callback for success, failure or cancel; none of them carries data.
 */
package com.dorrivan.integrate.callback;

/**
 * 邀请回调
 */
public interface GameInviteCallBack {

    void inviteSuccess();

    void inviteFail();

    void inviteCancel();
}
