/*
 * Carries one game role's data as plain strings, with each field set and read through its own
 * accessor. Levels are strings too, for example "10", so no number parsing happens here.
 */
package com.dorrivan.gamecenter.sdk.bean;

/**
 * 角色信息
 * <p>submitType is "ENTER_GAME" or "CREATE_ROLE".</p>
 */
public class DybRoleBean {

    private String submitType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVip;

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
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

    /**
     * Nothing in this class assigns roleVip, so this returns null unless it is set elsewhere.
     */
    public String getRoleVip() {
        return roleVip;
    }
}
