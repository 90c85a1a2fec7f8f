/*
 * Fronts the user and account features (login, account switch, role data submission,
 * anti-addiction, float window, forum, logout and exit) for a single adapter taken from
 * ComponentFactory. Until init() sets that adapter, or if the factory returned null, the
 * interactive calls show simulated dialogs describing what was requested, while submitExtraData,
 * setFloatVisible, init(Activity) and doAntiAddiction do nothing. The exit fallback appends
 * InterfaceRecordManager's integration check, so the exit dialog reports which required calls were
 * never recorded.
 */
package com.dorrivan.integrate.manager;

import android.app.Activity;
import android.widget.Toast;

import com.dorrivan.achive.SimulateDialog;
import com.dorrivan.achive.SimulateLoginDialog;
import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.adapter.DYBUserAdapter;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;

/**
 * 用户组件
 */
public class DYBUserComponent
{
    /**
     * 当前实例
     */
    private static DYBUserComponent instance;
    /**
     * 用户适配器
     */
    private DYBUserAdapter userAdapter;

    private DYBUserComponent()
    {
    }

    public static DYBUserComponent getInstance()
    {
        // Creates the instance on first call; unlike the ad and customer-service components, no
        // lock is taken around the check.
        if (instance == null)
        {
            instance = new DYBUserComponent();
        }
        return instance;
    }

    public void init()
    {
        // Component id 0; this must run before init(Activity), which does nothing while the
        // adapter is null.
        this.userAdapter = (DYBUserAdapter) ComponentFactory.getInstance().initComponent(0);
    }

    public void init(Activity activity)
    {
        if (userAdapter != null)
        {
            userAdapter.init(activity);
        }
    }

    public void login(Activity activity, String extraInfo)
    {
        if (userAdapter == null)
        {
            // The fallback shows a simulated login dialog; extraInfo is not used on this path.
            SimulateLoginDialog loginDialog = new SimulateLoginDialog(activity, SimulateLoginDialog.TYPE_LOGIN, "登录接口测试", "登录", "取消");
            loginDialog.show();
        }
        else
        {
            userAdapter.login(activity, extraInfo);
        }
    }

    public void switchAccount(Activity activity)
    {
        if (userAdapter == null)
        {
            SimulateLoginDialog loginDialog = new SimulateLoginDialog(activity, SimulateLoginDialog.TYPE_LOGIN, "切换账号接口测试", "登录", "取消");
            loginDialog.show();
        }
        else
        {
            userAdapter.switchAccount(activity);
        }
    }

    public void submitExtraData(Activity activity, SubmitExtraDataParams params)
    {
        if (userAdapter != null)
        {
            userAdapter.submitExtraData(activity, params);
        }
    }

    /**
     * 退出游戏，未接入渠道时显示接入检测结果
     * @param activity
     */
    public void exit(Activity activity)
    {
        if (userAdapter == null)
        {
            // check() returns either the list of tracked interfaces and lifecycle callbacks that
            // were never recorded or a timestamped success line, and the result is appended to the
            // exit prompt.
            String checkMessage = InterfaceRecordManager.check();

            SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_EXIT_APP, "提示", "是否退出游戏？"+checkMessage, "是的", "再玩玩");
            simulateDialog.show();
        }
        else
        {
            userAdapter.exit(activity);
        }

    }

    /**
     * 设置悬浮框的显示、隐藏
     *
     * @param isVisible true 显示，false 隐藏
     */
    public void setFloatVisible(boolean isVisible)
    {
        if (userAdapter != null)
        {
            userAdapter.setFloatVisible(isVisible);
        }

    }

    /**
     * 提交数据使用。
     *
     * @param activity
     * @param params
     */
    public void setData(Activity activity, SubmitExtraDataParams params)
    {
        if (userAdapter == null) {
            // Without an adapter the submitted params are shown in a test dialog chosen by submit
            // type.
            showSetDataDialog(activity, params);
        } else {
            userAdapter.setData(activity, params);
        }

    }

    /**
     * 防沉迷查询
     *
     * @param activity
     */
    public void doAntiAddiction(Activity activity)
    {
        if (userAdapter != null) {
            userAdapter.antiAddiction(activity);
        }
    }
    private void showSetDataDialog(Activity activity, SubmitExtraDataParams params) {
        int type = -1;
        String title = "";
        // Maps submit type to dialog type and title; for example, type 2 yields
        // TYPE_SET_DATA_BY_CREATE with the create-role title. Any value outside 1 to 4 keeps type
        // -1 and an empty title, and a dialog is still shown.
        switch (params.getSubmitType())
        {
            case 1:
                type = SimulateDialog.TYPE_SET_DATA_BY_ENTER;
                title = "提交信息接口测试(进入游戏)";
                break;
            case 2:
                type = SimulateDialog.TYPE_SET_DATA_BY_CREATE;
                title = "提交信息接口测试(创建角色)";
                break;
            case 3:
                type = SimulateDialog.TYPE_SET_DATA_BY_LEVELUP;
                // Level-up submissions show a short toast instead of a dialog and return early, so
                // the shared dialog code below is skipped.
                Toast.makeText(activity, "角色升级提交数据：\n" + params.toString(), Toast.LENGTH_SHORT).show();
                //不要展示弹框
                return;
            case 4:
                type = SimulateDialog.TYPE_SET_DATA_BY_EXIT;
                title = "提交信息接口测试(退出游戏)";
                break;
        }
        SimulateDialog simulateDialog = new SimulateDialog(activity, type, title, "以下是提交的信息：\n\n" + params.toString(), "知道了", "");
        simulateDialog.show();
    }
    public boolean isLoginByQQ()
    {
        if (userAdapter != null)
        {
            return userAdapter.isLoginByQQ();
        }
        else
        {
            // With no adapter the fallback answers true, as isSupportForum also does.
            return true;
        }
    }


    public void logout(Activity activity)
    {
        if (userAdapter == null)
        {
            SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_LOGOUT, "提示", "是否退出账号？", "确定", "取消");
            simulateDialog.show();
        }
        else
        {
            userAdapter.logout(activity);
        }

    }

    /**
     * 打开渠道SDK内置社区
     * @param activity
     */
    public void openForum(Activity activity)
    {
        if (userAdapter != null)
        {
            userAdapter.openForum(activity);
        }
        else
        {
            SimulateDialog simulateDialog = new SimulateDialog(activity, SimulateDialog.TYPE_FORUM, "提示", "待打包渠道SDK后，跳转至渠道游戏社区", "知道了", "");
            simulateDialog.show();
        }
    }

    /**
     * 查询是否有渠道SDK内部的社区功能
     * @return true 有，false 没有
     */
    public boolean isSupportForum()
    {
        if (userAdapter != null)
        {
            return userAdapter.isSupportForum();
        }
        // Reports forum support when no adapter exists, matching openForum's fallback, which shows
        // a placeholder dialog.
        return true;
    }

}
