package com.obmebex.sdkall.sdk.activity;

import android.app.Application;

import com.obmebex.sdkall.utils.LogUtil;

/** Stand-in for the qianyou channel SDK's request setup; initApp only logs. */
public class RequestInctence {

    private static final RequestInctence INSTANCE = new RequestInctence();

    public static RequestInctence getInstance() {
        return INSTANCE;
    }

    public void initApp(Application application) {
        LogUtil.log("initApp " + application.getPackageName());
    }
}
