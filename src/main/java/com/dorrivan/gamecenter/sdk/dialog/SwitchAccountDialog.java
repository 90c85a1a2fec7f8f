/*
 * Shows the account that is about to be signed in and counts down, then logs in with the name and
 * password passed in as "name" and "pwd". The length of the countdown comes from an integer
 * resource, with 4000 ms as the fallback; the timer is built in onCreate and started once the view
 * exists. Tapping the switch button cancels the auto-login path by closing all dialogs and opening
 * LoginDialog. After a successful login, bound accounts are reported at once, while unbound ones
 * get a BindTipDialog that carries the credentials and login info. Dismissing the dialog cancels
 * the timer.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.CancellableCountDownTimer;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;

public class SwitchAccountDialog extends BaseDialog {

    private String userName;
    private String password;
    private TextView accountText;
    private Button switchButton;
    /**
     * Built in onCreate and started in onCreateView, so onTick can rely on switchButton being set.
     */
    private CancellableCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userName = bundle.getString("name");
        password = bundle.getString("pwd");

        // Used when the resource is missing; any value found replaces it.
        long countDownTime = 4000L;
        try {
            countDownTime = getResources().getInteger(ResourceHelper.getIntegerId("dyb_count_down_time"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        countDownTimer = new CancellableCountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncating division: 2999 ms left shows 2, and any value under 1000 gives 0,
                // which sets off the login.
                long seconds = millisUntilFinished / 1000;
                switchButton.setText("切换账号(" + seconds + ")");
                // A tick reporting 0 seconds triggers the login itself and stops the timer, so the
                // timer's own finish does not run autoLogin a second time.
                if (seconds == 0) {
                    cancel();
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                autoLogin();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyg_user_sign_in", getActivity()), container);

        accountText = view.findViewById(ResourceHelper.getViewId("tv_user"));
        accountText.setText("账号:" + userName);
        switchButton = view.findViewById(ResourceHelper.getViewId("btn_switch"));
        switchButton.setOnClickListener(switchClickListener);
        // The countdown starts each time the view is created.
        countDownTimer.start();
        return view;
    }

    View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes every dialog, this one included, and opens the login dialog under a fixed
            // tag.
            DialogFragmentHelper.dismissAll(getFragmentManager());
            DialogFragmentHelper.showOnce(getFragmentManager(), new LoginDialog(), "userLoginDlg");
        }
    };

    private void autoLogin() {
        DialogHelper.showDialog(getActivity());
        UserApi.loginWithPassword(userName, password, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                DialogHelper.dismissDialog();
                UserInfo loginInfo = (UserInfo) result;

                // Whether the account is bound is looked up by name in AccountStore, not taken
                // from the server result.
                if (AccountStore.isBindingAccount(userName)) {
                    SdkManager.onUserLoginSuccess(getActivity(), loginInfo, false);
                    DialogFragmentHelper.dismissAll(getFragmentManager());
                } else {
                    BindTipDialog dialogFragment = new BindTipDialog();
                    // Not cancelable, so the user cannot leave the bind prompt with back or an
                    // outside touch.
                    dialogFragment.setCancelable(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", userName);
                    bundle.putString("pwd", password);
                    bundle.putBoolean("isFirstLogin", false);
                    bundle.putSerializable("userInfo", loginInfo);
                    dialogFragment.setArguments(bundle);
                    DialogFragmentHelper.showOnce(getFragmentManager(), dialogFragment, "userBindTipDlg");
                    // The state-loss variant avoids an exception when the callback arrives after
                    // the activity's state has been saved.
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Object result) {
                // The server's message is shown, or "未知错误" when it gives none.
                Toast.makeText(getActivity(), TextUtils.isEmpty((String) result) ? "未知错误" : (String) result, Toast.LENGTH_SHORT).show();

                DialogHelper.dismissDialog();
                dismissAllowingStateLoss();
            }
        });
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown so that a dialog closed early does not trigger the auto-login.
        countDownTimer.cancel();
    }
}
