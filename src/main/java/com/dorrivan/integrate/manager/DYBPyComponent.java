/*
 * Routes payment calls to the pay adapter that init() gets from ComponentFactory, or simulates
 * them when no adapter is loaded. The adapter field is the only state: it stays null until init()
 * runs, and it remains null if the factory returns null. In that case py() shows the pay params in
 * a hint dialog and reports a pay failure. qzonePay() and expandablePay() only log, so their
 * callers hear nothing back.
 */
package com.dorrivan.integrate.manager;

import android.app.Activity;
import android.util.Log;

import com.dorrivan.achive.SimulateDialog;
import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.adapter.DYBPyAdapter;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.helper.SDKHelper;

import java.util.HashMap;

/**
 * 支付组件
 */
public class DYBPyComponent
{
    /**
     * 当前实例
     */
    private static DYBPyComponent instance;
    /**
     * 支付适配器
     */
    private DYBPyAdapter pyAdapter;

    private DYBPyComponent()
    {
    }

    public static DYBPyComponent getInstance()
    {
        if (instance == null)
        {
            synchronized (DYBPyComponent.class)
            {
                if (instance == null)
                {
                    instance = new DYBPyComponent();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before any pay method; until it runs, every call takes the simulate branch.
     */
    public void init()
    {
        // Factory type 1. A null result is simulate mode.
        this.pyAdapter = (DYBPyAdapter) ComponentFactory.getInstance().initComponent(1);
    }

    /**
     * True while no pay adapter is loaded.
     */
    public boolean isSimulate()
    {
        return pyAdapter == null;
    }

    /**
     * 调起渠道支付。未接入渠道时没有真实支付，只展示支付参数并按支付失败回调。
     */
    public void py(Activity activity, PayParams params)
    {
        if (pyAdapter != null)
        {
            pyAdapter.py(activity, params);
        }
        else
        {
            Log.i("DYB_SDK", "支付接口调用成功，待打渠道包~");
            SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_HINT, "支付接口测试",
                    "待打渠道包后，此处将调起渠道支付。\n当前未接入渠道，未发生实际支付，按支付失败回调。\n\n以下是支付参数：\n\n" + params.toString(),
                    "知道了", "");
            simulateDialog.show();
            // Fired right after show() returns, not when the user closes the dialog.
            SDKHelper.payFail();
        }
    }

    public void qzonePay(Activity activity, String serviceId, String roleId)
    {
        if (pyAdapter != null)
        {
            pyAdapter.qzonePay(activity, serviceId, roleId);
        }
        else
        {
            // No callback is fired in this branch, unlike the simulate branch of py.
            Log.i("DYB_SDK", "q点支付调用成功，待打渠道包~");
        }
    }

    public void expandablePay(Activity activity, HashMap<String, String> params)
    {
        if (pyAdapter != null)
        {
            pyAdapter.expandablePay(activity, params);
        }
        else
        {
            Log.i("DYB_SDK", "扩展支付调用成功，待打渠道包~ " + params);
        }
    }
}
