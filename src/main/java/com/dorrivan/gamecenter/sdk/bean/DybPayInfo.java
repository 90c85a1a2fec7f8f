/*
 * Holds one payment order as it passes between the pay screens and the order request. Each field
 * is set and read through its own accessor, with no checks and no derived values. Money and time
 * are ints, and the rest are strings.
 */
package com.dorrivan.gamecenter.sdk.bean;

import java.io.Serializable;

/**
 * 支付信息
 * <p>Serializable so it can travel in the PayWayDialog arguments and the H5WebActivity intent.
 * money is in fen.</p>
 */
public class DybPayInfo implements Serializable {

    private int productId;          //商品编号
    /**
     * Amounts are whole fen, so a 6 yuan product is 600 and 0.01 yuan is 1; a fractional yuan
     * cannot be stored.
     */
    private int money;              //支付金额(分)
    private String orderId;         //游戏订单号
    private String callbackInfo;    //透传参数
    private String gameNotify;      //游戏回调地址
    private String serverId;
    private String roleName;
    private String productName;
    /**
     * Seconds, not milliseconds, so it fits in an int; a millisecond timestamp would overflow the
     * field.
     */
    private int orderCreateTime;    //订单创建时间(秒)
    private String deviceId;
    private String channel;
    private String subChannel;
    private String name;            //dyb账号
    /**
     * payName is the text shown for a pay way, while payWay holds its code.
     */
    private String payName;         //支付方式名称
    private String payWay;          //支付方式代码

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getGameNotify() {
        return gameNotify;
    }

    public void setGameNotify(String gameNotify) {
        this.gameNotify = gameNotify;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(int orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
