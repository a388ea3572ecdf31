package com.obmebex.sdkall.utils;

import android.util.Log;

/** Stand-in for the qianyou channel SDK's logger. */
public class LogUtil {

    public static void log(String msg) {
        Log.d("sdkall", msg);
    }
}
