/*
 * Runs the payment step after DybSdkCenter has filled in the order. It shows a loading dialog,
 * fetches the raw pay configuration through UserApi, parses it into the enabled pay ways, and
 * checks that list before opening the pay way selection dialog. Only two shapes of list are
 * accepted: a single WeChat or Alipay entry, or exactly one of each. The listener is also kept in
 * a public static field.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.PayInfo;
import com.dorrivan.gamecenter.sdk.bean.PayWayInfo;
import com.dorrivan.gamecenter.sdk.dialog.PayWayDialog;
import com.dorrivan.gamecenter.sdk.listener.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.ResponseHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * 支付流程
 */
public class PayFlow {

    /**
     * Listener of the most recent pay call; each call overwrites it.
     */
    public static DybSdkPayListener payListener;

    public static void pay(final Activity activity, final DybPayInfo payInfo, final DybSdkPayListener listener) {
        payListener = listener;
        DialogHelper.showDialog(activity);
        UserApi.fetchRawConfig(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The loading dialog is dismissed on both outcomes before anything else happens.
                DialogHelper.dismissDialog();
                handlePayWays(activity, (String) response, payInfo);
            }

            @Override
            public void onFailed(Object response) {
                DialogHelper.dismissDialog();
                // On failure the response object, cast to a String, goes straight to the listener.
                listener.onFailed((String) response);
            }
        });
    }

    /**
     * 获取支付方式
     */
    private static void handlePayWays(Activity activity, String response, DybPayInfo payInfo) {
        PayInfo payList = ResponseHelper.parsePayInfo(response);

        // A status of 0 shows the pay-closed toast and returns without calling the listener.
        if (payList.getStatus() == 0) {
            SdkUtils.showToast(activity, ResourceHelper.getStringId("pay_closed"));
            return;
        }

        ArrayList<PayWayInfo> payWays = payList.getPayWays();
        // A single pay way must be sdkwxpay or sdkalipay. In that case the order's pay name and
        // pay way id are set here before the dialog opens.
        if (payWays.size() == 1) {
            //判断是否支持微信支付或支付宝
            PayWayInfo payWayInfo = payWays.get(0);
            //数据合法性检测
            //微信支付和支付宝有且只能有一个
            String payType = payWayInfo.getPayType();
            // Stays -1 for any other type, which leads to the invalid-params toast.
            int flag = -1;
            switch (payType) {
                case "sdkwxpay":
                    flag = 0;
                    break;
                case "sdkalipay":
                    flag = 1;
                    break;
            }
            switch (flag) {
                case 0: {
                    payInfo.setPayName("\u5fae\u4fe1");
                    // The id is stored as a string, so id 7 becomes "7".
                    payInfo.setPayWay(String.valueOf(payWayInfo.getPayWayId()));
                    showSelectPayDialog(activity, payInfo, payWays);
                    break;
                }
                case 1: {
                    payInfo.setPayName("\u652f\u4ed8\u5b9d");
                    payInfo.setPayWay(String.valueOf(payWayInfo.getPayWayId()));
                    showSelectPayDialog(activity, payInfo, payWays);
                    break;
                }
                default:
                    SdkUtils.showToast(activity, ResourceHelper.getStringId("invalid_pay_params"));
                    break;
            }
        } else {
            //选择多种支付类型
            boolean hasAlipay = false;
            boolean hasWxpay = false;
            int aliPayId = 0;
            int wxPayId = 0;
            // Any entry count other than one ends up here, including an empty list, which fails
            // because neither type is found.
            for (PayWayInfo payWayInfo : payWays) {
                if (TextUtils.equals(payWayInfo.getPayType(), "sdkalipay")) {
                    aliPayId = payWayInfo.getPayWayId();
                    hasAlipay = true;
                }
                if (TextUtils.equals(payWayInfo.getPayType(), "sdkwxpay")) {
                    wxPayId = payWayInfo.getPayWayId();
                    hasWxpay = true;
                }
            }
            // Example: [sdkalipay id 3, sdkwxpay id 5] passes. [sdkalipay 3, sdkalipay 4] fails
            // for lack of WeChat, and three entries fail on size even when both types are present.
            if (!hasAlipay || !hasWxpay || payWays.size() != 2) {
                SdkUtils.showToast(activity, ResourceHelper.getStringId("invalid_pay_params"));
                return;
            }
            //微信和支付宝的id都需要正确，且payWayInfos只能有2个
            if (wxPayId == 0 || aliPayId == 0) {
                // Zero is the starting value, so a found type whose id is 0 is rejected just like
                // a missing one.
                SdkUtils.showToast(activity, ResourceHelper.getStringId("invalid_pay_params"));
                return;
            }
            // In this branch payInfo goes to the dialog without a pay name or pay way set here.
            showSelectPayDialog(activity, payInfo, payWays);
        }
    }

    /**
     * 弹出支付方式选择
     */
    private static void showSelectPayDialog(Activity activity, DybPayInfo payInfo, ArrayList<PayWayInfo> payWays) {
        // PayWayDialog gets the list and the order only through its arguments Bundle, under the
        // keys PayWayInfoList and payInfo, so those keys must match what the dialog reads.
        PayWayDialog payDialog = new PayWayDialog();
        Bundle payDialogBundle = new Bundle();
        //将支付方式列表传递给支付方式选择对话框PayWayDialog
        payDialogBundle.putParcelableArrayList("PayWayInfoList", payWays);
        //将payInfo对象传递给PayWayDialog
        payDialogBundle.putSerializable("payInfo", payInfo);
        payDialog.setArguments(payDialogBundle);
        // Shown on the activity's framework FragmentManager under the tag selectPayDlg.
        DialogFragmentHelper.showOnce(activity.getFragmentManager(), payDialog, "selectPayDlg");
    }

}
