/*
 * Three string fields with getters and setters and no checks. Each is null until its setter runs,
 * and the money is kept as whatever text the caller gives.
 */
package com.dorrivan.integrate.plugin;

/**
 * What a plugin is told about a payment that succeeded.
 */
public class PluginPayParams {

    private String orderId;
    private String productMoney;
    private String productName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductMoney() {
        return productMoney;
    }

    public void setProductMoney(String productMoney) {
        this.productMoney = productMoney;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
