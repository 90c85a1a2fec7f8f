/*
 * Shows a web page in a borderless white dialog with a light-blue title bar and a close label. The
 * constructor stores the Activity and URL, then builds the layout, configures the WebView, starts
 * the load and sizes the window from the screen width and orientation. Back steps through the page
 * history before closing, and dismiss tears the WebView down and drops both references, so an
 * instance is meant to be shown once.
 */
package com.dorrivan.achive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled") public class CsVipDialog extends Dialog {

	/**
	 * Used to start activities for links the WebView does not load itself; set to null by dismiss.
	 */
	private Activity mContext;
	private String mUrl;
	/**
	 * Null after dismiss, which is why onBackPressed tests it before use.
	 */
	private WebView mWebView;
	
	public CsVipDialog(Activity context, String url) {
		super(context);
		mContext = context;
		mUrl = url;
	    // The whole view is built inside the constructor, so both fields must already be assigned.
	    initView(); 
	}
	
	private void initView() {
		// Must run before setContentView below; the framework rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout titleView = new RelativeLayout(mContext);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// A 40 dp bar: at density 2.0, dip2px gives 80.5 and the cast makes it 80 px.
		titleLayoutParams.height = (int)dip2px(40);
		titleLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		titleView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		titleView.setBackgroundColor(Color.parseColor("#87CEFA"));
		titleView.setLayoutParams(titleLayoutParams);

		TextView close = new TextView(mContext);
		RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imParams.width = (int)dip2px(30);
		imParams.height = (int)dip2px(30);
		imParams.rightMargin = (int)dip2px(10);
		imParams.addRule(RelativeLayout.START_OF);
		close.setLayoutParams(imParams);
		close.setGravity(Gravity.CENTER);
		close.setText("关闭");
		close.setClickable(true);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guards dismiss so it only runs while the dialog is on screen.
				if(isShowing()) {
					dismiss();
				}
			}
		});

		mWebView = new WebView(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mWebView.setLayoutParams(layoutParams);
		// Settings and clients are installed before loadUrl so the first request already goes
		// through them.
		configWebview();

		mWebView.loadUrl(mUrl);
		titleView.addView(close);
		rootView.addView(titleView);
		rootView.addView(mWebView);
		
		setContentView(rootView);
		
		Window window = getWindow();
		WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;
		WindowManager.LayoutParams lp = window.getAttributes();
		Configuration mConfiguration = mContext.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
		// Width is divided before multiplying: a 1080 px screen gives 108 * 8 = 864 px, so the
		// dialog is square (864) in portrait and 864 / 4 = 216 px tall otherwise.
		lp.width = (width/10)*8;
		if(ori == Configuration.ORIENTATION_PORTRAIT) {
			lp.height =  lp.width;
		} else {
			lp.height =  lp.width/4;
		}
		window.setAttributes(lp); 

		// Touches outside do not close the dialog; only the close label or Back do.
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Back goes to the previous page while the WebView has history, and closes the dialog once it
	 * is on its first page.
	 */
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			this.dismiss();
		}
	}
	
	/**
	 * The + 0.5 makes the int cast at each call site round to nearest for positive values.
	 */
	public static float dip2px(float dipValue) {
	      final float scale = Resources.getSystem().getDisplayMetrics().density;
	      return (dipValue * scale + 0.5f);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// A blank page is loaded and the history cleared before destroy; afterwards both fields
		// are null and the instance cannot show a page again.
		mWebView.loadDataWithBaseURL(null,"","text/html","utf-8",null);  
		mWebView.clearHistory();
		mWebView.destroy();
        mWebView = null;
        mContext = null;
	}
	private void configWebview(){
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		mWebView.setVerticalScrollBarEnabled(false);   
 
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than continuing.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean canLoad = false;

				// URLs not starting with "http" (this prefix also matches https) go to an
				// ACTION_VIEW intent and return true, so the WebView does not load them; http and
				// https return false and load in place. A failed startActivity is only printed and
				// still returns true.
				if (!url.startsWith("http")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						intent
								.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					canLoad = true;
				}

				return canLoad;
			}

			// This override and the ones below only call the default behaviour.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
