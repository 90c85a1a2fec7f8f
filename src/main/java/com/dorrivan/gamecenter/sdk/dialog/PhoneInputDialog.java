/*
 * Fragment dialog for entering a phone number, offering phone verification, guest login and
 * account registration. The confirm button trims and checks the number, requests a verification
 * code, and on success opens PhoneRegisterDialog with the number and the returned code. Guest
 * login first shows VerificationCodeDialog when preferences require it and proceeds only after it
 * reports success. While that request runs, the guest button is disabled and a progress dialog is
 * shown, and both are restored on either outcome. A successful login is handed to SdkManager and
 * all SDK dialogs are dismissed, and touching the window hides the soft keyboard.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.listener.DybVerificationCodeListener;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class PhoneInputDialog extends BaseDialog {

    private String phoneNumber;
    private EditText phoneEditText;
    private Button guestLoginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, which is why this
        // comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Registered on the decor view so touches anywhere in the dialog window reach the
        // keyboard-hiding listener.
        getDialog().getWindow().getDecorView().setOnTouchListener(hideKeyboardListener);
        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_sdk_input_phone"), container);

        view.findViewById(ResourceHelper.getViewId("img_back")).setOnClickListener(closeListener);
        view.findViewById(ResourceHelper.getViewId("btn_sure")).setOnClickListener(sureListener);

        phoneEditText = view.findViewById(ResourceHelper.getViewId("et_phone"));
        // Kept as a field because guestLogin and its callbacks toggle its clickability.
        guestLoginButton = view.findViewById(ResourceHelper.getViewId("btn_guest_login"));
        guestLoginButton.setOnClickListener(guestLoginListener);

        view.findViewById(ResourceHelper.getViewId("btn_user_register")).setOnClickListener(registerListener);

        RelativeLayout mainLayout = view.findViewById(ResourceHelper.getViewId("rl_dlg"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // In landscape the panel spans the width with a 72dp top margin; in portrait it is
        // centred. The params are FrameLayout ones, so they apply to the panel's parent.
        if (SdkUtils.isLandscape(getActivity())) {
            layoutParams.setMargins(0, SdkUtils.dpToPx(getActivity(), 72f), 0, 0);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }

        mainLayout.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * On each ACTION_DOWN the keyboard is hidden if the input method is active and the view still
     * exists. Returning false lets the touch continue to its normal handling.
     */
    View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (imm.isActive() && getView() != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener sureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored in a field because requestVerifyCode and its success callback read it later.
            phoneNumber = phoneEditText.getText().toString().trim();
            // An invalid number only shows a format error toast; no request is sent.
            if (!SdkUtils.isPhoneNumber(phoneNumber)) {
                String tipsText = getActivity().getString(ResourceHelper.getStringId("dyb_web_mobleformat_error"));
                SdkUtils.showToast(getActivity(), tipsText);
            } else {
                requestVerifyCode();
            }
        }
    };

    private void requestVerifyCode() {
        // The success result is cast to the code String and passed with the number to the next
        // dialog. A failure result is cast to String and shown as a toast.
        UserApi.sendVerifyCode(phoneNumber, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                String code = (String) obj;
                PhoneRegisterDialog dialog = new PhoneRegisterDialog();
                dialog.setAccount(phoneNumber);
                dialog.setRegisterVerify(code);
                DialogFragmentHelper.showOnce(getFragmentManager(), dialog, "verifyCodeDlg");
            }

            @Override
            public void onFailure(Object obj) {
                SdkUtils.showToast(getActivity(), (String) obj);
            }
        });
    }

    View.OnClickListener guestLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果配置了显示验证码, 就弹框
            if (AppPreferences.isShowVerifyCode(getActivity())) {
                VerificationCodeDialog verificationCodeDialog = new VerificationCodeDialog();
                verificationCodeDialog.setVerificationListener(new DybVerificationCodeListener() {
                    @Override
                    public void onSuccess() {
                        guestLogin();
                    }

                    @Override
                    public void onFailed() {
                        SdkUtils.log("back from verify dlg");
                    }
                });
                DialogFragmentHelper.showOnce(getFragmentManager(), verificationCodeDialog, "codeDlg");
            } else {
                guestLogin();
            }
        }
    };

    private void guestLogin() {

        // Disabling the button prevents a second quick-login request while one is pending. Both
        // callbacks re-enable it and close the progress dialog before anything else.
        guestLoginButton.setClickable(false);
        DialogHelper.showDialog(getActivity());

        UserApi.quickLogin(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                guestLoginButton.setClickable(true);
                DialogHelper.dismissDialog();
                UserInfo userInfo = (UserInfo) result;
                SdkManager.onUserLoginSuccess(getActivity(), userInfo);
                // After the login is recorded, every dialog tracked by the helper is closed,
                // including this one.
                DialogFragmentHelper.dismissAll(getFragmentManager());
            }

            @Override
            public void onFailure(Object error) {
                guestLoginButton.setClickable(true);
                DialogHelper.dismissDialog();
                SdkUtils.showToast(getActivity(), (String) error);
            }

        });
    }

    View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the registration dialog under its own tag, leaving this dialog in place.
            DialogFragmentHelper.showOnce(getFragmentManager(), new RegisterDialog(), "userRegisterDlg");
        }
    };
}
