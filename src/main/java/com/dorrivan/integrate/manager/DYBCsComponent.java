/*
 * Routes customer-service calls to an adapter from ComponentFactory and, when there is none, falls
 * back to local dialogs and to values held in UploadServer. The singleton's adapter is set only by
 * init(), so calls made before it, or after the factory returns null, take the fallback paths.
 */
package com.dorrivan.integrate.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dorrivan.achive.CsVipDialog;
import com.dorrivan.achive.SimulateDialog;
import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.adapter.DYBCsAdapter;
import com.dorrivan.integrate.bean.CustomerServiceParams;
import com.dorrivan.integrate.helper.UploadServer;

/**
 * 客服组件
 */
public class DYBCsComponent
{
    /**
     * 当前实例
     */
    private static DYBCsComponent instance;
    /**
     * 客服适配器
     */
    private DYBCsAdapter csAdapter;

    private DYBCsComponent()
    {
    }

    public static DYBCsComponent getInstance()
    {
        if (instance == null)
        {
            synchronized (DYBCsComponent.class)
            {
                if (instance == null)
                {
                    instance = new DYBCsComponent();
                }
            }
        }
        return instance;
    }

    public void init()
    {
        // Component id 3; a null result keeps every method on its fallback branch.
        this.csAdapter = (DYBCsAdapter) ComponentFactory.getInstance().initComponent(3);
    }

    /**
     * 打开客服页面
     * @param activity 上下文
     * @param params 客服服务参数
     */
    public void openServicePage(Activity activity, CustomerServiceParams params)
    {
        // Without an adapter, position 3 for a VIP role opens the VIP dialog. Any other
        // case lists params in a test dialog. params must not be null on either path.
        if (csAdapter == null)
        {
            if (params.getPosition() == 3 && UploadServer.isVip && !TextUtils.isEmpty(UploadServer.vipUrl))
            {
                CsVipDialog vipDialog = new CsVipDialog(activity, UploadServer.vipUrl);
                vipDialog.show();
            }
            else
            {
                SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_CUSTOMER_SERVICE, "调用客服接口", "以下是提交的信息：\n\n" + params.toString(), "知道了", "");
                simulateDialog.show();
            }
        }
        else
        {
            csAdapter.openServicePage(activity, params);
        }
    }

    public boolean isSupport()
    {
        if (csAdapter != null)
        {
            return csAdapter.isSupport();
        }
        // Without an adapter this reports false, unlike isSvip, which falls back to a cached flag.
        return false;
    }

    public boolean isSvip()
    {
        // The fallback reads the VIP flag from UploadServer, the same flag openServicePage checks
        // before showing the VIP dialog.
        return csAdapter == null ? UploadServer.isVip : csAdapter.isSvip();
    }
    public void setHistoricalTotalRecharg(String price)
    {
        // Without an adapter the amount is dropped; nothing stores it locally.
        if (csAdapter != null)
        {
            csAdapter.setHistoricalTotalRecharg(price);
        }
    }
}
