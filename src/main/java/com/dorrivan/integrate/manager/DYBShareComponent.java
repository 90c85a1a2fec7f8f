/*
 * Stands in for channel sharing. Each call shows a SimulateDialog built from the given params and
 * then reports failure through SDKHelper, so the game's failure path runs every time. share,
 * parise and invite fire shareFail, likeFail and inviteFail; launchMarket only shows a hint and
 * fires nothing, and init only logs. Apart from the lazily made instance there is no state.
 */
package com.dorrivan.integrate.manager;

import android.app.Activity;
import android.util.Log;

import com.dorrivan.achive.SimulateDialog;
import com.dorrivan.integrate.bean.InviteParams;
import com.dorrivan.integrate.bean.PariseParams;
import com.dorrivan.integrate.bean.ShareParams;
import com.dorrivan.integrate.helper.SDKHelper;

/**
 * 分享组件。没有分享适配器（ComponentFactory 没有分享类型），所以只展示传入的参数；
 * 没有实际分享、点赞或邀请，按失败回调。
 */
public class DYBShareComponent
{
    /**
     * 当前实例
     */
    private static DYBShareComponent instance;

    private DYBShareComponent()
    {
    }

    public static DYBShareComponent getInstance()
    {
        if (instance == null)
        {
            synchronized (DYBShareComponent.class)
            {
                if (instance == null)
                {
                    instance = new DYBShareComponent();
                }
            }
        }
        return instance;
    }

    public void init()
    {
        Log.i("DYB_SDK", "分享组件初始化，待打渠道包~");
    }

    /**
     * params must be non-null, because toString() is called on it to fill the dialog; the same
     * holds for parise and invite.
     */
    public void share(Activity activity, ShareParams params)
    {
        SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_HINT, "分享接口测试",
                "待打包渠道SDK后调起渠道分享，本次未实际分享，按分享失败回调。\n\n以下是分享参数：\n\n" + params.toString(), "知道了", "");
        simulateDialog.show();
        // Fired right after show(), while the dialog may still be on screen.
        SDKHelper.shareFail();
    }

    /**
     * 打开应用商店或类似应用
     */
    public void launchMarket(Activity activity)
    {
        SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_HINT, "提示", "待打包渠道SDK后，跳转至应用商店", "知道了", "");
        simulateDialog.show();
    }

    public void parise(Activity activity, PariseParams params)
    {
        SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_HINT, "点赞接口测试",
                "待打包渠道SDK后调起渠道点赞，本次未实际点赞，按点赞失败回调。\n\n以下是点赞参数：\n\n" + params.toString(), "知道了", "");
        simulateDialog.show();
        // parise is reported to the game through SDKHelper.likeFail.
        SDKHelper.likeFail();
    }

    public void invite(Activity activity, InviteParams params)
    {
        SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_HINT, "邀请接口测试",
                "待打包渠道SDK后调起渠道邀请，本次未实际邀请，按邀请失败回调。\n\n以下是邀请参数：\n\n" + params.toString(), "知道了", "");
        simulateDialog.show();
        SDKHelper.inviteFail();
    }
}
