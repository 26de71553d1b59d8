/*
 * A plain data holder of nine string fields, each with a getter and a setter. Nothing is
 * validated, trimmed or converted on the way in or out, and any field never set reads as null. The
 * object carries values only and does not send them anywhere itself.
 */
package com.torvato.sdk.s.core.data.entity;

/**
 * A game role as the game reports it to the account SDK.
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    /**
     * Level and balance are kept as strings, so no number format or range is enforced on them.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String roleCamp;
    private String roleBalance;
    private String guildName;
    private String extension;

    /**
     * Setters accept null and empty strings alike, and getters return exactly what was last set.
     */
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleCamp() { return roleCamp; }
    public void setRoleCamp(String roleCamp) { this.roleCamp = roleCamp; }
    public String getRoleBalance() { return roleBalance; }
    public void setRoleBalance(String roleBalance) { this.roleBalance = roleBalance; }
    public String getGuildName() { return guildName; }
    public void setGuildName(String guildName) { this.guildName = guildName; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
}
