/*
 * Handler of the Application lifecycle steps, each given the context or Application it needs.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/** Application生命周期的处理者 */
public interface IFusionApplication {

    void onCreate(Application application);

    void attachBaseContext(Context base);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onTerminate(Context context);
}
