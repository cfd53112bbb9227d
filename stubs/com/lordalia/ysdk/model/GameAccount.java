// Stand-in for the account and payment SDK.
package com.lordalia.ysdk.model;

public class GameAccount {
    private String roleId, roleName, roleLevel, serverId, serverName, vipLevel;

    public GameAccount() {
    }

    public GameAccount(String roleName, String roleId, String serverId, String serverName) {
        this.roleName = roleName;
        this.roleId = roleId;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        return String.join(" ", roleId, roleName, roleLevel, vipLevel, serverId, serverName);
    }
}
