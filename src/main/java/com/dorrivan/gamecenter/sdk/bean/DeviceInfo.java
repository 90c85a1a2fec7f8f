package com.dorrivan.gamecenter.sdk.bean;

import android.os.Build;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.Logger2;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.util.SecurityUtil;
import com.dorrivan.gamecenter.sdk.util.UserBindStore;

/**
 * Request payload bean. Most getters read live values from the current activity or the session on
 * every call, so DybSdkMatrix.getActivity() must be non-null before any of them runs.
 */
public class DeviceInfo {

    public String getSdkVersion() { // sdk 当前版本
        // Version text comes from the string resource "dyb_sdk_version" of the host activity, not
        // from a constant.
        return DybSdkMatrix.getActivity().getResources().getString(ResourceHelper.getStringId("dyb_sdk_version"));
    }

    private String submitType;
    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public String getPlatform() {
        return "android";
    }

    public String getUuid() {
        return SdkUtils.getAndroidId();
    }

    public String getDeviceId() {
        // Shares the session's cached device id, so it matches what UserSession reports.
        return UserSession.getInstance().getDeviceId();
    }

    public String getDeviceTag() {
        Logger2.logInfo("device3=" + SecurityUtil.getDeviceTag());
        return SecurityUtil.getDeviceTag();
    }

    /**
     * Null in the session is sent as an empty string; other getters may still return null.
     */
    public String getOaid() {

        String oaid = UserSession.getInstance().getOaid();
        if(oaid == null){
            return "";
        }
        return oaid;
    }

    public String getIp() {

        return UserBindStore.getIp(DybSdkMatrix.getActivity());
    }

    public String getCarrier() {
        return SecurityUtil.getCarrier(DybSdkMatrix.getActivity());
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getResolution() {
        return SecurityUtil.getResolution(DybSdkMatrix.getActivity());
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getAndroidId() {
        return SecurityUtil.getAndroidId(DybSdkMatrix.getActivity());
    }

    public String getPackageName() {
        return DybSdkMatrix.getActivity().getPackageName();
    }

    public String getAppVersion() {
        return SdkUtils.getVersionCode(DybSdkMatrix.getActivity());
    }

    private String appKey;
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey(){
    	return appKey;
    }

    private String appId;
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId(){
    	return appId;
    }

    private String notifyUrl;
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    private int sdkType;
    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    private String callbackUrl;
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * Defaults to "RMB" and has no setter, so every instance reports that value.
     */
    private String currency = "RMB";
    public String getCurrency() {
        return currency;
    }

    private String productId;
    public void setProductId(String productId) {
        this.productId = productId;
    }

    private String productName;
    public void setProductName(String productName) {
        this.productName = productName;
    }

    private String productDesc;
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    private String money;
    public void setMoney(String money) {
        this.money = money;
    }

    private String cpOrderId;
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    private String payOrderId;
    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    private String sign;

    public String getSign() {
        return sign;
    }

    private String signType;

    public String getSignType() {
        return signType;
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getMoney() {
		return money;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
