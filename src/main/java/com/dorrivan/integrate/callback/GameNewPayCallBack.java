/*
 * Adds a transaction id notification to the three pay outcomes of GamePayCallBack.
 */
package com.dorrivan.integrate.callback;

/**
 * 支付回调，另外回传下单得到的交易号
 */
public interface GameNewPayCallBack extends GamePayCallBack {

    void payTransactionId(String transactionId);
}
