package com.dorrivan.achive;

import android.app.Activity;

/**
 * Shows the web pay page that the pay switch named (exInfo), in the same dialog as the VIP page.
 */
public class WapPayDialog extends CsVipDialog {

	/**
	 * Adds nothing to CsVipDialog and passes exInfo on unchanged.
	 */
	public WapPayDialog(Activity context, String exInfo) {
		super(context, exInfo);
	}
}
