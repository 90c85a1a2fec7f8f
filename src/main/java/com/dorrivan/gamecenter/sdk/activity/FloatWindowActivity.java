/*
 * Shows the user-center web page in a half-screen panel over the game, and passes the page's
 * file-upload requests to a gallery-or-camera chooser. onCreate sizes the web view from the host
 * game's orientation, sets up the clients and the "dybJs" bridge, and then loads the page. When
 * the page asks for a file, FileChooserClient stores its callback in fileCallback or
 * fileCallbackMulti. checkCameraPermission then leads to openImageChooser, and onActivityResult
 * hands the picked or captured Uri back through whichever callback is set and clears it. A tap on
 * the root layout and the back key both close through closeWindow, so the exit animation matches
 * the orientation.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.net.ApiUrls;
import com.dorrivan.gamecenter.sdk.permission.PermissionCallback;
import com.dorrivan.gamecenter.sdk.permission.PermissionRequest;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FloatWindowActivity extends Activity {
    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams webLayoutParams;

    private WebView webView;
    /**
     * Page callback for the single-Uri chooser path. It is non-null only between openChooser and
     * handleSingleFileResult, and onActivityResult tests it before fileCallbackMulti.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Page callback from onShowFileChooser; it is set there and cleared by handleMultiFileResult.
     */
    private ValueCallback<Uri[]> fileCallbackMulti;
    /**
     * File Uri given to the camera as its output. It is returned to the page when the chooser
     * result carries no Uri of its own.
     */
    private Uri cameraImageUri;

    /**
     * Used by startActivityForResult in openImageChooser and checked in onActivityResult, so
     * results from any other launch are ignored.
     */
    private int requestCode = 1234;

    /**
     * Set on the root layout, so a tap that reaches the root rather than the web view closes the
     * panel.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logInfo("float window activity");
            closeWindow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SdkUtils.log("floatWindow onCreate");
        super.onCreate(savedInstanceState);
        // Size and orientation are read from the SDK's host activity, not from this one. Index 0
        // is used as the width and index 1 as the height.
        int[] screenSize = SdkUtils.getScreenSize(DybSdkMatrix.getActivity());
        setContentView(ResourceHelper.getLayoutId("dyb_activity_float_window"));

        rootLayout = findViewById(ResourceHelper.getViewId("rl_float_window"));
        rootLayout.setOnClickListener(closeClickListener);

        webView = findViewById(ResourceHelper.getViewId("web_view"));
        webLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Landscape gives the web view half the width and the full height; portrait gives the full
        // width and half the height. For a 2400x1080 landscape screen the view becomes 1200x1080.
        // The activity is then locked to the same orientation as the game.
        if (SdkUtils.isLandscape(DybSdkMatrix.getActivity())) {
            webLayoutParams.width = screenSize[0] / 2;
            webLayoutParams.height = screenSize[1];

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            webLayoutParams.width = screenSize[0];
            webLayoutParams.height = screenSize[1] / 2;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        webView.setLayoutParams(webLayoutParams);

        // Every navigation is loaded in this same web view and reported as handled, so links never
        // open outside the panel.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                SdkUtils.log("shouldOverrideUrlLoading");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Receives the page's file-input requests and routes them into the callback fields above.
        webView.setWebChromeClient(new FileChooserClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        //禁止缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);

        //dybJs是在js中的对象名，this指需要映射到js的对象
        webView.addJavascriptInterface(this, "dybJs");

        // The bridge is registered before the first load, so scripts on that page can already call
        // dybJs.openGame.
        webView.loadUrl(ApiUrls.userCenterUrl);
        disableFileUriExposure();
    }

    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Back goes through closeWindow so the orientation-specific exit animation is applied.
     */
    @Override
    public void onBackPressed() {
        closeWindow();
    }

    /**
     * Called from page script as dybJs.openGame(url) and opened as an ACTION_VIEW intent.
     */
    @JavascriptInterface
    public void openGame(String url) {
        // An empty or null url, and a url that no installed app can view, both end in the same
        // toast instead of an exception.
        if (TextUtils.isEmpty(url)) {
            SdkUtils.showToast(this, "无法打开游戏");
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SdkUtils.showToast(this, "无法打开游戏");
            }
        }
    }

    /**
     * The parameter shadows the field, hence this.requestCode. Only one callback is expected to be
     * pending; if neither is set, no page is waiting and a toast is shown instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (null != fileCallback) {
                handleSingleFileResult(resultCode, data);
            } else if (null != fileCallbackMulti){
                handleMultiFileResult(resultCode, data);
            } else {
                SdkUtils.showToast(this, "发生错误");
            }
        }
    }

    /**
     * On RESULT_OK with a Uri in data, that Uri (a gallery pick) is returned. On RESULT_OK with
     * data but no Uri, or with no data at all, cameraImageUri is returned, where the camera wrote
     * the photo. Any other result code returns null so the page's pending input completes empty.
     * The callback is cleared afterwards so the next request starts fresh.
     */
    private void handleSingleFileResult(int resultCode, Intent data) {
        Logger.logInfo("返回调用方法--chooseBelow");
        if (RESULT_OK == resultCode) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Logger.logInfo("系统返回URI：" + result.toString());
                    fileCallback.onReceiveValue(result);
                } else {
                    fileCallback.onReceiveValue(cameraImageUri);
                }
            } else {
                Logger.logInfo("自定义结果：" + cameraImageUri.toString());
                SdkUtils.showToast(FloatWindowActivity.this, cameraImageUri.toString());
                fileCallback.onReceiveValue(cameraImageUri);
            }
        } else {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = null;
    }

    /**
     * Follows the same cases as handleSingleFileResult, but wraps the Uri in a one-element array.
     * A cancel passes null rather than an empty array.
     */
    private void handleMultiFileResult(int resultCode, Intent data) {
        Logger.logInfo("返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    Uri[] uris = {result};
                    for (Uri uri: uris) {
                        Logger.logInfo("系统返回URI：" + uri.toString());
                    }
                    fileCallbackMulti.onReceiveValue(uris);
                } else {
                    fileCallbackMulti.onReceiveValue(new Uri[]{cameraImageUri});
                }
            } else {
                Logger.logInfo("自定义结果：" + cameraImageUri.toString());
                SdkUtils.showToast(FloatWindowActivity.this, cameraImageUri.toString());
                fileCallbackMulti.onReceiveValue(new Uri[]{cameraImageUri});
            }
        } else {
            fileCallbackMulti.onReceiveValue(null);
        }
        fileCallbackMulti = null;
    }

    /**
     * overridePendingTransition must follow finish() to apply to this exit. An enter animation of
     * 0 means none, and the exit resource is picked from the current orientation.
     */
    private void closeWindow() {
        finish();
        if (SdkUtils.isLandscape(getBaseContext())) {
            overridePendingTransition(0, ResourceHelper.getAnimId("landscape_float_out"));
        } else {
            overridePendingTransition(0, ResourceHelper.getAnimId("portrait_float_out"));
        }
    }

    /**
     * Both the already-granted and the granted-now paths end in openImageChooser. On denial, a
     * cancelled result is fed into onActivityResult so the stored page callback still receives
     * null and is cleared.
     */
    private void checkCameraPermission() {
        if (!PermissionRequest.isGranted(this, Manifest.permission.CAMERA)) {
            PermissionRequest.with(this)
                    .permission(Manifest.permission.CAMERA)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean isAllGranted) {
                            openImageChooser();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                            SdkUtils.showToast(FloatWindowActivity.this, "请您开启相机权限");
                            onActivityResult(requestCode, RESULT_CANCELED, null);
                        }
                    });
        } else {
            openImageChooser();
        }
    }

    /**
     * cameraImageUri is set before launching because the result handlers fall back to it when the
     * camera returns no Uri. The file is IMG_ plus a date-time stamp and .jpg, placed in the
     * external Pictures directory.
     */
    private void openImageChooser() {
        String directoryName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        File file = new File(directoryName + fileName);
        cameraImageUri = Uri.fromFile(file);

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // The chooser's main intent picks an image from the media store, and the capture intent is
        // added as an extra initial option. One dialog therefore offers both gallery and camera,
        // both answering with requestCode.
        final Intent chooserIntent = Intent.createChooser(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
        startActivityForResult(chooserIntent, requestCode);
    }

    /**
     * Each entry point stores the page's callback in the activity's fields and starts the
     * permission check; the answer arrives later through onActivityResult.
     */
    private class FileChooserClient extends WebChromeClient {
        /**
         * Single-Uri entry used by openFileChooser.
         */
        public void openChooser(ValueCallback<Uri> uploadMsg) {
            Logger.logInfo("运行方法 openFileChooser-1");
            fileCallback = uploadMsg;

            //选择相机
            checkCameraPermission();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.logInfo("运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
            openChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Logger.logInfo("运行方法 onShowFileChooser");
            fileCallbackMulti = filePathCallback;

            //选择相机
            checkCameraPermission();
            return true;
        }
    }
}
