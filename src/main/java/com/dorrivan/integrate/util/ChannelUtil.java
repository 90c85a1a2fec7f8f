/*
 * Finds the sub-channel name by scanning the apk's zip entries and caches the result in static
 * fields. getChannel is synchronized and sets the read flag before reading, so the apk is opened
 * at most once, even when the read fails.
 */
package com.dorrivan.integrate.util;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The sub-channel a package carries: an empty entry META-INF/dybchannel_&lt;subChannel&gt; added to
 * the apk by the channel packer.
 */
public class ChannelUtil {

    private static final String CHANNEL_PREFIX = "META-INF/dybchannel_";

    private static String channel;
    private static boolean read;

    /**
     * Null when the package carries no sub-channel entry. The apk is read once.
     */
    public static synchronized String getChannel(Context context) {
        if (!read) {
            read = true;
            channel = readChannel(context.getApplicationInfo().sourceDir);
        }
        return channel;
    }

    private static String readChannel(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first match wins: "META-INF/dybchannel_abc" gives "abc". An entry that is
                // just the bare prefix is skipped.
                if (name.startsWith(CHANNEL_PREFIX) && name.length() > CHANNEL_PREFIX.length()) {
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
        } catch (IOException e) {
            // An unreadable apk is treated like one with no channel entry, and the null result is
            // cached for good.
            LogUtil.i("read channel: " + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
