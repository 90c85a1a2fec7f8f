/*
 * Decides whether to send the user to an external store app for an update and, if so, opens that
 * app through a deep link. updata is the single public entry point: it reads subChannel,
 * onlineVersion and taptap_appid from the SDKDYB parameter store and compares onlineVersion with
 * the installed versionCode. Each rejected condition is signalled by throwing Exception rather
 * than by returning a value.
 */
package com.dorrivan.integrate.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.util.LogUtil;

public class TapSdk {

    /**
     * A missing value becomes "", so the equality check in updata never receives null.
     */
    private static String getSubChannel(){
        String subChannel = SDKDYB.getInstance().getSDKParams().getValue("subChannel");
        if(subChannel == null){
            subChannel = "";
        }

        return subChannel;
    }

    /**
     * A missing or empty value counts as version 0; non-numeric text such as "1.2" throws
     * NumberFormatException to the caller.
     */
    private static int getOnlineVersion()throws NumberFormatException{
        String onlineVersion = SDKDYB.getInstance().getSDKParams().getValue("onlineVersion");
        if(TextUtils.isEmpty(onlineVersion)){
            onlineVersion = "0";
        }
        int onVersion = Integer.valueOf(onlineVersion);
        LogUtil.i("online Version=" + onVersion);
        return onVersion;
    }

    private static int getVersionCode(Activity activity) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0); //获取版本号
        int localVersion = packageInfo.versionCode;

        LogUtil.i("local version=" + localVersion);
        return localVersion;
    }

    public static void updata(Activity activity) throws  Exception{
        if(activity == null){
            throw new Exception("TapSdk update:activity is null");
        }
        if(!TextUtils.equals("nnzdxsg",getSubChannel())){
            throw new Exception("subchannel not equals nnzdxsg");
        }
        //是否需要更新
        if(getVersionCode(activity) >= getOnlineVersion()){
            // Example: local 12 and online 12 throws; online 13 lets the update continue; a
            // missing onlineVersion becomes 0, so every installed version throws.
            throw new Exception("版本不符合更新");
        }

        String packageName = "com.taptap";
        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        boolean  installTap = false;
        if (packageInfo != null) {
            installTap = true;
        }else{
            installTap = false;
        }



        String appId = SDKDYB.getInstance().getSDKParams().getValue("taptap_appid");


        // The app id is concatenated into the query without encoding.
        String url = "taptap://taptap.com/app?&app_id="+ appId +"&source=outer|update";
        LogUtil.i("tap url=" + url);

        if(installTap){
            openWebPage(activity, url);
        }

    }

    private static void openWebPage(Activity activity,String url) {

        Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // When no activity can handle the link, nothing is opened and no error is raised.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }

    }



}
