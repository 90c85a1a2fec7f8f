/*
 * A real-name verification dialog that loads a web page built from a name and an ID number into a
 * WebView. Both values must be set with their setters before the view is created, since
 * onCreateView loads the page at once. The back button simply dismisses it. Its window size comes
 * from BaseDialog.onStart, and in portrait the content block is re-laid out to span the width and
 * sit centered.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 实名认证
 *
 */
public class AuthenticationDialog extends BaseDialog {

    private String realName;
    private String idCard;
    private WebView webView;

    /**
     * On ACTION_DOWN anywhere on the decor view it hides the soft keyboard; returning false keeps
     * the touch flowing to child views.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager methodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (methodManager.isActive() && v != null) {
                    methodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    /**
     * Must be called before the view is created; later calls do not reload the page.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_authentication"), container);

        ImageButton imgBack = view.findViewById(ResourceHelper.getViewId("img_back"));
        imgBack.setOnClickListener(backListener);
        RelativeLayout layout = view.findViewById(ResourceHelper.getViewId("rl_dlg"));
        webView = view.findViewById(ResourceHelper.getViewId("web_view_auth"));
        loadAuthPage();
        // In portrait, rl_dlg gets FrameLayout params of full width and wrapped height, centered;
        // this relies on its parent being a FrameLayout.
        if (!SdkUtils.isLandscape(getActivity())) {
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(contentLayoutParams);
        }
        return view;
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Does nothing if the WebView was not found in the layout.
     */
    private void loadAuthPage() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);//设置支持javascript脚本
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);//设置支持放大缩小
            webSettings.setDisplayZoomControls(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置排版引擎
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            webView.setWebChromeClient(new WebChromeClient());
            // UserApi.buildLoginUrl receives realName and idCard; either may still be null if its
            // setter was never called.
            webView.loadUrl(UserApi.buildLoginUrl(realName, idCard));
        }
    }
}
