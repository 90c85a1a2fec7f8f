/*
 * Carries one role report from the game: the submit type plus server, role and balance details,
 * all as text except the type. Every field but rExInfo has a getter, so rExInfo is set here but
 * read back only through toString.
 */
package com.dorrivan.integrate.bean;

/**
 * 角色数据；submitType：1 进入游戏，2 创建角色，3 角色升级，4 退出游戏。
 */
public class SubmitExtraDataParams {

    /**
     * Not checked against the values 1 to 4; any int is stored, and an unset value reads as 0.
     */
    private int submitType;//提交类型
    private String serverId;//游戏服务器id
    private String serverName;//游戏服务器名
    private String roleId;//角色id
    private String roleName;//角色昵称
    /**
     * A String, so a level such as "12" passes on as text; nothing here converts or compares
     * levels.
     */
    private String roleLevel;//角色等级
    private String roleVIPLevel;//vip等级
    private String roleBalance;//角色余额
    /**
     * PayParams holds the same kind of data under the name roleParty.
     */
    private String society;//帮派
    /**
     * Set only; no getter returns it, so it leaves this object only through toString.
     */
    private String rExInfo;//透传参数

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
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

    public String getRoleVIPLevel() {
        return roleVIPLevel;
    }

    public void setRoleVIPLevel(String roleVIPLevel) {
        this.roleVIPLevel = roleVIPLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getSociety() {
        return society;
    }

    public void setSociety(String society) {
        this.society = society;
    }

    public void setrExInfo(String rExInfo) {
        this.rExInfo = rExInfo;
    }

    /**
     * Prints one name:value per line in field order, the same form the other parameter classes use
     * for logs.
     */
    @Override
    public String toString() {
        return "submitType:" + submitType + "\n"
                + "serverId:" + serverId + "\n"
                + "serverName:" + serverName + "\n"
                + "roleId:" + roleId + "\n"
                + "roleName:" + roleName + "\n"
                + "roleLevel:" + roleLevel + "\n"
                + "roleVIPLevel:" + roleVIPLevel + "\n"
                + "roleBalance:" + roleBalance + "\n"
                + "society:" + society + "\n"
                + "rExInfo:" + rExInfo;
    }
}
