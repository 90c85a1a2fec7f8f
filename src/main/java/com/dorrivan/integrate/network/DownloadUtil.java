/*
 * Downloads one file over HTTP on a new background thread, then asks the system to open it as an
 * apk install. download() picks the app's external files dir, falling back to the cache dir, and
 * streams the body there in 8 KB blocks. On any IOException it logs, shows a toast and stops
 * without installing. Only after a full download does it post the install intent to the UI thread.
 * No fields are shared between calls, but two calls with the same fileName write to the same file.
 */
package com.dorrivan.integrate.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorrivan.integrate.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the game's update apk and opens the installer for it.
 */
public class DownloadUtil {

    /**
     * Applies to connecting and to each read separately, not to the whole download.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Saves url as fileName in the app's external files dir (the cache dir when there is none) on
     * a background thread, then starts an ACTION_VIEW install intent for it.
     */
    public void download(final Activity activity, final String url, final String fileName) {
        LogUtil.toast(activity, "开始下载游戏更新");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = activity.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is not available.
                if (dir == null) {
                    dir = activity.getCacheDir();
                }
                final File apk = new File(dir, fileName);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // Any code other than 200, such as 404, takes the same failure path as a
                    // network error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    // An existing file with this name is truncated and overwritten.
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (IOException e) {
                    LogUtil.e("download " + url + " failed: " + e);
                    LogUtil.toast(activity, "下载失败，请检查网络后重试");
                    return;
                }
                // Reached only after the copy loop finished without an IOException.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(intent);
                        } catch (RuntimeException e) {
                            // A file:// uri is refused from Android 7 on (it needs a FileProvider).
                            LogUtil.e("install " + apk + " failed: " + e);
                            LogUtil.toast(activity, "安装包已下载：" + apk.getAbsolutePath());
                        }
                    }
                });
            }
        }).start();
    }
}
