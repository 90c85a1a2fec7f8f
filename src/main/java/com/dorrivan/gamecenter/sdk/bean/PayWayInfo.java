/*
 * One payment option with its type, id, display name and icon. It implements Parcelable, so a list
 * of them can be put into a Bundle and rebuilt through CREATOR.
 */
package com.dorrivan.gamecenter.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式
 * <p>Parcelable so the list can travel in the PayWayDialog arguments. payType is the pay way class
 * ("sdkwxpay" / "sdkalipay"), payWayId the id the order is created with.</p>
 */
public class PayWayInfo implements Parcelable {

    private String payType;
    private int payWayId;
    private String payName;
    private String icon;

    public PayWayInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: type, id, name, icon. Changing one
     * order without the other mixes up the values.
     */
    protected PayWayInfo(Parcel in) {
        payType = in.readString();
        payWayId = in.readInt();
        payName = in.readString();
        icon = in.readString();
    }

    public static final Creator<PayWayInfo> CREATOR = new Creator<PayWayInfo>() {
        @Override
        public PayWayInfo createFromParcel(Parcel in) {
            return new PayWayInfo(in);
        }

        @Override
        public PayWayInfo[] newArray(int size) {
            return new PayWayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; a parcel carries no field names.
        dest.writeString(payType);
        dest.writeInt(payWayId);
        dest.writeString(payName);
        dest.writeString(icon);
    }

    public String getPayType() {
        return payType;
    }

    public void setPayWayClass(String payWayClass) {
        this.payType = payWayClass;
    }

    public int getPayWayId() {
        return payWayId;
    }

    public void setPayWayId(int payWayId) {
        this.payWayId = payWayId;
    }

    public String getPayName() {
        return payName;
    }

    public void setName(String name) {
        this.payName = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
