/*
 * Carries one purchase from the game to a pay adapter: the server and role, the product, count and
 * currency, the amount, and a pass-through string. Values are stored as given, with no parsing or
 * checks, so the receiving adapter decides their format. Several fields have setters but no
 * getters and show only in toString.
 */
package com.dorrivan.integrate.bean;

/**
 * 支付参数；money 单位为元。下单成功后 orderId 换成服务端交易号，并带回 oExInfo 与渠道商品信息。
 */
public class PayParams {

    private String orderId;//订单号
    private String serverId;//游戏服务器id
    private String serverName;//游戏服务器名
    private String roleId;//角色id
    private String roleName;//角色昵称
    private String roleLevel;//角色等级
    private String roleBalance;//角色余额
    private String roleVIPLevel;//vip等级
    private String roleParty;//角色帮派
    private String exchangeRate;//兑换比例
    /**
     * Not parsed here, so "6" and "6.00" reach the adapter exactly as the game wrote them.
     */
    private String money;//支付金额（元）
    private String productId;//商品id
    private String productName;//商品名称
    private String productDesc;//商品描述
    private String coinType;//虚拟货币单位
    /**
     * The only numeric field; an unset count reads as 0, not null.
     */
    private int count;//购买数量
    private String rExInfo;//透传参数
    private String oExInfo;//下单返回的扩展信息
    private String channelProductId;//渠道商品id
    private String channelProductPrice;//渠道商品价格

    public String getOrderId() {
        return orderId;
    }

    /**
     * Overwritten in place, so a caller that still needs the game's own order number must read it
     * before the order is placed.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setRoleVIPLevel(String roleVIPLevel) {
        this.roleVIPLevel = roleVIPLevel;
    }

    public void setRoleParty(String roleParty) {
        this.roleParty = roleParty;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Named getrExInfo and setrExInfo after the field rExInfo; callers must use these exact names.
     */
    public String getrExInfo() {
        return rExInfo;
    }

    public void setrExInfo(String rExInfo) {
        this.rExInfo = rExInfo;
    }

    /**
     * Stored but never returned by a getter; it shows only in toString.
     */
    public void setoExInfo(String oExInfo) {
        this.oExInfo = oExInfo;
    }

    /**
     * Set from the order reply; the matching channel price has a setter only.
     */
    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public void setChannelProductPrice(String channelProductPrice) {
        this.channelProductPrice = channelProductPrice;
    }

    /**
     * Prints all twenty fields, null ones as "null", one name:value per line, so a whole pay
     * request can be logged in one call.
     */
    @Override
    public String toString() {
        return "orderId:" + orderId + "\n"
                + "serverId:" + serverId + "\n"
                + "serverName:" + serverName + "\n"
                + "roleId:" + roleId + "\n"
                + "roleName:" + roleName + "\n"
                + "roleLevel:" + roleLevel + "\n"
                + "roleBalance:" + roleBalance + "\n"
                + "roleVIPLevel:" + roleVIPLevel + "\n"
                + "roleParty:" + roleParty + "\n"
                + "exchangeRate:" + exchangeRate + "\n"
                + "money:" + money + "\n"
                + "productId:" + productId + "\n"
                + "productName:" + productName + "\n"
                + "productDesc:" + productDesc + "\n"
                + "coinType:" + coinType + "\n"
                + "count:" + count + "\n"
                + "rExInfo:" + rExInfo + "\n"
                + "oExInfo:" + oExInfo + "\n"
                + "channelProductId:" + channelProductId + "\n"
                + "channelProductPrice:" + channelProductPrice;
    }
}
