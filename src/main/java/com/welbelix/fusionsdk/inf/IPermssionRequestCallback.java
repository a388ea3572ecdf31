/*
 * Receives the outcome of a permission request: granted or refused.
 */
package com.welbelix.fusionsdk.inf;

/** 权限申请结果回调 */
public interface IPermssionRequestCallback {

    void onGranted();

    void onRefused();
}
