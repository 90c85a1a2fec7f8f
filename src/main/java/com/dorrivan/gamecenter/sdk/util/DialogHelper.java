package com.dorrivan.gamecenter.sdk.util;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.view.CustomDialog;

public class DialogHelper {
    private static Context dialogContext;
    private static CustomDialog dialog;

    public static void showDialog(Context context) {
        if (context != null) {
            // The same dialog is reused while the context stays the same. A different context gets
            // a new dialog bound to that context, and the old one is dismissed.
            if(dialog==null || !context.equals(dialogContext)){
                if (dialog != null) dialog.dismiss();
                dialogContext = context;
                dialog = new CustomDialog(context, ResourceHelper.getStyleId("CustomDialog"));
            }
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog that was created last; showDialog has dismissed those of earlier
     * contexts.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
