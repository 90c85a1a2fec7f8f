/*
 * Shows tagged, non-cancelable dialogs only when no fragment with that tag exists in the
 * FragmentManager. It remembers every tag used, so dismissAll can later close whichever of those
 * dialogs are still attached.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.dorrivan.gamecenter.sdk.dialog.BaseDialog;

import java.util.ArrayList;

public class DialogFragmentHelper {
    private static ArrayList<String> shownTags = new ArrayList<>();

    public static void showOnce(FragmentManager fm, BaseDialog dialog, String tag) {
        if (fm.findFragmentByTag(tag) == null) {
            dialog.setCancelable(false);
            dialog.showDialog(fm, tag);
            recordTag(tag);
        }
    }

    private static void recordTag(String tag) {
        if (!shownTags.contains(tag)) {
            shownTags.add(tag);
        }
    }

    public static void dismissAll(FragmentManager fm) {
        // Tags are never removed, so each call looks up every tag ever shown;
        // dismissAllowingStateLoss lets this run even after the Activity state is saved.
        for (String shownTag : shownTags) {
            DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(shownTag);
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }
}
