/*
 * Shows a payment page in a web view and, once the user leaves it, polls the server for the
 * order's status before reporting to the game. onCreate reads orderId, payUrl and payInfo from the
 * launching intent and loads payUrl with the "dybJs" bridge attached. PayWebViewClient sends the
 * weixin, alipays and other non-web schemes out to external apps. The back key, the back-arrow
 * handler and the page's backToGame all go to finishPayFlow, which shows a dialog and restarts
 * payCheckTimer. A successful query reports success and finishes; when the timer ends first, it
 * reports the last failure stored in payError.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.matrix.PayFlow;
import com.dorrivan.gamecenter.sdk.util.CancellableCountDownTimer;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.util.ToutiaoReporter;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5WebActivity extends Activity {
    private String orderId;
    private String payUrl;
    private DybPayInfo payInfo;
    private String payError;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("dyb_activity_h5_web"));

        WebView webview = findViewById(ResourceHelper.getViewId("web_view"));
        // This client is replaced by PayWebViewClient below, and only the later call takes effect.
        webview.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webview.getSettings();
        //排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //启用javascript
        webSettings.setJavaScriptEnabled(true);
        //是否允许WebView使用File协议
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new PayWebViewClient());

        // orderId drives the status query and payInfo supplies the amount reported on success.
        // queryPayResult and its onSuccess use both without null checks, so the caller must put
        // both extras in the intent.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        payUrl = intent.getStringExtra("payUrl");
        payInfo = (DybPayInfo) intent.getSerializableExtra("payInfo");

        //dybJs是在js中的对象名，this指需要映射到js的对象
        webview.addJavascriptInterface(this, "dybJs");
        webview.loadUrl(payUrl);
    }

    /**
     * Click handler with the View parameter that layout onClick methods require.
     */
    public void onWebBack(View view) {
        finishPayFlow();
    }

    @Override
    public void onBackPressed() {
        finishPayFlow();
    }

    /**
     * Any failure, including no app for the scheme, is only printed, and the page stays open.
     */
    private void openExternalUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void backToGame(){
        finishPayFlow();
    }

    /**
     * Cancelling first means a call made while the countdown is already running starts it over,
     * rather than leaving the earlier run going.
     */
    private void finishPayFlow() {
        DialogHelper.showDialog(H5WebActivity.this);
        payCheckTimer.cancel();
        payCheckTimer.start();
    }

    /**
     * Each tick sends one asynchronous status query, so several may be in flight at once. The run
     * ends either by cancel in onSuccess or in onFinish, which reports payError; payError is still
     * null if no query has failed yet.
     */
    CancellableCountDownTimer payCheckTimer = new CancellableCountDownTimer(5000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.logError("查询支付结果=" + millisUntilFinished);
            queryPayResult();
        }

        @Override
        public void onFinish() {
            DialogHelper.dismissDialog();
            SdkUtils.log(payError);
            if (PayFlow.payListener != null) {
                PayFlow.payListener.onFailed(payError);
            } else {
                SdkUtils.showToast(H5WebActivity.this, "mPayListener is null");
            }
            finish();
        }
    };

    private void queryPayResult() {
        UserApi.queryOrderStatus(orderId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // Ignores answers that arrive after the activity is closing, so success is not
                // reported after onFinish has already reported failure.
                if (isFinishing()) {
                    return;
                }
                payCheckTimer.cancel();
                DialogHelper.dismissDialog();
                ToutiaoReporter.reportPayment(payInfo.getMoney()/100);
                SdkUtils.log("pay success");
                if (PayFlow.payListener != null) {
                    SdkUtils.showDebugToast(H5WebActivity.this, ResourceHelper.getStringId("dyb_pay_success"));
                    PayFlow.payListener.onSuccess();
                } else {
                    SdkUtils.showToast(H5WebActivity.this, "mPayListener is null");
                }
                finish();
            }

            @Override
            public void onFailure(Object error) {
                // Not paid yet: payCheckTimer asks again and reports the last error when it ends.
                payError = (String) error;
            }
        });
    }

    /**
     * Returns true for every URL it hands elsewhere, so the web view does not load it; only http
     * and https fall through to the default behaviour. A weixin link with no app installed shows a
     * toast. An alipays link with no app installed does nothing and is still reported as handled.
     */
    private class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;

            SdkUtils.log("url=" + url);
            if (url.startsWith("weixin://wap/pay?")) {
                if (SdkUtils.isWeChatInstalled(getApplicationContext())) {
                    SdkUtils.log("wxPay");
                    openExternalUrl(url);
                } else {
                    SdkUtils.showToast(H5WebActivity.this, getResources().getString(ResourceHelper.getStringId("dyb_not_installed_wechat")));
                }
            } else if (url.startsWith("alipays://platformapi/startApp?")) {
                if (SdkUtils.isAlipayInstalled(getApplicationContext())) {
                    SdkUtils.log("aliPay");
                    openExternalUrl(url);
                }
            } else if (url.toLowerCase().startsWith("https://") || (url.toLowerCase().startsWith("http://"))) {
                handled = super.shouldOverrideUrlLoading(view, url);
            } else {
                openExternalUrl(url);
            }

            return handled;
        }
    }
}
