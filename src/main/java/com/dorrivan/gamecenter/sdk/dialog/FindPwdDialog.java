/*
 * Runs a password reset by phone in two steps and then logs the user in. Tapping the code button
 * checks the phone number and asks UserApi for a code. On success it stores a reset token and
 * locks that button for 60 seconds. Tapping confirm sends the new password, that token and the
 * typed code. After the reset succeeds, the dialog logs in with the stored phone and new password
 * and passes the user to SdkManager. The phone, token, code and password live in fields shared by
 * these callbacks.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

/**
 * 找回密码
 */
public class FindPwdDialog extends BaseDialog {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Any touch on the dialog's window goes through touchListener first, which hides the soft
		// keyboard.
		getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);
		View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_find_pwd"), container);

		ImageButton backButton = view.findViewById(ResourceHelper.getViewId("img_back"));
		backButton.setOnClickListener(backListener);

		sureButton = view.findViewById(ResourceHelper.getViewId("btn_sure"));
		sureButton.setOnClickListener(sureListener);
		etPhone = view.findViewById(ResourceHelper.getViewId("et_phone"));
		etVerifyCode = view.findViewById(ResourceHelper.getViewId("et_verify"));
		etNewPwd = view.findViewById(ResourceHelper.getViewId("et_pwd"));
		getCodeButton = view.findViewById(ResourceHelper.getViewId("btn_identifying_code"));
		getCodeButton.setOnClickListener(getCodeListener);

		RelativeLayout rlDialog = view.findViewById(ResourceHelper.getViewId("rl_dlg"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// In landscape the form is full width and sits 40dp below the top. In portrait it is full
		// width and centred.
		if (SdkUtils.isLandscape(getActivity())) {
			params.setMargins(0, SdkUtils.dpToPx(getActivity(), 40), 0, 0);
		} else {
			params.gravity = Gravity.CENTER;
		}
		rlDialog.setLayoutParams(params);
		return view;
	}

	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// This uses the touched view's window token. The other dialogs use the fragment's
				// view instead.
				if (imm.isActive() && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// Returning false leaves the touch unconsumed, so normal handling still gets it after
			// the keyboard is hidden.
			return false;
		}
	};

	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Set only when the code button is tapped. The later login uses this value, not what the phone
	 * field holds when confirm is tapped.
	 */
	private String phone;
	/**
	 * Stays null until a code request succeeds. A later success replaces it.
	 */
	private String resetToken;
	private String verifyCode;
	private String newPwd;
	private EditText etPhone;
	private EditText etVerifyCode;
	private EditText etNewPwd;
	private Button getCodeButton;
	private Button sureButton;

	OnClickListener sureListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			verifyCode = etVerifyCode.getText().toString().trim();
			newPwd = etNewPwd.getText().toString().trim();
			// Only emptiness is checked here. Any other rule on the code or password is left to
			// confirmPasswordReset.
			if (TextUtils.isEmpty(verifyCode)) {
				SdkUtils.showToast(getActivity(), "请输入验证码");
			} else if (TextUtils.isEmpty(newPwd)) {
				SdkUtils.showToast(getActivity(), "请输入密码");
			} else {
				resetPassword();
			}
		}
	};

	/**
	 * 获取验证码
	 */
	OnClickListener getCodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			phone = etPhone.getText().toString().trim();
			// An invalid number shows the string-resource message and sends no request.
			if (!SdkUtils.isPhoneNumber(phone)) {
				String msg = getActivity().getString(ResourceHelper.getStringId("dyb_web_mobleformat_error"));
				SdkUtils.showToast(getActivity(), msg);
			} else {
				UserApi.fetchVerifyTokens(phone, new ApiCallback() {

					@Override
					public void onSuccess(Object result) {
						// The returned token is passed on to confirmPasswordReset in resetPassword. It
						// is overwritten on each successful request.
						resetToken = (String) result;
						// The button is unclickable while the countdown runs. So a success
						// arriving in that window keeps the running timer and does not restart it.
						if (getCodeButton.isClickable()) {
							getCodeButton.setClickable(false);
							countDownTimer.start();
						}
					}

					@Override
					public void onFailure(Object result) {
						SdkUtils.showToast(getActivity(), (String) result);
					}
				});
			}
		}
	};
	/**
	 * 60,000 ms in total, ticking every 1,000 ms. One instance is created with the dialog and
	 * restarted for each lock.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 45,300 ms left shows "剩余45秒".
			getCodeButton.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// Restores the button and its label only if a lock is actually in place.
			if (!getCodeButton.isClickable()) {
				getCodeButton.setClickable(true);
				getCodeButton.setText("获取验证码");
			}
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Stops the timer so no tick or finish updates the button after the dialog closes.
		countDownTimer.cancel();
		super.onDismiss(dialog);
	}

	private void resetPassword() {
		// The progress dialog stays up through the login that follows a successful reset.
		// loginByPhone's callbacks close it.
		DialogHelper.showDialog(getActivity());
		// Blocks a second submit while the request is pending. Both callbacks re-enable the
		// button.
		sureButton.setClickable(false);
		UserApi.confirmPasswordReset(newPwd, resetToken, verifyCode, new ApiCallback() {
			
			@Override
			public void onSuccess(Object result) {
				sureButton.setClickable(true);
				loginByPhone();
			}

			@Override
			public void onFailure(Object result) {
				DialogHelper.dismissDialog();
				sureButton.setClickable(true);
				SdkUtils.showToast(getActivity(), (String) result);
			}
		});
	}

	private void loginByPhone() {
		UserApi.loginWithPassword(phone, newPwd, new ApiCallback() {
			
			@Override
			public void onSuccess(Object result) {
				DialogHelper.dismissDialog();
				// The dialog fragments are closed before the login is reported. The false flag
				// matches what LoginDialog passes.
				DialogFragmentHelper.dismissAll(getFragmentManager());
				SdkManager.onUserLoginSuccess(getActivity(), (UserInfo) result, false);
			}

			@Override
			public void onFailure(Object result) {
				DialogHelper.dismissDialog();
				SdkUtils.showToast(getActivity(), (String) result);
			}
		});
	}

}
