/*
 * Keeps SDK settings in two private SharedPreferences files: the image file name in "userdefine",
 * opened through the Activity from DybSdkMatrix.getActivity(), and every other value in "dyb",
 * opened through the Context the caller passes. When nothing was saved, the boolean getters return
 * false, getServerTime returns an empty string and getImgFile returns null. updateRegisterInfo and
 * needVerifyCode share a JSON record under "register". That record counts registrations made while
 * the stored server time stays the same, and the count starts again at 1 when the time changes.
 * stripSpecialChars is a separate string cleaner that touches no preferences.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * Needs DybSdkMatrix.getActivity() to return an Activity, unlike the methods below, which take
     * the Context as an argument.
     */
    public static String getImgFile() {
        SharedPreferences sp = DybSdkMatrix.getActivity().getSharedPreferences("userdefine", Context.MODE_PRIVATE);
        return sp.getString("img_file", null);
    }

    public static void setImgFile(String value) {
        SharedPreferences sp = DybSdkMatrix.getActivity().getSharedPreferences("userdefine", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("img_file", value);
    	// apply() updates the in-memory value at once and writes to disk in the background, so a
    	// following getImgFile already sees the new value.
    	editor.apply();
    }

    /**
     * 更新注册信息
     * @param context
     */
    public static void updateRegisterInfo(Context context){
        // serverTime is the key the stored count is compared against; an unset serverTime reads as
        // an empty string and is compared like any other value.
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);

        String registerInfo = sp.getString("register","");//json{"firstTime":...,"times":...}
        SdkUtils.log("注册信息="+registerInfo);
        SharedPreferences.Editor editor = sp.edit();
        String serverTime = AppPreferences.getServerTime(context);
        // With no record yet, a new one starts with firstTime set to the current serverTime and
        // times set to 1.
        if(TextUtils.isEmpty(registerInfo)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("firstTime",serverTime);
                jsonObject.put("times",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = jsonObject.toString();
            SdkUtils.log("第一次注册="+str);
            editor.putString("register",str);
            editor.apply();

        }else {
            try {
                JSONObject jsonObject = new JSONObject(registerInfo);
                int times = jsonObject.getInt("times");
                String firstTime = jsonObject.getString("firstTime");
                // For the same serverTime the count grows by one but stops at 10, so times 9
                // becomes 10 and 10 stays 10. Any other serverTime replaces firstTime and resets
                // times to 1.
                if(TextUtils.equals(serverTime,firstTime)){
                    jsonObject.put("times", times >=10?times:times + 1);
                }else {
                    jsonObject.put("firstTime",serverTime);
                    jsonObject.put("times", 1);
                }
                String str = jsonObject.toString();
                SdkUtils.log("保存信息="+str);
                editor.putString("register",str);
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 是否需要显示验证码
     */
    public static boolean needVerifyCode(Context context){
        // The register record is read only when the showVerifyCode flag is set.
        boolean showVerifyCode = isShowVerifyCode(context);
        if(showVerifyCode){
            String serverTime = getServerTime(context);
            SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
            String registerInfo = sp.getString("register","");//json{"firstTime":...,"times":...}
            SdkUtils.log("是否显示验证码,读取注册信息="+registerInfo);
            // An empty record makes new JSONObject throw, which lands in the catch and gives
            // false.
            try {
                JSONObject jsonObject = new JSONObject(registerInfo);
                String firstTime = jsonObject.getString("firstTime");
                int times = jsonObject.getInt("times");
                // Gives true only when the record belongs to the current serverTime and has
                // reached the cap of 10 kept by updateRegisterInfo: a record with times 10 gives
                // true, and one with times 9 gives false.
                return TextUtils.equals(firstTime, serverTime) && times >= 10;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public static void setServerTime(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("serverTime",value);
        editor.apply();
    }

    public static String getServerTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        return sp.getString("serverTime","");
    }

    public static void setShowVerifyCode(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("showVerifyCode",value);
        editor.apply();
    }

    public static boolean isShowVerifyCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        return sp.getBoolean("showVerifyCode",false);
    }


    public static void setOpenFloatWindow(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("openFloatWindow",value);
        editor.apply();
    }

    public static boolean isOpenFloatWindow(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        return sp.getBoolean("openFloatWindow",false);
    }




    public static void setDebugMode(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("debugMode",value);
        editor.apply();
    }

    public static boolean isDebugMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        return sp.getBoolean("debugMode",false);
    }



    public static void setAuth(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("auth",value);
        editor.apply();
    }

    public static boolean isAuth(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dyb", Context.MODE_PRIVATE);
        return sp.getBoolean("auth",false);
    }

    /**
     * Deletes every character listed in the class, ASCII and full-width punctuation alike, then
     * every plain space; for example "a b#c" becomes "abc".
     */
    public static String stripSpecialChars(String str) {
        String regEx = "[`~!@#$^&*+|''<>/?~！@#￥%……&*（）——+|【】‘；”“’。，、？]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll(""); //去除掉 特殊字符
        // Only the U+0020 space is removed; tabs and other whitespace stay.
        str = str.replace(" ", ""); //去除所有空格
        return str;
    }

}
