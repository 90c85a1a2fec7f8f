/*
 * Stands in for an SDK's prompts with a dialog of a title, scrollable text and one or two buttons,
 * where mType picks what the positive button does. The constructor builds the view; a pay prompt
 * also needs setPayParams before a button is pressed. Login and switch types call
 * SimulateUtils.login, and its callbacks rewrite the text and turn the dialog into a hint whose
 * next positive click only dismisses. A successful first login also adds the FloatView, whose tap
 * opens a TYPE_CHECK_SWITCH dialog that ends in SDKHelper.doSwitch.
 */
package com.dorrivan.achive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.callback.GameNewPayCallBack;
import com.dorrivan.integrate.helper.SDKHelper;
import com.dorrivan.integrate.util.LifecycleCallbacks;

public class SimulateDialog extends Dialog implements View.OnClickListener {
	
    //游戏登录需要
    public static final int TYPE_LOGIN = 0;
    //游戏设置data,不同的场景，参数不同
    public static final int TYPE_SET_DATA_BY_ENTER = 1;
    public static final int TYPE_SET_DATA_BY_CREATE = 2;
    public static final int TYPE_SET_DATA_BY_LEVELUP = 3;
    public static final int TYPE_SET_DATA_BY_EXIT = 4;

    //支付
    public static final int TYPE_PAY = 5;
    //游戏主动提示玩家
    public static final int TYPE_HINT = 6;
    //游戏中退出APP时，应弹框询问用户是否退出
    public static final int TYPE_CHECK = 7;
    //游戏确定退出APP
    public static final int TYPE_EXIT_APP = 8;
    //游戏需要切换账号
    public static final int TYPE_SWITCH = 9;

    //打开客服界面
    public static final int TYPE_CUSTOMER_SERVICE = 10;
    
    /**
     * Used by FloatView's tap; positive calls SDKHelper.doSwitch.
     */
    public static final int TYPE_CHECK_SWITCH = 11;

    /**
     * Positive calls SDKHelper.onLogout.
     */
    public static final int TYPE_LOGOUT = 12;

    /**
     * Positive only dismisses, like the data and service types.
     */
    public static final int TYPE_FORUM = 13;
    
    /**
     * Selects the branch in positive and negative; changed later by showHint or setType.
     */
    private int mType;

	/**
	 * Set to null by dismiss; later code that posts through it needs the dialog not yet dismissed.
	 */
	private Activity mContext;
	private String titleStr;
	private String contentStr;
	private String positiveStr;
	private String negativeStr;
	private TextView mTitleTv;
	private TextView mContentTv;
	private TextView mPositiveTv;
	private TextView mNegativeTv;
    private View mVLine;
    /**
     * Both set only through setPayParams and read only for TYPE_PAY.
     */
    private PayParams mPayParams;
    private GameNewPayCallBack mPayCallBack;
	
	public SimulateDialog(Activity context, int type, String title, String content, String positiveStr, String negativeStr) {
		super(context);
		
		this.titleStr = title;
        this.contentStr = content;
        this.positiveStr = positiveStr;
        this.negativeStr = negativeStr;
        
		mContext = context;
		mType = type;

		initView();
	}
	
	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		//title
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		titleLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		titleLayoutParams.height = (int)dip2px(48);

		mTitleTv = new TextView(mContext);
		mTitleTv.setText(titleStr);
		// Size is given in pixels computed from dp, so it follows screen density but not the
		// user's font scale; 18 dp at density 3.0 is 54.5 px.
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(18));
		mTitleTv.setGravity(Gravity.CENTER);
		mTitleTv.setTextColor(Color.WHITE);
		mTitleTv.setBackgroundColor(Color.parseColor("#819FF7"));
		mTitleTv.setLayoutParams(titleLayoutParams);

		//content tv
		ScrollView contentView = new ScrollView (mContext);
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Zero height with weight 1 lets the text area take all height left after the title, line
		// and buttons, scrolling when the text is longer.
		contentViewLayoutParams.height = 0;
		contentViewLayoutParams.weight = 1;
		contentView.setPadding(20, 20, 20, 20);
		contentView.setLayoutParams(contentViewLayoutParams);
		
		mContentTv = new TextView(mContext);
		LinearLayout.LayoutParams contentTvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentTvLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		contentTvLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mContentTv.setText(contentStr);
		mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
		// Adds 1.2 px and multiplies line height by 1.2.
		mContentTv.setLineSpacing(1.2f, 1.2f);
		mContentTv.setTextColor(Color.BLACK);
		mContentTv.setLayoutParams(contentTvLayoutParams);
		
		contentView.addView(mContentTv);
		//option
		LinearLayout optionView = new LinearLayout(mContext);
		optionView.setOrientation(LinearLayout.HORIZONTAL);
		optionView.setGravity(Gravity.CENTER);
		//option view params
		LinearLayout.LayoutParams optionViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		optionViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		optionViewParams.height = (int)dip2px(48);
		optionViewParams.gravity = Gravity.CENTER_VERTICAL;
		optionView.setLayoutParams(optionViewParams);
		//button params
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Zero width with weight 1, shared by both buttons, splits the row equally; the 1 px
		// divider keeps its fixed width.
		buttonParams.width = 0;
		buttonParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		buttonParams.weight = 1;

		mPositiveTv = new TextView(mContext);
		mPositiveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
		mPositiveTv.setClickable(true);
		mPositiveTv.setText(positiveStr);
		mPositiveTv.setGravity(Gravity.CENTER);
		mPositiveTv.setTextColor(Color.parseColor("#00CCFF"));
		mPositiveTv.setLayoutParams(buttonParams);
		mPositiveTv.setOnClickListener(this);
		optionView.addView(mPositiveTv);

		// The negative button and divider exist only for a non-empty label; with null or "" only
		// the positive button shows and both fields stay null, which showHint needs to be
		// non-null.
		if(!TextUtils.isEmpty(negativeStr)) {
			mNegativeTv = new TextView(mContext);
			mNegativeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
			mNegativeTv.setText(negativeStr);
			mNegativeTv.setClickable(true);
			mNegativeTv.setGravity(Gravity.CENTER);
			mNegativeTv.setTextColor(Color.parseColor("#00CCFF"));
			mNegativeTv.setLayoutParams(buttonParams);
			mNegativeTv.setOnClickListener(this);
			//vline
			mVLine = new View(mContext);
			LinearLayout.LayoutParams vLineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			vLineParams.width = 1;
			vLineParams.topMargin = 8;
			vLineParams.bottomMargin = 8;
			vLineParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			mVLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
			mVLine.setLayoutParams(vLineParams);
			optionView.addView(mVLine);
			optionView.addView(mNegativeTv);
		}
		//h line
		View hLine = new View(mContext);
		LinearLayout.LayoutParams hLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		hLineParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		hLineParams.leftMargin = 30;
		hLineParams.rightMargin = 30;
		hLineParams.height = 1;
		hLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
		hLine.setLayoutParams(hLineParams);
		
		// Added top to bottom: title, text, divider line, buttons.
		rootView.addView(mTitleTv);
		rootView.addView(contentView);
		rootView.addView(hLine);
		rootView.addView(optionView);
		
		setContentView(rootView);
		
		Window window = getWindow();
		WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
        int height = dm.heightPixels;
		WindowManager.LayoutParams lp = window.getAttributes();
		// A 1080 x 1920 screen gives a dialog of 270 * 3 = 810 by 480 * 3 = 1440 px.
		lp.width = (width/4)*3; 
		lp.height = (height/4)*3; 
		window.setAttributes(lp); 
	}
	
	
	/**
	 * Posts the change through the Activity so callers need not be on the UI thread.
	 */
	public void setContent(final String content) {
		if(mContentTv != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mContentTv.setText(content);
				}
			});
		}
	}
	public void showHint() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set inside the posted task, so a positive click after it runs falls into the
				// TYPE_HINT branch and just dismisses.
				mType = TYPE_HINT;
				mPositiveTv.setText("知道了");
				mNegativeTv.setVisibility(View.GONE);
				mVLine.setVisibility(View.GONE);
			}
		});
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public static float dip2px(float dipValue) {
	      final float scale = Resources.getSystem().getDisplayMetrics().density;
	      return (dipValue * scale + 0.5f);
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by identity; without a negative label mNegativeTv is null and only
		// the positive one can match.
		if(view == mPositiveTv){
			positive();
		} else if(view == mNegativeTv) {
			negative();
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
        // Clears the Activity reference after closing, so callbacks still pending afterwards find
        // it null.
        mContext = null;
	}

	public void setPayParams(PayParams pay, GameNewPayCallBack callBack){
	    mPayParams = pay;
	    mPayCallBack = callBack;
	}
	private void positive() {
		switch (mType) {
		case TYPE_LOGIN:
			// Login test account; on success the dialog stays open as a hint showing the returned
			// info.
			SimulateUtils.getInstance().login(mContext,"test2008",new SimulateUtils.SimulateUtilsCallBack(){
				@Override
				public void onSuccess(String info) {
					setContent("登录成功！以下是登录信息\n\n" + info);
					showHint();
					// Only the first login adds the floating button; the switch path below does
					// not.
					showFloatView();
				}
				@Override
				public void onFail(String info) {
					setContent("登录失败！以下是失败信息\n\n" + info);
					SDKHelper.loginFail();
					showHint();
				}
			});

			break;
		case TYPE_PAY:
			SDKDYB.getInstance().startPay(mContext, mPayParams, mPayCallBack);
			// The pay call receives the stored parameters and callback, then this prompt closes.
			dismiss();
			break;
		case TYPE_SET_DATA_BY_ENTER:
		case TYPE_SET_DATA_BY_CREATE:
		case TYPE_SET_DATA_BY_LEVELUP:
		case TYPE_SET_DATA_BY_EXIT:
		case TYPE_HINT:
		case TYPE_CUSTOMER_SERVICE:
        case TYPE_FORUM:
			dismiss();
			break;
		case TYPE_CHECK:
			// Opens a second confirmation whose positive ends the app, and closes this one.
			SimulateDialog simulateDialog = new SimulateDialog(mContext, SimulateDialog.TYPE_EXIT_APP,
					"提示","是否退出游戏？","是的","再玩玩");
			simulateDialog.show();
			dismiss();
			break;
		case TYPE_EXIT_APP:
			LifecycleCallbacks.getInstance().closeAllActivity();
			// Closes the activities tracked by LifecycleCallbacks, then ends the process with
			// status 0.
			System.exit(0);
			break;
		case TYPE_SWITCH:
			// Switching logs in a different test account and shows the result as a hint.
			SimulateUtils.getInstance().login(mContext, "test2018",new SimulateUtils.SimulateUtilsCallBack() {
				@Override
				public void onSuccess(String info) {
					setContent("登录成功！以下是登录信息\n\n" + info);
					showHint();
					
				}
				@Override
				public void onFail(String info) {
					setContent("登录失败！以下是失败信息\n\n" + info);
					SDKHelper.loginFail();
					showHint();
				}
			});
			
			break;
		case TYPE_CHECK_SWITCH:
			SDKHelper.doSwitch();
			dismiss();
			break;
		case TYPE_LOGOUT:
			SDKHelper.onLogout();
			dismiss();
			break;
		default:
			break;
		}
	}

	private void negative() {
		switch (mType){
		case TYPE_PAY:
			// Reports a cancelled payment; needs the callback passed to setPayParams.
			mPayCallBack.payCancel();
			break;
		case TYPE_LOGIN:
			SDKHelper.loginFail();
			break;
		}
		// Whatever the type, the negative button closes the dialog after its report.
		dismiss();
	}
	
	private void showFloatView() {
		try{
			if(mContext != null &&mContext instanceof Activity) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						FloatView floatView = FloatView.getInstance(mContext);
						// Adds the view only when it has no parent, since a view already attached
						// elsewhere cannot be added again.
						if(floatView.getParent() == null) {
							mContext.addContentView(FloatView.getInstance(mContext), ll);
						}
					}
				});
				
			}
		}catch(Exception ignored) {
			
		}
	}
	
}
