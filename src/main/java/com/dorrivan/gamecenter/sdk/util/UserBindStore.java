/*
 * Saves and reads an ip string in the private "userBind" SharedPreferences file, logging each
 * save.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserBindStore {

    public static void saveIp(Context context,String ip) {
        SdkUtils.log("saveIp="+ip);
        SharedPreferences accountStore = context.getSharedPreferences("userBind", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountStore.edit();
        editor.putString("ip", ip);
        editor.apply();
    }

    public static String  getIp(Context context) {
        SharedPreferences accountStore = context.getSharedPreferences("userBind", Context.MODE_PRIVATE);
        // Returns the literal "0000" when no ip has been saved.
        return accountStore.getString("ip", "0000");
    }

}
