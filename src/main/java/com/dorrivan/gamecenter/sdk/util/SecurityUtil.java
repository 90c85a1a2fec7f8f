package com.dorrivan.gamecenter.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

public class SecurityUtil {

    /**
     * 当前时间戳(秒)
     */
    public static String currentTime() {
        // Whole seconds since the epoch; the integer division drops the milliseconds, so 12345 ms
        // gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * MD5, lower-case hex of the UTF-8 bytes; "" when the digest is not available.
     */
    public static String md5(String value) {
        StringBuilder builder = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits, so every digest is 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            // A null value also throws inside the try and lands here, so the result is "" rather
            // than a crash.
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 设备标识: md5 of the build's hardware fields, the same on every call for one device.
     */
    public static String getDeviceTag() {
        // The fields are joined with no separator, so the same text split differently across
        // fields hashes the same.
        return md5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT);
    }

    /**
     * 运营商名称, "" without a SIM.
     */
    public static String getCarrier(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tManager.getSimOperatorName();
    }

    /**
     * 分辨率, width*height in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
