/*
 * Holds the answer of a pay-way query: a status, an info text and the pay ways on offer.
 */
package com.dorrivan.gamecenter.sdk.bean;

import java.util.ArrayList;

/**
 * 支付方式查询结果
 * <p>payStatus 0 means paying is closed.</p>
 */
public class PayInfo {

    private String info;
    private int payStatus;
    /**
     * Starts as an empty list, so getPayWays returns a list, not null, until setPayWayList is
     * given null.
     */
    private ArrayList<PayWayInfo> payWayList = new ArrayList<PayWayInfo>();

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public ArrayList<PayWayInfo> getPayWays() {
        return payWayList;
    }

    public void setPayWayList(ArrayList<PayWayInfo> payWayList) {
        this.payWayList = payWayList;
    }
}
