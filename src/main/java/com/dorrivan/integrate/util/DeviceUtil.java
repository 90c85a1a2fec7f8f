package com.dorrivan.integrate.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.util.SecurityUtil;

/**
 * Device facts sent with the log-server requests.
 */
public class DeviceUtil {

    private static String deviceId;
    /**
     * Empty until setIp is called, so readers get "" rather than null.
     */
    private static String ip = "";

    /**
     * The IMEI once READ_PHONE_STATE is granted (kept after the first read); until then, or where
     * the system refuses it, the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // Only a non-empty IMEI is cached. The Android id fallback is fetched on every call, so a
        // later grant can still yield the IMEI.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            // Some systems throw here even when the permission is granted. The Android id is
            // returned instead.
            LogUtil.e("getDeviceId: " + e);
        }
        return TextUtils.isEmpty(deviceId) ? getAndroidId(context) : deviceId;
    }

    /**
     * The app's versionName, "" when unknown.
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address, "" when it cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getLocalMacAddress(Context context) {
        try {
            // The application context is used, so the WifiManager holds no reference to an
            // activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Newer systems give apps a constant placeholder here instead of the real address.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return SecurityUtil.getAndroidId(context);
    }

    /**
     * The public ip that sdk.ip.php reported.
     */
    public static void setIp(String ip) {
        DeviceUtil.ip = ip;
    }

    public static String getIp() {
        return ip;
    }

    /**
     * The manifest meta-data value as text, null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }
            // A value of any type, such as an integer meta-data entry, comes back as its toString
            // text.
            Object value = appInfo.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
