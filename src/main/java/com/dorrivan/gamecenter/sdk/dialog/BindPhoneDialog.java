/*
 * Lets a user bind a phone number to a stored account in two steps: request a verification code,
 * then confirm it with that code. The get-code click checks the phone and name, then calls
 * bindMobile for guest accounts or bindUsername otherwise; on success it keeps the returned token
 * in sessionToken, locks the button and starts a 60-second cooldown. The confirm click makes the
 * same guest check and calls confirmMobileBinding or confirmBinding with password, sessionToken
 * and the code. On success it either logs in again with phone and password, or, when loginFlag is
 * set, reports selectedUser and closes all dialogs. The name field and password come from the last
 * login account on each resume, or from the dropdown of stored accounts.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.OptionListAdapter;
import com.dorrivan.gamecenter.sdk.util.OptionListener;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class BindPhoneDialog extends BaseDialog {

    /**
     * Anchor for the account dropdown; its width at first open sets the popup's width.
     */
    private LinearLayout userAnchorLayout;
    private ImageView userListButton;
    private EditText userNameInput;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private Button getCodeButton;
    private Button registerButton;
    /**
     * Built on the first dropdown click and reused after that.
     */
    private PopupWindow userListPopup;
    private UserInfo selectedUser;

    /**
     * The stored account's password; every binding call sends it.
     */
    private String password;
    private String userName;
    private String phone;
    /**
     * Token returned by a successful code request; the confirm calls send it, so confirming only
     * works after a code request has succeeded.
     */
    private String sessionToken;
    private String verifyCode;
    /**
     * When true, a successful bind reports selectedUser instead of logging in again with phone and
     * password.
     */
    private boolean loginFlag = false;

    /**
     * Attached to the window's decor view: a touch-down hides the soft keyboard, and returning
     * false lets the touch carry on to other handlers.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (manager.isActive() && getView() != null) {
                    //隐藏软键盘
                    manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Opens the dropdown only when at least one account is stored.
     */
    View.OnClickListener userListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(AccountStore.getAccountCount()>0){
                if (userListPopup == null) {
                    initUserList();
                }
                // Shown just below the anchor, shifted 5 px right and 1 px up.
                userListPopup.showAsDropDown(userAnchorLayout, 5, -1);
            }
        }
    };

    /**
     * Reads phone and name into fields, so both later confirm paths use the values from the last
     * code request.
     */
    View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phone = phoneInput.getText().toString().trim();
            userName = userNameInput.getText().toString().trim();
            if (!SdkUtils.isPhoneNumber(phone)) {
                String mobleformatError = getActivity().getString(ResourceHelper.getStringId("dyb_web_mobleformat_error"));
                SdkUtils.showToast(getActivity(), mobleformatError);
            } else if (TextUtils.isEmpty(userName)) { //用户名不可以为空
                String accountHint = getActivity().getString(ResourceHelper.getStringId("dyb_register_account_input_hint"));
                SdkUtils.showToast(getActivity(), accountHint);
            } else {
                // The account type is looked up by the typed name: guest accounts take the mobile
                // path and all others take the username path.
                int accountType = AccountStore.getAccountType(userName);
                if(accountType == UserInfo.TYPE_GUEST){
                    sendPhoneCode();
                }else {
                    sendAccountCode();
                }
            }
        }
    };

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // userName is not read again here; the type check below uses the name from the last
            // code request, so editing the field afterwards does not change the path.
            verifyCode = verifyCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                SdkUtils.showToast(getActivity(), "请输入验证码");
            } else {
                int accountType = AccountStore.getAccountType(userName);
                // The progress dialog opened here is closed by the callbacks: on failure, after
                // loginAfterBind finishes, or on the loginFlag branch.
                DialogHelper.showDialog(getActivity());
                if(accountType == UserInfo.TYPE_GUEST){
                    confirmPhoneBinding();
                }else {
                    confirmAccountBinding();
                }
            }
        }
    };

    /**
     * Runs 60000 ms in total with 1000 ms ticks; a tick with 42500 ms left shows 42 because the
     * division truncates.
     */
    private CountDownTimer codeCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // The button is clickable again only after the cooldown ends, since each successful
            // code request turns it off.
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
        }
    };

    /**
     * Has to be set before confirming, because both confirm callbacks read it when they run.
     */
    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    /**
     * Only used on the loginFlag path; if it is null, the dialogs still close but no login is
     * reported.
     */
    public void setSelectedUser(UserInfo userInfo){
        this.selectedUser = userInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the content view exists, so this comes
        // before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().getDecorView().setOnTouchListener(touchListener);

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_bind_phone"), container);
        userAnchorLayout = view.findViewById(ResourceHelper.getViewId("rl_user"));
        view.findViewById(ResourceHelper.getViewId("img_back")).setOnClickListener(backClickListener);
        userListButton = view.findViewById(ResourceHelper.getViewId("img_user_list"));
        userListButton.setOnClickListener(userListClickListener);
        userNameInput = view.findViewById(ResourceHelper.getViewId("et_user_name"));
        phoneInput = view.findViewById(ResourceHelper.getViewId("et_phone"));
        verifyCodeInput = view.findViewById(ResourceHelper.getViewId("et_verify"));
        getCodeButton = view.findViewById(ResourceHelper.getViewId("btn_identifying_code"));
        getCodeButton.setOnClickListener(getCodeClickListener);
        registerButton = view.findViewById(ResourceHelper.getViewId("btn_register"));
        registerButton.setOnClickListener(registerClickListener);

        RelativeLayout dialogLayout = view.findViewById(ResourceHelper.getViewId("rl_dlg"));
        // In portrait the dialog fills the width and is centered; in landscape the layout keeps
        // its inflated params.
        if (!SdkUtils.isLandscape(getActivity())) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            dialogLayout.setLayoutParams(params);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the name field and password are reset to the last login account,
        // replacing any choice made from the dropdown.
        restoreLastUser(0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the cooldown so that it no longer updates the button of a closed dialog.
        codeCountDownTimer.cancel();
    }

    //绑定手机
    private void sendPhoneCode() {
        // The mobile variant of the code request; it shares its success and failure handling with
        // sendAccountCode.
        UserApi.bindMobile(userName, password, phone, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                getCodeButton.setClickable(false);
                sessionToken = (String) result;
                codeCountDownTimer.start();
            }

            @Override
            public void onFailure(Object result) {
                SdkUtils.showToast(getActivity(), (String) result);
            }
        });
    }

    //绑定账号
    private void sendAccountCode() {
        UserApi.bindUsername(userName, password, phone, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                getCodeButton.setClickable(false);
                sessionToken = (String) result;
                codeCountDownTimer.start();
            }

            @Override
            public void onFailure(Object result) {
                SdkUtils.showToast(getActivity(), (String) result);
            }
        });
    }

    //确认绑定手机
    private void confirmPhoneBinding() {
        // Disabled until the callback runs, so repeated taps cannot send a second confirmation.
        registerButton.setClickable(false);
        UserApi.confirmMobileBinding(password, sessionToken, verifyCode, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                registerButton.setClickable(true);
                // Without loginFlag, the bind ends with a new login as the phone; with it, the
                // chosen account is reported as logged in, with no further request.
                if (!loginFlag) {
                    loginAfterBind();
                } else {
                    if(selectedUser!=null){
                        SdkManager.onUserLoginSuccess(getActivity(), selectedUser, false);
                    }
                    DialogFragmentHelper.dismissAll(getFragmentManager());
                    DialogHelper.dismissDialog();
                }
            }

            @Override
            public void onFailure(Object result) {
                DialogHelper.dismissDialog();
                registerButton.setClickable(true);
                SdkUtils.showToast(getActivity(), (String) result);
            }
        });
    }

    //确认绑定账号
    private void confirmAccountBinding() {
        registerButton.setClickable(false);
        // Account-type binding confirms via confirmBinding with the same token and code; success
        // handling matches confirmPhoneBinding.
        UserApi.confirmBinding(password, sessionToken, verifyCode, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                registerButton.setClickable(true);
                if (!loginFlag) {
                    loginAfterBind();
                } else {
                    if(selectedUser!=null){
                        SdkManager.onUserLoginSuccess(getActivity(), selectedUser, false);
                    }
                    DialogFragmentHelper.dismissAll(getFragmentManager());
                    DialogHelper.dismissDialog();
                }
            }

            @Override
            public void onFailure(Object result) {
                DialogHelper.dismissDialog();
                registerButton.setClickable(true);
                SdkUtils.showToast(getActivity(), (String) result);
            }
        });
    }


    /**
     * Called with the progress dialog still showing, so it closes that dialog on both outcomes.
     */
    private void loginAfterBind() {
        // Logs in with phone as the name and password as the second argument.
        UserApi.loginWithPassword(phone, password, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                DialogHelper.dismissDialog();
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

    /**
     * Builds the dropdown from a ListView whose adapter gets callbacks for deleting and selecting
     * stored accounts.
     */
    private void initUserList() {
        View view = getActivity().getLayoutInflater().inflate(ResourceHelper.getLayoutId("dyb_user_sdk_option"), null);
        ListView listView = view.findViewById(ResourceHelper.getViewId("list_items"));
        listView.setFocusableInTouchMode(true);

        OptionListAdapter adapter = new OptionListAdapter(DybSdkMatrix.getActivity(), new OptionListener() {
            @Override
            public void onItemDeleted(int position) {
                // Closes the popup once the last stored account has been deleted.
                if(AccountStore.getAccountCount()<1){
                    userListPopup.dismiss();
                }
            }

            @Override
            public void onItemSelected(UserInfo user) {
                userNameInput.setText(user.getUserName());
                // password follows the selected entry so later binding calls target that account.
                password = user.getPassword();
                userListPopup.dismiss();
            }
        });
        listView.setAdapter(adapter);

        // Width is the anchor's width minus 10 and height is 260; the true flag makes the popup
        // focusable so it can take touches and keys.
        userListPopup = new PopupWindow(view, userAnchorLayout.getWidth() - 10, 260, true);
        userListPopup.setOutsideTouchable(true);
        userListPopup.setBackgroundDrawable(getResources().getDrawable(ResourceHelper.getColorId("dyb_usersdk_white")));
    }

    /**
     * Reads AccountStore's login account and fills the name field and password from it; the pos
     * argument is not read.
     */
    private void restoreLastUser(int pos) {
        UserInfo userInfo = AccountStore.getLoginAccount();
        userNameInput.setText(userInfo.getUserName());
        password = userInfo.getPassword();
    }


}
