/*
 * Shown after login to suggest binding a phone to the account. It reads the account name, password
 * and UserInfo from its arguments. Bind opens BindPhoneDialog for that user in login mode. Play
 * finishes the login through SdkManager and closes this dialog.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.manager.SdkManager;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class BindTipDialog extends BaseDialog {

    private String account;
    private String password;
    private UserInfo userInfo;
    private Button bindButton;
    private Button playButton;
    private TextView accountView;
    private TextView tipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the dialog is shown, with keys "name", "pwd" and
        // "userInfo"; without a bundle getArguments() returns null and this line throws.
        Bundle arguments = getArguments();
        account = arguments.getString("name");
        password = arguments.getString("pwd");
        userInfo = (UserInfo) arguments.getSerializable("userInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(ResourceHelper.getColorId("dyb_transparent"));

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_sdk_bind_tip"), container);

        accountView = view.findViewById(ResourceHelper.getViewId("tv_user"));
        accountView.setText("账号:" + account);
        tipView = view.findViewById(ResourceHelper.getViewId("tv_tips_info"));
        int size = SdkUtils.dpToPx(getActivity(), 24);
        Drawable drawable = getResources().getDrawable(ResourceHelper.getMipmapId("dyb_ic_tip_info"));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 24 dp
        // square first.
        drawable.setBounds(0,0,size, size);
        tipView.setCompoundDrawables(drawable,null,null,null);
        tipView.setCompoundDrawablePadding(4);
        bindButton = view.findViewById(ResourceHelper.getViewId("btn_bind"));
        bindButton.setOnClickListener(bindClickListener);
        playButton = view.findViewById(ResourceHelper.getViewId("btn_play"));
        playButton.setOnClickListener(playClickListener);
        return view;
    }

    View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Shown through showOnce with the tag "userBindPhoneDlg"; this dialog stays open
            // behind it.
            BindPhoneDialog dialog = new BindPhoneDialog();
            dialog.setLoginFlag(true);
            dialog.setSelectedUser(userInfo);
            DialogFragmentHelper.showOnce(getFragmentManager(), dialog, "userBindPhoneDlg");
        }
    };

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes false to SdkManager.onUserLoginSuccess, then dismisses allowing state loss so
            // it does not fail after state is saved.
            SdkManager.onUserLoginSuccess(getActivity(), userInfo, false);
            dismissAllowingStateLoss();
        }
    };
}
