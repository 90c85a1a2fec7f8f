/*
 * A dialog that shows a web page, given by URL, in a WebView and closes when that page calls back.
 * The URL must be set with setUrl before the dialog is created, because onCreateView loads it
 * right away. It replaces BaseDialog's sizing with a fixed share of the screen height and forces
 * the dialog to stay cancelable.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class AnnouncementDialog extends BaseDialog{

    private String url;

    /**
     * On each ACTION_DOWN on the dialog's decor view it hides the soft keyboard; returning false
     * lets the touch go on to the views.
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

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(ResourceHelper.getColorId("dyb_usersdk_transparent"));
        getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_announcement"), container);
        WebView webView = view.findViewById(ResourceHelper.getViewId("web_view_announcement"));
        // Exposes this dialog to page scripts as "dybJs"; only methods annotated with
        // @JavascriptInterface, here onDialogClose, can be called from the page.
        webView.addJavascriptInterface(this, "dybJs");
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // For a landscape 2000x1000 screen this gives 1000 wide by 900 high; in portrait it
            // gives 95% of the width by half the height.
            int[] size = SdkUtils.getScreenSize(getActivity());
            if (SdkUtils.isLandscape(getActivity())) {
                dialog.getWindow().setLayout((int) (size[0] * 0.5),
                        (int) (size[1] * 0.9));
            } else {
                dialog.getWindow().setLayout((int) (size[0] * 0.95),
                        (int) (size[1] * 0.5));

            }
        }
    }

    /**
     * Called from page script, so the page decides when the announcement closes.
     */
    @JavascriptInterface
    public void onDialogClose() {
        dismiss();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // The argument is ignored: the dialog is always made cancelable.
        super.setCancelable(true);
    }
}
