/*
 * Holds the channel, image and link of an invite. It has only setters, so the values are read back
 * here only through toString, one field per line.
 */
package com.dorrivan.integrate.bean;

/**
 * 邀请参数
 */
public class InviteParams {

    private int inviteChannel;//邀请的渠道值
    private String inviteImageUrl;//邀请的图片地址
    private String inviteUrl;//邀请的跳转地址

    public void setInviteChannel(int inviteChannel) {
        this.inviteChannel = inviteChannel;
    }

    public void setInviteImageUrl(String inviteImageUrl) {
        this.inviteImageUrl = inviteImageUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    @Override
    public String toString() {
        return "inviteChannel:" + inviteChannel + "\n"
                + "inviteImageUrl:" + inviteImageUrl + "\n"
                + "inviteUrl:" + inviteUrl;
    }
}
