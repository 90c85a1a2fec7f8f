/*
 * A Dialog with the given theme whose content view is the loading layout, looked up by name
 * through ResourceHelper when the dialog is built.
 */
package com.dorrivan.gamecenter.sdk.view;

import android.app.Dialog;
import android.content.Context;

import com.dorrivan.gamecenter.sdk.util.ResourceHelper;

/**
 * 加载对话框 (layout dyb_load_dialog)
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(ResourceHelper.getLayoutId("dyb_load_dialog"));
    }
}
