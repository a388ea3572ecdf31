package com.welbelix.fusionsdk.util;

import android.util.Log;

/** SDK日志, 全部写到同一个tag下 */
public class MkLog {

    public static final String TAG = "FusionSDK";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, String.valueOf(msg), tr);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
