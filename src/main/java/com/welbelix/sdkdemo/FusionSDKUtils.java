/*
 * Static bridge from demo code to FusionSDK. initCreate must run first, because initSDK, login and
 * exit use the stored activity and would otherwise pass null. The other methods take their
 * activity as an argument.
 */
package com.welbelix.sdkdemo;

import android.app.Activity;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.entity.FsInitParams;

/**
 * Demo helper over FusionSDK.getInstance(). It holds the activity given to initCreate and makes
 * the SDK calls on it.
 */
public class FusionSDKUtils {

    private static Activity _activity;

    public static void initCreate(Activity activity) {
        _activity = activity;
    }

    public static void initSDK() {
        // Uses default init parameters, and the listener is built with the same stored activity.
        FusionSDK.getInstance().init(_activity, new FsInitParams(), new SDKDemoListener(_activity));
    }

    public static void login() {
        FusionSDK.getInstance().login(_activity);
    }

    /**
     * The argument is not used; the exit goes through the SDK on the held activity.
     */
    public static void exit(String msg) {
        FusionSDK.getInstance().exit(_activity);
    }

    public static void submitGameRoleInfo(Activity activity, String metric, String json) {
        FusionSDK.getInstance().submitGameData(activity, metric, json);
    }

    /**
     * FusionSDK.sendBiData is deprecated and only logs, so the data goes through trackEvent.
     */
    public static void sendBiData(Activity activity, String metric, String json) {
        FusionSDK.getInstance().trackEvent(activity, metric, json);
    }

    public static String getChannel(Activity activity) {
        // Returns the SDK's name and does not use the activity argument.
        return FusionSDK.getInstance().getSdkName();
    }
}
