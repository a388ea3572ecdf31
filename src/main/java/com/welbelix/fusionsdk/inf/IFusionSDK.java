/*
 * Defines the full SDK contract. It adds account, payment, exit, UI toggles, data reporting and
 * extension calls to the lifecycle hooks inherited from IFusionActivitySDK. Most calls take the
 * current Activity, and init supplies the parameters and the listener that results are delivered
 * to. Optional features are reached by name through isSupportMethod and callExtMethod.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.listener.FusionSDKListener;

/**************************************************
 * <p/>
 * SDK接口
 * <p/>
 **************************************************/
public interface IFusionSDK extends IFusionActivitySDK {

    /**
     * Receives the init parameters together with the FusionSDKListener.
     */
    void init(Activity activity, FsInitParams fsInitParams, FusionSDKListener listener);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, FsPayParams fsPayParams);

    void exit(Activity activity);

    void showFloatView(Activity activity, boolean isShow);

    void showUserCenter(Activity activity, boolean isShow);

    /**
     * The three isShow methods below return booleans, while this one only sets the orientation
     * flag.
     */
    void setIsLandScape(boolean isLandscape);

    boolean isShowLogoutButton();

    boolean isShowExitDialog();

    boolean isShowUserCenter();

    void submitGameData(Activity activity, String dataType, String data);

    void removeExceptionUserData(Activity activity, String key, String value);

    void reportExceptionUserData(Activity activity, String key, String value);

    void reportExceptionData(Activity activity, String key, String value, String tag);

    void trackEvent(Activity activity, String eventId, String eventDesc);

    void sendBiData(Activity activity, String eventName, String uid);

    /**
     * Reports by name whether callExtMethod supports a method, and callExtMethod takes that same
     * name with variable arguments.
     */
    boolean isSupportMethod(String methodName);

    void callExtMethod(Activity activity, String methodName, Object... args);

    /**
     * Receives the base Context and returns a Context.
     */
    Context attachBaseContext(Context base);

    Context getApplicationContext();

    Application getApplication();

    String getSdkName();

    ChannelUserInfo getChannelUserInfo();

    /**
     * Looks up a single extra configuration value by key.
     */
    String getExtrasConfig(String key);
}
