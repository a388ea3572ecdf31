package com.obmebex.sdkall.listener;

/** Stand-in for the qianyou channel SDK's result listener; code 0 is success. */
public interface SDKListener {
    void onInit(int code);

    /** response is a CallbackInfo on success. */
    void onLogin(Object response, int code);

    void onLogout(int code);

    void onExit(int code);

    void onPay(int code);
}
