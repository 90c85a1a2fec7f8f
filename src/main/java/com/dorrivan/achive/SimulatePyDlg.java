package com.dorrivan.achive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the web pay page that the pay switch named (exInfo), with a close button above it.
 */
@SuppressLint("SetJavaScriptEnabled") public class SimulatePyDlg extends Dialog {

	/**
	 * Cleared in dismiss(), so any use of mContext after the dialog closes sees null.
	 */
	private Activity mContext;
	private String mUrl;
	private WebView mWebView;

	public SimulatePyDlg(Activity context, String exInfo) {
		super(context);
		mContext = context;
		mUrl = exInfo;
		initView();
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout titleView = new RelativeLayout(mContext);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) dip2px(40));
		titleView.setBackgroundColor(Color.parseColor("#87CEFA"));
		titleView.setLayoutParams(titleLayoutParams);

		TextView close = new TextView(mContext);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		closeParams.rightMargin = (int) dip2px(10);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(closeParams);
		close.setGravity(Gravity.CENTER);
		close.setText("关闭");
		close.setClickable(true);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isShowing()) {
					dismiss();
				}
			}
		});
		titleView.addView(close);

		mWebView = new WebView(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0);
		layoutParams.weight = 1;
		mWebView.setLayoutParams(layoutParams);
		configWebview();

		mWebView.loadUrl(mUrl);
		rootView.addView(titleView);
		rootView.addView(mWebView);

		setContentView(rootView);

		Window window = getWindow();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		WindowManager.LayoutParams lp = window.getAttributes();
		Configuration mConfiguration = mContext.getResources().getConfiguration();
		// Portrait: 80% of the width, square; landscape: 80% of the height, square.
		if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = (width / 10) * 8;
		} else {
			lp.width = (height / 10) * 8;
		}
		lp.height = lp.width;
		window.setAttributes(lp);

		this.setCanceledOnTouchOutside(false);
	}

	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			this.dismiss();
		}
	}

	public static float dip2px(float dipValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (dipValue * scale + 0.5f);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mWebView != null) {
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();
			mWebView.destroy();
			mWebView = null;
		}
		mContext = null;
	}

	private void configWebview() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any TLS certificate error cancels the load.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http(s) stays in the WebView; other schemes (pay apps) go out by a VIEW intent.
				if (url.startsWith("http")) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}
}
