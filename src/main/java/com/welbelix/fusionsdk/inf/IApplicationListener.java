/*
 * The game's own Application logic, which receives lifecycle calls forwarded by
 * GameProxyApplicationHelper.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/** 游戏自己的Application逻辑, 由聚合SDK的Application转发 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration config);

    void onTerminate();
}
