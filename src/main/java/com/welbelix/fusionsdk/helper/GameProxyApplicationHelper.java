/*
 * Forwards Application lifecycle calls to a game-supplied IApplicationListener named by config key
 * mk_game_application. attachBaseContext creates the listener, and onCreate,
 * onConfigurationChanged and onTerminate reach it only after that. With no listener every call
 * does nothing.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.welbelix.fusionsdk.inf.IApplicationListener;
import com.welbelix.fusionsdk.inf.IFusionApplication;
import com.welbelix.fusionsdk.util.MkLog;

/**
 * 游戏自身Application代理：配置项 mk_game_application 指定一个实现 IApplicationListener 的类时，
 * 把Application生命周期转发给它；未配置时什么也不做。
 */
public class GameProxyApplicationHelper implements IFusionApplication {

    /**
     * Lazily made; getInstance is not synchronized.
     */
    private static GameProxyApplicationHelper instance;

    /**
     * Null when the key is unset or the class could not be created, which is why every forwarder
     * checks it.
     */
    private IApplicationListener gameAppListener;

    public static GameProxyApplicationHelper getInstance() {
        if (instance == null) {
            instance = new GameProxyApplicationHelper();
        }
        return instance;
    }

    /**
     * The config is loaded by FsApplicationHelper before this runs, so the class name is read
     * here and the listener made once per attach.
     */
    @Override
    public void attachBaseContext(Context base) {
        // Each attach replaces the listener with a fresh instance.
        gameAppListener = initGameProxyApplication();
        if (gameAppListener != null) {
            gameAppListener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate(Application application) {
        if (gameAppListener != null) {
            gameAppListener.onProxyCreate(application);
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // Only newConfig reaches the listener; the context argument is not passed on.
        if (gameAppListener != null) {
            gameAppListener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate(Context context) {
        if (gameAppListener != null) {
            gameAppListener.onTerminate();
        }
    }

    /**
     * Reads a fully qualified class name from the config; an empty or missing value means no
     * proxy. The class needs a no-argument constructor and must implement IApplicationListener,
     * otherwise the catch logs the problem and returns null.
     */
    private static IApplicationListener initGameProxyApplication() {
        String clsName = FusionConfigParamsHelper.getInstance().getSDKParam("mk_game_application");
        if (TextUtils.isEmpty(clsName)) {
            return null;
        }
        try {
            return (IApplicationListener) Class.forName(clsName).newInstance();
        } catch (Exception e) {
            MkLog.e("创建游戏Application代理" + clsName + "失败", e);
            return null;
        }
    }
}
