/*
 * Plain holder for the login type and account details passed on for server verification.
 */
package com.welbelix.fusionsdk.entity;

import java.util.HashMap;
import java.util.Map;

/** 渠道登录成功后交给聚合服务器校验的账号信息 */
public class ApiLoginAccount {

    /** 登录方式 */
    public String loginType = "";
    /** 渠道账号详情, 以JSON发给服务器 */
    public Map<String, String> accountDetail = new HashMap<String, String>();

    public ApiLoginAccount() {
    }

    /**
     * Keeps the given map itself, not a copy, and leaves loginType empty.
     */
    public ApiLoginAccount(Map<String, String> accountDetail) {
        this.accountDetail = accountDetail;
    }

    public ApiLoginAccount(String loginType, HashMap<String, String> accountDetail) {
        this.loginType = loginType;
        this.accountDetail = accountDetail;
    }
}
