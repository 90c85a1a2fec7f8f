/*
 * Presents a transparent, untitled dialog with three image buttons, each leading to a login path:
 * a one-tap quick login, a phone flow opened in PhoneInputDialog, and an account login opened in
 * LoginDialog. Quick login may first require passing VerificationCodeDialog, depending on
 * AppPreferences.needVerifyCode. That dialog's onSuccess callback runs the same quickStart call as
 * the direct path. quickStart calls UserApi and, on success, reports the user to SdkManager and
 * closes this dialog. The phone and account buttons show their dialog without dismissing this one.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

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

public class LoginSwitchDialog extends BaseDialog
{

    private ImageView quickStartImage;
    private ImageView phoneRegisterImage;
    private ImageView userRegisterImage;

    public LoginSwitchDialog()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The title feature has to be requested before the content is set, so both window calls
        // come ahead of inflation and the layout's own background shows through the transparent
        // window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Layout and view ids are looked up by name through ResourceHelper, so a renamed resource
        // fails here at run time rather than at build time.
        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_sdk_switch_login"), container);

        quickStartImage = view.findViewById(ResourceHelper.getViewId("img_quick_start"));
        quickStartImage.setOnClickListener(quickStartListener);

        phoneRegisterImage = view.findViewById(ResourceHelper.getViewId("img_phone_register"));
        phoneRegisterImage.setOnClickListener(phoneRegisterListener);

        userRegisterImage = view.findViewById(ResourceHelper.getViewId("img_user_register"));
        userRegisterImage.setOnClickListener(userRegisterListener);

        return view;
    }

    View.OnClickListener quickStartListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            // When a check is required, quick login waits for the image-code dialog. Its onFailed
            // only logs, so this dialog stays open for another choice.
            if(AppPreferences.needVerifyCode(getActivity()))
            {
                VerificationCodeDialog codeDialog = new VerificationCodeDialog();
                codeDialog.setVerificationListener(new DybVerificationCodeListener()
                {
                    @Override
                    public void onSuccess()
                    {
                        quickStart();
                    }

                    @Override
                    public void onFailed()
                    {
                        SdkUtils.log("back from verify dlg");
                    }
                });
                DialogFragmentHelper.showOnce(getFragmentManager(), codeDialog, "codeDlg");
            }
            else
            {
                quickStart();
            }
        }
    };

    View.OnClickListener phoneRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragmentHelper.showOnce(getFragmentManager(), new PhoneInputDialog(), "userInputPhoneDlg");
        }
    };

    View.OnClickListener userRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragmentHelper.showOnce(getFragmentManager(), new LoginDialog(), "userLoginDlg");
        }
    };

    private void quickStart() {

        // The quick-start image stays unclickable until the request answers, which blocks
        // duplicate logins. Both callbacks re-enable it and dismiss the progress dialog shown by
        // DialogHelper.
        quickStartImage.setClickable(false);
        DialogHelper.showDialog(getActivity());
        UserApi.quickLogin(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                quickStartImage.setClickable(true);
                DialogHelper.dismissDialog();
                // Success results are cast to UserInfo and failure results to the String message
                // shown as a toast.
                UserInfo userInfo = (UserInfo) result;
                SdkManager.onUserLoginSuccess(getActivity(), userInfo);
                // dismissAllowingStateLoss lets the dialog close even when the answer arrives
                // after the activity has saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailure(Object result) {
                quickStartImage.setClickable(true);
                DialogHelper.dismissDialog();
                Toast.makeText(getActivity(), (String) result, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
