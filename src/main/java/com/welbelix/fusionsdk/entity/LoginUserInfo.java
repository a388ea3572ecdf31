/*
 * Immutable record of the fusion login result handed to the game.
 */
package com.welbelix.fusionsdk.entity;

/** 登录成功后交给游戏的聚合用户信息 */
public class LoginUserInfo {

    private int accountID; // 聚合用户ID
    private String accountName; // 聚合用户名
    private String accessToken; // 登录令牌
    private String channelUid; // 渠道用户ID

    public LoginUserInfo(int accountID, String accountName, String accessToken, String channelUid) {
        this.accountID = accountID;
        this.accountName = accountName;
        this.accessToken = accessToken;
        this.channelUid = channelUid;
    }

    /**
     * Renders all four fields in declaration order.
     */
    @Override
    public String toString() {
        return "LoginUserInfo{accountID=" + accountID + ", accountName=" + accountName
                + ", accessToken=" + accessToken + ", channelUid=" + channelUid + "}";
    }
}
