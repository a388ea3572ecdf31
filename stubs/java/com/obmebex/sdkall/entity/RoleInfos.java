/*
 * Collects a role report through setters with no checks; only toString reads the fields back, and
 * it prints all twelve, infoType first.
 */
package com.obmebex.sdkall.entity;

/** Stand-in for the qianyou channel SDK's role report (infoType 0 create, 1 enter, 2 level up). */
public class RoleInfos {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String balance;
    private String fightPower;
    private String partyName;
    private String vip;
    private String createRoleTime;
    private String roleUpLevelTime;
    private int infoType;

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

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setFightPower(String fightPower) {
        this.fightPower = fightPower;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public void setRoleUpLevelTime(String roleUpLevelTime) {
        this.roleUpLevelTime = roleUpLevelTime;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    @Override
    public String toString() {
        return "RoleInfos{infoType=" + infoType + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverId=" + serverId + ", serverName=" + serverName
                + ", balance=" + balance + ", fightPower=" + fightPower + ", partyName=" + partyName
                + ", vip=" + vip + ", createRoleTime=" + createRoleTime + ", roleUpLevelTime="
                + roleUpLevelTime + "}";
    }
}
