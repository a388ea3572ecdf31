/*
 * Holds an order's fields through setters; only the order id and the amount can be read back, and
 * no field is checked.
 */
package com.obmebex.sdkall.entity;

/** Stand-in for the qianyou channel SDK's order: what the game asks the channel to bill. */
public class QYPayInfo {
    private String cpOrderId;
    private String roleId;
    private String roleName;
    private String callBackStr;
    private String productId;
    private int money;
    private int payType;
    private int moreCharge;
    private String productName;
    private int rate;
    private String gameGold;
    private String exStr;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getMoney() {
        return money;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setCallBackStr(String callBackStr) {
        this.callBackStr = callBackStr;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setMoreCharge(int moreCharge) {
        this.moreCharge = moreCharge;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setGameGold(String gameGold) {
        this.gameGold = gameGold;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }
}
