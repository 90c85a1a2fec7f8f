/*
 * Payment outcome callback for success, failure or cancel, with no order details passed.
 */
package com.dorrivan.integrate.callback;

/**
 * 支付回调
 */
public interface GamePayCallBack {

    void paySuccess();

    void payFail();

    void payCancel();
}
