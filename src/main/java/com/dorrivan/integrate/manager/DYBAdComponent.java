/*
 * Forwards ad requests (init, banner, interstitial and video) to an adapter obtained from
 * ComponentFactory, and writes log lines in their place when no adapter exists. A single lazily
 * created instance holds the adapter. init() must run before the other methods for any call to
 * reach the adapter; until then adAdapter is null and each method takes its fallback branch. In
 * that fallback the init callback reports success at once, while the show methods only log and
 * never invoke their callbacks.
 */
package com.dorrivan.integrate.manager;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.adapter.DYBAdAdapter;
import com.dorrivan.integrate.callback.DybAdInitCallback;
import com.dorrivan.integrate.callback.DybBannerAdCallback;
import com.dorrivan.integrate.callback.DybInsertAdCallback;
import com.dorrivan.integrate.callback.DybVideoAdCallback;

/**
 * 广告相关
 */
public class DYBAdComponent
{
    /**
     * 当前实例
     */
    private static DYBAdComponent instance;
    /**
     * 广告适配器
     */
    private DYBAdAdapter adAdapter;

    private DYBAdComponent()
    {
    }

    public static DYBAdComponent getInstance()
    {
        if (instance == null)
        {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (DYBAdComponent.class)
            {
                if (instance == null)
                {
                    instance = new DYBAdComponent();
                }
            }
        }
        return instance;
    }

    public void init()
    {
        // Asks the factory for component id 2 and casts the result; a null result leaves every
        // method on its fallback branch.
        this.adAdapter = (DYBAdAdapter) ComponentFactory.getInstance().initComponent(2);
    }

    public void init(Activity activity, DybAdInitCallback dybAdInitCallback)
    {
        if (adAdapter != null)
        {
            adAdapter.init(activity, dybAdInitCallback);
        }
        else
        {
            Log.i("DYB_SDK", "广告插件初始化调用成功，待打渠道包~");
            // Reports success immediately so callers waiting on init can proceed;
            // dybAdInitCallback must not be null on this path.
            dybAdInitCallback.onSuccess();
        }
    }

    public void showBannerAd(Activity activity, DybBannerAdCallback dybBannerAdCallback)
    {
        if (adAdapter != null)
        {
            this.adAdapter.showBannerAd(activity, dybBannerAdCallback);
        }
        else
        {
            Log.i("DYB_SDK", "请求banner广告成功，待打渠道包~");
        }
    }

    public void showInsertAd(Activity activity, DybInsertAdCallback dybInsertAdCallback)
    {
        if (adAdapter != null)
        {
            this.adAdapter.showInsertAd(activity, dybInsertAdCallback);
        }
        else
        {
            Log.i("DYB_SDK", "请求插屏广告成功，待打渠道包~");
        }
    }

    public void showVideoAd(Activity activity, DybVideoAdCallback dybVideoAdCallback)
    {

        if (adAdapter != null)
        {
            this.adAdapter.showVideoAd(activity, dybVideoAdCallback);
        }
        else
        {
            Log.i("DYB_SDK", "请求视频广告成功，待打渠道包~");
        }
    }

    /**
     * Same as the two-argument form but passes position through to the adapter; the fallback
     * ignores it.
     */
    public void showVideoAd(Activity activity, int position, DybVideoAdCallback dybVideoAdCallback)
    {

        if (adAdapter != null)
        {
            this.adAdapter.showVideoAd(activity, position, dybVideoAdCallback);
        }
        else
        {
            Log.i("DYB_SDK", "请求视频广告成功，待打渠道包~");
        }
    }


    private void showToast(Activity activity, String string)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
