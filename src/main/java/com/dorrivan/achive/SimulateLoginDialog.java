/*
 * Shows a dialog where the user types an account name for a simulated login, checks it, and passes
 * it to SimulateUtils.login; the callback swaps the form for the result text and turns the dialog
 * into a one-button hint. Construction builds the whole view tree in code, sizes the window to
 * three quarters of the screen, and fills in the last account and a history list, both read from
 * the "record" string in the "TAN" preferences. mType decides what the positive button does and
 * whether cancelling reports a failure. mContext is cleared on dismiss, so any callback that
 * arrives later updates nothing.
 */
package com.dorrivan.achive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivan.integrate.helper.SDKHelper;

import java.util.regex.Pattern;

public class SimulateLoginDialog extends Dialog implements View.OnClickListener {

	/**
	 * Set by showHint after a login result; in this state the positive button only closes the
	 * dialog and cancel no longer reports a failure.
	 */
	private static final int TYPE_HINT = 3;
	public final static int TYPE_LOGIN = 0;
	public final static int TYPE_SWITCH = 1;
	
	private String titleStr, positiveStr, negativeStr;
	
	private TextView mTitleTv,mContentTv, mHistoryTv;
	private EditText mEditText;
	private TextView mPositiveTv, mNegativeTv;
	private View mVLine;
	
	/**
	 * Becomes null once the dialog is dismissed; every UI update and the account save check it
	 * first.
	 */
	private Activity mContext;
	
	/**
	 * Starts as the constructor's type; positive() treats TYPE_LOGIN and TYPE_SWITCH alike,
	 * validating the input and calling login.
	 */
	private int mType;
	
	private LinearLayout mContentLinearLayout;
	
	public SimulateLoginDialog(Activity context, int type, String title, String positiveStr, String negativeStr) {
		super(context);
		this.titleStr = title;
		this.positiveStr = positiveStr;
		this.negativeStr = negativeStr;
		mContext = context;
		mType = type;
		this.initView();
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout rootView = new LinearLayout(mContext);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		titleLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		titleLayoutParams.height = dip2px(48);
		
		mTitleTv = new TextView(mContext);
		mTitleTv.setText(titleStr);
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(18));
		mTitleTv.setGravity(Gravity.CENTER);
		mTitleTv.setTextColor(Color.WHITE);
		mTitleTv.setBackgroundColor(Color.parseColor("#819FF7"));
		mTitleTv.setLayoutParams(titleLayoutParams);
		
		ScrollView contentView = new ScrollView(mContext);
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// Height 0 with weight 1 makes the scroll area take whatever height is left after the 48dp
		// title, the 1px divider and the 48dp button row.
		contentViewLayoutParams.height = 0; 
		contentViewLayoutParams.weight = 1.0f;
		contentView.setPadding(20, 20, 20, 20);
		contentView.setLayoutParams(contentViewLayoutParams);
		
		mContentLinearLayout = new LinearLayout(mContext);
		mContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		mContentTv = new TextView(mContext);
		LinearLayout.LayoutParams contentTvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// These params are shared by the message, the edit text and the history view, so all three
		// wrap their content with a 20px top margin.
		contentTvLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentTvLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentTvLayoutParams.topMargin =20;
		mContentTv.setText("输入任意账号即可登录(6-10位英文或汉字组合)");
		mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
		mContentTv.setLineSpacing(1.2f, 1.2f);
		mContentTv.setTextColor(Color.GRAY);
		mContentTv.setLayoutParams(contentTvLayoutParams);
		mContentLinearLayout.addView(mContentTv);
		
		int strokeWidth = 2; // 边框宽度
		int roundRadius = 10; // 圆角半径
		int strokeColor = Color.parseColor("#819FF7"); //边框颜色
		int fillColor = Color.parseColor("#FFFFFF");//内部填充颜色

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		
		mEditText = new EditText(mContext);
		mEditText.setLayoutParams(contentTvLayoutParams);
		mEditText.setMinWidth(dip2px(150));
		mEditText.setMinHeight(dip2px(45));
		mEditText.setTextColor(strokeColor);
		mEditText.setBackgroundDrawable(gd);
		mEditText.setSingleLine();
		mContentLinearLayout.addView(mEditText);
		
		mHistoryTv = new TextView(mContext);
		mHistoryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
		mHistoryTv.setLineSpacing(1.2f, 1.2f);
		mHistoryTv.setTextColor(Color.GRAY);
		mHistoryTv.setLayoutParams(contentTvLayoutParams);
		mHistoryTv.setVisibility(View.GONE);
		mContentLinearLayout.addView(mHistoryTv);
		
		
		contentView.addView(mContentLinearLayout);
		
		LinearLayout optionView = new LinearLayout(mContext);
		optionView.setOrientation(LinearLayout.HORIZONTAL);
		optionView.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams optionViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		optionViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		optionViewParams.height = dip2px(48);
		optionViewParams.gravity = Gravity.CENTER_VERTICAL;
		optionView.setLayoutParams(optionViewParams);
		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 on both buttons splits the row equally; when negativeStr is
		// empty, the positive button fills the row alone.
		buttonParams.width = 0;
		buttonParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		buttonParams.weight = 1.0f;
		
		mPositiveTv = new TextView(mContext);
		mPositiveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
		mPositiveTv.setClickable(true);
		mPositiveTv.setText(positiveStr);
		mPositiveTv.setGravity(Gravity.CENTER);
		mPositiveTv.setTextColor(Color.parseColor("#00CCFF"));
		mPositiveTv.setLayoutParams(buttonParams);
		mPositiveTv.setOnClickListener(this);
		optionView.addView(mPositiveTv);
		// The negative button and its 1px vertical divider exist only when negativeStr is
		// non-empty, so mNegativeTv and mVLine may stay null.
		if(!TextUtils.isEmpty(negativeStr)){
			mNegativeTv = new TextView(mContext);
			mNegativeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
			mNegativeTv.setText(negativeStr);
			mNegativeTv.setClickable(true);
			mNegativeTv.setGravity(Gravity.CENTER);
			mNegativeTv.setTextColor(Color.parseColor("#00CCFF"));
			mNegativeTv.setLayoutParams(buttonParams);
			mNegativeTv.setOnClickListener(this);
			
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
		
		rootView.addView(mTitleTv);
		rootView.addView(contentView);
		rootView.addView(hLine);
		rootView.addView(optionView);
		
		this.setContentView(rootView);
		
		
        Window window = getWindow();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        
        // 对话框占屏幕宽高的四分之三
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer division runs first, so a 1080px width gives 1080/4=270, then 270*3=810px; any
        // remainder below 4 is dropped.
        lp.width = width/4*3;
        lp.height = height/4*3;
        
        window.setAttributes(lp);
        
        // These run after setContentView, so the edit text and history views already exist;
        // mContext is still set at this point.
        getLastAccount();
        getAccountHistory();
	}
		
	/**
	 * Clears the content column and puts back only the message view, so the edit text and history
	 * disappear once a result is shown.
	 */
	public void setContent(final String content){
		
		if(mContentTv != null && mContext != null){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mContentLinearLayout.removeAllViews();
					mContentLinearLayout.addView(mContentTv);
					mContentTv.setText(content);
				}
			});
			
		}
	}

	/**
	 * Turns the dialog into a single "知道了" button by hiding the negative button and divider, if
	 * they exist, and switching mType to TYPE_HINT.
	 */
	public void showHint() {
		// A result that arrives after the dialog was closed has nothing left to show.
		if (mContext == null) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mType = TYPE_HINT;
				mPositiveTv.setText("知道了");
				if(mNegativeTv != null){
					mNegativeTv.setVisibility(View.GONE);
				}
				if(mVLine != null){
					mVLine.setVisibility(View.GONE);
				}
			}
		});
	}
		
	public void setType(int type) {
		this.mType = type;
	}
	/**
	 * Float overload: adds 0.5 but keeps the fraction. Calls with int literals, as in initView,
	 * pick the int overload below instead.
	 */
	public static float dip2px(float dipValue) {
		float scale = android.content.res.Resources.getSystem().getDisplayMetrics().density;
		return dipValue * scale + 0.5f;
	}
	
	@Override
	public void onClick(View v) {
		// Compares views by identity; a click from any other view does nothing.
		if (v == mPositiveTv) {
			positive();
		}else if (v == mNegativeTv) {
			negative();
		}
	}

	@Override
	public void dismiss() {
		// Android's dismiss does not call cancel, so closing through here or negative() never
		// triggers cancel's failure report.
		super.dismiss();
		mContext = null;
	}

	/**
	 * The back key or a tap outside closes the dialog like the cancel button: before a result it
	 * counts as a failed login.
	 */
	@Override
	public void cancel() {
		if (mType != TYPE_HINT) {
			SDKHelper.loginFail();
		}
		super.cancel();
	}
	
	/**
	 * Reached from the positive button; its effect depends on mType.
	 */
	private void positive() {
		
		switch (mType) {
		case TYPE_LOGIN:
		case TYPE_SWITCH:
			if(mEditText != null){
				// Trimmed input must be 6 to 10 ASCII letters or digits, e.g. "abc123" passes
				// while "ab12" or "abc-123" fail; on a mismatch, break leaves the switch without
				// calling login.
				final String input = mEditText.getText().toString().trim();
				String pattern = "^[A-Za-z0-9]{6,10}$";
				
					boolean isMatch = Pattern.matches(pattern, input);
					if(!isMatch){
						showToast(mContext, "输入账号不合法");
						break;
					}
				SimulateUtils.getInstance().login(mContext, input, new SimulateUtils.SimulateUtilsCallBack() {
					
					@Override
					public void onSuccess(String string) {
						// On success the dialog shows the login details, adds the float view,
						// switches to hint mode and saves the account, in that order; save is
						// skipped if the dialog has already been dismissed.
						setContent("登录成功！以下是登录信息\n\n"+string);
						showFloatView();
						showHint();
						save(input);
					}
					
					@Override
					public void onFail(String string) {
						setContent("登录失败！以下是失败信息\n\n"+string);
						// A failed result reports loginFail once here; the dialog then enters
						// TYPE_HINT, so a later cancel does not report it again.
						SDKHelper.loginFail();
						showHint();
					}
				});
			}
			break;
		case TYPE_HINT:
			// In hint mode the positive button just closes the dialog, with no further SDK call.
			mContext = null;
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
	private void negative(){
		// Reports the failure before dismissing, since dismiss itself reports nothing.
		SDKHelper.loginFail();
		dismiss();
	}
	
	public static int dip2px(int dipValue) {
		float scale = android.content.res.Resources.getSystem().getDisplayMetrics().density;
		// Rounds to the nearest pixel by adding 0.5 before truncating: with density 1.5, 48dp
		// gives 72.5 and becomes 72px.
		return (int) (dipValue * scale + 0.5f);
	}
	
	

	/**
	 * 保存账号，最近登录的账号排在最前，以&分隔
	 */
	private void save(String key){
		// Does nothing once the dialog is dismissed, since mContext is then null.
		if(mContext != null){
			
			SharedPreferences mPreferences= mContext.getSharedPreferences("TAN", Context.MODE_PRIVATE);
			String record = mPreferences.getString("record", "");
			SharedPreferences.Editor editor=mPreferences.edit();
			if(TextUtils.isEmpty(record)){
				editor.putString("record", key);
			}else{
				// Wrapping both sides in "&" matches whole entries only, so key "abc123" is not
				// found inside record "abc1234&xyz789".
				if(("&" + record + "&").contains("&" + key + "&")){
					String[] split = record.split("&");
					for(int i = 0 ; i < split.length;i++){
						String string = split[i];
						// An existing key trades places with the first entry: record
						// "b1b1b1&c2c2c2&a3a3a3" with key "a3a3a3" becomes "a3a3a3&c2c2c2&b1b1b1".
						if(string.equals(key)){
							String first = split[0];
							split[0] = string;
							split[i] = first;
						}
					}
					String recordNew = "";
					for (String string : split) {
						if(TextUtils.isEmpty(recordNew)){
							recordNew = string;
						}else{
							recordNew = recordNew + "&" + string;
						}
					}
					editor.putString("record", recordNew);
				}else{
					// A new key is put in front of the existing entries.
					record = key + "&" + record;
					editor.putString("record", record);
				}
			}
			// apply() writes asynchronously; getLastAccount and getAccountHistory read the new
			// value only when a later dialog is constructed.
			editor.apply();
			
		}
	}
	
	/**
	 * 获取最后登录的账号
	 */
	private void getLastAccount(){
		String lastString = "";
		SharedPreferences mPreferences= mContext.getSharedPreferences("TAN", Context.MODE_PRIVATE);
		String record = mPreferences.getString("record", "");
		if(!TextUtils.isEmpty(record)){
			// The first "&"-separated entry is the account save() put in front, and it prefills
			// the edit text.
			String[] split = record.split("&");
			if(split != null && split.length > 0){
				lastString = split[0];
			}
		}
		final String temp = lastString;
		if(!TextUtils.isEmpty(temp) && (mEditText != null) && (mContext != null)){
			// Called during construction, so on the UI thread this Runnable runs immediately.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mEditText.setText(temp);
				}
			});
		}
	}
	
	/**
	 * 获取历史记录
	 */
	private void getAccountHistory(){
		String historyString = "";
		SharedPreferences mPreferences= mContext.getSharedPreferences("TAN", Context.MODE_PRIVATE);
		String record = mPreferences.getString("record", "");
		// The raw record and its entry count are printed to standard output.
		System.out.println(record);
		if(!TextUtils.isEmpty(record)){
			String[] split = record.split("&");
			System.out.println(split.length);
			if(split != null && split.length > 0){
				String lastString = "";
				// Every entry gets its own line, e.g. "a&b" turns into the heading plus "a\nb\n";
				// the history view stays hidden when the record is empty.
				for (String string : split) {
					lastString += string + "\n";
				}
				historyString = "账号登录记录：\n"+lastString;
			}
		}
		final String temp = historyString;
		if(!TextUtils.isEmpty(temp) && (mHistoryTv != null) && (mContext != null)){
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHistoryTv.setVisibility(View.VISIBLE);
					mHistoryTv.setText(temp);
				}
			});
		}
	}
	
	/**
	 * Does nothing when activity is null, e.g. after the dialog has been dismissed.
	 */
	private void showToast(final Activity activity, final String msg) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void showFloatView(){
		try{
			if(mContext != null && (mContext instanceof Activity)){
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						FloatView floatView=FloatView.getInstance(mContext);
						// The view is added to the activity's content only when it has no parent
						// yet, so repeated successful logins do not add it twice; exceptions
						// thrown before the Runnable is posted are ignored.
						if(floatView.getParent() == null){
							mContext.addContentView(FloatView.getInstance(mContext), ll);
						}
					}
				});
			}
		}catch (Exception e){}
	}
	
}
