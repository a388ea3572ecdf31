/*
 * Application subclass that first records itself and its base context in the UsLocalSaveHelper
 * singleton, then relays attach, create, configuration-change and terminate events to
 * FsApplicationHelper and then to GameProxyApplicationHelper, in that order. Android calls
 * attachBaseContext before onCreate, so the application is already stored by the time fsOnCreate
 * reads it back through getFusionsdkApplication. Each lifecycle override calls super first, then
 * wraps the fs* call so that any exception is logged through MkLog and swallowed rather than
 * stopping the app.
 */
package com.welbelix.fusionsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.welbelix.fusionsdk.helper.GameProxyApplicationHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.util.MkLog;

/**
 * FusionSDK总的Application，将Application生命周期转发给FsApplicationHelper和GameProxyApplicationHelper。
 */
public class FusionSDKApplication extends Application {

    //设置fusionsdk application
    private void setFusionsdkApplication(Application app) {
        // A null argument is ignored, leaving any previously stored application in place.
        if (app != null) {
            UsLocalSaveHelper.getInstance().setFsApplication(app);
        }
    }

    //设置fusionsdk application context
    private void setFusionsdkContext(Context context) {
        if (context != null) {
            UsLocalSaveHelper.getInstance().setFsApplicationContext(context);
        }
    }

    //返回fusion sdk application
    private Application getFusionsdkApplication() {
        // Returns whatever setFusionsdkApplication stored, or the helper's default if nothing has
        // been stored yet.
        return UsLocalSaveHelper.getInstance().getFsApplication();
    }


    //建议重写该方法
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Runs after super.onCreate, so the framework's own setup is complete before the
            // helpers are notified.
            fsOnCreate();
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    //不要重写该方法
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Must come before fsAttachBaseContext, because the helpers there receive the
            // application through getFusionsdkApplication.
            setFusionsdkApplication(this);
            fsAttachBaseContext(base);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    //需要重写必须时才重写方法
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            fsOnConfigurationChanged(newConfig);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    //需要重写必须时才重写方法
    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            fsOnTerminate();
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * 此方法在FusionSDKApplication的attachBaseContext生命周期中被调用
     */
    public void fsAttachBaseContext(Context base) {
        MkLog.i("fsAttachBaseContext");
        // The raw base context is stored separately from the application object itself.
        setFusionsdkContext(base);
        // Both helpers receive the stored application, not the base context passed in.
        FsApplicationHelper.getInstance().attachBaseContext(getFusionsdkApplication());
        GameProxyApplicationHelper.getInstance().attachBaseContext(getFusionsdkApplication());
    }

    /**
     * 此方法在FusionSDKApplication的onCreate生命周期中被调用
     */
    public void fsOnCreate() {
        MkLog.i("fsOnCreate");
        FsApplicationHelper.getInstance().onCreate(getFusionsdkApplication());
        GameProxyApplicationHelper.getInstance().onCreate(getFusionsdkApplication());
    }

    /**
     * 此方法在FusionSDKApplication的onConfigurationChanged生命周期中被调用
     */
    public void fsOnConfigurationChanged(Configuration newConfig) {
        MkLog.i("fsOnConfigurationChanged");
        FsApplicationHelper.getInstance().onConfigurationChanged(getFusionsdkApplication(), newConfig);
        GameProxyApplicationHelper.getInstance().onConfigurationChanged(getFusionsdkApplication(), newConfig);
    }

    /**
     * 此方法在FusionSDKApplication的onTerminate生命周期中被调用
     */
    public void fsOnTerminate() {
        MkLog.i("fsOnTerminate");
        FsApplicationHelper.getInstance().onTerminate(getFusionsdkApplication());
        GameProxyApplicationHelper.getInstance().onTerminate(getApplicationContext());
    }

}
