/*
 * Fragment dialog hosting a WebView that loads the user-info page built by UserApi. It is docked
 * to the left half of the screen in landscape and the bottom half in portrait. Page scripts call
 * the JavascriptInterface methods under the name "dybJs" to open a game link, open a chat link or
 * close the dialog. A file-upload request from the page is stored in one of two callback fields,
 * and after a camera permission check a chooser offering gallery pick and camera capture is
 * started. onActivityResult hands the picked or captured image URI to whichever callback is set
 * and clears it. Long-pressing an image offers to download it and save it as a JPEG in DCIM.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.permission.PermissionCallback;
import com.dorrivan.gamecenter.sdk.permission.PermissionRequest;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebViewDialog extends BaseDialog {

    private WebView webView;
    /**
     * 选择文件请求码
     */
    private int requestCode = 1234;
    /**
     * Set by the single-URI openFileChooser path. onActivityResult checks it before the array
     * callback, and each handler nulls its field after answering.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Set by onShowFileChooser, which expects an array of URIs.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * File URI the camera is told to write to; it is replaced on every chooser launch and returned
     * to the page when the result intent carries no data.
     */
    private Uri cameraImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style chosen by orientation to match the window placement applied later in onStart.
        if(SdkUtils.isLandscape(getActivity())){
            setStyle(STYLE_NO_FRAME, ResourceHelper.getStyleId("LeftDialog"));
        }else{
            setStyle(STYLE_NO_FRAME, ResourceHelper.getStyleId("BottomDialog"));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must precede super.onActivityCreated, which sets the dialog's content; requesting a
        // window feature after content is set throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_float_dlg"), container);

        webView = view.findViewById(ResourceHelper.getViewId("web_view_dlg"));
        webView.setWebViewClient(new WebViewClient());
        // The custom chrome client routes file-chooser requests into the permission and chooser
        // flow below.
        webView.setWebChromeClient(new ChooserChromeClient());

        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // Exposes this fragment's methods marked with JavascriptInterface to page scripts as the
        // object "dybJs".
        webView.addJavascriptInterface(this, "dybJs");

        //清空缓存和所有Cookie
        webView.clearCache(true);
        // The cache and all cookies are cleared before loading, so each opening starts without
        // session state left by earlier pages.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        webView.loadUrl(UserApi.buildUserInfoUrl());

        webView.setOnLongClickListener(longClickListener);
        // Replaces the process-wide StrictMode VM policy with one from a fresh builder before any
        // camera capture passes a file URI.
        disableFileUriExposure();
        return view;
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The hit test describes what was under the long-press. Only image and image-link
            // types are handled and return true to consume the press; anything else returns false
            // and keeps default handling.
            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            // 如果是图片类型或者是带有图片链接的类型
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 弹出保存图片的对话框
                new AlertDialog.Builder(getActivity())
                        .setTitle("是否保存二维码?")
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //获取图片的路径：
                                String saveImgUrl = hitTestResult.getExtra();
                                //下载图片
                                downloadAndSaveImage(saveImgUrl);
                            }
                        })
                        .setNegativeButton("取消", null).show();

                return true;
            }
            return false;
        }
    };

    /**
     * 下载图片并保存到相册
     *
     * @param imageUrl 图片地址
     */
    private void downloadAndSaveImage(String imageUrl) {

        // Downloaded bytes are decoded to check they form an image; undecodable data shows a
        // failure toast. A bad or null result is caught by the catch and reported the same way.
        // Names are a fourteen-digit timestamp plus ".jpg", so two saves within the same second
        // share a name.
        UserApi.downloadFile(imageUrl, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    byte[] bytes = (byte[]) obj;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // 保存图片到相册
                        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                                .format(new Date()) + ".jpg";
                        saveBitmapToAlbum(bitmap, fileName);
                    } else {
                        Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object obj) {
                Toast.makeText(getActivity(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存图片到相册
     *
     * @param bitmap   图片数据
     * @param fileName 文件名
     */
    private void saveBitmapToAlbum(Bitmap bitmap, String fileName) {
        // 创建一个新的File对象用于保存图片
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
        // 创建一个输出流，出错时也会关闭
        try (FileOutputStream out = new FileOutputStream(image)) {
            // 将Bitmap压缩为JPEG格式并写入到输出流中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // 刷新输出流
            out.flush();

            // 将图片添加到相册
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(image)));
            // 显示保存成功的提示
            Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // 显示保存失败的提示
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
            // The stream is closed by try-with-resources on both paths. On success a media scanner
            // broadcast asks the gallery to index the new file.
            e.printStackTrace();
        }
    }

    /**
     * 调整窗口大小，在显示时
     */
    @Override
    public void onStart() {
        // Sizing runs on every start because the window may have been re-created. It returns early
        // when no dialog exists, such as when the fragment is not shown as a dialog.
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(ResourceHelper.getColorId("dyb_usersdk_orange"));

        if (SdkUtils.isLandscape(getActivity())) {
            window.setGravity(Gravity.START);
            // Landscape uses half the screen width at full height on the left. Portrait uses full
            // width at half height at the bottom; for example, a 2341-pixel-high screen gives 1170
            // after the int cast truncates 1170.5.
            window.setLayout((int) (dm.widthPixels * 0.5), dm.heightPixels);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.5));
        }

    }

    /**
     * 始终允许取消该弹框，忽略传入的参数
     */
    @Override
    public void setCancelable(boolean cancelable) {
        // Always passes true, so page or caller settings can never make the dialog non-cancelable.
        super.setCancelable(true);
    }


    /**
     * 重置VmPolicy，解决拍照时传递file Uri的问题
     */
    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Called from page scripts. An empty URL shows an error toast; otherwise an ACTION_VIEW intent
     * is started, and a missing handler shows a toast instead.
     */
    @JavascriptInterface
    public void openGame(final String url) {
        if (TextUtils.isEmpty(url)) {
            SdkUtils.showToast(getActivity(), ResourceHelper.getStringId("dyb_open_game_error"));
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SdkUtils.showToast(getActivity(), "无法打开游戏");
            }
        }
    }

    @JavascriptInterface
    public void joinQQ(String joinQQNum) {

        // The number is appended unchanged to a chat-app URI. Any failure to start it, including
        // no installed handler, shows a toast asking to check the app is installed.
        Logger.logInfo("joinQQNum=" + joinQQNum);
        if (TextUtils.isEmpty(joinQQNum)) {
            SdkUtils.showToast(getActivity(), "请检查QQ号码");
        } else {
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + joinQQNum;
                Logger.logInfo("openQQ=" + url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            } catch (Exception e) {
                e.printStackTrace();
                SdkUtils.showToast(getActivity(), "请检查是否安装QQ");
            }
        }
    }

    @JavascriptInterface
    public void onCloseDlg() {
        // Allowing state loss keeps a close request that arrives after the activity saved its
        // state from throwing IllegalStateException.
        dismissAllowingStateLoss();
    }


    /**
     * Both chooser entry points only store their callback in the outer fragment and start the
     * permission check; the answer arrives later through onActivityResult.
     */
    private class ChooserChromeClient extends WebChromeClient {

        private void openFileChooserInternal(ValueCallback<Uri> uploadMsg) {

            Logger.logInfo("运行方法 openFileChooser-1");

            filePathCallback = uploadMsg;

            requestCameraPermission();
        }

        @Override
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
            Logger.logInfo("运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
            openFileChooserInternal(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                         final FileChooserParams fileChooserParams) {

            Logger.logInfo("运行方法 onShowFileChooser");

            WebViewDialog.this.filePathsCallback = filePathCallback;

            requestCameraPermission();

            // Returning true tells the WebView this code owns the callback and will call
            // onReceiveValue, which handleMultiFileResult does.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results with other request codes are ignored. If neither callback is pending, a toast
        // reports that the picture could not be obtained.
        if (requestCode == this.requestCode) {

            if (filePathCallback != null) {//单个Uri的回调

                handleSingleFileResult(resultCode, intent);

            } else if (filePathsCallback != null) {//Uri数组的回调

                handleMultiFileResult(resultCode, intent);

            } else {

                SdkUtils.showToast(getActivity(), ResourceHelper.getStringId("dyb_get_picture_error"));
            }
        }
    }

    /**
     * With RESULT_OK, a result whose intent carries a data URI is a gallery pick and that URI is
     * passed back. A missing intent or data means the camera wrote to cameraImageUri, which is
     * passed instead. Any other result code passes null, signalling cancellation.
     */
    private void handleSingleFileResult(int resultCode, Intent intent) {
        Logger.logInfo("返回调用方法--chooseBelow");
        if (Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    String dataString = intent.getDataString();
                    Logger.logInfo("系统返回URI：" + dataString);
                    filePathCallback.onReceiveValue(result);
                } else {
                    filePathCallback.onReceiveValue(cameraImageUri);
                }
            } else {
                Logger.logInfo("自定义结果：" + cameraImageUri.toString());
                filePathCallback.onReceiveValue(cameraImageUri);
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }

        filePathCallback = null;
    }

    /**
     * Same decisions as the single-file handler, with each URI wrapped in a one-element array.
     */
    private void handleMultiFileResult(int resultCode, Intent intent) {
        Logger.logInfo("返回调用方法--chooseAbove");
        if (Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    for (Uri uri : results) {
                        Logger.logInfo("系统返回URI：" + uri.toString());
                    }
                    filePathsCallback.onReceiveValue(results);
                } else {
                    filePathsCallback.onReceiveValue(new Uri[]{cameraImageUri});
                }
            } else {
                Logger.logInfo("自定义结果：" + cameraImageUri.toString());
                filePathsCallback.onReceiveValue(new Uri[]{cameraImageUri});
            }
        } else {
            filePathsCallback.onReceiveValue(null);
        }

        filePathsCallback = null;
    }

    /**
     * When permission is denied, a toast is shown and a cancelled result is fed through
     * onActivityResult with a null intent, so the pending callback receives null.
     */
    private void requestCameraPermission() {

        if (!PermissionRequest.isGranted(getActivity(), Manifest.permission.CAMERA)) {
            PermissionRequest.with(getActivity())
                    .permission(Manifest.permission.CAMERA)
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> allGrantedPermissions, boolean isAllRequestedPermissionGranted) {
                            launchCameraChooser();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions, boolean someDenied) {
                            SdkUtils.showToast(getActivity(), ResourceHelper.getStringId("dyb_get_photo_permission_error"));
                            onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                        }
                    });
        } else {
            launchCameraChooser();
        }
    }

    private void launchCameraChooser() {
        // The capture target is a file under the Pictures folder named "IMG_" plus a timestamp in
        // "yyyyMMdd_hhmmss" form.
        String directoryName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        String fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

        cameraImageUri = Uri.fromFile(new File(directoryName + fileName));

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // The chooser's main option is the gallery pick, with camera capture added as an extra
        // initial intent. Whichever the user picks reports back through onActivityResult with
        // requestCode.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(pickIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
        startActivityForResult(chooserIntent, requestCode);
    }

}
