/*
 * Shows a registration form with user name, password and confirmation. When AppPreferences says a
 * verification code is needed, tapping register first shows VerificationCodeDialog, and the form
 * is submitted only if that dialog reports success. Otherwise the form is submitted at once. A
 * successful register logs the new user in through SdkManager and closes the dialog fragments. A
 * failure shows the returned message and leaves the form open for another try.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.app.Service;
import android.os.Bundle;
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
import com.dorrivan.gamecenter.sdk.listener.DybVerificationCodeListener;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class RegisterDialog extends BaseDialog {

	private EditText userNameEdit;
	private EditText pwdEdit;
	private EditText confirmPwdEdit;
	private Button registerButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Any touch on the dialog's window first hides the soft keyboard via touchListener.
		getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);
		View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_sdk_new_register"), container);

		ImageButton backButton = view.findViewById(ResourceHelper.getViewId("img_back"));
		backButton.setOnClickListener(backListener);

		userNameEdit = view.findViewById(ResourceHelper.getViewId("et_user_name"));
		pwdEdit = view.findViewById(ResourceHelper.getViewId("et_pwd"));
		confirmPwdEdit = view.findViewById(ResourceHelper.getViewId("et_pwd_confirm"));
		registerButton = view.findViewById(ResourceHelper.getViewId("btn_register"));
		registerButton.setOnClickListener(registerListener);

		RelativeLayout rlDialog = view.findViewById(ResourceHelper.getViewId("rl_dlg"));
		// In landscape the layout's own parameters are kept. In portrait the form is full width
		// and centred.
		if (!SdkUtils.isLandscape(getActivity())) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			rlDialog.setLayoutParams(params);
		}
		return view;
	}

	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (imm.isActive() && getView() != null) {
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				}
			}
			// Returning false lets the touch continue to normal handling once the keyboard is
			// hidden.
			return false;
		}
	};

	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes only this dialog, unlike LoginDialog's back button, which opens the switch
			// dialog first.
			dismiss();
		}
	};

	OnClickListener registerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The check runs on each tap, so the code dialog may appear on one attempt and not on
			// the next.
			if (AppPreferences.needVerifyCode(getActivity())) {
				VerificationCodeDialog codeDialog = new VerificationCodeDialog();
				codeDialog.setVerificationListener(new DybVerificationCodeListener() {

					@Override
					public void onSuccess() {
						submitRegister();
					}

					@Override
					public void onFailed() {
						// Backing out of the code dialog only logs. No register request is sent
						// and the button stays usable.
						SdkUtils.log("back from verify dlg");
					}
				});
				DialogFragmentHelper.showOnce(getFragmentManager(), codeDialog, "codeDlg");
			} else {
				submitRegister();
			}
		}
	};

	/**
	 * UserApi.register checks the name and both passwords (rules, match, no leading "0") and only
	 * then sends them; a failed check comes back through onFailure like a server refusal.
	 */
	private void submitRegister() {
		// The fields are read when the request is sent. In the code-dialog path, edits made before
		// the code succeeds are the ones used.
		String userName = userNameEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		String confirmPwd = confirmPwdEdit.getText().toString().trim();
		// Blocks a repeat submit while the request is pending. Both callbacks re-enable the
		// button.
		registerButton.setClickable(false);
		UserApi.register(getActivity(), userName, pwd, confirmPwd, new ApiCallback() {

			@Override
			public void onSuccess(Object result) {
				registerButton.setClickable(true);
				UserInfo userInfo = (UserInfo) result;
				// This uses the two-argument onUserLoginSuccess and reports before dismissing, the
				// reverse of the order in LoginDialog and FindPwdDialog.
				SdkManager.onUserLoginSuccess(getActivity(), userInfo);
				DialogFragmentHelper.dismissAll(getFragmentManager());
			}

			@Override
			public void onFailure(Object result) {
				registerButton.setClickable(true);
				SdkUtils.showToast(getActivity(), (String) result);
			}
		});
	}
}
