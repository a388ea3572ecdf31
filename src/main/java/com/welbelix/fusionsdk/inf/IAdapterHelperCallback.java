/*
 * Callback that reports whether an adapter helper initialized, with failures described by type,
 * code and text.
 */
package com.welbelix.fusionsdk.inf;

/** 渠道Adapter助手类的初始化回调 */
public interface IAdapterHelperCallback {

    void onInitSuccess(String result);

    void onInitFailed(int type, int code, String desc);
}
