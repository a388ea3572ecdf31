/*
 * Immutable description of one custom permission entry.
 */
package com.welbelix.fusionsdk.entity;

/** 配置项 mk_permission 中的一条自定义权限 */
public class FsCustomPermissionInfo {

    private String per; // 权限
    private String perDesc; // 中文名称
    private String perEff; // 对应功能
    private boolean state; // 是否必须

    /**
     * There are no setters, so an entry never changes after construction. state true marks the
     * permission as required.
     */
    public FsCustomPermissionInfo(String per, String perDesc, String perEff, boolean state) {
        this.per = per;
        this.perDesc = perDesc;
        this.perEff = perEff;
        this.state = state;
    }

    public String getPer() {
        return per;
    }

    public String getPerDesc() {
        return perDesc;
    }

    public String getPerEff() {
        return perEff;
    }

    public boolean getState() {
        return state;
    }
}
