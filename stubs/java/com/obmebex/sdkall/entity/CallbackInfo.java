package com.obmebex.sdkall.entity;

/**
 * Stand-in for the qianyou channel SDK's login answer; QYManager.login fills it (sign formula
 * there).
 */
public class CallbackInfo {
    public String userId;
    public String platformUserId;
    public String platformId;
    public String timestamp;
    public String sign;

    @Override
    public String toString() {
        return "CallbackInfo{userId=" + userId + ", platformUserId=" + platformUserId + ", platformId="
                + platformId + ", timestamp=" + timestamp + ", sign=" + sign + "}";
    }
}
