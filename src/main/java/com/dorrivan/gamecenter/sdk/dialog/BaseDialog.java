/*
 * The base for the SDK's dialogs, built on the platform DialogFragment. onStart sets the window
 * width from the screen width and orientation and the height to fill the screen. showDialog adds
 * the fragment through a transaction, falling back to the host activity's FragmentManager when
 * none is given.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

public class BaseDialog extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // 获取屏幕宽高值
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The width comes from the display metrics: a 1920 px wide landscape screen gives 960
            // px and a 1080 px portrait screen gives 1026 px.
            if (SdkUtils.isLandscape(getActivity())) {
                dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.5), LayoutParams.MATCH_PARENT);
            } else {
                dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.95), LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * 显示 Dialog
     *
     * @param fragmentManager fragmentManager
     * @param tag             tag
     */
    public void showDialog(FragmentManager fragmentManager, String tag){
        try {
            FragmentManager manager;
            // A null manager falls back to the host activity from DybSdkMatrix.
            if (fragmentManager == null) {
                manager = DybSdkMatrix.getActivity().getFragmentManager();
            } else {
                manager = fragmentManager;
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Allowing state loss keeps the commit from throwing after the activity has saved its
            // state; any other exception is only printed.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
