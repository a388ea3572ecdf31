/*
 * Callbacks from the fusion SDK to the game covering init, login, logout, pay, exit and extension
 * calls.
 */
package com.welbelix.fusionsdk.listener;

import com.welbelix.fusionsdk.entity.LoginUserInfo;

/** 聚合SDK对游戏的回调 (type: see define.FusionErrType) */
public interface FusionSDKListener {

    /**
     * msg is the init success message passed on to the game.
     */
    void onInitSuccess(String msg);

    void onInitFailed(int type, int errCode, String errMsg);

    void onLoginSuccess(String platformName, LoginUserInfo loginUserInfo);

    void onLoginFailed(String platformName, int type, int errCode, String errMsg);

    void onLogoutSuccess();

    void onLogoutFailed(int type, int errCode, String errMsg);

    void onPaySuccess();

    void onPayFailed(int type, int errCode, String errMsg);

    void onExitSuccess();

    void onCallExtMethodResult(String methodName, boolean state, Object... result);

    void onExtendResult(int type, String msg);
}
