/*
 * Collects a verification code and a password for an account set by the caller, then logs in
 * through UserApi.loginWithVerifyCode. The caller supplies account, and optionally registerVerify,
 * before showing it. Pressing the send-code button asks UserApi.sendVerifyCode for a new code and
 * replaces registerVerify with the result. A 60-second CountDownTimer keeps the send-code button
 * locked while it counts. onCreateView and the send-code callback start it, and onDismiss cancels
 * it. After a successful login the user is handed to SdkManager and
 * DialogFragmentHelper.dismissAll runs on the captured fragment manager.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;

public class PhoneRegisterDialog extends BaseDialog {

    private EditText verifyCodeInput;
    private EditText passwordInput;
    private Button submitButton;
    private Button sendCodeButton;
    private CheckBox showPasswordCheckBox;

    /**
     * Sent to both sendVerifyCode and loginWithVerifyCode, so setAccount must run before the user
     * presses either button.
     */
    private String account;
    /**
     * Token passed to loginWithVerifyCode together with the typed code. It is set by
     * setRegisterVerify and overwritten by each successful sendVerifyCode.
     */
    private String registerVerify;

    /**
     * Trimmed copies of the two inputs, refreshed on every submit click before validation.
     */
    private String verifyCode;
    private String password;

    /**
     * Hides the soft keyboard when the user presses anywhere on the dialog window. Returning false
     * lets the touch continue to normal handling.
     */
    View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (inputMethodManager.isActive() && getView() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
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

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both values are trimmed, so input made only of spaces counts as empty. The code is
            // checked first, then the password, and submit runs only when both are non-empty.
            verifyCode = verifyCodeInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();

            if(TextUtils.isEmpty(verifyCode))
            {
                SdkUtils.showToast(getActivity(), "请输入验证码");
            }
            else if(TextUtils.isEmpty(password))
            {
                SdkUtils.showToast(getActivity(), "请输入密码");
            }
            else
            {
                submit();
            }

        }
    };

    View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserApi.sendVerifyCode(account, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    registerVerify = (String) result;
                    // The timer restarts only while the button is clickable, so a callback that
                    // arrives during a running countdown leaves that countdown alone.
                    if(sendCodeButton.isClickable())
                    {
                        countDownTimer.start();
                        sendCodeButton.setClickable(false);
                    }
                }

                @Override
                public void onFailure(Object result) {
                    SdkUtils.showToast(getActivity(), (String) result);
                }
            });
        }
    };

    CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checked state itself is not read. Each change toggles between visible text
            // (HideReturnsTransformationMethod) and masked text (PasswordTransformationMethod),
            // based on what the field uses now.
            if (passwordInput.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The decor-view touch listener closes the keyboard when the user taps elsewhere on the
        // window.
        getDialog().getWindow().getDecorView().setOnTouchListener(hideKeyboardListener);

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_vertify_code"), container);

        ImageButton backButton = view.findViewById(ResourceHelper.getViewId("img_back"));
        backButton.setOnClickListener(closeListener);

        submitButton = view.findViewById(ResourceHelper.getViewId("btn_sure"));
        submitButton.setOnClickListener(submitListener);

        verifyCodeInput = view.findViewById(ResourceHelper.getViewId("et_verify"));
        passwordInput = view.findViewById(ResourceHelper.getViewId("et_pwd"));
        sendCodeButton = view.findViewById(ResourceHelper.getViewId("btn_identifying_code"));
        sendCodeButton.setOnClickListener(sendCodeListener);
        // The send-code button starts locked and the countdown starts at once, so a new code can
        // be requested only after the first 60 seconds have run out.
        sendCodeButton.setClickable(false);
        countDownTimer.start();
        showPasswordCheckBox = view.findViewById(ResourceHelper.getViewId("cb_show_pwd"));
        showPasswordCheckBox.setOnCheckedChangeListener(showPasswordListener);

        RelativeLayout root = view.findViewById(ResourceHelper.getViewId("rl_dlg"));
        // In portrait the root gets full width, wrapped height and centered gravity. In landscape
        // the layout's own parameters are kept.
        if (!SdkUtils.isLandscape(getActivity())) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            root.setLayoutParams(params);
        }

        return view;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRegisterVerify(String registerVerify)
    {
        Logger.logInfo("you set refisterVerify="+registerVerify);
        this.registerVerify = registerVerify;
    }

    private void submit() {

        // Blocks repeat submits until the login answers; both callbacks re-enable the button.
        submitButton.setClickable(false);
        // Kept for the answer, which may come after the user has closed this dialog.
        final Activity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        UserApi.loginWithVerifyCode(account, password, registerVerify, verifyCode, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                submitButton.setClickable(true);
                // The success result is cast to UserInfo and the failure result to a String
                // message for the toast.
                SdkManager.onUserLoginSuccess(activity, (UserInfo) result);
                DialogFragmentHelper.dismissAll(fragmentManager);
            }

            @Override
            public void onFailure(Object result) {
                submitButton.setClickable(true);
                SdkUtils.showToast(activity, (String) result);
            }
        });
    }

    /**
     * Runs for 60 000 ms with a tick every 1 000 ms. onTick shows the whole seconds left using
     * integer division, so 59 400 ms remaining is shown as 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {


        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label returns to the send-code text and the button
            // becomes clickable again.
            sendCodeButton.setText("获取验证码");
            if(!sendCodeButton.isClickable()) sendCodeButton.setClickable(true);
        }

    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops pending ticks from writing to sendCodeButton after the dialog is
        // gone.
        countDownTimer.cancel();
    }
}
