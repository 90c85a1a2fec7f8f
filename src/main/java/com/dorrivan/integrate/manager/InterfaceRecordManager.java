/*
 * Tracks whether each required SDK call and Activity lifecycle callback has happened, and turns
 * the missing ones into a numbered report. Two static maps share the same integer keys: mRecord
 * holds a called flag per key, starting false, and mMessage holds the text shown while that key is
 * still false. addRecord sets a flag, and check() scans the flags to build either the problem list
 * or a success line, each stamped with the current time.
 */
package com.dorrivan.integrate.manager;

import com.dorrivan.integrate.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 接口记录管理器
 */
public class InterfaceRecordManager
{
    //接口调用记录
    public static final int APPLICATION = -1;
    public static final int LOGIN = 0;
    public static final int SET_DATA_BY_ENTER = 1;
    public static final int SET_DATA_BY_CREATE = 2;
    public static final int SET_DATA_BY_LEVELUP = 3;
    public static final int PAY = 5;
    public static final int INIT_SDK = 6;
    public static final int EXIT = 7;
    public static final int SWITCH = 8;
    //Activity生命周期回调记录
    public static final int ON_CREATE = 11;
    public static final int ON_START = 12;
    public static final int ON_RESUME = 13;
    public static final int ON_PAUSE = 14;
    public static final int ON_STOP = 15;
    public static final int ON_RESTART = 16;

    /**
     * Preloaded in the static block with 15 keys, each set to false; mMessage gets a message for
     * each of the same keys.
     */
    private static HashMap<Integer, Boolean> mRecord = new HashMap<>();
    private static HashMap<Integer, String> mMessage = new HashMap<>();

    static
    {
        mRecord.put(APPLICATION,false);
        mRecord.put(LOGIN,false);
        mRecord.put(PAY,false);
        mRecord.put(SET_DATA_BY_ENTER,false);
        mRecord.put(SET_DATA_BY_CREATE,false);
        mRecord.put(SET_DATA_BY_LEVELUP,false);
        mRecord.put(EXIT,false);
        mRecord.put(SWITCH,false);
        mRecord.put(INIT_SDK,false);
        mRecord.put(ON_CREATE,false);
        mRecord.put(ON_START,false);
        mRecord.put(ON_RESUME,false);
        mRecord.put(ON_PAUSE,false);
        mRecord.put(ON_STOP,false);
        mRecord.put(ON_RESTART,false);

        mMessage.put(APPLICATION,"未按要求配置Application");
        mMessage.put(LOGIN, "未调用登录接口: DYBSDK.login");
        mMessage.put(PAY, "未调用支付接口:DYBSDK.startPay");
        mMessage.put(SET_DATA_BY_ENTER, "未调用提交角色信息接口（进入游戏时）");
        mMessage.put(SET_DATA_BY_CREATE, "未调用提交角色信息接口（创建角色时）");
        mMessage.put(SET_DATA_BY_LEVELUP, "未调用提交角色信息接口（角色升级时）");
        mMessage.put(INIT_SDK, "未调用初始化接口：DYBSDK.initSDK");
        mMessage.put(SWITCH, "未设置切换账号监听：DYBSDK.switchListener");
        mMessage.put(EXIT, "未调用退出游戏：DYBSDK.exit");
        mMessage.put(ON_CREATE, "未回调生命周期：onCreate");
        mMessage.put(ON_START, "未回调生命周期：onStart");
        mMessage.put(ON_RESUME, "未回调生命周期：onResume");
        mMessage.put(ON_PAUSE, "未回调生命周期：onPause");
        mMessage.put(ON_STOP, "未回调生命周期：onStop");
        mMessage.put(ON_RESTART, "未回调生命周期：onRestart");
    }

    /**
     * Marks the type as done; repeated calls change nothing because the value simply stays true.
     */
    public static void addRecord(Integer type)
    {
        mRecord.put(type, true);
    }

    public static boolean hasRecord(Integer type)
    {
        if (mRecord.size() > 0)
        {
            return mRecord.get(type);
        }

        return false;
    }

    public static String check()
    {
        List<Integer> needCheckList = new ArrayList<>();
        String result = "";
        if (mRecord != null && mRecord.size() > 0)
        {
            Set<Integer> keys = mRecord.keySet();
            // HashMap iteration order is unspecified, so problems appear in the report in map
            // order, not in order of the constant values.
            for (Integer type : keys)
            {
                if (!mRecord.get(type))
                {
                    needCheckList.add(type);
                }
            }
            if (needCheckList.size() > 0)
            {
                result = getMessage(needCheckList);
            } else
            {
                // Reached only when every flag in mRecord is true.
                result = "\n\n\nSDK接入检测：\n时间："+ DateUtil.getDefaultTimeStringFormat("yyyy-MM-dd HH:mm:ss")+"\n结果：接入正确，请将此框截图发给我方对接运营人员！";
            }
        }

        return result;
    }

    private static String getMessage(List<Integer> needCheckList)
    {
        StringBuilder sBuilder = new StringBuilder();
        // The header uses the pattern yyyy-MM-dd HH:mm:ss through DateUtil, the same format as the
        // success message.
        String time = "\n\n\nSDK接入检测：\n时间："+DateUtil.getDefaultTimeStringFormat("yyyy-MM-dd HH:mm:ss");

        sBuilder.append(time);
        sBuilder.append("\n结果："+"检测到以下接入问题,请检查代码：\n");
        for (int i=0;i<needCheckList.size();i++)
        {
            int type = needCheckList.get(i);
            // Numbering starts at 1. For example, if LOGIN and PAY are the only unrecorded keys,
            // the report has two lines, numbered 1 and 2, each with its message, in the list's
            // order.
            sBuilder.append((i+1)+"、"+mMessage.get(type));
            sBuilder.append("\n");
        }

        return sBuilder.toString();
    }

}
