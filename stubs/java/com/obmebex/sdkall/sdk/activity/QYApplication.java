package com.obmebex.sdkall.sdk.activity;

import android.app.Application;

import com.obmebex.sdkall.utils.LogUtil;

/** Stand-in for the qianyou channel SDK's Application base class; it only logs its start. */
public class QYApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("application onCreate");
    }
}
