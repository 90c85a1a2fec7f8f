/*
 * Shows a login form for account and password, filled from AccountStore's saved login account on
 * every resume. An icon opens a dropdown of saved accounts; picking one fills both fields. Other
 * buttons open the password-reset and phone-binding dialogs, and back returns to the login switch
 * dialog. Login checks the input, calls UserApi with the progress dialog shown, and on success
 * updates stored registration info. It then closes the dialog fragments and reports the user to
 * SdkManager.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.app.Service;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.OptionListAdapter;
import com.dorrivan.gamecenter.sdk.util.OptionListener;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class LoginDialog extends BaseDialog {

	private EditText userNameEdit;
	private EditText pwdEdit;
	private CheckBox showPwdCheck;
	private ImageView userListIcon;
	private Button loginButton;
	private Button findPwdButton;
	private Button bindPhoneButton;
	/**
	 * Built on the first tap of the account-list icon and reused after that.
	 */
	private PopupWindow userListPopup;
	private LinearLayout accountLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				ResourceHelper.getColorId("dyb_usersdk_transparent"));
		getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);
		View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_sdk_new_user_login"), container);
		accountLayout = view.findViewById(ResourceHelper.getViewId("ll_user_name"));
		ImageButton backButton = view.findViewById(ResourceHelper.getViewId("img_back"));
		backButton.setOnClickListener(backListener);

		userNameEdit = view.findViewById(ResourceHelper.getViewId("et_user_name"));
		pwdEdit = view.findViewById(ResourceHelper.getViewId("et_pwd"));
		userListIcon = view.findViewById(ResourceHelper.getViewId("img_user_list"));
		userListIcon.setOnClickListener(userListListener);
		showPwdCheck = view.findViewById(ResourceHelper.getViewId("cb_show_pwd"));
		showPwdCheck.setOnCheckedChangeListener(pwdVisibilityListener);
		loginButton = view.findViewById(ResourceHelper.getViewId("btn_sure"));
		loginButton.setOnClickListener(loginClickListener);
		
		// setCompoundDrawables draws with the bounds already set on each drawable, so both icons
		// are sized to 24dp square before being attached.
		int drawableSize = SdkUtils.dpToPx(getActivity(), 24);
		findPwdButton = view.findViewById(ResourceHelper.getViewId("btn_find_pwd"));
		Drawable pwdDrawable = getResources().getDrawable(ResourceHelper.getMipmapId("dyb_ic_pwd_dark"));
		pwdDrawable.setBounds(0, 0, drawableSize, drawableSize);
		findPwdButton.setCompoundDrawables(pwdDrawable, null, null, null);
		findPwdButton.setCompoundDrawablePadding(4);
		findPwdButton.setOnClickListener(findPwdListener);
		
		bindPhoneButton = view.findViewById(ResourceHelper.getViewId("btn_bind_phone"));
		Drawable phoneDrawable = getResources().getDrawable(ResourceHelper.getMipmapId("dyb_ic_phone_dark"));
		phoneDrawable.setBounds(0, 0, drawableSize, drawableSize);
		bindPhoneButton.setCompoundDrawables(phoneDrawable, null, null, null);
		bindPhoneButton.setCompoundDrawablePadding(4);
		bindPhoneButton.setOnClickListener(bindPhoneListener);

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

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and replaces whatever is in both fields with the stored login
		// account.
		fillSavedAccount();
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
			return false;
		}
	};

	private void fillSavedAccount() {
		UserInfo userInfo = AccountStore.getLoginAccount();
		// The result is used without a null check, so AccountStore must return a UserInfo here
		// even when no account is saved.
		userNameEdit.setText(userInfo.getUserName());
		pwdEdit.setText(userInfo.getPassword());
	}

	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The switch dialog is shown first, then this one is dismissed. The state-loss variant
			// does not throw if the activity has already saved its state.
			DialogFragmentHelper.showOnce(getFragmentManager(), new LoginSwitchDialog(), "userSwitchLoginDlg");
			dismissAllowingStateLoss();
		}
	};

	OnClickListener userListListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no saved accounts the icon does nothing.
			if (AccountStore.getAccountCount() > 0) {
				if (userListPopup == null) {
					initUserList();
				}
				// The popup opens under the account row, shifted 5px right and 1px up.
				userListPopup.showAsDropDown(accountLayout, 5, -1);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener pwdVisibilityListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The toggle goes by the field's current transformation, not by isChecked. Each change
			// flips between masked and plain text.
			if (pwdEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
				pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
		}
	};

	OnClickListener findPwdListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the back button, this leaves LoginDialog itself open.
			DialogFragmentHelper.showOnce(getFragmentManager(), new FindPwdDialog(), "userFindPwdDlg");
		}
	};

	OnClickListener bindPhoneListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogFragmentHelper.showOnce(getFragmentManager(), new BindPhoneDialog(), "userBindPhoneDlg");
		}
	};

	OnClickListener loginClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String account = userNameEdit.getText().toString().trim();
			// The password is trimmed before isValidPassword checks it, so surrounding spaces are
			// neither checked nor sent.
			String password = pwdEdit.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				SdkUtils.showToast(getActivity(), "请输入账号");
			} else if (!SdkUtils.isValidPassword(password)) {
				SdkUtils.showToast(getActivity(), getActivity().getText(ResourceHelper.getStringId("dyb_web_passform_error")).toString());
			} else {
				// The button is disabled and the progress dialog shown until a callback arrives.
				// Both callbacks undo both.
				loginButton.setClickable(false);
				DialogHelper.showDialog(getActivity());
				UserApi.loginWithPassword(account, password, new ApiCallback() {

					@Override
					public void onSuccess(Object result) {
						loginButton.setClickable(true);
						// Order on success: stored registration info is updated, the progress
						// dialog closed, all dialog fragments dismissed, then SdkManager is told.
						AppPreferences.updateRegisterInfo(getActivity());
						DialogHelper.dismissDialog();
						UserInfo user = (UserInfo) result;
						DialogFragmentHelper.dismissAll(getFragmentManager());
						SdkManager.onUserLoginSuccess(getActivity(), user, false);
					}

					@Override
					public void onFailure(Object result) {
						loginButton.setClickable(true);
						DialogHelper.dismissDialog();
						SdkUtils.showToast(getActivity(), (String) result);
					}
				});
			}
		}
	};

	private void initUserList() {
		View popupView = getActivity().getLayoutInflater().inflate(ResourceHelper.getLayoutId("dyb_user_sdk_option"), null);
		ListView listView = popupView.findViewById(ResourceHelper.getViewId("list_items")); 
		listView.setFocusableInTouchMode(true);
		// The adapter is built with DybSdkMatrix's activity, not this fragment's getActivity().
		listView.setAdapter(new OptionListAdapter(DybSdkMatrix.getActivity(), new OptionListener() {

			@Override
			public void onItemDeleted(int pos) {
				// Closes the popup once the last saved account is removed. It stays open while any
				// remain.
				if (AccountStore.getAccountCount() < 1) {
					userListPopup.dismiss();
				}
			}

			@Override
			public void onItemSelected(UserInfo user) {
				userNameEdit.setText(user.getUserName());
				pwdEdit.setText(user.getPassword());
				userListPopup.dismiss();
			}
		}));
		
		
		// The width is read from the account row at first click, after layout, and is 10px
		// narrower than the row. The height is fixed at 150dp, and the popup takes focus.
		userListPopup = new PopupWindow(popupView, accountLayout.getWidth() - 10, 
				SdkUtils.dpToPx(getActivity(), 150), true);
		// With a background drawable set and outside touches allowed, a touch outside the list
		// closes the popup.
		userListPopup.setOutsideTouchable(true);
		userListPopup.setBackgroundDrawable(getResources().getDrawable(ResourceHelper.getColorId("dyb_usersdk_white")));
	}

}
