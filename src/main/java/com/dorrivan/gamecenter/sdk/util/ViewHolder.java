/*
 * Plain holder for a layout, a title view, a message view and a confirm button.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    RelativeLayout layout;
    TextView titleView;
    TextView messageView;
    Button confirmButton;
}
