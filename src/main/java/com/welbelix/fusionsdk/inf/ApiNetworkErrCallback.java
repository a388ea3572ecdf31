/*
 * Receives the player's choice of retry or cancel after a network error.
 */
package com.welbelix.fusionsdk.inf;

/** 网络错误时玩家的选择: 重试 / 取消 */
public interface ApiNetworkErrCallback {

    void onNetworkErrOkCallback();

    void onNetworkErrCancelCallback();
}
