/*
 * Receives from OptionListAdapter the account whose row was tapped, or the position of a row that
 * was just deleted.
 */
package com.dorrivan.gamecenter.sdk.util;

import com.dorrivan.gamecenter.sdk.bean.UserInfo;

public interface OptionListener {
    public void onItemSelected(UserInfo item);

    public void onItemDeleted(int position);
}
