/*
 * Lets the player pick a payment way for a pending order, then submits it. The pay info and the
 * list of ways come from the fragment arguments; one row is built per way. A click submits the
 * order through UserApi.submitPayOrder with a loading dialog showing. On success it reports the
 * order through DeviceInfo and UserApi.dispatchRequest and opens H5WebActivity with the pay URL.
 * Both outcomes close the loading dialog and every dialog fragment, and failures reach
 * PayFlow.payListener.
 */
package com.dorrivan.gamecenter.sdk.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrivan.gamecenter.sdk.activity.H5WebActivity;
import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.DeviceInfo;
import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.PayWayInfo;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.matrix.PayFlow;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.DialogFragmentHelper;
import com.dorrivan.gamecenter.sdk.util.DialogHelper;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.ResponseHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.view.SelectPayLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择
 * <p>
 */
public class PayWayDialog extends BaseDialog {

    /**
     * Filled in onCreate; payWay keeps the label of the last clicked way for the order report.
     */
    private ArrayList<PayWayInfo> payWayList;
    private DybPayInfo payInfo;
    private String payWay;

    /**
     * Back reports "cancel" to the pay listener if one is set, then closes only this dialog.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PayFlow.payListener != null) {
                PayFlow.payListener.onFailed("cancel");
            }
            dismiss();
        }
    };
    View.OnClickListener payWayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the pay-way id set through setPayWay; "32" is treated as WXPAY
            // and any other value as ALIPAY.
            String checkedPayWay = (String) v.getTag();
            createOrder(checkedPayWay);
            payWay = TextUtils.equals(checkedPayWay, "32") ? "WXPAY" : "ALIPAY";
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "payInfo" and "PayWayInfoList"; a missing list makes the loop in
        // onCreateView throw.
        payInfo = (DybPayInfo) getArguments().getSerializable("payInfo");
        payWayList = getArguments().getParcelableArrayList("PayWayInfoList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(ResourceHelper.getColorId("dyb_transparent"));

        View view = inflater.inflate(ResourceHelper.getLayoutId("dyb_user_select_pay"), container);

        ImageButton imgBack = view.findViewById(ResourceHelper.getViewId("img_back"));
        imgBack.setOnClickListener(cancelListener);
        LinearLayout llPayWayContainer = view.findViewById(ResourceHelper.getViewId("ll_pay_way"));

        // Walks the list from last to first and adds a divider after every row except index 0, so
        // three ways give 2, divider, 1, divider, 0.
        for (int i = payWayList.size() - 1; i >= 0; i--) {
            PayWayInfo payWayInfo = payWayList.get(i);
            SelectPayLayout selectPayLayout = new SelectPayLayout(getActivity());
            SdkUtils.log(String.valueOf(payWayInfo.getPayType()));
            selectPayLayout.setTag(i);
            selectPayLayout.setPayWay(String.valueOf(payWayInfo.getPayWayId()));
            selectPayLayout.setItemClickListener(payWayClickListener);
            // Ways are told apart by their display name; WeChat Pay also gets the recommended
            // mark.
            if (TextUtils.equals(payWayInfo.getPayName(), "微信支付")) {
                selectPayLayout.setImageId(ResourceHelper.getMipmapId("dyb_wx_pay"));
                selectPayLayout.setBtnText(ResourceHelper.getStringId("dyb_wx_pay"));
                selectPayLayout.setRecommend(true);
            } else if (TextUtils.equals(payWayInfo.getPayName(), "支付宝支付")) {
                selectPayLayout.setImageId(ResourceHelper.getMipmapId("dyb_ali_pay"));
                selectPayLayout.setBtnText(ResourceHelper.getStringId("dyb_ali_pay"));
            } else {
                selectPayLayout.setImageId(ResourceHelper.getMipmapId("dyb_ali_pay"));
            }
            llPayWayContainer.addView(selectPayLayout);
            if (i != 0) {
                int margin = SdkUtils.dpToPx(getActivity(), 8);
                int height = SdkUtils.dpToPx(getActivity(), 1);
                ImageView divider = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                divider.setLayoutParams(layoutParams);
                divider.setPadding(margin, 0, margin, 0);
                divider.setImageResource(ResourceHelper.getColorId("dyb_usersdk_divider"));
                llPayWayContainer.addView(divider);
            }
        }
        return view;
    }

    /**
     * 创建订单
     *
     * @param payWay 支付方式
     */
    private void createOrder(String payWay) {
        SdkUtils.log("payWay=" + payWay);
        // Stored on payInfo before submission, so the server and H5WebActivity both receive the
        // chosen way.
        payInfo.setPayWay(payWay);
        DialogHelper.showDialog(DybSdkMatrix.getActivity());

        UserApi.submitPayOrder(payInfo, new ApiCallback() {

            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject json = (JSONObject) obj;

                    // If "order_id" or "pay_url" is missing, the pay page is not opened: the pay
                    // fails and the dialogs are still dismissed.
                    String orderId = json.getString("order_id");
                    reportOrder(orderId);

                    Intent intent = new Intent(DybSdkMatrix.getActivity(), H5WebActivity.class);
                    intent.putExtra("payUrl", json.getString("pay_url"));
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("payInfo", payInfo);
                    DybSdkMatrix.getActivity().startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handlePayFailure(e.getMessage());
                }
                // Runs after the try even when parsing failed, so the loading dialog and every
                // dialog fragment close in both cases.
                DialogHelper.dismissDialog();
                DialogFragmentHelper.dismissAll(getFragmentManager());

            }

            @Override
            public void onFailure(Object obj) {
                // The failure object is cast to String and treated as the server's error text.
                handlePayFailure((String) obj);
                DialogHelper.dismissDialog();
                DialogFragmentHelper.dismissAll(getFragmentManager());
            }
        });
    }

    /**
     * 上报订单
     */
    private void reportOrder(String orderId) {

        // orderId is the server's order id, gameOrderId the game's.
        DeviceInfo deviceInfo = new DeviceInfo();
        // "PAY" marks this submission as a payment report.
        deviceInfo.setSubmitType("PAY");
        deviceInfo.setOrderId(orderId);
        deviceInfo.setGameOrderId(payInfo.getOrderId());// 获取订单 id
        deviceInfo.setOrderMoney(payInfo.getMoney());// 获取订单支付金额
        deviceInfo.setPaymentType(payWay);
        deviceInfo.setProductName(payInfo.getProductName());
        // Needs a logged-in account in AccountStore; its numeric id is sent as a string.
        deviceInfo.setUserId(String.valueOf(AccountStore.getLoginAccount().getUserId()));

        UserApi.dispatchRequest(deviceInfo, new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.logInfo("submit pay success");
            }

            @Override
            public void onFailure(Object obj) {
                // A failed report only shows a toast; the pay page has already been started.
                SdkUtils.showToast(DybSdkMatrix.getActivity(), (String) obj);
            }
        });
    }

    /**
     * 处理支付失败
     * jsonMsg
     */
    private void handlePayFailure(String jsonMsg) {
        // The raw text goes through ResponseHelper.getErrorMessage before reaching the listener;
        // without a listener only a toast is shown.
        if (PayFlow.payListener != null) {
            PayFlow.payListener.onFailed(ResponseHelper.getErrorMessage(jsonMsg));
        } else {
            SdkUtils.showToast(DybSdkMatrix.getActivity(), "mPayListener is null");
        }
    }
}
