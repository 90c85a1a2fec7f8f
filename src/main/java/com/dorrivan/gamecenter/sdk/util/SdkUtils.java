/*
 * Static helpers shared across the SDK: setting up a directory on device storage, showing toasts,
 * checking usernames, passwords and phone numbers, reading and writing private files, and querying
 * the screen, installed packages and device settings. Several methods reach the current activity
 * through DybSdkMatrix.getActivity(), so they need that activity to be set. Debug toasts appear
 * only while UserSession reports logging enabled. deleteFile resolves names under appDir, which is
 * set only by ensureAppDir, whereas writeFile and openInputFile use the activity's private files
 * directory.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SdkUtils {

    /**
     * Full path of the per-app directory; it stays null until ensureAppDir runs.
     */
    private static String appDir = null;
    private static String appDirSuffix = "/com.dorrivan.game.sdk";

    /**
     * Builds the path from the storage root, then the suffix directory, then the host package
     * name, as in <root>/com.dorrivan.game.sdk/<package>, and creates any missing levels. The
     * results of mkdirs are not checked.
     */
    public static void ensureAppDir() {
        String rootDir = getStorageRoot();
        File rootFile = new File(rootDir + appDirSuffix);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        appDir = rootDir + appDirSuffix + File.separator + DybSdkMatrix.getActivity().getPackageName();
        File appDirFile = new File(appDir);
        if (!appDirFile.exists()) {
            appDirFile.mkdirs();
        }
    }

    public static void log(String message) {
        Logger.logInfo(message);
    }

    public static void showToast(Activity act, String message) {
        Toast aboutToast = Toast.makeText(act, message, Toast.LENGTH_SHORT);
        aboutToast.show();
    }

    public static void showToast(Activity act, int textId) {
        Toast aboutToast = Toast.makeText(act, textId, Toast.LENGTH_SHORT);
        aboutToast.show();
    }

    public static void showDebugToast(Activity act, int textId) {
        if (UserSession.getInstance().isLogEnabled()) {
            Toast aboutToast = Toast.makeText(act, textId, Toast.LENGTH_SHORT);
            aboutToast.show();
        }
    }

    public static void showDebugToast(Activity act, String message) {
        if (UserSession.getInstance().isLogEnabled()) {
            Toast aboutToast = Toast.makeText(act, message, Toast.LENGTH_SHORT);
            aboutToast.show();
        }
    }

    /**
     * Returns true only for exactly 11 characters that are all digits: "12345678901" passes and
     * "1234567890" fails on length. Character.isDigit also accepts non-ASCII digits, and a null
     * argument throws.
     */
    public static boolean isPhoneNumber(String username) {
        boolean isPhoneNumber = false;
        int num = username.length();
        if (num != 11) {
            return isPhoneNumber;
        }
        for (int i = 0; i < num; i++) {
            if (!Character.isDigit(username.charAt(i))) {
                return isPhoneNumber;
            }
        }
        isPhoneNumber = true;
        return isPhoneNumber;
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits that start with a letter: "abc123" passes, and
     * "1abcde" fails on its first character. The length test runs first, so charAt(0) is never
     * reached on an empty string.
     */
    public static boolean isValidUsername(String username) {
        int num = username.length();
        // L 6-20
        return num >= 6 && num <= 20 && username.matches("^[a-zA-Z0-9]*") &&
                Character.isLetter(username.charAt(0));
    }

    /**
     * Uses the same character rule as usernames, with a length range of 6 to 32 and no rule for
     * the first character.
     */
    public static boolean isValidPassword(String password) {
        int num = password.length();
        // L 6-32
        return num >= 6 && num <= 32 && password.matches("^[a-zA-Z0-9]*");
    }

    /**
     * A null name is ignored, and a name with no existing file does nothing.
     */
    public static void deleteFile(String filename) {
        if (filename != null) {
            File file = new File(appDir + File.separator + filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 将内容写入到文件
     */
    public static void writeFile(byte[] buffer, String filename) {
        // With no current activity, the write is dropped without any message.
        if (DybSdkMatrix.getActivity() == null)
            return;
        // MODE_PRIVATE replaces any existing content rather than appending. try-with-resources
        // closes the stream even when the write fails.
        try (FileOutputStream fos = DybSdkMatrix.getActivity().openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist; otherwise the caller owns the stream and must
     * close it.
     */
    public static FileInputStream openInputFile(String filename) {
        FileInputStream fis = null;
        try {
            fis = DybSdkMatrix.getActivity().openFileInput(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fis;
    }

    /**
     * Uses external storage when it is mounted, and the activity's cache directory otherwise.
     */
    private static String getStorageRoot() {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = DybSdkMatrix.getActivity().getCacheDir().getAbsolutePath();
        }
        return root;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 安装包名是否存在
     */
    public static boolean isWeChatInstalled(Context context) {
        boolean isWechat = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        if (null == pkgList) {
            return isWechat;
        }
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo packageInfo = pkgList.get(i);
            String packageName = packageInfo.packageName;
            if (packageName.equals("com.tencent.mm")) {
                isWechat = true;
                break;
            }
        }
        return isWechat;
    }

    /**
     * Checks whether any installed activity can handle a VIEW intent for a fixed custom-scheme
     * URI; resolveActivity returns null when none can.
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Returns the width at index 0 and the height at index 1, in pixels, for the activity's
     * default display.
     */
    public static int[] getScreenSize(Activity context) {
        int[] size = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        Logger.logInfo("screenWidth=" + size[0] + ",screenHeight=" + size[1]);
        return size;
    }

    /**
     * Returns versionCode as a string, or "0" when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        int verCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(verCode);
    }

    public static void checkTargetSdk(Activity activity) {
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        // M is API level 23. Apps that target a lower level only get a debug toast; nothing else
        // changes.
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            showDebugToast(activity, ResourceHelper.getStringId("dyb_reset_target_sdk"));
        }
    }

    /**
     * Reads the ANDROID_ID secure setting through the current activity's content resolver.
     */
    public static String getAndroidId() {
        ContentResolver cr = DybSdkMatrix.getActivity().getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }
}
