/*
 * Holds a cover Bitmap and a channel number for a share, and both can only be set. toString prints
 * the channel and the bitmap's default object string, not its pixels.
 */
package com.dorrivan.integrate.bean;

import android.graphics.Bitmap;

/**
 * 分享参数
 */
public class ShareParams {

    private Bitmap shareBitmap;//分享显示的封面图片
    private int shareChannel;//分享渠道值

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    @Override
    public String toString() {
        return "shareChannel:" + shareChannel + "\n"
                + "shareBitmap:" + shareBitmap;
    }
}
