/*
 * A data holder that pairs live device and app facts with order and role fields filled in by the
 * caller for one submission. Most device getters compute their value on every call from Build, the
 * host activity returned by DybSdkMatrix.getActivity(), the UserSession singleton or the util
 * helpers, so that activity must be set before they are read. The order fields are filled through
 * setters, as PayWayDialog does before passing the object to UserApi.dispatchRequest.
 */
package com.dorrivan.gamecenter.sdk.bean;

import android.os.Build;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SdkUtils;
import com.dorrivan.gamecenter.sdk.util.SecurityUtil;
import com.dorrivan.gamecenter.sdk.util.UserBindStore;

public class DeviceInfo {

    /**
     * Reads the version from a string resource of the host activity, so the resource must exist in
     * the app package.
     */
    public String getSdkVersion() { // sdk 当前版本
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
        // Comes from SdkUtils with no context, while getAndroidId below asks SecurityUtil using
        // the host activity.
        return SdkUtils.getAndroidId();
    }

    public String getDeviceId() {
        // UserSession falls back to the Android id when no device id has been set.
        return UserSession.getInstance().getDeviceId();
    }

    public String getDeviceTag() {
        // SecurityUtil.getDeviceTag is called twice, once for the log line and once for the return
        // value.
        Logger.logInfo("device3=" + SecurityUtil.getDeviceTag());
        return SecurityUtil.getDeviceTag();
    }

    public String getOaid() {

        String oaid = UserSession.getInstance().getOaid();
        // A missing oaid is sent as an empty string rather than null.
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
        // Returns the version code as a string, not the version name.
        return SdkUtils.getVersionCode(DybSdkMatrix.getActivity());
    }

    private String orderId;
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId(){
    	return orderId;
    }

    private String gameOrderId;
    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGameOrderId(){
    	return gameOrderId;
    }

    private String paymentType;
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * PayWayDialog sets this from DybPayInfo.getMoney(); the unit is whatever that value uses.
     */
    private int orderMoney;
    public int getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(int orderMoney) {
        this.orderMoney = orderMoney;
    }

    private String productName;
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Fixed at "RMB", with no setter in this class.
     */
    private String currency = "RMB";
    public String getCurrency() {
        return currency;
    }

    private String serverId;
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    private String serverName;
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    private String roleId;
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    private String roleName;
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    private String roleLevel;
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    private String roleVip;
    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getRoleVip() {
        return roleVip;
    }

    private String roleMoney;

    public String getRoleMoney() {
        return roleMoney;
    }

    private String roleParty;

    public String getRoleParty() {
        return roleParty;
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getPaymentType() {
		return paymentType;
	}

	public String getProductName() {
		return productName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
