/*
 * Decides whether the app runs in an emulator by matching Build fingerprint, model, manufacturer,
 * brand, device and product values against strings that emulator images report; the context
 * argument is not read.
 */
package com.dorrivan.integrate.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the Build fields that emulator images set.
 */
public class EmulatorChecker {

    public static boolean isEmulator(Context context) {
        // One match is enough; brand and device count only when both start with generic, product
        // values must match exactly, and model and manufacturer need only contain the text.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "sdk_x86".equals(Build.PRODUCT)
                || "vbox86p".equals(Build.PRODUCT);
    }
}
