/*
 * Application subclass that lets QYApplication run first at each step, then forwards that step to
 * FsApplicationHelper's reflective hooks. In onCreate, RequestInctence.initApp sits between the
 * superclass call and the fusion hook.
 */
package com.welbelix.fusionsdk.adapter;

import android.content.Context;
import android.content.res.Configuration;

import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.obmebex.sdkall.sdk.activity.QYApplication;
import com.obmebex.sdkall.sdk.activity.RequestInctence;

public class SDKqianyouNoProxyApplication extends QYApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FsApplicationHelper.getInstance().reflectInvokeFsAttachBaseContext(this,base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after QYApplication.onCreate and before the fusion onCreate hook.
        RequestInctence.getInstance().initApp(this);
        FsApplicationHelper.getInstance().reflectInvokeFsOnCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FsApplicationHelper.getInstance().reflectInvokeFsOnTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FsApplicationHelper.getInstance().reflectInvokeFsOnConfigurationChanged(newConfig);
    }
}
