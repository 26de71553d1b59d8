/*
 * Holds one payment order as plain strings: amount, order numbers, pass-through data, and the role
 * and game server the order belongs to. toString prints every field under snake_case labels, and
 * copyFrom copies all of them from one instance to another. PayWebDialog reads several of these
 * fields to build its success result.
 */
package com.torvato.sdk.framework.pay;

public class PayInfo {
    /**
     * Kept as a string, so no numeric format or currency check happens here.
     */
    private String money;// 充值金额
    private String orderNo;// 充值订单号
    /**
     * Kept apart from orderNo; PayWebDialog's success bundle reports this value under "order_no_m"
     * and leaves orderNo out.
     */
    private String orderNoM;// 拼接订单号
    private String orderName;// 充值订单名称
    private String orderExt;// 透传参数
    private String orderExtM;// 拼接透传参数
    private String roleId;// 角色id
    private String roleName;// 角色名称
    private String roleLevel;// 角色等级
    private String serverId;// 游戏服id
    private String serverName;// 游戏服名称

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String order_no) {
        this.orderNo = order_no;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String role_id) {
        this.roleId = role_id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String role_name) {
        this.roleName = role_name;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String role_level) {
        this.roleLevel = role_level;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String order_name) {
        this.orderName = order_name;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String order_ext) {
        this.orderExt = order_ext;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String server_id) {
        this.serverId = server_id;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String server_name) {
        this.serverName = server_name;
    }

    public String getOrderNoM() {
        return orderNoM;
    }

    public void setOrderNoM(String orderNoM) {
        this.orderNoM = orderNoM;
    }

    public String getOrderExtM() {
        return orderExtM;
    }

    public void setOrderExtM(String orderExtM) {
        this.orderExtM = orderExtM;
    }

    @Override
    public String toString() {
        return "PayInfoBean [money=" + money + ", order_no=" + orderNo + ", order_no_m=" + orderNoM + ", order_name=" + orderName + ", order_ext="
                + orderExt + ", order_ext_m=" + orderExtM + ", role_id=" + roleId + ", role_name=" + roleName + ", role_level=" + roleLevel
                + ", server_id=" + serverId + ", server_name=" + serverName + "]";
    }

    /**
     * Copies all eleven fields one by one by reference; both arguments must be non-null, and
     * passing the same object twice leaves it unchanged.
     */
    public static void copyFrom(PayInfo dest, PayInfo src) {
        dest.setMoney(src.getMoney());
        dest.setOrderNo(src.getOrderNo());
        dest.setOrderExtM(src.getOrderExtM());
        dest.setOrderName(src.getOrderName());
        dest.setOrderExt(src.getOrderExt());
        dest.setOrderNoM(src.getOrderNoM());
        dest.setRoleId(src.getRoleId());
        dest.setRoleLevel(src.getRoleLevel());
        dest.setRoleName(src.getRoleName());
        dest.setServerId(src.getServerId());
        dest.setServerName(src.getServerName());
    }
}
