/*
 * Shows a single exit dialog over the SDK's current activity, with a forum button, an exit-game
 * button, a close button and a logo image that can be tapped. loadExitLogo restores the logo file
 * name cached by an earlier run, then fetches configuration from the server. On success that fetch
 * replaces the forum and image link URLs and downloads a new logo when its file name differs from
 * the cached one. These static fields are the shared state: logoPath and whether imageUrl is empty
 * are read when the dialog is built, and the link URLs are read when a button is clicked.
 * exitDialog is non-null while a dialog is recorded, and dismissExitDialog clears it so the next
 * show builds a fresh one.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.LogoInfo;
import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.utils.GameExitHelper;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

import java.io.InputStream;

/**
 * 游戏退出弹框助手，该类采用静态方法的方式
 */
public class ExitDialogHelper {

    /**
     * The dialog currently recorded as showing; null lets showExitDialog build a new one. It is
     * assigned only after every building step has succeeded.
     */
    private static AlertDialog exitDialog = null;

    /**
     * Forum link opened by the forum button, read at click time; it is overwritten by the server's
     * value in fetchLogoConfig.
     */
    private static String bbsUrl = "http://www.gamecenter.example/";
    /**
     * Link opened when the logo is tapped. The server may set it to null or empty, in which case
     * dialogs built afterwards give the logo no click listener.
     */
    private static String imageUrl = "http://www.gamecenter.example/";
    /**
     * logo图片名称
     */
    private static String logoPath = null;

    /**
     * Loads the cached name first so that downloadLogo can compare the server's logo URL against
     * it and skip downloading a file already on disk.
     */
    public static void loadExitLogo() {
        logoPath = AppPreferences.getImgFile();
        fetchLogoConfig();
    }

    /**
     * Does nothing while a dialog is recorded, so repeated calls never stack dialogs. Any
     * exception during building is printed and exitDialog stays null, so a later call tries again.
     * The listener is told only after exitGame has run for the exit button.
     */
    @SuppressLint("NewApi")
    public static void showExitDialog(final DybSdkExitListener exitListener) {

        if (exitDialog == null) {
            try {
                View view = DybSdkMatrix.getActivity().getLayoutInflater().inflate(ResourceHelper.getLayoutId("dyb_user_sdk_exit"), null);
                AlertDialog alertDialog = new AlertDialog.Builder(DybSdkMatrix.getActivity()).create();
                alertDialog.setView(view, 0, 0, 0, 0);

                // The logo is decoded from the cached file only when a name is known; otherwise
                // the layout's own image stays. The stream is closed by try-with-resources, and an
                // open failure falls to the outer catch.
                if (!TextUtils.isEmpty(logoPath)) {
                    ImageView logoImageView = view.findViewById(ResourceHelper.getViewId("dyb_exit_layout"));
                    try (InputStream logoStream = SdkUtils.openInputFile(logoPath)) {
                        logoImageView.setImageBitmap(BitmapFactory.decodeStream(logoStream));
                    }
                }

                alertDialog.setCanceledOnTouchOutside(true);

                // Cancelling by touching outside or pressing back goes through dismissExitDialog.
                // Without this the field would stay set after a cancel and block every later
                // showExitDialog call.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissExitDialog();
                    }
                });

                alertDialog.show();

                view.findViewById(ResourceHelper.getViewId("dyb_game_bbs")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBbs();
                    }
                });
                view.findViewById(ResourceHelper.getViewId("dyb_exit_game")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // exitGame dismisses the dialog first, then the caller's listener is
                        // notified; a null listener is simply skipped.
                        exitGame();
                        if (exitListener != null) {
                            exitListener.exit();
                        }
                    }
                });

                // The decision is made once, at build time, from the imageUrl value current then.
                if (!TextUtils.isEmpty(imageUrl)) {
                    view.findViewById(ResourceHelper.getViewId("dyb_exit_layout")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageLink();
                        }
                    });
                }

                view.findViewById(ResourceHelper.getViewId("btn_close_dlg")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExitDialogHelper.dismissExitDialog();
                    }
                });
                // Recorded last, so a failure in any step above leaves the field null.
                exitDialog = alertDialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing when no dialog is recorded; otherwise dismisses it and clears the field so the
     * next showExitDialog builds again.
     */
    public static void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Opens bbsUrl with ACTION_VIEW. A bad URI or no activity able to handle it is caught and
     * reported with a toast that the forum address is misconfigured.
     */
    private static void openBbs() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(bbsUrl);
            intent.setData(uri);
            DybSdkMatrix.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            SdkUtils.showToast(DybSdkMatrix.getActivity(), "论坛地址配置有误");
        }
    }

    /**
     * Same flow as openBbs but with imageUrl and a toast about the image address.
     */
    private static void openImageLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(imageUrl);
            intent.setData(uri);
            DybSdkMatrix.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            SdkUtils.showToast(DybSdkMatrix.getActivity(), "图片地址配置有误");
        }
    }

    // 退出游戏
    private static void exitGame() {
        // The dialog is dismissed and its field cleared before the exit helper runs on the current
        // activity.
        ExitDialogHelper.dismissExitDialog();
        GameExitHelper.exitGame(DybSdkMatrix.getActivity());
    }

    private static void fetchLogoConfig() {

        // On success the result is cast to LogoInfo. The URLs and logo download change only when
        // the forum URL is non-null, and imageUrl is then taken as-is, even null. A failure result
        // is cast to String and logged.
        UserApi.fetchAdInfo(new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                LogoInfo info = (LogoInfo) obj;
                if (info.getBbsUrl() != null) {
                    bbsUrl = info.getBbsUrl();
                    imageUrl = info.getImageUrl();
                    downloadLogo(info.getLogoUrl());
                }
            }

            @Override
            public void onFailure(Object obj) {
                Logger.logInfo((String) obj);
            }
        });
    }

    /**
     * Downloads the logo only when it is new. For example, with cached name "logo_1.png" and URL
     * ".../logo_2.png", the name "logo_2.png" is cut from after the last slash and fetched. With
     * cached "logo_2.png" the endsWith check returns early.
     */
    private static void downloadLogo(String logoUrl) {

        if (TextUtils.isEmpty(logoUrl)) {
            return;
        }

        if (!TextUtils.isEmpty(logoPath) && logoUrl.endsWith(logoPath)) {
            return;
        }

        // 截取URL中图片名称，存在本地
        int i = logoUrl.lastIndexOf("/");
        // A URL with no slash yields no file name, so nothing is downloaded.
        if (i == -1) {
            return;
        }

        String fileName = logoUrl.substring(i + 1);
        SdkUtils.log("downLogoImg = " + fileName);

        UserApi.downloadFile(logoUrl, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {

                // The new file is written before the old name is replaced, so deleteFile still
                // receives the previous name. The in-memory and persisted names are then updated
                // together.
                if (obj != null) {
                    SdkUtils.writeFile((byte[]) obj, fileName);
                    // 删除旧的图片
                    SdkUtils.deleteFile(logoPath);
                    // 缓存本次图片名称
                    logoPath = fileName;
                    AppPreferences.setImgFile(logoPath);
                } else {
                    SdkUtils.log("download file obj is null");
                }
            }

            @Override
            public void onFailure(Object obj) {
                SdkUtils.log((String) obj);
            }
        });
    }

}
