/*
 * Numeric error types reported to the game's listener, each with a readable description.
 */
package com.welbelix.fusionsdk.define;

/** 回调中错误类型(type)的说明 */
public class FusionErrType {

    public static final int FUSION_SDK_ERR = 1; // 聚合SDK(客户端)错误
    public static final int CHANNEL_SDK_ERR = 2; // 渠道SDK错误
    public static final int FUSION_SERVER_ERR = 3; // 聚合服务器错误

    /**
     * Any value other than 1, 2 or 3 gives the unknown-error text.
     */
    public static String getErrorDesc(int type) {
        switch (type) {
            case FUSION_SDK_ERR:
                return "聚合SDK错误";
            case CHANNEL_SDK_ERR:
                return "渠道SDK错误";
            case FUSION_SERVER_ERR:
                return "聚合服务器错误";
            default:
                return "未知错误";
        }
    }
}
